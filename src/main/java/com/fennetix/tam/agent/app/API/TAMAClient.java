/*
 * Abstract base of a TAM agent client. Trusted-app install, update and delete are keyed by service
 * provider id, operator token and TA id, and the version and info queries by TA and provider ids.
 */
package com.fennetix.tam.agent.app.API;

/**
 * The TAM agent client API: trusted-app OTA through the TSM, TA information and attestation
 * through the device's TEE agent.
 */
public abstract class TAMAClient {
    /**
     * The TAM licence status. Only the licence service can report "success", and this build has
     * none, so attestation stays refused.
     */
    protected final String EXTRA_LICENSE_STATUS = "unlicensed";

    /**
     * These return nothing; ClientProgress carries their state and result.
     */
    public abstract void InstallTA(String spId, String operatorToken, String taId);

    public abstract void UpdateTA(String spId, String operatorToken, String taId);

    public abstract void DeleteTA(String spId, String operatorToken, String taId);

    public abstract boolean connectTAMAgent();

    public abstract boolean disconnectTAMAgent();

    public abstract String getAttestation(String nonce);

    public abstract String getLatestTAVersion(String spId, String tokenSignature, String taId);

    public abstract byte[] getTAInfo(String taId, String spId);

    public abstract String getTAMVersion();
}
