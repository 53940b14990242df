/*
 * Slot with a null core, so select records it unsupported.
 */
package a.b.a.c;

/** A core slot with no core in this app. */
public class EmptySlot4 extends CoreSlot {
    public EmptySlot4() {
        super(null);
    }
}
