/*
 * Plain holder of the taid, spid and version strings, with no accessors or checks.
 */
package com.fennetix.tam.agent.app.message;

/**
 * What the TEE holds about one installed trusted app.
 */
public class TAInformationTBS {
    private String taid;
    private String spid;
    private String version;
}
