// Stand-in for a result type of the SOTER key service (a device service, com.tencent.soter.soterserver).
package com.tencent.soter.soterserver;

/** The key service's answer to finishSign: error code (a, 0 when signed) and the signature (b). */
public class SoterSignResult {
    public int a;
    public byte[] b;
}
