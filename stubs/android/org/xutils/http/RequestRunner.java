// Stand-in for the xUtils HTTP client: runs RequestParams requests over HttpURLConnection on a
// background thread and reports to the callback on the main thread.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class RequestRunner {

    // Daemon threads, so a pending request never keeps the process alive
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        }
    });

    // GET: parameters go to the query string.
    public <T> void get(RequestParams params, Callback.CommonCallback<T> callback) {
        // Returns nothing, so a request cannot be cancelled; xUtils' get and post return a
        // Callback.Cancelable.
        send("GET", params, callback);
    }

    // POST: parameters go to a form-urlencoded body.
    public <T> void post(RequestParams params, Callback.CommonCallback<T> callback) {
        send("POST", params, callback);
    }

    private <T> void send(final String method, final RequestParams params, final Callback.CommonCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Throwable error = null;
                try {
                    result = execute(method, params);
                } catch (Throwable t) {
                    error = t;
                }
                final Object finalResult = result;
                final Throwable finalError = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(callback, finalResult, finalError);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Callback.CommonCallback<T> callback, Object result, Throwable error) {
        if (callback == null) {
            return;
        }
        try {
            if (error != null) {
                callback.onError(error, false);
            } else {
                try {
                    // Only a String or a File ever arrives, while xUtils converts the body into
                    // the callback's declared type. A callback typed otherwise fails in its own
                    // bridge method with ClassCastException, and that failure is reported through
                    // onError(t, true).
                    callback.onSuccess((T) result);
                } catch (Throwable t) {
                    // A failure inside onSuccess is reported as a callback error
                    callback.onError(t, true);
                }
            }
        } finally {
            callback.onFinished();
        }
    }

    // Runs the request; returns the body as a String, or the saved File.
    private static Object execute(String method, RequestParams params) throws IOException {
        String query = encode(params.getParams());
        String url = params.getUrl();
        boolean post = "POST".equals(method);
        if (!post && query.length() > 0) {
            url = appendQuery(url, query);
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(params.getConnectTimeout());
            conn.setReadTimeout(params.getReadTimeout());
            conn.setUseCaches(false);
            // RequestParams already dropped replaced headers, so each entry is added as it stands
            boolean hasContentType = false;
            for (String[] header : params.getHeaders()) {
                if (header[1] == null) {
                    continue;
                }
                conn.addRequestProperty(header[0], header[1]);
                if ("Content-Type".equalsIgnoreCase(header[0])) {
                    hasContentType = true;
                }
            }

            if (post) {
                byte[] body = query.getBytes("UTF-8");
                if (!hasContentType) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int status = conn.getResponseCode();
            // The failure comes as a plain IOException; xUtils raises HttpException, whose code
            // and error body callers can read.
            if (status >= 400) {
                throw new IOException("HTTP " + status + " for " + url);
            }

            InputStream in = conn.getInputStream();
            try {
                String savePath = params.getSaveFilePath();
                if (savePath != null) {
                    return saveTo(in, new File(savePath));
                }
                return new String(readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String appendQuery(String url, String query) {
        int q = url.indexOf('?');
        if (q < 0) {
            return url + "?" + query;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + "&" + query;
    }

    // name=value pairs joined with &, URL-encoded as UTF-8.
    private static String encode(List<String[]> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair[0], "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(pair[1], "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static File saveTo(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
        } finally {
            out.close();
        }
        return file;
    }
}
