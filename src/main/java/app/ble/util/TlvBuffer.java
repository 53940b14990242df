package app.ble.util;

import java.util.ArrayList;
import java.util.List;

/**
 * TLV entries gathered for one split frame; the frame builder reads and then clears them.
 */
public final class TlvBuffer {
    public static final List<Entry> entries = new ArrayList<>();

    private TlvBuffer() {
    }

    public static void add(short tag, short length, byte[] value) {
        entries.add(new Entry(tag, length, value));
    }

    public static final class Entry {
        public final short tag;
        public final short length;
        public final byte[] value;

        Entry(short tag, short length, byte[] value) {
            this.tag = tag;
            this.length = length;
            this.value = value;
        }
    }
}
