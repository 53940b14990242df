/*
 * Drives over-the-air trusted-application operations between a remote TSM server and a local TEE
 * agent service. InstallTA, UpdateTA and DeleteTA check their arguments and enqueue a PendingTask;
 * the first enqueue starts a single worker thread running TaskRunner, which calls processNextTask
 * under the queue's monitor. executeTask sends the opening JSON request to the TSM and then
 * alternates. processTsmMessage verifies each TSM command and hands it to the TEE, while
 * processTeeMessage verifies each TEE reply, stamps it with the device id and posts it back, until
 * a Status message ends the exchange. connectTAMAgent must be called before the TEE leg can work.
 */
package com.fennetix.tam.agent.app.tsmclient;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.fennetix.tam.agent.app.API.ClientProgress;
import com.fennetix.tam.agent.app.API.ClientState;
import com.fennetix.tam.agent.app.API.TAMAClient;
import com.fennetix.tam.agent.app.codec.PayloadDecoder;
import com.fennetix.tam.agent.app.http.TsmConnection;
import com.fennetix.tam.agent.app.http.TsmConnectionException;
import com.fennetix.tam.agent.app.message.ClientMessage;
import com.fennetix.tam.agent.app.message.CreateSDRequest;
import com.fennetix.tam.agent.app.message.CreateSDResponse;
import com.fennetix.tam.agent.app.message.DeleteSDRequest;
import com.fennetix.tam.agent.app.message.DeleteSDResponse;
import com.fennetix.tam.agent.app.message.DeleteTARequest;
import com.fennetix.tam.agent.app.message.DeleteTAResponse;
import com.fennetix.tam.agent.app.message.GetDeviceStateRequest;
import com.fennetix.tam.agent.app.message.GetDeviceStateResponse;
import com.fennetix.tam.agent.app.message.GetNonceResponse;
import com.fennetix.tam.agent.app.message.GetTAVersionResponse;
import com.fennetix.tam.agent.app.message.GetVerdictRequest;
import com.fennetix.tam.agent.app.message.IMsgVerify;
import com.fennetix.tam.agent.app.message.InstallTARequest;
import com.fennetix.tam.agent.app.message.InstallTAResponse;
import com.fennetix.tam.agent.app.message.Status;
import com.fennetix.tam.agent.app.message.TAInformation;
import com.fennetix.tam.agent.app.message.TAInformationTBS;
import com.fennetix.tam.agent.app.message.UpdateSDRequest;
import com.fennetix.tam.agent.app.message.UpdateSDResponse;
import com.fennetix.tam.agent.app.message.UpdateTARequest;
import com.fennetix.tam.agent.app.message.UpdateTAResponse;
import com.fennetix.tam.agent.service.AgentServiceClient;
import com.fennetix.tam.agent.tee.AttestationHelper;
import com.fennetix.tam.agent.tee.TAInteration;
import com.fennetix.tam.agent.tee.TeeErrorCode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main routine for OTA
 */

public class TsmClientImpl extends TAMAClient {

    private final String tsmUrl = "https://tsm.example/tsm";
    private static String TAG = "TAMAClientImpl";
    private String serverUrl;
    /**
     * Value that the inherited EXTRA_LICENSE_STATUS must equal for getAttestation to proceed.
     */
    private final String successStatus = "success";
    /**
     * Optional: every use is null-checked, so with a null callback progress and results are simply
     * not reported.
     */
    private ClientProgress progressCallback = null;
    /**
     * Set by connectTAMAgent and cleared by disconnectTAMAgent; while null, processTsmMessage
     * fails for every non-Status message, and getAttestation and getTAInfo return null.
     */
    private AgentServiceClient teeService = null;
    private Context context = null;

    /**
     * FIFO of PendingTask objects shared with the worker; its monitor guards both the queue and
     * started, and it is the object the worker waits on.
     */
    final Queue taskQueue = new LinkedList();
    /**
     * Set on the first enqueue, under taskQueue's monitor, so the worker is started once; a Thread
     * cannot be started twice.
     */
    private boolean started;
    /**
     * Created in cStart at construction, but only started by the first enqueue.
     */
    private Thread workerThread;

