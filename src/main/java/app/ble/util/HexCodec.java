/*
 * Converts between byte arrays and hex text. toHex gives upper-case digits and encode lower-case,
 * both through toHexString. fromHex, decodeHex and decode all parse through decode, which takes
 * two digits per byte and rejects odd lengths and non-hex characters.
 */
package app.ble.util;

/**
 * The hex codec of the SDK and the BLE transport. Decoding accepts upper and lower case, since
 * stored hashes are written with {@link #toHex(byte[])} and read back with the decoders.
 */
public final class HexCodec {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexCodec() {
    }

    public static String toHex(byte[] data) {
        return toHexString(data, false);
    }

    public static String encode(byte[] data) {
        return toHexString(data, true);
    }

    public static String toHexString(byte[] data, boolean lowerCase) {
        if (data == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Each byte gives two digits, high nibble first. Masking after the shift keeps a
            // negative byte in range, so (byte) 0xA5 gives "A5" and never a negative index.
            out.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        // Lower case is made by lowering the finished upper-case text.
        return lowerCase ? out.toString().toLowerCase() : out.toString();
    }

    public static byte[] fromHex(String hex) {
        return decode(hex.toCharArray());
    }

    public static byte[] decodeHex(char[] hex) {
        return decode(hex);
    }

    public static byte[] decode(char[] hex) {
        if ((hex.length & 1) != 0) {
            throw new IllegalArgumentException("Odd number of hex digits");
        }
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            // Example: "a5" gives digit 10 shifted to 160, OR 5 makes 165, and the cast stores
            // -91.
            out[i] = (byte) ((digit(hex[2 * i]) << 4) | digit(hex[2 * i + 1]));
        }
        return out;
    }

    /**
     * Reads a byte as unsigned, so (byte) -1 gives 255.
     */
    public static int toInt(byte b) {
        return b & 0xFF;
    }

    private static int digit(char c) {
        // Character.digit accepts both cases and returns -1 for anything else, so a bad character
        // raises IllegalArgumentException instead of yielding a wrong byte.
        int d = Character.digit(c, 16);
        if (d < 0) {
            throw new IllegalArgumentException("Illegal hex digit " + c);
        }
        return d;
    }
}
