/*
 * Null-core slot; select marks slot 5 unsupported and never installs it.
 */
package a.b.a.c;

/** A core slot with no core in this app. */
public class EmptySlot5 extends CoreSlot {
    public EmptySlot5() {
        super(null);
    }
}
