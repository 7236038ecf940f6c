package com.jaltano.basecompose.network;

import android.os.Handler;
import android.os.Looper;

import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An OkHttp callback that hands its result to onSuccess or onError on the main thread.
 * <p>
 * A network failure gives onError(null, 0, message). An answer is read whole and passed to
 * handleBody: here a 2xx answer gives onSuccess(body text, HTTP status, HTTP message) and any
 * other status onError(null, status, message), so a BaseCallBack used directly is raw or of
 * String. BnHttpCallBack replaces handleBody with the server's reply envelope. A subclass may
 * also override onResponse to read the answer itself (MainModel.getUserRecordInfo does).
 */
public abstract class BaseCallBack<T> implements Callback {

    private static final String TAG = "BaseCallBack";

    public abstract void onSuccess(T entity, int code, String msg);

    /**
     * @param code the HTTP status, or 0 when no answer came
     */
    public void onError(T entity, int code, String msg) {
        SmallLog.show(TAG, "request error , code : " + code + " , msg : " + msg);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
        SmallLog.show(TAG, "request failure : " + msg);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onError(null, 0, msg);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        int status = response.code();
        String message = response.message();
        String body = "";
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            try {
                body = responseBody.string();
            } finally {
                responseBody.close();
            }
        }
        handleBody(status, message, body);
    }

    /**
     * Called on the HTTP thread with the whole answer; it must post the callbacks to the main
     * thread.
     */
    @SuppressWarnings("unchecked")
    protected void handleBody(final int status, final String message, final String body) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (status >= 200 && status < 300) {
                    onSuccess((T) body, status, message);
                } else {
                    onError(null, status, message);
                }
            }
        });
    }

    protected static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