    /**
     * With a null context the constructor returns before storing the callback and URL, so
     * progressCallback and serverUrl stay null.
     */
    public TsmClientImpl(Context context, ClientProgress callback) {
        cStart();
        if (context == null) {
            Log.e(TAG, "init TAMAClientImpl params context is null");
            return;
        }
        this.context = context;
        this.progressCallback = callback;
        this.serverUrl = tsmUrl;
    }

    /**
     * A null customized_url falls back to the default tsmUrl.
     */
    public TsmClientImpl(Context context, ClientProgress callback, String customized_url) {
        cStart();
        this.context = context;
        this.progressCallback = callback;
        if (customized_url == null) {
            this.serverUrl = tsmUrl;
        } else {
            this.serverUrl = customized_url;
        }
    }

    /**
     * Runs first in both constructors, so every instance owns an unstarted worker bound to itself.
     */
    private void cStart() {
        started = false;
        workerThread = new Thread(new TaskRunner(this));
    }


    /**
     * Commands the TSM may send; processTsmMessage matches the single top-level JSON key against
     * these simple class names.
     */
    private Class[] requestClasses = new Class[]{
            GetDeviceStateRequest.class,
            CreateSDRequest.class,
            UpdateSDRequest.class,
            DeleteSDRequest.class,
            InstallTARequest.class,
            UpdateTARequest.class,
            DeleteTARequest.class,
            GetVerdictRequest.class
    };

    /**
     * Messages the TEE may produce; processTeeMessage matches against these before forwarding to
     * the TSM.
     */
    private Class[] responseClasses = new Class[]{
            GetDeviceStateResponse.class,
            CreateSDResponse.class,
            UpdateSDResponse.class,
            DeleteSDResponse.class,
            InstallTAResponse.class,
            UpdateTAResponse.class,
            DeleteTAResponse.class,
            GetNonceResponse.class
    };
    /**
     * Status is accepted from either side and, once it reaches executeTask, ends the exchange.
     */
    private Class[] statusClasses = new Class[]{
            Status.class
    };

    /**
     * Compares simple class names case-insensitively, so a key "installtarequest" maps to
     * InstallTARequest.class. A null array, a null or empty name, or no match returns null.
     */
    private Class findMessageClass(Class[] classes, String className) {
        if (classes == null || className == null || className.equals("")) {
            return null;
        }

        for (Class c : classes) {
            if (c.getSimpleName().toUpperCase().equals(className.toUpperCase())) {
                return c;
            }
        }

        return null;
    }


