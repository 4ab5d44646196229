package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import recycler.ResponseListener;
import util.AppLog;

/**
 * An HTTP request with a JSON body, sent as soon as it is made. The reply body (or null when the request failed)
 * reaches {@link ResponseListener#onResponse(String, int)} on the main thread with the request code.
 */
public class ApiRequest {

    /** The system property that points every request at another origin (the backend stand-in). */
    public static final String ORIGIN_PROPERTY = "rider.backend.origin";

    private static final String TAG = "ApiRequest";
    private static final int TIMEOUT_MS = 30000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "api-request");
        thread.setDaemon(true);
        return thread;
    });

    public ApiRequest(Context context, String url, JSONObject body, int requestCode, ResponseListener listener,
                      String method) {
        this(url, method != null ? method : (body == null ? "GET" : "POST"),
                body == null ? null : body.toString(), "application/json; charset=utf-8", requestCode, listener);
    }

    ApiRequest(String url, String method, String body, String contentType, int requestCode,
               ResponseListener listener) {
        final String target = resolveUrl(url);
        EXECUTOR.execute(() -> {
            String reply = execute(target, method, body, contentType);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onResponse(reply, requestCode);
                }
            });
        });
    }

    /**
     * The URL a request goes to: as written, or, when {@link #ORIGIN_PROPERTY} is set, that origin with the path
     * and query the URL has.
     */
    public static String resolveUrl(String url) {
        String origin = System.getProperty(ORIGIN_PROPERTY);
        if (origin == null || origin.isEmpty() || url == null) {
            return url;
        }
        while (origin.endsWith("/")) {
            origin = origin.substring(0, origin.length() - 1);
        }
        int hostStart = url.indexOf("://");
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int pathStart = url.length();
        for (int i = hostStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                pathStart = i;
                break;
            }
        }
        String rest = url.substring(pathStart);
        return origin + (rest.startsWith("/") ? rest : "/" + rest);
    }

    /**
     * A GET sent at once on the calling thread (a worker thread, such as a Filter's): the reply body, or null when
     * the request failed. The URL goes through {@link #resolveUrl(String)} as every request does.
     */
    public static String get(String url) {
        return execute(resolveUrl(url), "GET", null, null);
    }

    private static String execute(String url, String method, String body, String contentType) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null && !"GET".equals(method)) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String reply = in == null ? null : read(in);
            AppLog.log(TAG, method + " " + url + " -> " + status);
            return reply;
        } catch (IOException e) {
            AppLog.handleException(TAG, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString(StandardCharsets.UTF_8.name());
        }
    }
}
