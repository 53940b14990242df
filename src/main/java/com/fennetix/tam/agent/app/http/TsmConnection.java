/*
 * Wraps one synchronous OkHttp POST to the TSM. A factory builds the URL, the caller sets the
 * content type through getRequest(), send() posts and stores the response, and receive() reads it.
 * The calls must go in that order, and each send overwrites the stored response, so one connection
 * serves one exchange.
 */
package com.fennetix.tam.agent.app.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One POST to the TSM: {@link #send} posts the body, {@link #receive} returns the answer.
 */
public class TsmConnection {
    /**
     * One client shared by all connections, so they share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Settings of the request to be sent. */
    public static class Request {
        String contentType;

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }
    }

    private final String url;
    private final Request request = new Request();
    private Response response;

    private TsmConnection(String url) {
        this.url = url;
    }

    /** A connection to the TSM endpoint of one message or operation: serverUrl/op. */
    public static TsmConnection forOperation(String serverUrl, String op) {
        // Plain concatenation: serverUrl "srv" and op "InstallTA" give "srv/InstallTA", and a
        // trailing slash in serverUrl is doubled.
        return new TsmConnection(serverUrl + "/" + op);
    }

    /** A connection to another TSM path, such as "about": serverUrl/path. */
    public static TsmConnection forPath(String serverUrl, String path) {
        return new TsmConnection(serverUrl + "/" + path);
    }

    public Request getRequest() {
        return request;
    }

    public void send(String body) throws IOException {
        okhttp3.Request post = new okhttp3.Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse(request.contentType), body)).build();
        // execute() blocks the calling thread until the TSM answers, so this must not run on the
        // main thread.
        response = CLIENT.newCall(post).execute();
    }

    public String receive() throws IOException {
        // The body is closed on every path, including the error below; isSuccessful accepts any
        // status from 200 to 299.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                throw new TsmConnectionException(url + " answered HTTP " + response.code());
            }
            return body.string();
        }
    }
}
