/*
 * Shared OkHttp client plus request helpers. The GET and POST methods build a Request and pass it
 * to useRequest, which checks connectivity, records the Call under a filter tag chosen by the
 * caller and enqueues it. The listener gets onSuccess with the raw body only when the HTTP code
 * succeeds and the JSON status is SUCCEED, and onFailure with a message otherwise. closeHttp
 * cancels the calls stored under one tag, and closeAllHttp cancels every call of the client.
 */
package com.quarero.newRetail.blue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quarero.app.common.event.LoginEvent;
import com.quarero.app.common.ui.dialog.ClickCallback;
import com.quarero.app.common.ui.dialog.ReLoginDialog;
import com.quarero.app.common.utils.AppManager;
import com.quarero.app.common.utils.NetworkUtils;
import com.quarero.newRetail.activity.LoginActivity;
import com.quarero.newRetail.application.TimaApplication;
import com.quarero.newRetail.blue.bean.BaseResponse;
import com.quarero.newRetail.blue.interfaces.BlueCallBackListener;
import com.quarero.newRetail.constant.Config;
import com.quarero.newRetail.mananger.HttpIntercept;
import com.fennetix.common.utils.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class BlueToothOkHttpUtils {
    /**
     * Created on first use by getOkHttpClient; volatile so the double-checked lock hands a fully
     * built client to other threads.
     */
    private volatile static OkHttpClient okHttpClient;
    /**
     * Maps a filter tag to every Call started with it, newest on top. Entries are removed only by
     * closeHttp and closeAllHttp, so finished calls stay listed until then. Being a HashMap, it
     * also accepts a null tag as a key.
     */
    private volatile static Map<String, Stack<Call>> okHttpMap = new HashMap<>();

    public static OkHttpClient getOkHttpClient() {
        // The unsynchronized check skips the lock once the client exists, and the second check
        // inside the lock stops two threads that both saw null from building two clients. The
        // client gets 10-second read, write and connect timeouts and HeadInterceptor as an
        // application interceptor.
        if (okHttpClient == null) {
            synchronized (BlueToothOkHttpUtils.class) {
                if (okHttpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .addInterceptor(new HeadInterceptor());

                    httpsSetNoSign(builder);

                    okHttpClient = builder.build();
                }
            }
        }
        return okHttpClient;
    }

    /**
     * 不加载自带证书，使用系统默认的证书校验
     * @param builder
     */
    public static void httpsSetNoSign(OkHttpClient.Builder builder) {

        try {
            // Initializing the factory with a null KeyStore makes it use the platform's default
            // trusted CA certificates. The first manager it returns is cast to X509TrustManager
            // and used for both the context and OkHttp's certificate checks. If any step throws,
            // the error is printed and the builder keeps OkHttp's default TLS setup.
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            sslcontext.init(null, new TrustManager[]{x509TrustManager}, new SecureRandom());

            builder.sslSocketFactory(sslcontext.getSocketFactory(), x509TrustManager);

        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
    }

    public static void httpsSet(OkHttpClient.Builder builder, Context context) {
        // The certificate's asset stream closes when the try ends, however it ends.
        try (InputStream inputStream = context.getAssets().open("audi.crt")) {
            // Trust comes only from the one certificate read from the asset file, stored under
            // alias "0" in a new empty KeyStore; CA certificates installed on the device are not
            // used by this trust manager.
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);

            keyStore.setCertificateEntry(Integer.toString(0), certificateFactory.generateCertificate(inputStream));
            SSLContext sslContext = SSLContext.getInstance("SSL");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

            builder.sslSocketFactory(sslContext.getSocketFactory(),
                    (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
            // The verifier logs the host name and each peer certificate, then accepts only
            // non-empty host names ending in the fixed suffix. When the peer is unverified, the
            // certificate array stays empty and the host name alone decides.
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostName, SSLSession session) {
                    Timber.i("hostName=" + hostName);
                    Certificate[] certificates = new Certificate[0];
                    try {
                        certificates = session.getPeerCertificates();
                    } catch (SSLPeerUnverifiedException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0, len = certificates.length; i < len; i++) {
                        Timber.i("verify: " + certificates[i].toString());
                    }

                    return (!TextUtils.isEmpty(hostName) && hostName.endsWith("partner-host.example"));
                }
            });

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Every failure is printed and swallowed, so no error reaches the caller and the
            // builder keeps the TLS settings it had before the failing step.
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void getRequest(String url, BlueCallBackListener callBack, String filterTag) {
        Request request = new Request.Builder().url(url).get().build();
        useRequest(request, callBack, filterTag);
    }


    public static void getRequest(String url, Map<String, Object> params, BlueCallBackListener callBack, String filterTag) {
        // Builds the query string: the first pair follows "?" and later pairs follow "&". Example:
        // {a=1, b=2} gives url?a=1&b=2, in map iteration order. Keys are appended as given and
        // values percent-encoded. An empty map leaves the url unchanged, and a null map throws.
        if (!params.isEmpty()) {
            url += "?";

            for (Map.Entry<String, Object> param : params.entrySet()) {
                // 参数之间以&分隔
                if (!url.endsWith("?")) {
                    url += "&";
                }
                url += param.getKey() + "=" + Uri.encode(String.valueOf(param.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).get().build();
        useRequest(request, callBack, filterTag);
    }

    public static void postRequest(@NonNull String url, @NonNull Map<String, Object> params, BlueCallBackListener callBack, String filterTag) {
        // The map is turned into JSON by the shared Gson instance and sent with a UTF-8 JSON media
        // type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.gson.toJson(params));
        Request request = new Request.Builder().url(url).post(body).build();
        useRequest(request, callBack, filterTag);
    }

    /**
     * 请求时使用的json已经处理好，已经是字符串类型，而不是用GSON进行处理的
     *
     * @param url
     * @param json
     * @param callBack
     */
    public static void postRequest(@NonNull String url, @NonNull String json, BlueCallBackListener callBack, String filterTag) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder().url(url).post(body).build();
        useRequest(request, callBack, filterTag);
    }

    /**
     * The filter tag only groups the Call for closeHttp; it does not change the request.
     */
    private static void useRequest(Request request, BlueCallBackListener callBack, final String filterTag) {
        Timber.i(request.url() + "开始请求" + filterTag);
        // With no connection, the listener fails at once on the calling thread, and nothing is
        // stored or sent.
        if (!NetworkUtils.isConnected(TimaApplication.getInstance())) {
            callBack.onFailure("网络连接失败，请稍候再试");
            return;
        }
        Call call = getOkHttpClient().newCall(request);

        //储存请求
        Stack<Call> calls = okHttpMap.get(filterTag);
        if (calls == null) calls = new Stack<>();
        calls.push(call);
        okHttpMap.put(filterTag, calls);

        // enqueue returns at once, and both callbacks below run on an OkHttp worker thread, so the
        // listener is called off the main thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call okCall, IOException e) {
                e.printStackTrace();
                callBack.onFailure(e.getMessage());
                if (!TextUtils.isEmpty(e.getMessage())) {
                    Timber.tag("onFailure()").w(e.getMessage());
                }

                //关闭请求
                if (!okCall.isCanceled()) okCall.cancel();

            }

            @Override
            public void onResponse(Call okCall, Response response) throws IOException {
                //打印日志
                HttpIntercept.logHandle(request, response);

                // string() reads the whole body and closes it, so the body can be read only this
                // once; the same text is logged and then passed on.
                String body = response.body().string();
                Timber.tag("onResponse()").w(body);

                if (response.isSuccessful()) {
                    // Success needs a 2xx code and a status of SUCCEED in any letter case;
                    // otherwise the server's error message is passed on. Unparseable JSON, a null
                    // parse result or an exception thrown by onSuccess itself lands in the catch
                    // and becomes onFailure with that exception's message.
                    try {
                        BaseResponse baseResponse = JsonUtils.fromJson(body, BaseResponse.class);
                        if ("SUCCEED".equalsIgnoreCase(baseResponse.getStatus())) {
                            callBack.onSuccess(body);
                        } else {
                            callBack.onFailure(baseResponse.getErrorMessage());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFailure(e.getMessage());
                    }
                } else {
                    //未授权的请求拦截
                    if (response.code() == Config.HTTP_OFF_LINE_CODE) {
                        // The screen shown now opens sign-in when the user taps 确定.
                        Activity activity = AppManager.getInstance().currentActivity();
                        new ReLoginDialog(activity).show(new ClickCallback() {
                            @Override
                            public void clickPositiveBtn() {
                                // Posting it as sticky keeps the LoginEvent(false) available to
                                // subscribers that register after it is sent.
                                EventBus.getDefault().postSticky(new LoginEvent(false));  //发布登录状态消息
                                activity.startActivity(new Intent(activity, LoginActivity.class));
                                activity.finish();
                            }
                        });
                    }

                    // Every non-2xx response, a 403 too, is reported as its status code text, e.g. "500",
                    // so no request is left without an answer.
                    callBack.onFailure(response.code() + "");
                }
            }
        });
    }

    /**
     * 根据过滤tag关闭请求
     *
     * @param filterTag
     */
    public static void closeHttp(String filterTag) {
        // Each call under the tag that is not yet canceled is canceled, then the tag is removed;
        // an unknown or already closed tag does nothing. Canceling a call whose callback has
        // already run has no effect on it, while a queued or running call ends in onFailure.
        Stack<Call> calls = okHttpMap.get(filterTag);
        if (calls != null) {
            for (Call call : calls) {
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
        }
        okHttpMap.remove(filterTag);
    }

    public static void closeAllHttp() {
        // The map is cleared first, then the dispatcher cancels every queued and running call of
        // this client, including calls not started through useRequest. getOkHttpClient builds the
        // client if none exists yet.
        okHttpMap.clear();
        getOkHttpClient().dispatcher().cancelAll();
    }
}
