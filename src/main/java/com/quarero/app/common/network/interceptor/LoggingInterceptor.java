package com.quarero.app.common.network.interceptor;

import com.quarero.app.common.utils.LogUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        //这个chain里面包含了request和response，所以你要什么都可以从这里拿
        Request request = chain.request();
        LogUtils.d("request:"+ request.toString());
        long t1 = System.nanoTime();//请求发起的时间

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();//收到响应的时间

        // Elapsed nanoseconds divided by 1e6 give milliseconds, so 12,345,678 ns prints as 12.3ms.
        LogUtils.d(String.format(Locale.getDefault(),"Received response for %s in %.1fms%n%s",
                response.request().url() , (t2 - t1) / 1e6d , response.headers()));

        MediaType mediaType = response.body().contentType();
        // The whole body is buffered in memory here, so a large download is held in full before
        // the caller sees it.
        // The caller gets the bytes as they came; only the log reads them as text, so a picture or
        // file passes unchanged.
        byte[] bytes = response.body().bytes();//responseBody只能读取一次，所以下面用读到的字节重建响应体
        String content = okhttp3.ResponseBody.create(mediaType, bytes).string();
        LogUtils.d("response body:" + content);

        return response.newBuilder()
                .body(okhttp3.ResponseBody.create(mediaType, bytes))
                .build();

    }
}
