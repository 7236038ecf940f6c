/*
 * Shows the app-update dialog, then downloads, checks and installs the new APK. update creates an
 * UpdateDialog on the SDK's Activity. The dialog swaps its prompt view for a download view and
 * keeps a state (loading, stopped, error, damaged, complete) that decides what the two buttons do.
 * The download writes the file inside an okhttp Callback and posts every view change to the main
 * thread. Those posted changes are dropped unless the download's id still equals downloadId. A
 * forced update offers no way to close, and callBack receives "1" at once; a non-forced update
 * reports "0" when the user closes it.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.DeviceUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.CpDownloadHelper;
import com.jaltano.bnsmallsdk.utils.DisplayUtils;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 应用更新
 */
public class BnSdkManager {

    /**
     * 更新结果回调
     * state："1" 强制更新（初始化到此结束，游戏收到初始化回调），"0" 非强制更新被用户关闭
     */
    public interface UpdateCallBack {
        void result(String state);
    }

    private static void showLog(String msg) {
        SmallLog.show("BnSdkManager", msg);
    }

    /**
     * 显示更新弹窗，下载并安装新版本
     * @param updateType "1" 强制更新：没有“下次再说”，也不能关闭下载
     * @param msg 更新说明
     * @param link 新版本 apk 的下载地址
     */
    public static void update(String updateType, String msg, String link, UpdateCallBack callBack) {
        // Only the exact string "1" forces the update; null or any other value is treated as
        // non-forced.
        boolean isForce = "1".equals(updateType);
        showLog("update, type " + updateType + " link " + link);
        try {
            Context context = BnSmallManager.getInstance().getContext();
            // If the context is not an Activity, no dialog appears. A forced update still reports
            // "1" below, while a non-forced one reports nothing.
            if (context instanceof Activity) {
                new UpdateDialog((Activity) context, isForce, msg, link, callBack).show();
            } else {
                showLog("show update dialog error, context is not activity");
            }
        } catch (Exception e) {
            showLog("show update dialog error " + e.getMessage());
            e.printStackTrace();
        }

        // 强制更新时初始化不再继续，由这里回调游戏
        if (isForce) {
            // This runs right after show() returns, before anything is downloaded, and also when
            // the dialog could not be shown.
            callBack.result("1");
        }
    }

    /**
     * 更新弹窗：先是更新提示（yh_dialog_fragment_update），开始下载后换成下载进度（yh_dialog_fragment_update_download）
     */
    private static class UpdateDialog {
        // 下载中
        private static final int STATE_LOADING = 1;
        // 已暂停
        private static final int STATE_STOP = 2;
        // 下载失败
        private static final int STATE_ERROR = 3;
        // 安装包损坏
        private static final int STATE_DAMAGE = 4;
        // 下载完成，等待安装
        private static final int STATE_COMPLETE = 5;

        private final Activity activity;
        private final boolean isForce;
        private final String msg;
        private final String link;
        private final UpdateCallBack callBack;
        /**
         * The download callbacks post through this main-looper handler, because views may only be
         * touched on the main thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        private Dialog dialog;
        private TextView tvContent;
        private TextView tvProgress;
        private ProgressBar pbContent;
        private Button btnStop;
        private Button btnUpdate;

        /**
         * Starts at 0, which matches no STATE constant, so both buttons do nothing until download
         * first calls setState.
         */
        private int state;
        // 每次开始下载加一，旧的下载（已暂停或关闭）的回调不再处理
        private volatile int downloadId = 0;
        /**
         * Set only when a response arrives for the current id. A pause or close before that cannot
         * cancel the request, so the id check in onResponse handles that case.
         */
        private volatile Call downloadCall;
        /**
         * Assigned in showDownloadView before any download. download, afterDownload and install
         * all use it without a null check.
         */
        private File apkFile;

        UpdateDialog(Activity activity, boolean isForce, String msg, String link, UpdateCallBack callBack) {
            this.activity = activity;
            this.isForce = isForce;
            // An empty or null message is replaced by the default text, which both the prompt view
            // and the download view then show.
            this.msg = TextUtils.isEmpty(msg) ? UIManager.getText(BnR.string.bn_need_update) : msg;
            this.link = link;
            this.callBack = callBack;
        }

        private View findView(View view, String id) {
            return view.findViewById(UIManager.getID(activity, id));
        }

