/*
 * A plain holder built around a fixed op. The service provider UUID, token signature and TA list
 * start null, are set one by one, and have no getters.
 */
package com.fennetix.tam.agent.app.message;

import java.util.List;

/**
 * The client's first message to the TSM: the operation, the service provider, its token and
 * the trusted apps concerned.
 */
public class ClientMessage {
    private final String op;
    private String SPUUID;
    private String tokenSignature;
    /**
     * A raw List, so elements of any type are accepted without a cast.
     */
    private List taList;

    public ClientMessage(String op) {
        this.op = op;
    }

    public void setSPUUID(String spUuid) {
        this.SPUUID = spUuid;
    }

    public void setTokenSignature(String tokenSignature) {
        this.tokenSignature = tokenSignature;
    }

    public void setTaList(List taList) {
        this.taList = taList;
    }

    /**
     * One trusted-app entry: its UUID and install choice, both null until set.
     */
    public static class TAInfo {
        private String installChoice;
        private String TAUUID;

        public void setInstallChoice(String installChoice) {
            this.installChoice = installChoice;
        }

        public void setTAUUID(String taUuid) {
            this.TAUUID = taUuid;
        }
    }
}
