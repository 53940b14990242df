/*
 * Serves every /tsm/ path from one HTTP handler, which takes the last path segment as the message
 * name. answer is synchronized, so sessions, catalogue and devices change under one lock. It
 * checks the operator token and the catalogue entry of the first taList item before opening a
 * session keyed by a random tid, so publish must come first. relay then moves that session on with
 * each relayed TEE response. A session leaves the map on any failure or final response, so a tid
 * serves one run. Malformed JSON or base64 gives HTTP 400 with no body, sent with length -1.
 */
package com.fennetix.tam.tsm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TSM server (trusted service manager) on a free loopback port. It knows one
 * service provider with its operator token, a catalogue of trusted apps at their latest versions,
 * and which TA each device has at which version. An OTA session: the client posts its
 * ClientMessage to /tsm/InstallTA (UpdateTA, DeleteTA); the TSM asks the TEE for its state, the
 * client relays the TEE's GetDeviceStateResponse (with the device id), the TSM checks its record
 * of that device and sends the op's request, the client relays the TEE's response, and the TSM
 * records it and ends with {"Status":{"result":"pass"}}, or a failing Status at any step.
 * /tsm/GetTAVersion answers the catalogue version; /tsm/about answers {@link #VERSION}.
 */
public class TsmServer implements AutoCloseable {
    public static final String VERSION = "TSM stand-in 1.0";

    private final HttpServer http;
    private final String spId;
    private final String token;
    private final Map<String, String> catalogue = new HashMap<>();
    /** tid → {"op", "taid", "device"} */
    private final Map<String, JSONObject> sessions = new HashMap<>();
    /** device id → (taid → version) */
    private final Map<String, Map<String, String>> devices = new HashMap<>();

    public TsmServer(String spId, String token) throws IOException {
        this.spId = spId;
        this.token = token;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/tsm/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/tsm";
    }

    /** Makes version the latest of taId. */
    public synchronized void publish(String taId, String version) {
        catalogue.put(taId, version);
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), body);
        } catch (JSONException | IllegalArgumentException e) {
            answer = null;
        }
        byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 400 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String answer(String name, String body) throws JSONException {
        if (name.equals("about")) {
            return VERSION;
        }
        JSONObject msg = new JSONObject(body);
        if (name.endsWith("Response")) {
            return relay(name, msg.getJSONObject(name));
        }
        if (!spId.equals(msg.optString("SPUUID")) || !token.equals(msg.optString("tokenSignature"))) {
            return status("fail", "invalid operator token");
        }
        String taid = msg.getJSONArray("taList").getJSONObject(0).getString("TAUUID");
        String latest = catalogue.get(taid);
        if (latest == null) {
            return status("fail", "unknown trusted app " + taid);
        }
        if (name.equals("GetTAVersion")) {
            return new JSONObject().put("Status", new JSONObject().put("result", "pass").put("version", latest)).toString();
        }
        String tid = java.util.UUID.randomUUID().toString();
        sessions.put(tid, new JSONObject().put("op", name).put("taid", taid));
        return request("GetDeviceState", new JSONObject().put("tid", tid));
    }

    /** The next step after a TEE response relayed by the client. */
    private String relay(String name, JSONObject msg) throws JSONException {
        String payload = new String(Base64.getUrlDecoder().decode(msg.getString("payload")), StandardCharsets.UTF_8);
        JSONObject tbs = new JSONObject(payload).getJSONObject(name.replace("Response", "TBSResponse"));
        JSONObject session = sessions.get(tbs.getString("tid"));
        if (session == null) {
            return status("fail", "unknown session");
        }
        String op = session.getString("op");
        String taid = session.getString("taid");
        if (!tbs.getString("status").equals("pass")) {
            sessions.remove(tbs.getString("tid"));
            return status("fail", "TA returned " + Long.toHexString(tbs.getJSONObject("reason").getLong("error_code")));
        }
        if (name.equals("GetDeviceStateResponse")) {
            String device = msg.getJSONObject("header").getString("deviceId");
            session.put("device", device);
            boolean installed = devices.containsKey(device) && devices.get(device).containsKey(taid);
            if (installed == op.equals("InstallTA")) {
                sessions.remove(tbs.getString("tid"));
                return status("fail", taid + (installed ? " is already installed" : " is not installed"));
            }
            return request(op, new JSONObject().put("tid", tbs.getString("tid")).put("taid", taid)
                    .put("spid", spId).put("version", catalogue.get(taid)));
        }
        sessions.remove(tbs.getString("tid"));
        if (!name.equals(op + "Response")) {
            return status("fail", "unexpected " + name);
        }
        Map<String, String> tas = devices.computeIfAbsent(session.getString("device"), d -> new HashMap<>());
        if (op.equals("DeleteTA")) {
            tas.remove(taid);
        } else {
            tas.put(taid, catalogue.get(taid));
        }
        return status("pass", null);
    }

    private static String request(String op, JSONObject tbs) throws JSONException {
        String payload = new JSONObject().put(op + "TBSRequest", tbs).toString();
        return new JSONObject().put(op + "Request", new JSONObject().put("payload",
                Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8))))
                .toString();
    }

    private static String status(String result, String message) throws JSONException {
        return new JSONObject().put("Status", new JSONObject().put("result", result).putOpt("error_message", message))
                .toString();
    }
}
