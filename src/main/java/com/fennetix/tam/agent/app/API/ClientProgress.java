/*
 * Callbacks for a queued OTA session: a ClientState at each step, then a StatusResult with a
 * message.
 */
package com.fennetix.tam.agent.app.API;

/**
 * Progress of a queued OTA session (InstallTA, UpdateTA, DeleteTA), called on the worker thread.
 */
public interface ClientProgress {
    void progress(ClientState state);

    void result(StatusResult result, String message);
}
