/*
 * Declares an empty class; CommandQueue's Command has a constructor taking one, and enqueue passes
 * null to it.
 */
package app.kpp.code;

public class EmptyMarker {
}
