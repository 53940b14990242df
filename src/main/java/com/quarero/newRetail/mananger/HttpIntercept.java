/*
 * Logs one finished OkHttp exchange: the request URL, its body as UTF-8 and only the header names;
 * the response time and headers; then the response body, decoded by its Content-Encoding and
 * written as formatted JSON with token values masked by hideTokens. The body is read from a clone
 * of the fully buffered response source, so the caller can still read response.body() afterwards,
 * as OkhttpMananger does right after calling logHandle.
 */
package com.quarero.newRetail.mananger;

import com.quarero.app.common.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import timber.log.Timber;

public class HttpIntercept {

    /**
     * 自定义日志打印
     *
     * @param request
     * @param response
     * @throws IOException
     */
    public static void logHandle(Request request, Response response) throws IOException {


        Buffer requestBuffer = new Buffer();
        if (request.body() != null) {
            request.body().writeTo(requestBuffer);
        } else {
            Timber.tag("Request").w("request.body() == null");
        }

        // 只记录请求头名称，避免令牌写入日志
        Timber.tag("Request").w("Sending Request %s on %n Params --->  %s%n Connection" +
                        " ---> %s%n Headers ---> %s", request.url(),
                request.body() != null ? requestBuffer.readUtf8() : "null", ("--"), request.headers().names());


        // The times OkHttp took when the request went out and when its response came back.
        long startNs = TimeUnit.MILLISECONDS.toNanos(response.sentRequestAtMillis());
        // Both times are converted to nanoseconds and the difference divided by 1e6, so a request
        // sent at 1000 ms and answered at 1250 ms logs "250.0ms".
        long endNs = TimeUnit.MILLISECONDS.toNanos(response.receivedResponseAtMillis());
        Timber.tag("Response").w("Received response  in %.1fms%n%s",
                (endNs - startNs) / 1e6d, response.headers());
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // Loads the whole body into the source's buffer without consuming it.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();
        String contentEncoding = response.headers().get("Content-Encoding");

        //拿到json的结果
        Buffer clone = buffer.clone();
        String result;
        // gzip and zlib bodies are unpacked by ZipHelper; any other encoding, or none, is read as
        // text in the content type's charset, defaulting to UTF-8.
        if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            clone.writeTo(baos);
            result = ZipHelper.decompressForGzip(baos.toByteArray());
            baos.close();
        } else if (contentEncoding != null && contentEncoding.equalsIgnoreCase("zlib")) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            clone.writeTo(baos);
            result = ZipHelper.decompressToStringForZlib(baos.toByteArray());
            baos.close();
        } else {
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            result = clone.readString(charset);
        }
        Timber.tag("Result").w(StringUtils.jsonFormat(hideTokens(result)));
    }

    /**
     * The text with the value of each JSON field whose name ends in "token" or "Token" (session,
     * refresh, 3A and login tokens) replaced by "***", so that no token reaches the log.
     */
    public static String hideTokens(String json) {
        // For example {"refreshToken": "abc"} becomes {"refreshToken": "***"}; the field name may
        // have any word-character prefix, and a null input gives null.
        return json == null ? null : json.replaceAll("(\"\\w*[Tt]oken\"\\s*:\\s*)\"[^\"]*\"", "$1\"***\"");
    }
}