    private String processTsmMessage(String tsmMsg) {
        if (tsmMsg == null) {
            Log.e(TAG, "NULL TSM message");
            return null;
        }

        String op;
        JSONObject tsmMsgJO;
        try {
            tsmMsgJO = new JSONObject(tsmMsg);
            // Only an object with exactly one top-level key is accepted; that key is the operation
            // name.
            if (tsmMsgJO.names().length() <= 0 || tsmMsgJO.names().length() != 1) {
                Log.e(TAG, "Invalid message name from TSM");
                return null;
            }
            op = tsmMsgJO.names().getString(0);
        } catch (JSONException e) {
            Log.e(TAG, "Invalid JSON format from TSM: " + e.getMessage());
            return null;
        }

        Log.d(TAG, "op: " + op + ", class:" + TsmClientImpl.class.getSimpleName());
        // Request classes are tried first. A Status key is returned as received, without
        // verification or a TEE call, so executeTask can read the outcome.
        Class clazz = findMessageClass(requestClasses, op);
        IMsgVerify msgObj = null;
        if (clazz == null) {
            clazz = findMessageClass(statusClasses, op);
            if (clazz != null) {
                Log.d(TAG, "TSM Status message:" + tsmMsg);
                return tsmMsg;
            } else {
                Log.e(TAG, "invalid op:" + op);
                return null;
            }
        } else {
            try {
                // Gson binds only the inner object under the operation key. A JSONException leaves
                // msgObj null, and the next check rejects the message.
                msgObj = (IMsgVerify) new Gson().fromJson(tsmMsgJO.getJSONObject(op).toString(), clazz);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (msgObj == null) {
                Log.e(TAG, "Failed to retrieve message obj : " + tsmMsg);
                return null;
            }
        }
        Log.d(TAG, "msg:" + tsmMsg + "\n obj:" + msgObj.toString());
        Log.d(TAG, "msg.length:" + tsmMsg.length());
        // verify() is each message class's own integrity check; a failure stops the exchange
        // before anything reaches the TEE.
        if (!msgObj.verify()) {
            Log.e(TAG, "Message integrity check failed\n");
            return null;
        }

        if (teeService != null) {
            try {
                // The full original JSON text is passed to the TEE, and the TEE's reply string
                // becomes the next message processTeeMessage handles.
                return teeService.sendMessage(tsmMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Log.e(TAG, "TAMAgentService not connected\n");
            return null;
        }
    }

    /**
     * Called by TaskRunner while it holds the queue's monitor. It removes at most one task per
     * call and drops any task whose operation is not InstallTA, UpdateTA, DeleteTA or
     * GetTAVersion, compared case-insensitively.
     */
    final void processNextTask() {
        if (taskQueue.size() == 0) return;
        PendingTask nextTask = (PendingTask) taskQueue.poll();
        if (nextTask == null) return;
        if (!nextTask.operation.toUpperCase().equals("InstallTA".toUpperCase()) && !nextTask.operation.toUpperCase().equals("UpdateTA".toUpperCase()) && !nextTask.operation.toUpperCase().equals("DeleteTA".toUpperCase()) && !nextTask.operation.toUpperCase().equals("GetTAVersion".toUpperCase())) {
            Log.e(TAG, "processTask params error");
            return;
        }

        executeTask(nextTask);
    }

    /**
     * Runs one whole TSM–TEE exchange synchronously on the worker. Outcomes: a Status with result
     * "pass" reports OTA_FINISHED_PROVISIONING and SUCCESS; any other Status reports OTA_ERROR
     * with the message text. A broken loop reports OTA_ERROR progress and an exception reports
     * OTA_NETWORK_ERROR progress, and both end with an OTA_ERROR result.
     */
    private void executeTask(PendingTask task) {
        String spId = task.spId;
        String tokenSignature = task.tokenSignature;
        String taId = task.taUuid;
        String op = task.operation;

        try {
            if (progressCallback != null) {
                progressCallback.progress(ClientState.OTA_CONNECTING_TSM);
            }

            ClientMessage clientMessage = new ClientMessage(op);
            clientMessage.setSPUUID(spId);
            clientMessage.setTokenSignature(tokenSignature);

            // Each request carries one TAInfo entry, sourced FROM_NET, naming the target TA.
            ClientMessage.TAInfo taInfo = new ClientMessage.TAInfo();
            taInfo.setInstallChoice("FROM_NET");
            taInfo.setTAUUID(taId);
            List taInfos = new ArrayList();
            taInfos.add(taInfo);
            clientMessage.setTaList(taInfos);

            String msgToSend = new Gson().toJson(clientMessage);
            TsmConnection connector = TsmConnection.forOperation(serverUrl, op);
            connector.getRequest().setContentType("application/json");

            // the message carries the client token, so only the operation is logged
            Log.d(TAG, "send msg to tsm: " + op);
            connector.send(msgToSend);

            // The first reply is the TSM's first command for the TEE, or a Status if the server
            // ends at once.
            String msgRecv = connector.receive();
            Log.d(TAG, "recv from tsm msg: " + msgRecv);
            // Each pass hands the latest TSM message to the TEE and the TEE's answer back to the
            // TSM. The loop ends only when a Status message returns or when either side yields
            // null and the loop breaks.
            do {
                String msgOut = processTsmMessage(msgRecv);
                if (msgOut == null) {
                    Log.e(TAG, "error processing tsm msg");
                    break;
                }
                JSONObject tsmMsg;
                try {
                    tsmMsg = new JSONObject(msgOut);
                    // msgOut is either a TSM Status returned unchanged or the TEE's reply to a TSM
                    // command.
                    if (tsmMsg.names().length() <= 0 || tsmMsg.names().length() != 1) {
                        Log.e(TAG, "tsm msg invalid");
                        break;
                    }

                    String msgName = tsmMsg.names().getString(0);

                    // A Status message ends the exchange whether the TSM sent it or
                    // processTeeMessage built it after a failed post.
                    if (msgName != null && msgName.equals("Status")) {
                        Status status = new Gson().fromJson(tsmMsg.getJSONObject("Status").toString(), Status.class);
                        if (status == null) {
                            break;
                        }

                        // Any result other than exactly "pass", including a missing one, counts as
                        // failure.
                        if ((status.getResult() != null) && status.getResult().equals("pass")) {
                            if (progressCallback != null) {
                                progressCallback.progress(ClientState.OTA_FINISHED_PROVISIONING);
                                progressCallback.result(com.fennetix.tam.agent.app.API.StatusResult.SUCCESS, "OTA Success");
                            }
                            return;
                        } else {
                            if (progressCallback != null) {
                                progressCallback.progress(ClientState.OTA_FINISHED_PROVISIONING);
                                progressCallback.result(com.fennetix.tam.agent.app.API.StatusResult.OTA_ERROR, "OTA Error:" + msgOut);
                            }
                            return;
                        }
                    }
                    Log.d(TAG, "TSM rsp op:" + msgName);
                } catch (JSONException e1) {

                }
                // A JSONException above is swallowed, so an unparsable msgOut still reaches
                // processTeeMessage, which rejects it by returning null.
                msgRecv = this.processTeeMessage(msgOut);
                if (msgRecv != null) {
                    continue;
                }
                Log.e(TAG, "error processing tee msg");
                break;
            } while (true);

            // Reached only after a break; the OTA_ERROR result below follows.
            if (progressCallback != null) {
                progressCallback.progress(ClientState.OTA_ERROR);
            }
        } catch (Exception e) {
            Log.e(TAG, "error msg:" + e.getMessage());
            e.printStackTrace();
            if (progressCallback != null) {
                progressCallback.progress(ClientState.OTA_NETWORK_ERROR);
            }
        }

        // Reached after both the break path and the exception path. The two Status paths returned
        // earlier, so they report no second result.
        if (progressCallback != null) {
            progressCallback.result(com.fennetix.tam.agent.app.API.StatusResult.OTA_ERROR, "OTA error");
        }

    }

    /**
     * Validates a TEE reply, adds the device id to its header, applies a passed TA deletion
     * locally, then posts the message to the TSM and returns the TSM's reply. Unknown operations,
     * failed verification and parse errors return null, which breaks executeTask's loop. A failed
     * post may instead yield a Status failure built from the message's own payload.
     */
    private String processTeeMessage(String msgIn) {
        JSONObject msg;
        String op;
        if (msgIn == null) {
            Log.e(TAG, "invalid tee msg");
            return null;
        }

        try {
            msg = new JSONObject(msgIn);
            if (msg.names().length() <= 0 || msg.names().length() != 1) {
                Log.e(TAG, "tee msg invalid");
                return null;
            }

            op = msg.names().getString(0);
        } catch (JSONException e) {
            Log.d(TAG, "JSONException: " + e.getMessage());
            return null;
        }

        Log.d(TAG, "op: " + op + ", class:" + TsmClientImpl.class.getName());
        IMsgVerify msgObj;
        boolean verified = false;
        // Response classes are tried before Status; the matched class binds the inner object for
        // verification.
        Class clazz = findMessageClass(responseClasses, op);
        if (clazz == null) {
            clazz = findMessageClass(statusClasses, op);
            if (clazz == null) {
                Log.e(TAG, "invalid op:" + op);
                return null;
            }
        }
        try {
            Log.d(TAG, "try to get tee message");
            msgObj = (IMsgVerify) new Gson().fromJson(msg.getJSONObject(op).toString(), clazz);
            if (msgObj == null) {
                Log.e(TAG, "Failed to retrieve message obj : " + msgIn);
                return null;
            }

            Log.d(TAG, "msg:" + msgIn + "\n obj:" + msgObj.toString());
            if (!msgObj.verify()) {
                Log.e(TAG, "Message integrity check failed\n");
                return null;
            }
            // Recorded so the JSONException handler can tell a failure after verification from one
            // before it.
            verified = true;

            JSONObject header;
            // The header is edited and put back, so an existing header keeps its other fields
            // while deviceId is added or overwritten.
            if (msg.getJSONObject(op).has("header")) {
                header = msg.getJSONObject(op).getJSONObject("header");
            } else {
                header = new JSONObject();
            }
            // The device id bytes are decoded as ASCII; an unsupported-encoding error drops the
            // whole message.
            header.put("deviceId", new String(TAInteration.getDeviceId(), "ascii"));
            msg.getJSONObject(op).put("header", header);
            msgIn = msg.toString();
        } catch (UnsupportedEncodingException e2) {
            Log.e(TAG, "Corrupted deviceId");
            e2.printStackTrace();
            return null;
        } catch (JSONException e) {
            Log.d(TAG, "in JSONException");
            e.printStackTrace();
            // Only a verified GetDeviceStateResponse survives a JSON error here. Because msgIn was
            // not yet rewritten, it is forwarded as received, without the deviceId header.
            if (verified && op.equals("GetDeviceStateResponse")) {
                Log.d(TAG, "dummy message verification");
            } else {
                return null;
            }
        }

        // a successful TA deletion is also applied on the local TEE side
        if (op.equals("DeleteTAResponse")) {
            String opResp = "";
            String opStatus = "";

            if (op.equals("DeleteTAResponse")) {
                opResp = op;
                opStatus = "DeleteTATBSResponse";
            }

            // Any exception while decoding or sending is printed and ignored, so the response is
            // still forwarded to the TSM below.
            try {
                JSONObject tsmMsg = new JSONObject(msgIn);
                String payload_str = tsmMsg.getJSONObject(opResp).getString("payload");
                // The payload is decoded by PayloadDecoder and parsed as JSON holding a
                // DeleteTATBSResponse object with taid and status fields.
                String payload = new String(PayloadDecoder.decode(payload_str));

                JSONObject tsmPayloadObject = new JSONObject(payload);
                String taId = tsmPayloadObject.getJSONObject(opStatus).getString("taid");
                String result = tsmPayloadObject.getJSONObject(opStatus).getString("status");

                // The deletion is applied only when the status is exactly "pass" and taid has 32
                // characters. The TEE receives {"deleteTa":{"uuid":taid}}, and its reply is only
                // logged.
                if (result != null && result.equals("pass")) {
                    if ((taId != null) && (!taId.equals("")) && (taId.length() == 32)) {
                        JSONObject rsp_obj = new JSONObject();
                        JSONObject rsp_obj_son = new JSONObject();
                        rsp_obj_son.put("uuid", taId);
                        rsp_obj.put("deleteTa", rsp_obj_son);

                        String jsonout = teeService.sendMessage(rsp_obj.toString());
                        Log.d(TAG, (jsonout));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The connection is chosen by the response operation name, and the TSM's reply text
        // becomes executeTask's next msgRecv.
        try {
            TsmConnection connector = TsmConnection.forOperation(serverUrl, op);
            connector.getRequest().setContentType("application/json");
            connector.send(msgIn);

            return connector.receive();
        } catch (Exception e) {
            JSONObject resp = null;
            try {
                // 异常后的补救措施
                JSONObject tsmMsg = new JSONObject(msgIn);
                // When posting fails, the message's decoded payload is inspected, and the status
                // inside its first top-level object decides what is returned.
                String payload_str = tsmMsg.getJSONObject(op).getString("payload");
                String payload = new String(PayloadDecoder.decode(payload_str));

                JSONObject tsmPayloadObject = new JSONObject(payload);
                JSONObject msgContent = tsmPayloadObject.getJSONObject((String) tsmPayloadObject.names().get(0));
                if (!msgContent.has("status")) {
                    return null;
                } else {
                    String status = msgContent.getString("status");
                    // Only "fail" becomes a Status message. executeTask then finds a result of
                    // "fail" and ends with an OTA_ERROR result carrying this text. Any other
                    // status, a missing status or a parse error returns null.
                    if (status.equals("fail")) {

                        JSONObject rsp_obj = new JSONObject();
                        JSONObject rsp_obj_son = new JSONObject();
                        rsp_obj_son.put("result", "fail");
                        rsp_obj_son.put("error_code", "TSM_COMMON_ERROR");
                        // reason.error_code is narrowed to int and mapped through TeeErrorCode;
                        // when fromCode returns null, the text reads "unknown error code".
                        TeeErrorCode errorCode = TeeErrorCode.fromCode((int) (msgContent.getJSONObject("reason").getLong("error_code")));
                        rsp_obj_son.put("error_message", "TA return " + (errorCode == null ? "unknown error code" : errorCode.toString()));
                        rsp_obj.put("Status", rsp_obj_son);
                        resp = rsp_obj;

                        return resp.toString();
                    } else {
                        return null;
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (NullPointerException n1) {
                n1.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns without queuing if any argument is null; the operator token is stored as the task's
     * tokenSignature.
     */
    @Override
    public void DeleteTA(String spId, String operatorToken, String taId) {
        Log.d(TAG, "Start deleteTA request");
        if (spId == null || operatorToken == null || taId == null) {
            return;
        }

        enqueue(new PendingTask("DeleteTA", spId, operatorToken, taId));
    }

    /** Queues a task for the worker; the first queued task starts the worker, and later tasks reuse it. */
    private void enqueue(PendingTask task) {
        synchronized (taskQueue) {
            taskQueue.add(task);
            // notify wakes the worker if it waits on an empty queue. While the worker runs a task
            // it holds this monitor, so this call blocks until that task finishes.
            taskQueue.notify();
            if (!started) {
                started = true;
                workerThread.start();
            }
        }
    }

    /**
     * A null argument returns without queuing and, unlike UpdateTA, without logging.
     */
    @Override
    public void InstallTA(String spId, String operatorToken, String taId) {
        if (spId == null || operatorToken == null || taId == null) {
            return;
        }

        enqueue(new PendingTask("InstallTA", spId, operatorToken, taId));
    }

    @Override
    public void UpdateTA(String spId, String operatorToken, String taId) {
        if (spId == null || operatorToken == null || taId == null) {
            Log.e(TAG, "NULL spId/clientApiKey/taID");
            return;
        }

        enqueue(new PendingTask("UpdateTA", spId, operatorToken, taId));
    }

    /**
     * Returns true on every call; each call replaces teeService with a new AgentServiceClient for
     * the stored context.
     */
    @Override
    public boolean connectTAMAgent() {
        teeService = new AgentServiceClient(context);
        return true;
    }

    /**
     * Only drops the reference and returns true whether or not a client was set.
     */
    @Override
    public boolean disconnectTAMAgent() {
        if (teeService == null) {
            return true;
        }

        teeService = null;
        return true;
    }

    /**
     * Requires a connected TEE service and an inherited license status equal to "success". The
     * attestation itself comes from a new AttestationHelper per call, not from teeService.
     */
    @Override
    public String getAttestation(String nonce) {
        Log.d(TAG, "get Nonce request");
        if (teeService == null || !EXTRA_LICENSE_STATUS.equals(successStatus)) {
            Log.e(TAG, "AttestationAgentService not connected!");
            return null;
        }

        AttestationHelper attestationHelper = new AttestationHelper();
        return attestationHelper.getAttestation(context, nonce);
    }

    /**
     * Runs synchronously on the caller's thread, bypassing the task queue, and makes one
     * request/reply round trip with no TEE step. The reply must be a single Status object, which
     * is bound to GetTAVersionResponse.
     */
    @Override
    public String getLatestTAVersion(String spId, String tokenSignature, String taId) {
        if (spId == null || tokenSignature == null || taId == null) {
            return null;
        }

        try {
            ClientMessage clientMessage = new ClientMessage("GetTAVersion");
            clientMessage.setSPUUID(spId);
            clientMessage.setTokenSignature(tokenSignature);

            ClientMessage.TAInfo taInfo = new ClientMessage.TAInfo();
            taInfo.setInstallChoice("FROM_NET");
            taInfo.setTAUUID(taId);
            List taInfos = new ArrayList();
            taInfos.add(taInfo);
            clientMessage.setTaList(taInfos);

            String msgToSend = new Gson().toJson(clientMessage);
            TsmConnection connector = TsmConnection.forOperation(serverUrl, "GetTAVersion");
            connector.getRequest().setContentType("application/json");

            // the message carries the client token, so only the operation is logged
            Log.d(TAG, "send msg to tsm: GetTAVersion");
            connector.send(msgToSend);

            String msgRecv = connector.receive();
            Log.d(TAG, "recv from tsm msg: " + msgRecv);

            try {
                JSONObject tsmMsg = new JSONObject(msgRecv);
                if (tsmMsg.names().length() <= 0 || tsmMsg.names().length() != 1) {
                    Log.e(TAG, "Invalid message name from TSM");
                    return null;
                }
                String jsonName = tsmMsg.names().getString(0);

                if (!jsonName.toUpperCase().equals("Status".toUpperCase())) {
                    return null;
                }

                Log.d(TAG, "rsp:" + msgRecv);
                GetTAVersionResponse rsp = new Gson().fromJson(tsmMsg.getJSONObject("Status").toString(), GetTAVersionResponse.class);
                if (rsp == null) {
                    Log.e(TAG, "tsmMsg:" + tsmMsg.toString());
                    return null;
                }

                // The version is returned only when result equals "pass" ignoring case. A missing
                // result throws inside the outer try and also ends in null.
                if (!rsp.getResult().toUpperCase().equals("pass".toUpperCase())) {
                    Log.e(TAG, "error msg:" + rsp.getError_message());
                    return null;
                }

                return rsp.getVersion();
            } catch (JSONException e) {
                Log.e(TAG, "Invalid JSON format from TSM: " + e.getMessage());
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "error msg:" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Queries the TEE service, not the TSM, and expects a single GetTAInfoResponse object. It
     * decodes the payload and returns the TAInformationTBS part, re-serialized by Gson, as bytes
     * in the platform default charset.
     */
    @Override
    public byte[] getTAInfo(String taId, String spId) {

        if (teeService == null) {
            Log.e(TAG, "Get TA Info failed: TAMAService not connected");
            return null;
        }
        try {
            String msgRecv = teeService.queryTAInfo(taId, spId);
            if (msgRecv == null) {
                return null;
            }
            try {
                JSONObject tsmMsg = new JSONObject(msgRecv);
                if (tsmMsg.names().length() <= 0 || tsmMsg.names().length() != 1) {
                    Log.e(TAG, "tsm msg invalid");
                    return null;
                }
                String jsonName = tsmMsg.names().getString(0);
                if (!jsonName.equals("GetTAInfoResponse")) {
                    Log.e(TAG, "Failed to get ta info");
                    return null;
                }
                TAInformation taInfoObj = new Gson().fromJson(tsmMsg.getJSONObject("GetTAInfoResponse").toString(), TAInformation.class);
                if (taInfoObj == null || taInfoObj.getPayload() == null) {
                    Log.e(TAG, "taInfo payload is null!");
                    return null;
                }
                String taInfoPayload = new String(PayloadDecoder.decode(taInfoObj.getPayload().toString()));
                JSONObject payloadJO = new JSONObject(taInfoPayload);
                TAInformationTBS taInfoTBS = new Gson().fromJson(payloadJO.getJSONObject("TAInformationTBS").toString(), TAInformationTBS.class);
                if (taInfoTBS == null) {
                    Log.e(TAG, "tainfo_inner is null!");
                    return null;
                }
                return new Gson().toJson(taInfoTBS).getBytes();
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
                return null;
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Sends an empty body to the server's about path and returns the raw reply. Connection and I/O
     * failures are logged and yield an empty string rather than null.
     */
    @Override
    public String getTAMVersion() {
        TsmConnection connector = TsmConnection.forPath(serverUrl, "about");
        connector.getRequest().setContentType("application/json");
        try {
            connector.send("");
            return connector.receive();
        } catch (TsmConnectionException connectionException) {
            Log.e(TAG, "Failed to send /about for " + serverUrl + ": " + connectionException.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Failed to send /about for " + serverUrl + ": " + e.getMessage());
            e.printStackTrace();
        }

        return "";
    }
}