        void show() {
            // Back presses and outside touches are both disabled, so close() is the only way out,
            // and it is only wired up for a non-forced update.
            dialog = new Dialog(activity, UIManager.getStyle(activity, BnR.style.yh_dim_dialog));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            View view = LayoutInflater.from(activity).inflate(
                    UIManager.getLayout(activity, BnR.layout.yh_dialog_fragment_update), null);
            ((TextView) findView(view, BnR.id.yh_tv_title)).setText(UIManager.getText(BnR.string.bn_system_hint));
            ((TextView) findView(view, BnR.id.yh_tv_content)).setText(msg);
            Button btnLeft = (Button) findView(view, BnR.id.yh_btn_left);
            Button btnRight = (Button) findView(view, BnR.id.yh_btn_right);
            if (isForce) {
                btnLeft.setVisibility(View.GONE);
            } else {
                btnLeft.setText(UIManager.getText(BnR.string.bn_next_time));
                btnLeft.setOnClickListener(v -> close());
            }
            btnRight.setText(UIManager.getText(BnR.string.bn_tips_download_new));
            // The download view replaces the content of this same dialog rather than opening a
            // second one.
            btnRight.setOnClickListener(v -> showDownloadView());

            dialog.setContentView(view);
            dialog.show();
            // Width is fixed at 300 dp converted to pixels for the screen; height wraps the
            // content.
            dialog.getWindow().setLayout(DisplayUtils.dp2px(activity, 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * 关闭（只有非强制更新可以关闭）
         */
        private void close() {
            showLog("close update dialog");
            // Bumping the id first makes every pending callback of the running download fail its
            // id check, so nothing touches the dismissed dialog.
            downloadId++;
            cancelCall();
            dialog.dismiss();
            // The only place that reports "0".
            callBack.result("0");
        }

        private void showDownloadView() {
            // Each of these checks returns before the view is swapped, so on failure the prompt
            // stays up and the user can tap again.
            if (TextUtils.isEmpty(link)) {
                showLog("update link is null");
                ToastUtils.show(UIManager.getText(BnR.string.bn_get_download_url_error));
                return;
            }
            // The file name is the MD5 of the link, so a given link always maps to the same file
            // in the app's external files directory.
            apkFile = getApkFile();
            if (apkFile == null) {
                ToastUtils.show(UIManager.getText(BnR.string.bn_update_error));
                return;
            }
            if (!DeviceUtils.isHaveNetwork(activity)) {
                ToastUtils.show(UIManager.getText(BnR.string.bn_no_network_now));
                return;
            }

            View view = LayoutInflater.from(activity).inflate(
                    UIManager.getLayout(activity, BnR.layout.yh_dialog_fragment_update_download), null);
            ((TextView) findView(view, BnR.id.yh_tv_title)).setText(UIManager.getText(BnR.string.bn_system_hint));
            tvContent = (TextView) findView(view, BnR.id.yh_tv_content);
            tvProgress = (TextView) findView(view, BnR.id.yh_tv_progress);
            pbContent = (ProgressBar) findView(view, BnR.id.yh_pb_content);
            btnStop = (Button) findView(view, BnR.id.yh_btn_stop);
            btnUpdate = (Button) findView(view, BnR.id.yh_btn_update);
            ImageView ivClose = (ImageView) findView(view, BnR.id.yh_iv_close);
            if (isForce) {
                ivClose.setVisibility(View.GONE);
            } else {
                ivClose.setOnClickListener(v -> close());
            }
            btnStop.setOnClickListener(v -> clickStop());
            btnUpdate.setOnClickListener(v -> clickUpdate());

            dialog.setContentView(view);
            pbContent.setMax(100);
            // Starts fresh: download(false) deletes any file left from an earlier attempt.
            setProgress(0);
            download(false);
        }

        /**
         * 左侧按钮：暂停 / 继续下载 / 前往官网下载
         */
        private void clickStop() {
            // A pause keeps the bytes already written in apkFile, and "continue" later resumes
            // from its length. In STATE_DAMAGE this button is hidden, so no branch is needed for
            // it.
            if (state == STATE_LOADING) {
                showLog("stop download");
                downloadId++;
                cancelCall();
                setState(STATE_STOP);
            } else if (state == STATE_STOP || state == STATE_ERROR) {
                download(true);
            } else if (state == STATE_COMPLETE) {
                gotoWeb();
            }
        }

        /**
         * 右侧按钮：重新下载 / 安装
         */
        private void clickUpdate() {
            // In STATE_LOADING and STATE_STOP this button is hidden, so only the error, damaged
            // and complete cases act.
            if (state == STATE_ERROR || state == STATE_DAMAGE) {
                download(false);
            } else if (state == STATE_COMPLETE) {
                install();
            }
        }

        /**
         * This touches views, so it must run on the main thread; download-thread callers reach it
         * only through mainHandler.
         */
        private void setState(int state) {
            this.state = state;
            switch (state) {
                case STATE_LOADING:
                    tvContent.setText(msg);
                    btnStop.setVisibility(View.VISIBLE);
                    btnStop.setText(UIManager.getText(BnR.string.bn_stop));
                    btnUpdate.setVisibility(View.GONE);
                    break;
                case STATE_STOP:
                    tvContent.setText(msg);
                    btnStop.setVisibility(View.VISIBLE);
                    btnStop.setText(UIManager.getText(BnR.string.bn_continue_download));
                    btnUpdate.setVisibility(View.GONE);
                    break;
                case STATE_ERROR:
                    tvContent.setText(UIManager.getText(BnR.string.bn_update_error));
                    btnStop.setVisibility(View.VISIBLE);
                    btnStop.setText(UIManager.getText(BnR.string.bn_continue_download));
                    btnUpdate.setVisibility(View.VISIBLE);
                    btnUpdate.setText(UIManager.getText(BnR.string.bn_re_download));
                    break;
                case STATE_DAMAGE:
                    tvContent.setText(UIManager.getText(BnR.string.bn_install_pack_damage));
                    btnStop.setVisibility(View.GONE);
                    btnUpdate.setVisibility(View.VISIBLE);
                    btnUpdate.setText(UIManager.getText(BnR.string.bn_re_download));
                    break;
                case STATE_COMPLETE:
                    tvContent.setText(msg);
                    btnStop.setVisibility(View.VISIBLE);
                    btnStop.setText(UIManager.getText(BnR.string.bn_goto_web));
                    btnUpdate.setVisibility(View.VISIBLE);
                    btnUpdate.setText(UIManager.getText("bn_update_install"));
                    break;
            }
        }

        /**
         * Callers pass a value from 0 to 100, matching the max set in showDownloadView.
         */
        private void setProgress(int progress) {
            pbContent.setProgress(progress);
            tvProgress.setText(progress + "%");
        }

        private File getApkFile() {
            // getExternalFilesDir returns null when shared storage is unavailable; the caller then
            // shows an error toast and stays on the prompt.
            File dir = activity.getExternalFilesDir(Constant.FILENAME_UPDATE);
            if (dir == null) {
                showLog("get update dir error");
                return null;
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return new File(dir, HashUtils.md5(link) + ".apk");
        }

        private void cancelCall() {
            // The field is copied to a local and cleared before the null check, so a concurrent
            // change cannot slip in between the check and cancel().
            Call call = downloadCall;
            downloadCall = null;
            if (call != null) {
                call.cancel();
            }
        }

        /**
         * 下载 apk
         * @param isContinue true 从已下载的位置继续，false 重新下载
         */
        private void download(boolean isContinue) {
            if (!DeviceUtils.isHaveNetwork(activity)) {
                ToastUtils.show(UIManager.getText(BnR.string.bn_no_network_now));
                return;
            }
            // A restart deletes the old file; a continue keeps it so its length becomes the resume
            // offset.
            if (!isContinue && apkFile.exists()) {
                apkFile.delete();
            }
            // Example: if 3,000,000 bytes are already on disk, startPoint is 3000000 and is passed
            // to download as the start offset.
            final int startPoint = apkFile.exists() ? (int) apkFile.length() : 0;
            // Each callback of this download captures id and compares it with the field, so after
            // a pause, close or restart its results are ignored.
            final int id = ++downloadId;
            // The state is set before the request so the pause button shows immediately.
            setState(STATE_LOADING);
            showLog("download apk from " + startPoint);

            final DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void start(long total) {
                    showLog("download start " + total);
                }

                @Override
                public void loading(int progress) {
                    // loading is called on the download thread, so the progress update is posted
                    // to the main thread.
                    mainHandler.post(() -> {
                        if (id == downloadId) {
                            setProgress(progress);
                        }
                    });
                }

                @Override
                public void complete(String filePath) {
                    showLog("download complete " + filePath);
                    mainHandler.post(() -> {
                        if (id == downloadId) {
                            // Clearing the finished call keeps a later cancelCall from acting on
                            // it.
                            downloadCall = null;
                            setProgress(100);
                            afterDownload();
                        }
                    });
                }

                @Override
                public void fail(int code, String failMsg) {
                    showLog("download fail " + code + " " + failMsg);
                    mainHandler.post(() -> {
                        if (id == downloadId) {
                            downloadCall = null;
                            setState(STATE_ERROR);
                        }
                    });
                }

                @Override
                public void loadfail(String failMsg) {
                    // Read or write exceptions take the same path as network failures, with code
                    // 0.
                    fail(0, failMsg);
                }
            };

            new BnHttpHelper.Builder().build().download(link, downloadListener, startPoint, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure goes through fail, where the id check runs on the main
                    // thread.
                    downloadListener.fail(0, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A pause or close happened between sending the request and receiving this
                    // response; closing the body releases the connection.
                    if (id != downloadId) {
                        response.close();
                        return;
                    }
                    // Stored only now, so a pause or close can cancel the read loop below.
                    downloadCall = call;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        // 206：服务器按 Range 从 startPoint 返回，接在已下载的部分后面
                        boolean isAppend = response.code() == 206;
                        long length = response.body().contentLength();
                        // Example: startPoint 3,000,000 with a 206 whose body is 7,000,000 bytes
                        // gives sum 3,000,000 and total 10,000,000. If the server ignores the
                        // range and returns 200 with 10,000,000 bytes, sum starts at 0 and total
                        // is 10,000,000.
                        long sum = isAppend ? startPoint : 0;
                        // An unknown length gives -1, and then no progress is reported while
                        // reading.
                        long total = length > 0 ? sum + length : -1;
                        downloadListener.start(total);

                        is = response.body().byteStream();
                        // Append only for a 206; otherwise the file is overwritten from the start.
                        fos = new FileOutputStream(apkFile, isAppend);
                        byte[] buf = new byte[2048];
                        int len;
                        // Starting at -1 makes the first computed percentage always reported, even
                        // 0.
                        int progress = -1;
                        while ((len = is.read(buf)) != -1) {
                            // A stale download stops silently; the finally block still closes both
                            // streams.
                            if (id != downloadId) {
                                return;
                            }
                            fos.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // Example: sum 5,000,000 of total 10,000,000 gives 50. Doing the
                                // multiplication in long keeps sum * 100 from overflowing an int.
                                int current = (int) (sum * 100 / total);
                                if (current != progress) {
                                    progress = current;
                                    downloadListener.loading(progress);
                                }
                            }
                        }
                        fos.flush();
                        // Reported only after the whole body has been read and flushed.
                        downloadListener.complete(apkFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadListener.loadfail(e.getMessage());
                    } finally {
                        try {
                            if (is != null) is.close();
                            if (fos != null) fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * 下载完成：检查安装包，再安装
         */
        private void afterDownload() {
            // A null here means the file cannot be parsed as a package. It is deleted so the next
            // "re-download" starts from zero.
            if (activity.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0) == null) {
                showLog("the apk is damage");
                apkFile.delete();
                setState(STATE_DAMAGE);
                return;
            }
            setState(STATE_COMPLETE);
            // Installation starts immediately; the complete state keeps the install button
            // available so the user can try again.
            install();
        }

        private void install() {
            // 8.0 起需要允许安装未知来源应用
            if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
                showLog("can not install unknown apk");
                // The state stays STATE_COMPLETE. After granting the permission in settings, the
                // user taps install again, because nothing here resumes the install on return.
                tvContent.setText(UIManager.getText(BnR.string.bn_cannot_install_unknown));
                try {
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + activity.getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            showLog("install apk");
            // The callback writes the "msg" value of the returned JSON into the content text.
            CpDownloadHelper.getInstance().installApk(activity, apkFile.getAbsolutePath(),
                    (code, json) -> tvContent.setText(json.optString("msg")));
        }

        /**
         * 用浏览器打开下载地址
         */
        private void gotoWeb() {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // NEW_TASK opens the browser in its own task. Failures such as no app that can
                // handle the link are only logged.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                showLog("goto web error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
