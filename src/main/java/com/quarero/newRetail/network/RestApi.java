/*
 * Holds one OkHttp client with 15-second timeouts and an identity interceptor. create builds
 * Retrofit services on that client, with Gson parsing and RxJava 2 return types, so every service
 * shares the same headers and timeouts.
 */
package com.quarero.newRetail.network;

import com.google.gson.Gson;
import com.quarero.newRetail.constant.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. Each request carries the same identity headers as
 * OkhttpMananger's: identityParam and timaToken.
 */
public class RestApi {
    private static final RestApi INSTANCE = new RestApi();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(chain -> {
                // Rebuilt on every request, so the headers follow the current Config values after
                // a sign-in or sign-out. The four fields are sent as one JSON object.
                Map<String, String> identity = new HashMap<>(4);
                identity.put("token", Config.getA3Token());
                identity.put("channelID", "3");
                identity.put("phone", Config.getMobile());
                identity.put("userId", Config.getUid3A());
                // header() replaces any value already set under these names rather than adding a
                // second one.
                Request request = chain.request().newBuilder()
                        .header("identityParam", new Gson().toJson(identity))
                        .header(Config.HTTP_SHOW_HEAD_KEY_TOKEN, Config.getToken())
                        .build();
                return chain.proceed(request);
            })
            .build();

    public static RestApi getInstance() {
        return INSTANCE;
    }

    public <T> T create(String baseUrl, Class<T> service) {
        // Retrofit rejects a base URL that does not end in a slash, so one is added: a base ending
        // in /api becomes /api/, and a base already ending in / is kept as it is. Each call builds
        // a new Retrofit on the shared client.
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
