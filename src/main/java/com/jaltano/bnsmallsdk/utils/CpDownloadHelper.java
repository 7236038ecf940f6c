/*
 * Downloads a file whose URL the caller passes in a map and reports each stage through an
 * ICallBack as a BN_Constant code plus a JSON object with a msg field. easyDownload() checks the
 * map, starts MainModel's download and turns each DownloadListener event into one of these
 * results. When the finished file is marked as an APK, installApk() opens the system installer for
 * it. installApk() first tries a fixed FileProvider authority, then retries with one built from
 * the host package name, and reports code 0 only when both attempts throw.
 */
package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.MainModel;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CpDownloadHelper {
    /**
     * Holds the callback from the latest easyDownload() call, and each call overwrites it; the
     * listener reports through the callback passed to its own call.
     */
    private ICallBack iCallBack;
    private static CpDownloadHelper cpDownloadHelper;

    public static CpDownloadHelper getInstance() {
        if (null == cpDownloadHelper) {
            synchronized (CpDownloadHelper.class) {
                if (null == cpDownloadHelper) {
                    cpDownloadHelper = new CpDownloadHelper();
                }
            }
        }
        return cpDownloadHelper;
    }

    /**
     * Does nothing without a callback. The URL is read from data under the key url; a null map, a
     * missing key or an empty value ends with one DL_ERROR and no download. For example, {url=...,
     * dl_type=apk} downloads the file and then installs it, while any other dl_type, or none,
     * stops after DL_FINISH.
     */
    public void easyDownload(final Activity activity, final HashMap<String, Object> data, ICallBack iCallBack) {
        if (iCallBack == null) {
            return;
        }

        this.iCallBack = iCallBack;
        String url = null;
        if (data != null) {
            if (data.containsKey("url")) {
                url = (String) data.get("url");
            }
        }

        if (TextUtils.isEmpty(url)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("msg", "获取下载链接失败，请检查数据是否正常");
            } catch (Exception e) {
                e.printStackTrace();
            }
            iCallBack.result(BN_Constant.DL_ERROR, jsonObject);
            return;
        }

        new MainModel().easyDownload(url, new DownloadListener() {
            @Override
            public void start(long size) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", "开始下载");
                    // max_size carries the size the listener reports at start, so the caller can
                    // relate later progress values to it.
                    jsonObject.put("max_size", size);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                iCallBack.result(BN_Constant.DL_START, jsonObject);
            }

            @Override
            public void loading(int progress) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", "正在下载");
                    jsonObject.put("progress", progress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                iCallBack.result(BN_Constant.DL_ING, jsonObject);
            }

            @Override
            public void complete(String filePath) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", "下载完成");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // DL_FINISH is sent before any install attempt, so the caller gets it even if
                // installing then fails.
                iCallBack.result(BN_Constant.DL_FINISH, jsonObject);
                String dlType = null;
                if (data != null) {
                    if (data.containsKey("dl_type")) {
                        dlType = (String) data.get("dl_type");
                    }
                }
                if ("apk".equals(dlType)) {
                    installApk(activity, filePath, iCallBack);
                }
            }

            // fail and loadfail both end in DL_ERROR; only the message is passed on, not the fail
            // code.
            @Override
            public void fail(int code, String msg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.result(BN_Constant.DL_ERROR, jsonObject);
            }

            @Override
            public void loadfail(String msg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.result(BN_Constant.DL_ERROR, jsonObject);
            }
        });
    }

    public void installApk(Activity activity, String filePath, ICallBack iCallBack) {
        SmallLog.show("UpdateDialogFragment", "installApk intent to install APK");
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File apkFile = new File(filePath);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (sdkInt >= 24) {
                //当sdk大于一会24时，如果大于24，就需要进行
                //临时对数据源授权
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // getUriForFile throws when no provider in the host manifest declares this
                // authority or when the file lies outside the provider's configured paths; that
                // exception sends control to the retry below.
                Uri contentUri = FileProvider.getUriForFile(
                        activity, "com.jaltano.demo.fileProvider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                SmallLog.show("UpdateDialogFragment", "the VERSION is < 24");
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            SmallLog.show("UpdateDialogFragment", "into install error：" + e.toString());
            e.printStackTrace();
            // Retry: for a host package com.example.app the authority becomes
            // com.example.app.fileProvider, resolved through the application context; below API 24
            // the URI is built from the raw path, with the DEFAULT category added.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(filePath);
                //when sdk >=24
                if (sdkInt >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String packageName = activity.getPackageName() + ".fileProvider";
                    Uri contentUri = FileProvider.getUriForFile(
                            activity.getApplicationContext(), packageName, file);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                activity.startActivity(intent);
            } catch (Exception ee) {
                ee.printStackTrace();
                SmallLog.show("UpdateDialogFragment", "install apk error");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", "安装失败");
                } catch (Exception eee) {
                    eee.printStackTrace();
                }
                // Reached only when both attempts throw; the failure is reported with code 0 and a
                // msg field.
                iCallBack.result(0, jsonObject);
            }
        }
    }
}
