package com.jaltano.basecompose.network;

import android.os.Handler;
import android.os.Looper;

import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * An OkHttp callback that hands its result to onSuccess or onError on the main thread. A network
 * failure gives onError(null, 0, message); the answer is read by the subclass's onResponse
 * (BnHttpCallBack reads the server's reply envelope, MainModel.getUserRecordInfo reads the body
 * itself).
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

    protected static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
