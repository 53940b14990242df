/*
 * Runs on the host in place of the agent's trusted app. invoke accepts only a temporary input
 * memref followed by a temporary output memref, and routes TAInteration's command ids to message,
 * to taInfo or to a random device id made once per instance. message decodes the base64url TBS
 * payload, checks and updates the taid store, and wrap encodes the reply the same way. JSON errors
 * become BAD_FORMAT. The store lasts as long as the one instance that ShadowTEECAPI registers.
 */
package com.fennetix.tam.agent.tee;

import com.fennetix.teec.MemoryReference;
import com.fennetix.teec.Operation;
import com.fennetix.teec.Parameter;
import com.fennetix.teec.ShadowTEECAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TAM agent's trusted app in the TEE (a device service), hosted by
 * {@link ShadowTEECAPI}. It keeps its own store of installed trusted apps, answers the TSM's
 * GetDeviceState, InstallTA, UpdateTA and DeleteTA requests with encoded TBS responses, removes
 * a TA on the agent's local deleteTa, and answers TA information and the device id. It holds no
 * attestation key, so the attest command is not supported.
 */
public class AgentTrustedApp implements ShadowTEECAPI.TrustedApp {
    private static final int ACCESS_CONFLICT = 0xFFFF0003;
    private static final int BAD_FORMAT = 0xFFFF0005;

    private final String deviceId = java.util.UUID.randomUUID().toString().replace("-", "");
    /** taid → {"taid", "spid", "version"} */
    private final Map<String, JSONObject> store = new HashMap<>();

    @Override
    public int invoke(int command, int paramTypes, Parameter[] params) {
        if (paramTypes != Operation.ParamTypes(5, 6, 0, 0)) {
            return ShadowTEECAPI.BAD_PARAMETERS;
        }
        MemoryReference in = (MemoryReference) params[0];
        String request = new String(in.buffer, 0, in.size, StandardCharsets.UTF_8);
        String answer;
        try {
            if (command == TAInteration.CMD_MESSAGE) {
                answer = message(new JSONObject(request));
            } else if (command == TAInteration.CMD_TA_INFO) {
                answer = taInfo(request.split("/"));
            } else if (command == TAInteration.CMD_DEVICE_ID) {
                answer = deviceId;
            } else {
                return ShadowTEECAPI.NOT_SUPPORTED;
            }
        } catch (JSONException e) {
            return BAD_FORMAT;
        }
        return answer == null ? ShadowTEECAPI.NOT_SUPPORTED
                : ShadowTEECAPI.output((MemoryReference) params[1], answer.getBytes(StandardCharsets.UTF_8));
    }

    private String message(JSONObject msg) throws JSONException {
        String op = msg.keys().next();
        if (op.equals("deleteTa")) {
            store.remove(msg.getJSONObject(op).getString("uuid"));
            return "{\"Status\":{\"result\":\"pass\"}}";
        }
        String payload = new String(Base64.getUrlDecoder().decode(msg.getJSONObject(op).getString("payload")),
                StandardCharsets.UTF_8);
        JSONObject tbs = new JSONObject(payload).getJSONObject(op.replace("Request", "TBSRequest"));
        JSONObject reply = new JSONObject().put("tid", tbs.getString("tid"));
        int error = 0;
        if (!op.equals("GetDeviceStateRequest")) {
            String taid = tbs.getString("taid");
            JSONObject ta = store.get(taid);
            reply.put("taid", taid);
            if (op.equals("InstallTARequest")) {
                if (ta != null) {
                    error = ACCESS_CONFLICT;
                } else {
                    store.put(taid, new JSONObject().put("taid", taid).put("spid", tbs.getString("spid"))
                            .put("version", tbs.getString("version")));
                }
            } else if (op.equals("UpdateTARequest") || op.equals("DeleteTARequest")) {
                // a deleted TA leaves the store on the agent's deleteTa that follows
                if (ta == null) {
                    error = ShadowTEECAPI.ITEM_NOT_FOUND;
                } else if (op.equals("UpdateTARequest")) {
                    ta.put("version", tbs.getString("version"));
                }
            } else {
                return null;
            }
        }
        reply.put("status", error == 0 ? "pass" : "fail");
        if (error != 0) {
            reply.put("reason", new JSONObject().put("error_code", error & 0xFFFFFFFFL));
        }
        String name = op.replace("Request", "Response");
        return wrap(name, name.replace("Response", "TBSResponse"), reply);
    }

    private String taInfo(String[] ids) throws JSONException {
        JSONObject ta = store.get(ids[0]);
        if (ta == null || !ta.getString("spid").equals(ids[1])) {
            return "{\"Status\":{\"result\":\"fail\"}}";
        }
        return wrap("GetTAInfoResponse", "TAInformationTBS", ta);
    }

    private static String wrap(String name, String tbsName, JSONObject tbs) throws JSONException {
        String payload = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(new JSONObject().put(tbsName, tbs).toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put(name, new JSONObject().put("payload", payload)).toString();
    }
}
