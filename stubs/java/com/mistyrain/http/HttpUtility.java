/*
 * Stand-in for the com.mistyrain.http library (not served by any registry): only what the app calls.
 * It runs each request on a worker thread through the platform HttpURLConnection and hands the
 * body to the callback on the main looper.
 */
package com.mistyrain.http;

import android.os.Handler;
import android.os.Looper;

import com.mistyrain.http.callback.StringCallback;
import com.mistyrain.http.config.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtility {
    private static final HttpUtility INSTANCE = new HttpUtility();

    private final ExecutorService worker = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http-utility");
        t.setDaemon(true);
        return t;
    });

    public static HttpUtility getInstance() {
        return INSTANCE;
    }

    /**
     * GET sends the params as a query string, POST as a form body.
     */
    public void execute(HttpMethod method, String url, Map<String, String> params, StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        worker.execute(() -> {
            try {
                String body = request(method, url, encode(params));
                main.post(() -> callback.onResponse(body));
            } catch (IOException e) {
                main.post(() -> callback.onError(e));
            }
        });
    }

    private static String request(HttpMethod method, String url, String query) throws IOException {
        boolean get = method == HttpMethod.GET;
        String target = get && !query.isEmpty() ? url + (url.contains("?") ? "&" : "?") + query : url;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            conn.setRequestMethod(method.name());
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(query.getBytes("UTF-8"));
                }
            }
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " " + target);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
