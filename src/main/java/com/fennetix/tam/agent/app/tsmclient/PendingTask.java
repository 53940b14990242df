/*
 * Holds one queued TA operation: its operation name, service-provider id, token signature and TA
 * id, which executeTask reads on the worker thread.
 */
package com.fennetix.tam.agent.app.tsmclient;

class PendingTask {

    public String operation;
    public String tokenSignature;
    public String spId;
    public String taUuid;

    public PendingTask(String operation, String spId, String tokenSignature,
            String taUuid) {
        this.operation = operation;
        this.tokenSignature = tokenSignature;
        this.spId = spId;
        this.taUuid = taUuid;
    }
}
