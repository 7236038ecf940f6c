package com.jaltano.bnsmallsdk.small.download;

import android.graphics.Bitmap;

/**
 * Result of a picture download, on the main thread: type 1 with the bitmap, 0 with null.
 */
public interface OnDownloadPicCallback {
    void result(int type, Bitmap bitmap);
}
