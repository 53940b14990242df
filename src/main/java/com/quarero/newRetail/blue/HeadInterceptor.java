/*
 * OkHttp interceptor that adds the current user's identity to every request. It builds a JSON
 * object of token, phone and userId from Config and sends it in the identityParam header next to
 * the timaToken header, then logs the request and passes it on.
 */
package com.quarero.newRetail.blue;

import com.google.gson.Gson;
import com.quarero.newRetail.constant.Config;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class HeadInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // A new map and Gson are made per request, so each call reads Config at the moment it is
        // sent. addHeader appends, so a request that already carries these headers ends up with
        // two values.
        HashMap<String, Object> identityPara = new HashMap<String, Object>(4);
        identityPara.put("token", Config.getA3Token());
        identityPara.put("phone", Config.getMobile());
        identityPara.put("userId", Config.getUserId());
        String identityParam = new Gson().toJson(identityPara);

        // The request URL is kept as it is encoded, so an escaped "&", "=" or "+" in a query value
        // stays part of that value.
        String url = chain.request().url().toString();

        Request request = chain.request().newBuilder()
                .addHeader("timaToken", Config.getToken())
                .addHeader("identityParam", identityParam)
                .url(url)
                .build();

        // 请求头含有令牌，不写入日志
        Timber.tag("okHttp3").i(String.format("发送请求:%s on %s%n%s", request.url(), chain.connection(), request.body()));

        return chain.proceed(request);
    }
}
