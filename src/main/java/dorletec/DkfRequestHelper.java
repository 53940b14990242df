/*
 * Thin wrappers over two DkfBase calls. Each one turns the string into bytes with the platform
 * default charset, passes those bytes with the DKD bytes, and returns the result or lets a
 * KppException propagate.
 */
package dorletec;

import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.dkfjava.utils.KppException;

public class DkfRequestHelper {
    public final AuthManager session;

    public DkfRequestHelper(AuthManager session) {
        this.session = session;
    }

    public byte[] getDkId(String source, byte[] dkd) throws KppException {
        return DkfBase.dkIdGet(source.getBytes(), dkd);
    }

    public byte[] parseSkBegin(String s, byte[] dkd) throws KppException {
        return DkfBase.skGenBeginParse(s.getBytes(), dkd);
    }
}
