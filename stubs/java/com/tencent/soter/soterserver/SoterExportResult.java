// Stand-in for a result type of the SOTER key service (a device service, com.tencent.soter.soterserver).
package com.tencent.soter.soterserver;

/** An exported public key: error code (a, 0 when found) and the key's X.509 encoding (b). */
public class SoterExportResult {
    public int a;
    public byte[] b;
}
