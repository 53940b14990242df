/*
 * Splits a byte range into tag-to-value entries, copying each value into its own array and keeping
 * the entries in the order their tags first appear.
 */
package app.kpp.tlv;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reads tag-length-value records: a little-endian 2-byte tag, a 2-byte length, then the value. */
public final class TlvParser {
    public final Map<Short, byte[]> entries = new LinkedHashMap<>();

    private TlvParser() {
    }

    public static TlvParser parse(byte[] data, int offset, int length) {
        TlvParser out = new TlvParser();
        int end = offset + length;
        int i = offset;
        // Fewer than 4 leftover bytes end the loop without error. For example, bytes 01 00 02 00
        // AA BB give tag 1 with value AA BB.
        while (i + 4 <= end) {
            short tag = (short) ((data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8);
            int len = (data[i + 2] & 0xFF) | (data[i + 3] & 0xFF) << 8;
            i += 4;
            if (i + len > end) {
                throw new IllegalArgumentException("TLV value runs past the end");
            }
            byte[] value = new byte[len];
            System.arraycopy(data, i, value, 0, len);
            // A repeated tag replaces the earlier value but keeps its first position in the map.
            out.entries.put(tag, value);
            i += len;
        }
        return out;
    }
}
