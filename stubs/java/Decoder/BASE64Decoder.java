// Stand-in for the Decoder.BASE64Decoder class of the unserved "Decoder" jar (a sun.misc-style
// Base64 codec): decodes over java.util.Base64, skipping line breaks as that codec does.
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
