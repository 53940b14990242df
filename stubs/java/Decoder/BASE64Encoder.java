// Stand-in for the Decoder.BASE64Encoder class of the unserved "Decoder" jar (a sun.misc-style
// Base64 codec): encodes over java.util.Base64.
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
