/*
 * Routes TSM messages and trusted app queries to the agent's trusted app through
 * TAInteration.invoke, with one TEE session per call. Both public methods go through call, which
 * encodes the request as UTF-8, decodes the answer the same way and turns TEE and TA exceptions
 * into RemoteException. No state is kept between calls.
 */
package com.fennetix.tam.agent.service;

import android.content.Context;
import android.os.RemoteException;

import com.fennetix.tam.agent.tee.TAInteration;
import com.fennetix.teec.TaException;
import com.fennetix.teec.TeeException;

import java.nio.charset.StandardCharsets;

/**
 * Client of the TEE agent: hands TSM messages and TA queries to the agent's trusted app and
 * returns its JSON answers. A TEE failure comes back as a RemoteException.
 */
public class AgentServiceClient {
    public AgentServiceClient(Context context) {
    }

    public String sendMessage(String message) throws RemoteException {
        return call(TAInteration.CMD_MESSAGE, message);
    }

    public String queryTAInfo(String taId, String spId) throws RemoteException {
        // The two ids are joined with a slash, so taId "ta1" and spId "sp2" send "ta1/sp2".
        return call(TAInteration.CMD_TA_INFO, taId + "/" + spId);
    }

    private String call(int command, String request) throws RemoteException {
        try {
            byte[] answer = TAInteration.invoke(command, request.getBytes(StandardCharsets.UTF_8));
            return new String(answer, StandardCharsets.UTF_8);
        } catch (TeeException | TaException e) {
            // Only the message is kept; the original exception is not attached as a cause.
            throw new RemoteException(e.getMessage());
        }
    }
}
