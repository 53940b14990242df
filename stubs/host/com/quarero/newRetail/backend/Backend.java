package com.quarero.newRetail.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (the /zkapi/... services), on a free loopback port, holding its
 * data in memory. It answers JSON in the envelopes the app reads: {code, msg, data} for the
 * business services ({data} alone for the advertisement list), 403 in "code" for a request
 * without a session token it issued, and the customer-service page at /webchat/visitor.html.
 * Each request is printed to its console.
 */
public class Backend implements AutoCloseable {
    /** The advertisement location of the power-on advertisement. */
    public static final int LOCATION_POWER_ON = 80831001;

    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    public static class Request {
        public final String path;
        public final String query;
        public final JSONObject body;
        private final Map<String, String> headers;

        Request(String path, String query, JSONObject body, Map<String, String> headers) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        public String header(String name) {
            String value = headers.get(name.toLowerCase(Locale.ROOT));
            return value == null ? "" : value;
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<JSONObject> ads = new ArrayList<>();
    /** Session tokens issued at sign-in, each to its user number. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The home modules the app reported as opened, in order. */
    public final List<String> statistics = new ArrayList<>();
    public final Accounts accounts = Accounts.install(this);
    public final Home home;

    public Backend() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        route("/zkapi/dk-dm-svr/advertisement/getList", this::advertisements);
        route("/zkapi/dk-dm-portal-api/buriedPoint/buriedPointModuleStart", r -> {
            synchronized (statistics) {
                statistics.add(r.body.optString("moduleName"));
            }
            return ok(null);
        });
        Vehicles.install(this);
        home = Home.install(this);
        DigitalKey.install(this);
    }

    /** http://127.0.0.1:port, with no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Adds an advertisement; a tap on it opens content of type bType (80841001: a news item). */
    public synchronized void addAd(int bannerUid, int locationType, int bType, String url) {
        JSONObject ad = new JSONObject();
        try {
            ad.put("bannerUid", bannerUid).put("locationType", locationType).put("bType", bType)
                    .put("url", url).put("imgUrl", url() + "/files/ad" + bannerUid + ".png");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ads.add(ad);
    }

    private synchronized JSONObject advertisements(Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject ad : ads) {
            if (ad.getInt("locationType") == r.body.optInt("locationType")) {
                list.put(ad);
            }
        }
        return new JSONObject().put("data", list);
    }

    /** The user number of the request's session; a missing or unknown token ends in code 403. */
    public String signedIn(Request r) throws Refused {
        String no = sessions.get(r.header("timaToken"));
        if (no == null) {
            throw new Refused(403, "登录已过期，请重新登录");
        }
        return no;
    }

    public static JSONObject ok(Object data) throws Exception {
        JSONObject json = new JSONObject().put("code", 0).put("msg", "成功");
        return data == null ? json : json.put("data", data);
    }

    /** Ends a request with the given code and message in the envelope. */
    public static class Refused extends Exception {
        final int code;

        public Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (path.startsWith("/files/") && path.endsWith(".png")) {
                out = picture();
                type = "image/png";
            } else if (path.equals("/webchat/visitor.html")) {
                // The customer-service page: a chat greeting and a picture upload.
                out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>在线客服</title></head><body>"
                        + "<p>您好，请问有什么可以帮您？</p><input type=\"file\" accept=\"image/*\"></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (home.file(path) != null) {
                out = home.file(path);
                type = "application/vnd.android.package-archive";
            } else {
                Map<String, String> headers = new HashMap<>();
                exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
                Handler handler = routes.get(path);
                JSONObject reply;
                if (handler == null) {
                    status = 404;
                    reply = new JSONObject().put("code", 404).put("msg", "no such service");
                } else {
                    try {
                        reply = handler.handle(new Request(path, exchange.getRequestURI().getRawQuery(),
                                text.startsWith("{") ? new JSONObject(text) : new JSONObject(), headers));
                    } catch (Refused e) {
                        reply = new JSONObject().put("code", e.code).put("msg", e.getMessage());
                    }
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
                System.out.println("[backend] " + exchange.getRequestMethod() + " " + path + " " + text + " -> " + reply);
            }
        } catch (Exception e) {
            status = 500;
            out = ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** A picture it draws: a solid orange card. */
    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(242, 122, 26));
        g.fillRect(0, 0, 90, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
