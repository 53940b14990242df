/*
 * A process-wide singleton wrapping one configured OkHttpClient, offering asynchronous form posts,
 * JSON posts, GETs and multipart image uploads. Each method builds a Request, enqueues it, and on
 * a response first logs the exchange with HttpIntercept.logHandle and then reads the body. String
 * callbacks get the raw body for a 2xx status, otherwise a message that HttpExceptionConvertor
 * finds for the status code, and transport failures are turned into messages by ExceptionHandler.
 * One postJson overload instead parses the body into the callback's type argument and checks its
 * BaseResponse status. Callbacks run on OkHttp's worker threads, not the main thread.
 */
package com.quarero.newRetail.mananger;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.model.BaseResponse;
import com.fennetix.common.utils.JsonUtils;
import com.quarero.newRetail.utils.SSLSocketClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class OkhttpMananger {

    private static final String TAG = "OkhttpMananger";
    /**
     * Created eagerly when the class loads; every caller shares the one client, its connection
     * pool and its settings.
     */
    private static final OkhttpMananger ourInstance = new OkhttpMananger();
    private OkHttpClient mClient;

    public static OkhttpMananger getInstance() {
        return ourInstance;
    }

    /**
     * Seconds, applied separately to connecting, reading and writing.
     */
    private final int mTimeOut = 15;

    private OkhttpMananger() {

        // This plain client only supplies a builder; it is replaced by the configured one at the
        // end of the constructor.
        mClient = new OkHttpClient();
        // newBuilder copies the default settings; the calls below change only the builder, not
        // mClient.
        OkHttpClient.Builder builder = mClient.newBuilder();
        builder.connectTimeout(mTimeOut, TimeUnit.SECONDS);
        builder.readTimeout(mTimeOut, TimeUnit.SECONDS);
        builder.writeTimeout(mTimeOut, TimeUnit.SECONDS);
        builder.addInterceptor(new RequestIntercept(new GlobeHttpHandler() {
            @Override
            public Request onHttpRequestBefore(Interceptor.Chain chain, Request request) {
                try {
                    // The URL goes out as the caller built it: decoding it would turn an escaped
                    // "&", "=" or "+" in a value into a separator or a space.
                    String url = request.url().toString();
                    // The builder starts from the chain's current request, keeping its method,
                    // headers and body, and only the URL is set again from the given request.
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    return requestBuilder.url(url).build();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the request is passed on unchanged.
                    return request;
                }
            }

            @Override
            public Response onHttpResultResponse(String httpResult, Interceptor.Chain chain, Response response) {
                // Responses pass through untouched.
                return response;
            }
        }));


        // Hostname checking, the TLS socket factory and its trust manager all come from
        // SSLSocketClient.
        builder.hostnameVerifier(SSLSocketClient.getHostnameVerifier());

        //设置https的验证
        builder.sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager());
        // From here on every request uses the timeouts, interceptor and TLS settings above.
        mClient = builder.build();
    }

    /**
     * onFailure receives text ready to show (raw text when called from upImage), onSuccess the raw
     * response body.
     */
    public interface MyCallBack {
        void onFailure(String errorText);
        void onSuccess(String result);
    }


    public void postData(String actionUrl, Map<String, String> params, final MyCallBack myCallBack) {
        FormBody.Builder build = new FormBody.Builder();
        // A null map sends an empty form.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                build.add(entry.getKey(), entry.getValue());
            }
        }

        final Request request = new Request.Builder()
                .url(actionUrl)
                .post(build.build())
                .build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // For example a SocketTimeoutException becomes the code "time out" and then the
                // message "网络请求超时，请稍后再试".
                myCallBack.onFailure(ExceptionHandler.handleException(e));
                if (!TextUtils.isEmpty(e.getMessage())) {
                    Timber.tag("onFailure()").w(e.getMessage());
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Must run before body().string(): string() consumes and closes the body, while
                // logHandle reads only a clone of the buffered bytes.
                HttpIntercept.logHandle(request, response);
                String result = response.body().string();
                // isSuccessful covers codes 200 to 299.
                if (response.isSuccessful()) {
                    myCallBack.onSuccess(result);
                } else {
                    // For example 404 gives "请求路径错误"; a code with no table entry, such as 418,
                    // gives an empty string here, since ExceptionHandler's general fallback is not
                    // applied on this path.
                    String errorText = HttpExceptionConvertor.convert("" + response.code());
                    myCallBack.onFailure(errorText);
                }
            }
        });
    }

    /**
     * Every request from this overload carries the header channelID: 3.
     */
    public void postJson(String actionUrl, String json, final MyCallBack myCallBack) {
        RequestBody requestbody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), json);

        final Request request = new Request.Builder()
                .url(actionUrl).header("channelID", "3")
                .post(requestbody)
                .build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                myCallBack.onFailure(ExceptionHandler.handleException(e));
                if (!TextUtils.isEmpty(e.getMessage())) {
                    Timber.tag("onFailure()").w(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //记录语句
                HttpIntercept.logHandle(request, response);
                String result = response.body().string();
                if (response.isSuccessful()) {
                    myCallBack.onSuccess(result);
                } else {
                    String errorText = HttpExceptionConvertor.convert("" + response.code());
                    myCallBack.onFailure(errorText);
                }
            }
        });
    }

    /**
     * Unlike the plain postJson, no channelID header is sent; channelID travels inside the
     * identityParam JSON instead.
     */
    public void postJson(String actionUrl, String json, boolean tokenNeed, final MyCallBack myCallBack) {

        String identityParam = "";
        // With tokenNeed, token, channelID, phone and userId from Config are sent as one JSON
        // object in the identityParam header; without it that header is an empty string. HashMap
        // order is not fixed, so key order in the JSON may vary.
        if (tokenNeed) {
            Map<String, String> params = new HashMap<>(5);
            params.put("token", Config.getA3Token());
            params.put("channelID", "3");
            params.put("phone", Config.getMobile());
            params.put("userId", Config.getUid3A());
            Gson gson = new Gson();
            identityParam = gson.toJson(params);
        }
        RequestBody requestbody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), json);

        // The header named by Config.HTTP_SHOW_HEAD_KEY_TOKEN carries Config.getToken() whether or
        // not tokenNeed is set.
        final Request request = new Request.Builder()
                .url(actionUrl)
                .post(requestbody)
                .header("identityParam", identityParam)
                .header(Config.HTTP_SHOW_HEAD_KEY_TOKEN, Config.getToken())
                .build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myCallBack.onFailure(ExceptionHandler.handleException(e));
                if (!TextUtils.isEmpty(e.getMessage())) {
                    Timber.tag("onFailure()").w(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //记录语句
                HttpIntercept.logHandle(request, response);
                String result = response.body().string();
                if (response.isSuccessful()) {
                    myCallBack.onSuccess(result);
                } else {
                    String errorText = HttpExceptionConvertor.convert("" + response.code());
                    myCallBack.onFailure(errorText);
                }
            }
        });
    }

    /**
     * Caller headers are set first, so the channelID added below replaces any channelID in the
     * map.
     */
    public void postJson(String actionUrl, String json, Map<String, String> headers, final BaseResponseCallback mCallback) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        RequestBody requestbody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), json);

        final Request request = builder
                .url(actionUrl).header("channelID", "3")
                .post(requestbody)
                .build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The raw IOException is passed on, not a converted message.
                mCallback.onFailure(e);
                if (!TextUtils.isEmpty(e.getMessage())) {
                    Timber.tag("onFailure()").w(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpIntercept.logHandle(request, response);
                String result = response.body().string();
                try {
                    // The target class is the first type argument of the first interface the
                    // callback's class directly implements, e.g. an anonymous new
                    // BaseResponseCallback<LoginResponse>() {...} gives LoginResponse. A callback
                    // that doesn't fit that shape, or whose argument is itself generic, throws
                    // here and lands in the catch below.
                    Class clazz = (Class) ((ParameterizedType) mCallback.getClass().getGenericInterfaces()[0]).
                            getActualTypeArguments()[0];
                    // The HTTP status is not checked on this path; the body alone decides. An
                    // empty body fails with the NO_DATA code.
                    if (TextUtils.isEmpty(result)) {
                        HttpException exception = new HttpException(HttpExceptionConvertor.ERROR_CODE_NO_DATA, "");
                        mCallback.onFailure(exception);
                        return;
                    }

                    Object object = JsonUtils.fromJson(result, clazz);
                    if (object != null && object instanceof BaseResponse) {
                        // The status is compared with SUCCESS's status ignoring case; a null
                        // status throws and is reported through the catch.
                        if (((BaseResponse) object).getStatus().
                                equalsIgnoreCase(BaseResponse.Status.SUCCESS.getStatus())) {
                            mCallback.onSuccess(object);
                        } else {
                            // Any other status is a failure, with the status as its code.
                            mCallback.onFailure(new HttpException(((BaseResponse) object).getStatus(), ""));
                        }
                    }
                } catch (Exception e) {
                    if (mCallback != null) {
                        // Parse errors and anything else thrown while handling the body reach
                        // onFailure as the exception itself.
                        mCallback.onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * Same request as the BaseResponseCallback overload, but results come back as text: raw body
     * on 2xx, converted status message otherwise.
     */
    public void postJson(String actionUrl, String json, Map<String, String> headers, final MyCallBack myCallBack) {

        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        RequestBody requestbody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), json);

        final Request request = builder
                .url(actionUrl).header("channelID", "3")
                .post(requestbody)
                .build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                myCallBack.onFailure(ExceptionHandler.handleException(e));
                if (!TextUtils.isEmpty(e.getMessage())) {
                    Timber.tag("onFailure()").w(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpIntercept.logHandle(request, response);
                String result = response.body().string();
                if (response.isSuccessful()) {
                    myCallBack.onSuccess(result);
                } else {
                    String errorText = HttpExceptionConvertor.convert("" + response.code());
                    myCallBack.onFailure(errorText);
                }
            }
        });
    }

    /**
     * Unlike get(actionUrl, callback), this adds no channelID header; only the caller's headers
     * are sent.
     */
    public void get(String actionUrl, Map<String, String> headers, final MyCallBack myCallBack) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        final Request request = builder
                .url(actionUrl)
                .get()
                .build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myCallBack.onFailure(ExceptionHandler.handleException(e));
                if (!TextUtils.isEmpty(e.getMessage())) {
                    Timber.tag("onFailure()").w(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //记录语句
                HttpIntercept.logHandle(request, response);
                String result = response.body().string();
                if (response.isSuccessful()) {
                    myCallBack.onSuccess(result);
                } else {
                    String errorText = HttpExceptionConvertor.convert("" + response.code());
                    myCallBack.onFailure(errorText);
                }
            }
        });
    }

    /**
     * Adds the channelID 3 header and no others.
     */
    public void get(String actionUrl, final MyCallBack myCallBack) {
        final Request request = new Request.Builder()
                .url(actionUrl).header("channelID", "3")
                .get()
                .build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myCallBack.onFailure(ExceptionHandler.handleException(e));
                if (!TextUtils.isEmpty(e.getMessage())) {
                    Timber.tag("onFailure()").w(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HttpIntercept.logHandle(request, response);
                String result = response.body().string();
                if (response.isSuccessful()) {
                    myCallBack.onSuccess(result);
                } else {
                    String errorText = HttpExceptionConvertor.convert("" + response.code());
                    myCallBack.onFailure(errorText);
                }
            }
        });
    }

    public void upImage(String actionUrl, List<String> files, Map<String, String> params, final MyCallBack callBack) {
        // FORM gives the body the multipart/form-data type.
        MultipartBody.Builder multiBuild = new MultipartBody.Builder().setType(MultipartBody.FORM);

        //传入文件的情况下
        if (files != null && files.size() > 0) {
            // Each path becomes a part named "img" with type image/png whatever the file's real
            // format; a missing or unreadable file surfaces as an IOException through onFailure
            // when the body is sent.
            for (String filePath : files) {
                File file = new File(filePath);
                multiBuild.addFormDataPart("img", file.getName(),
                        RequestBody.create(MediaType.parse("image/png"), file));
            }
        }
        //传参的情况，添加参数
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Text parameters follow the file parts in the body.
                multiBuild.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // At least one file or parameter is needed: MultipartBody.Builder.build() throws
        // IllegalStateException with no parts, on the caller's thread.
        final RequestBody requestBody = multiBuild.build();
        final Request request = new Request.Builder()
                .url(actionUrl)
                .post(requestBody)
                .build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Unlike the other methods, the raw exception message goes to the callback, and it
                // may be null.
                callBack.onFailure(e.getMessage());
                if (!TextUtils.isEmpty(e.getMessage())) {
                    Timber.tag("onFailure()").w(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                HttpIntercept.logHandle(request, response);
                String result = response.body().string();
                if (response.isSuccessful()) {
                    callBack.onSuccess(result);
                } else {
                    // The bare status code, e.g. "500", is passed on, not a converted message.
                    callBack.onFailure("" + response.code());
                }
            }
        });
    }
}
