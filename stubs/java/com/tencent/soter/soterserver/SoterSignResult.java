// Stand-in for a result type of the SOTER key service (a device service, com.tencent.soter.soterserver).
package com.tencent.soter.soterserver;

/** The key service's answer to finishSign: error code (0 when signed) and the signature. */
public class SoterSignResult {
    public int errorCode;
    public byte[] signature;
}
