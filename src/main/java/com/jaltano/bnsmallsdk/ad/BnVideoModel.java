package com.jaltano.bnsmallsdk.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Requests for the SDK's own ads.
 */
public class BnVideoModel {

    /**
     * Downloads a picture (an app's icon) and hands it to the callback on the main thread: 1 with
     * the bitmap, 0 with null when the url is empty, the request fails or the body is no picture.
     */
    public static void downloadPic(String url, final OnDownloadPicCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(url)) {
            SmallLog.show("BnVideoModel", "download pic error, the url is null");
            handler.post(() -> callback.result(0, null));
            return;
        }
        BnHttpHelper http = new BnHttpHelper.Builder().build();
        http.httpget(url, null).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SmallLog.show("BnVideoModel", "download pic error " + e.getMessage());
                handler.post(() -> callback.result(0, null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Bitmap bitmap = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    }
                } catch (Exception e) {
                    SmallLog.show("BnVideoModel", "decode pic error " + e.getMessage());
                } finally {
                    response.close();
                }
                final Bitmap fnlBitmap = bitmap;
                handler.post(() -> callback.result(fnlBitmap != null ? 1 : 0, fnlBitmap));
            }
        });
    }
}
