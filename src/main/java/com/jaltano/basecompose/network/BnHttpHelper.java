package com.jaltano.basecompose.network;

import android.text.TextUtils;

import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's HTTP client, over OkHttp. Made through its Builder:
 * <pre>
 * new BnHttpHelper.Builder().setRequestTime(2, true).setTime(10).build().doPost(url, params, callBack);
 * </pre>
 * Every request is asynchronous and reports to the callback it is given.
 * <p>
 * The JVM system property {@value #SERVER_PROPERTY} (e.g. http://127.0.0.1:40123), read for every
 * request, sends all requests to another server: the scheme, host and port of each URL are
 * replaced with its own, the path and query are kept. Unset, URLs go out as written.
 */
public class BnHttpHelper {

    private static final String TAG = "BnHttpHelper";

    public static final String SERVER_PROPERTY = "bnsdk.server";

    /**
     * One client for the whole SDK, so that every helper shares its connections and threads; each
     * helper derives its own timeouts from it.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private final OkHttpClient client;
    private final int retryTimes;
    private final boolean retryOnServerError;
    private final HashMap<String, String> heads;

    private BnHttpHelper(Builder builder) {
        this.client = BASE_CLIENT.newBuilder()
                .connectTimeout(builder.time, TimeUnit.SECONDS)
                .readTimeout(builder.time, TimeUnit.SECONDS)
                .writeTimeout(builder.time, TimeUnit.SECONDS)
                .build();
        this.retryTimes = builder.retry ? Math.abs(builder.requestTime) : 0;
        this.retryOnServerError = builder.retry && builder.requestTime < 0;
        this.heads = builder.heads;
    }

    public static class Builder {
        private int requestTime = 0;
        private boolean retry = false;
        private long time = 10;
        private HashMap<String, String> heads;

        /**
         * How a failed request is tried again. Without this call it is not.
         *
         * @param requestTime how many times a failed request is sent again. A positive count
         *                    retries when no answer came (no connection, timeout); a negative
         *                    count -n retries n times on those and also on a 5xx answer (the
         *                    game data fetch that must reach the server uses it).
         * @param retry       whether to retry at all; false makes the count void
         */
        public Builder setRequestTime(int requestTime, boolean retry) {
            this.requestTime = requestTime;
            this.retry = retry;
            return this;
        }

        /**
         * @param time the connect, read and write timeout in seconds (10 when not set)
         */
        public Builder setTime(long time) {
            this.time = time;
            return this;
        }

        /**
         * @param heads headers added to each request
         */
        public Builder setHeads(HashMap<String, String> heads) {
            this.heads = heads;
            return this;
        }

        public BnHttpHelper build() {
            return new BnHttpHelper(this);
        }
    }

    /**
     * POST of params as a form body (application/x-www-form-urlencoded), each value as its text;
     * entries whose value is null are left out.
     */
    public void doPost(String url, Map<String, Object> params, Callback callback) {
        HttpUrl httpUrl = resolveUrl(url);
        if (httpUrl == null) {
            badUrl(url, callback);
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        Request request = newRequest(httpUrl).post(form.build()).build();
        SmallLog.show(TAG, "doPost " + httpUrl);
        enqueue(request, callback);
    }

    /**
     * GET with params (may be null) added to the URL's query; null values are left out.
     */
    public void doGet(String url, Map<String, Object> params, Callback callback) {
        HttpUrl httpUrl = resolveUrl(url);
        if (httpUrl == null) {
            badUrl(url, callback);
            return;
        }
        Request request = newRequest(withQuery(httpUrl, params)).get().build();
        SmallLog.show(TAG, "doGet " + request.url());
        enqueue(request, callback);
    }

    /**
     * GET of a file. The callback gets the open answer to read the file from; an answer that is
     * not 2xx comes to its onFailure instead, as an IOException with the status.
     */
    public void easyDownload(String url, Callback callback) {
        HttpUrl httpUrl = resolveUrl(url);
        if (httpUrl == null) {
            badUrl(url, callback);
            return;
        }
        SmallLog.show(TAG, "easyDownload " + httpUrl);
        enqueueFile(newRequest(httpUrl).get().build(), null, callback);
    }

    /**
     * GET of a file from byte startsPoint on (a Range request when it is above 0). The callback
     * reads the file from the answer and reports to the listener; an answer that is not 2xx does
     * not reach it: the listener gets fail(HTTP status, message). An invalid URL gives
     * fail(0, message).
     */
    public void download(String url, DownloadListener downloadListener, int startsPoint, Callback callback) {
        HttpUrl httpUrl = resolveUrl(url);
        if (httpUrl == null) {
            SmallLog.show(TAG, "download invalid url " + url);
            downloadListener.fail(0, "invalid url : " + url);
            return;
        }
        Request.Builder builder = newRequest(httpUrl).get();
        if (startsPoint > 0) {
            builder.header("Range", "bytes=" + startsPoint + "-");
        }
        SmallLog.show(TAG, "download " + httpUrl + " from " + startsPoint);
        enqueueFile(builder.build(), downloadListener, callback);
    }

    /**
     * @return a GET call of url with params (may be null) in its query, not yet sent: the caller
     * enqueues it. It is not retried.
     * @throws IllegalArgumentException when url is not a valid http(s) URL
     */
    public Call httpget(String url, Map<String, Object> params) {
        HttpUrl httpUrl = resolveUrl(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("invalid url : " + url);
        }
        Request request = newRequest(withQuery(httpUrl, params)).get().build();
        SmallLog.show(TAG, "httpget " + request.url());
        return client.newCall(request);
    }

    /**
     * Parses url and, when the server property is set, moves it to that server.
     *
     * @return null when url (or the property) is not a valid http(s) URL
     */
    private static HttpUrl resolveUrl(String url) {
        if (url == null) {
            return null;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        String server = System.getProperty(SERVER_PROPERTY);
        if (!TextUtils.isEmpty(server)) {
            HttpUrl base = HttpUrl.parse(server);
            if (base == null) {
                SmallLog.show(TAG, SERVER_PROPERTY + " is not a valid URL : " + server);
                return null;
            }
            httpUrl = httpUrl.newBuilder()
                    .scheme(base.scheme())
                    .host(base.host())
                    .port(base.port())
                    .build();
        }
        return httpUrl;
    }

    private static HttpUrl withQuery(HttpUrl httpUrl, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return httpUrl;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }

    private Request.Builder newRequest(HttpUrl httpUrl) {
        Request.Builder builder = new Request.Builder().url(httpUrl);
        if (heads != null) {
            for (Map.Entry<String, String> entry : heads.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    /**
     * A URL that cannot be sent is reported as a failure with no answer, so the caller's flow
     * ends as it does without network. There is no call then.
     */
    private static void badUrl(String url, Callback callback) {
        SmallLog.show(TAG, "invalid url " + url);
        callback.onFailure(null, new IOException("invalid url : " + url));
    }

    private void enqueue(Request request, Callback callback) {
        client.newCall(request).enqueue(new RetryCallback(callback, retryTimes));
    }

    /**
     * Sends a request for a file: a 2xx answer reaches callback.onResponse open; any other is
     * closed and goes to listener.fail(HTTP status, message), or without a listener to
     * callback.onFailure as an IOException with the status.
     */
    private void enqueueFile(Request request, final DownloadListener listener, final Callback callback) {
        enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    callback.onResponse(call, response);
                    return;
                }
                int code = response.code();
                String message = response.message();
                response.close();
                if (listener != null) {
                    listener.fail(code, message);
                } else {
                    callback.onFailure(call, new IOException("HTTP " + code + " " + message));
                }
            }
        });
    }

    /**
     * Sends the request again, up to the retry count, before the caller sees a failure.
     */
    private class RetryCallback implements Callback {
        private final Callback target;
        private int timesLeft;

        RetryCallback(Callback target, int times) {
            this.target = target;
            this.timesLeft = times;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (timesLeft > 0 && !call.isCanceled()) {
                timesLeft--;
                SmallLog.show(TAG, "retry " + call.request().url() + " after " + e.getMessage());
                call.clone().enqueue(this);
                return;
            }
            target.onFailure(call, e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (retryOnServerError && response.code() >= 500 && timesLeft > 0 && !call.isCanceled()) {
                timesLeft--;
                SmallLog.show(TAG, "retry " + call.request().url() + " after HTTP " + response.code());
                response.close();
                call.clone().enqueue(this);
                return;
            }
            target.onResponse(call, response);
        }
    }
}
