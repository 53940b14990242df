// Stand-in for a result type of the SOTER key service (a device service, com.tencent.soter.soterserver).
package com.tencent.soter.soterserver;

/** The key service's answer: the session a sign opened and its error code (0 when opened). */
public class SoterSessionResult {
    public long session;
    public int errorCode;
}
