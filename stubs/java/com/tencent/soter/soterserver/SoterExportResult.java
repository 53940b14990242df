// Stand-in for a result type of the SOTER key service (a device service, com.tencent.soter.soterserver).
package com.tencent.soter.soterserver;

/** An exported public key: error code (0 when found) and the key's X.509 encoding. */
public class SoterExportResult {
    public int errorCode;
    public byte[] keyData;
}
