// Stand-in for ren.yale.android.cachewebviewlib.WebViewCacheInterceptor of the unserved
// CacheWebView library. A GET for an http(s) address whose extension the config lists is answered
// from a file under the cache path, fetched through OkHttp first when it is not there yet; the
// least recently used files go once the cache passes its size. Anything else gets null, so the
// WebView loads it itself.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {

    private final File cachePath;
    private final File downloadPath;
    private final long cacheSize;
    private final CacheExtensionConfig extensions;
    private final OkHttpClient client;

    WebViewCacheInterceptor(Builder builder) {
        cachePath = builder.cachePath != null ? builder.cachePath
                : new File(builder.context.getCacheDir(), "webview_cache");
        downloadPath = builder.dynamicCachePath != null ? builder.dynamicCachePath : cachePath;
        cacheSize = builder.cacheSize;
        extensions = builder.extensions != null ? builder.extensions : new CacheExtensionConfig();
        client = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS)
                .build();
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return intercept(request.getUrl().toString(), request.getRequestHeaders());
    }

    public WebResourceResponse interceptRequest(String url) {
        return intercept(url, Collections.<String, String>emptyMap());
    }

    private WebResourceResponse intercept(String url, Map<String, String> headers) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        String extension = extensionOf(url);
        if (!extensions.canCache(extension)) {
            return null;
        }
        File file = new File(cachePath, md5(url));
        try {
            // Unlike the real library, which follows HTTP caching rules through OkHttp's cache, a
            // stored file here is served with no expiry or revalidation until trim() deletes it.
            if (file.isFile()) {
                file.setLastModified(System.currentTimeMillis());
            } else if (!fetch(url, headers, file)) {
                return null;
            }
            InputStream data = new FileInputStream(file);
            return new WebResourceResponse(mimeTypeOf(extension), null, data);
        } catch (IOException e) {
            return null;
        }
    }

    /** Downloads into a temporary file under the download path and moves it into the cache. */
    private boolean fetch(String url, Map<String, String> headers, File target) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (response.code() != 200 || body == null) {
                return false;
            }
            if (!cachePath.isDirectory() && !cachePath.mkdirs()
                    || !downloadPath.isDirectory() && !downloadPath.mkdirs()) {
                return false;
            }
            File part = File.createTempFile("download", ".part", downloadPath);
            try (BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                sink.writeAll(body.source());
            }
            if (!part.renameTo(target)) {
                part.delete();
                return false;
            }
        }
        trim();
        return true;
    }

    /** Deletes the least recently used files until the cache fits its size. */
    private void trim() {
        File[] files = cachePath.listFiles(File::isFile);
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length && total > cacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String extensionOf(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : null;
    }

    private static String mimeTypeOf(String extension) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "application/octet-stream";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Context context;
        private File cachePath;
        private File dynamicCachePath;
        private long cacheSize = 100L * 1024 * 1024;
        private long connectTimeoutSecond = 20;
        private long readTimeoutSecond = 20;
        private CacheExtensionConfig extensions;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }

        public Builder setCachePath(File file) {
            cachePath = file;
            return this;
        }

        /** Where downloads are written until they are complete. */
        public Builder setDynamicCachePath(File file) {
            dynamicCachePath = file;
            return this;
        }

        public Builder setCacheSize(long bytes) {
            cacheSize = bytes;
            return this;
        }

        public Builder setConnectTimeoutSecond(long seconds) {
            connectTimeoutSecond = seconds;
            return this;
        }

        public Builder setReadTimeoutSecond(long seconds) {
            readTimeoutSecond = seconds;
            return this;
        }

        /** NORMAL, the only type, is how this cache always works. */
        public Builder setCacheType(CacheType type) {
            // The argument is ignored, where the real library switches here between header-driven
            // NORMAL caching and FORCE caching.
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            extensions = config;
            return this;
        }
    }
}
