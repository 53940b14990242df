/*
 * RequestIntercept passes the outgoing request to onHttpRequestBefore and passes the reply with
 * its body text to onHttpResultResponse. Whatever each returns goes on.
 */
package com.quarero.newRetail.mananger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Hooks around each HTTP exchange of the shared client. */
public interface GlobeHttpHandler {
    Request onHttpRequestBefore(Interceptor.Chain chain, Request request);

    Response onHttpResultResponse(String httpResult, Interceptor.Chain chain, Response response);
}
