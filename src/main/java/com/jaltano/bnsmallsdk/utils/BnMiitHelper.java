/*
 * Singleton that obtains the device OAID through the MdidSdk library and reports through
 * OnMiitCallBack whether the answer came in time. init passes a context to the library's entry
 * point. getData starts a lookup and arms a 500 ms timeout on the main thread. Whichever of
 * OnSupport or the timeout first claims the shared isResult flag reports, so the callback fires
 * once per getData. getOaid returns whatever OnSupport last stored.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.concurrent.atomic.AtomicBoolean;

public class BnMiitHelper implements IIdentifierListener {


    public interface OnMiitCallBack {
        void result(int code);
    }

    private static volatile BnMiitHelper bnMiitHelper;

    private String oaid;


    /**
     * Reset by each getData and claimed with compareAndSet, so only the first of the three paths
     * (library callback, timeout, exception) delivers a result.
     */
    private final AtomicBoolean isResult = new AtomicBoolean(false);
    private int code;
    private OnMiitCallBack onMiitCallBack;

    public static BnMiitHelper getInstance() {
        if (bnMiitHelper == null) {
            synchronized (BnMiitHelper.class) {
                if (bnMiitHelper == null) {
                    bnMiitHelper = new BnMiitHelper();
                }
            }
        }
        return bnMiitHelper;
    }


    public void init(Context context) {

        SmallLog.show("BnMiitHelper", "init");

        try {
            JLibrary.InitEntry(context);
        } catch (Throwable t) {
            SmallLog.show("BnMiitHelper", "init BnMiitHelper error " + t.getMessage());
            t.printStackTrace();
        }

    }

    public void getData(final Context context, final OnMiitCallBack onMiitCallBack) {

        SmallLog.show("BnMiitHelper", "start getData");

        this.onMiitCallBack = onMiitCallBack;
        try {
            isResult.set(false);
            // The return code from InitSdk is only logged; the outcome is reported later by
            // OnSupport or the timeout, not from this value.
            code = MdidSdkHelper.InitSdk(context, false, this);
            SmallLog.show("BnMiitHelper", "get data result is " + code);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isResult.compareAndSet(false, true)) {
                        SmallLog.show("BnMiitHelper", "get oaid overtime");
                        // Code 0 means no answer within 500 ms; a later OnSupport still stores the
                        // OAID but no longer calls back.
                        onMiitCallBack.result(0);
                    }
                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
            if (isResult.compareAndSet(false, true)) {
                onMiitCallBack.result(0);
            }
        }

    }

    public String getOaid() {
        try {
            return TextUtils.isEmpty(oaid) ? "" : oaid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        SmallLog.show("BnMiitHelper", "callback OnSupport");
        // Reports 1 even when isSupport is false or the supplier is null, so 1 only means the
        // library answered in time; getOaid returns "" if no OAID was stored.
        if (idSupplier != null && isSupport) {
            try {
                oaid = idSupplier.getOAID();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isResult.compareAndSet(false, true)) {
            SmallLog.show("BnMiitHelper", "get oaid success");
            onMiitCallBack.result(1);
        }
    }
}
