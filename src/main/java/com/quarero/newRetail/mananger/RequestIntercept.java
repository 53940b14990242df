/*
 * An OkHttp interceptor that lets a GlobeHttpHandler rewrite each request, then inspect or replace
 * its response.
 */
package com.quarero.newRetail.mananger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Runs the GlobeHttpHandler hooks before and after each request. */
public class RequestIntercept implements Interceptor {
    private final GlobeHttpHandler handler;

    public RequestIntercept(GlobeHttpHandler handler) {
        this.handler = handler;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = handler.onHttpRequestBefore(chain, chain.request());
        Response response = chain.proceed(request);
        // peekBody copies the body without consuming it, so the response returned can still be
        // read. A missing body is passed as an empty string.
        String body = response.body() != null ? response.peekBody(Long.MAX_VALUE).string() : "";
        return handler.onHttpResultResponse(body, chain, response);
    }
}
