/*
 * Downloads one url per helper. download() first tries to open an installed app or reuse a
 * finished file, and otherwise registers the url with BnDownloadManager so it is not fetched twice
 * at once. The okhttp call streams the body into a .tmp file that is renamed to the final name
 * only on success. The state field moves from idle to loading, then between loading and paused,
 * and finally to ended. A per-helper broadcast receiver turns taps and swipes on the notice into
 * pause, restart or cancel. end() removes the url from the manager, unregisters that receiver and
 * drops the notice.
 */
package com.jaltano.bnsmallsdk.small.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Downloads a file into a directory, with its progress in a notice. A tap on the notice (or its
 * button) pauses the download and the next one starts it again; a paused notice swiped away
 * cancels it. An app (download type 0) is then installed through the FileProvider and opened
 * once installed; an app that is installed already is opened at once. Every listener call runs
 * on the main thread.
 */
public class BnDownloadHelper {

    private static final String CHANNEL_ID = "bn_download";
    private static final String FILE_PROVIDER = "com.jaltano.demo.fileProvider";
    /**
     * Shared by all helpers, so each helper takes its own id, starting at 7100. That id serves as
     * both its notification id and its PendingIntent request code.
     */
    private static final AtomicInteger NOTICE_ID = new AtomicInteger(7100);

    //0未开始 1下载中 2已暂停 3已结束
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_END = 3;

    private final Context context;
    private final int downloadType;
    private final boolean showNotice;
    private final Bitmap icon;
    private final String name;
    private final String packName;
    private final String url;
    private final String path;
    private final OnDownloadListener listener;

    /**
     * Listener calls go through this handler, so they run on the main thread whatever thread
     * okhttp calls back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int noticeId = NOTICE_ID.getAndIncrement();
    private final String actionToggle;
    private final String actionCancel;
    /**
     * Volatile because the okhttp thread, the main thread and the receiver read it, and the
     * receiver reads it without a lock.
     */
    private volatile int state = STATE_IDLE;
    /**
     * The last whole percent reported. Each new value is compared with it, so the listener and the
     * notice update only when the percent changes.
     */
    private volatile int progress = 0;
    /**
     * Replaced on every startDownload, so pause cancels only the latest call.
     */
    private Call call;
    private BroadcastReceiver noticeReceiver;

    private BnDownloadHelper(Builder builder) {
        this.context = builder.context;
        this.downloadType = builder.downloadType;
        this.showNotice = builder.showNotice;
        this.icon = builder.icon;
        this.name = builder.name;
        this.packName = builder.packName;
        this.url = builder.url;
        this.path = builder.path;
        this.listener = builder.onDownloadListener;
        // With notice id 7100 the actions become <package>.bn_download.7100.toggle and .cancel, so
        // a helper's receiver reacts only to its own notice.
        String prefix = context.getPackageName() + ".bn_download." + noticeId;
        this.actionToggle = prefix + ".toggle";
        this.actionCancel = prefix + ".cancel";
    }

    private void showLog(String msg) {
        SmallLog.show("BnDownloadHelper", msg);
    }

    /**
     * Opens the app when it is installed, installs the file when it was downloaded before, and
     * downloads it otherwise. A url that is being downloaded already fails.
     */
    public void download() {
        // The url is checked first because it names the file and keys the manager, whose
        // ConcurrentHashMap rejects a null key.
        if (TextUtils.isEmpty(url)) {
            showLog("download error, the url is null");
            post(() -> listener.fail(0, UIManager.getText(BnR.string.bn_get_download_url_error)));
            return;
        }
        // For an app that is already installed the download is skipped; openApp has reported it
        // already.
        if (downloadType == 0 && openApp()) {
            return;
        }
        final File file = getFile();
        // The final file name comes from the url, so a url downloaded before is reused. Only a
        // completed download ever carries this name, because bytes go to a .tmp file first.
        if (file.exists()) {
            showLog("the file was downloaded before " + file.getAbsolutePath());
            post(() -> listener.complete(file.getAbsolutePath()));
            afterDownload(file);
            return;
        }
        // putIfAbsent makes the check and the registration one step, so two helpers for the same
        // url cannot both pass.
        if (!BnDownloadManager.getInstance().add(url, this)) {
            showLog("the url is downloading now");
            post(() -> listener.fail(0, UIManager.getText(BnR.string.bn_tips_app_download_now)));
            return;
        }
        // The receiver is registered before the notice is first shown in onResponse.
        if (showNotice) {
            registerNoticeReceiver();
        }
        startDownload();
    }

    private File getFile() {
        // Type 0 gives <md5 of url>.apk inside path; any other type keeps the bare MD5 hex as the
        // name.
        return new File(path, HashUtils.md5(url) + (downloadType == 0 ? ".apk" : ""));
    }

    private void startDownload() {
        showLog("start download " + url);
        // Progress restarts at 0 on every start, because a pause deletes the partial file and the
        // next start fetches the whole file again.
        state = STATE_LOADING;
        progress = 0;
        final File file = getFile();
        final File tempFile = new File(file.getPath() + ".tmp");
        // thisCall is captured so the callbacks can tell whether this very call was cancelled,
        // even after a restart has replaced call.
        final Call thisCall = new BnHttpHelper.Builder().build().httpget(url, null);
        call = thisCall;
        thisCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A cancelled call means a pause. pause has already updated the state, the notice
                // and the listener, so nothing is reported here.
                if (thisCall.isCanceled()) {
                    return;
                }
                showLog("download fail " + e.getMessage());
                end(true);
                post(() -> listener.fail(0, e.getMessage()));
            }

            @Override
            public void onResponse(Call c, Response response) {
                // A non-2xx status or a missing body fails the download with the HTTP code and
                // message. The response is closed first to free the connection.
                if (!response.isSuccessful() || response.body() == null) {
                    final int code = response.code();
                    final String msg = response.message();
                    response.close();
                    showLog("download fail " + code + " " + msg);
                    end(true);
                    post(() -> listener.fail(code, msg));
                    return;
                }
                // contentLength is -1 when the server sends no length. start still receives -1
                // then, and no progress is reported.
                final long total = response.body().contentLength();
                post(() -> listener.start(total));
                // Shows the notice at 0% as soon as the response arrives.
                notice();
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    is = response.body().byteStream();
                    fos = new FileOutputStream(tempFile);
                    byte[] buf = new byte[4096];
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // With total 2,000,000 and 30,000 bytes written, 30000 * 100 / 2000000
                        // gives 1, so percent 1 is reported. The long product keeps large files
                        // from overflowing.
                        if (total > 0) {
                            final int current = (int) (sum * 100 / total);
                            if (current != progress) {
                                progress = current;
                                post(() -> listener.loading(current));
                                notice();
                            }
                        }
                    }
                    fos.flush();
                } catch (Exception e) {
                    // A pause cancels the call, which breaks the read with an exception. That case
                    // leaves state and reporting to pause.
                    if (thisCall.isCanceled()) {
                        return;
                    }
                    showLog("download loadfail " + e.getMessage());
                    // The partial file is deleted so no incomplete bytes stay on disk.
                    tempFile.delete();
                    end(true);
                    post(() -> listener.loadfail(e.getMessage()));
                    return;
                } finally {
                    closeQuietly(is, fos);
                    response.close();
                }
                // A pause that lands after the last read still stops the rename and the completion
                // report.
                if (thisCall.isCanceled()) {
                    return;
                }
                // Only a successful rename makes the file visible under the name download()
                // checks. On failure the temp file is removed.
                if (!tempFile.renameTo(file)) {
                    showLog("download loadfail, can not rename the file");
                    tempFile.delete();
                    end(true);
                    post(() -> listener.loadfail(UIManager.getText(BnR.string.bn_tips_create_file_error)));
                    return;
                }
                showLog("download complete " + file.getAbsolutePath());
                // end runs before complete is posted, so by the time the listener hears of it the
                // url is free in the manager and the notice is gone.
                end(true);
                post(() -> listener.complete(file.getAbsolutePath()));
                afterDownload(file);
            }
        });
    }

    private void closeQuietly(InputStream is, FileOutputStream fos) {
        try {
            if (is != null) is.close();
            if (fos != null) fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The download is over (done, failed or cancelled): it leaves the manager and its notice.
     */
    private synchronized void end(boolean cancelNotice) {
        // STATE_END makes any later notice() call return at once, so a progress update from the
        // download thread cannot show the notice again.
        state = STATE_END;
        // Frees the url so a new helper for it can be added.
        BnDownloadManager.getInstance().remove(url);
        if (noticeReceiver != null) {
            try {
                // Unregistered through the application context, the same one it was registered
                // with.
                context.getApplicationContext().unregisterReceiver(noticeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            noticeReceiver = null;
        }
        // cancel passes false because the swipe has already removed the notice.
        if (cancelNotice && showNotice) {
            getNotificationManager().cancel(noticeId);
        }
    }

    //暂停
    private synchronized void pause() {
        // Only a running download can pause. A tap while paused reaches restart instead.
        if (state != STATE_LOADING) {
            return;
        }
        showLog("pause download");
        state = STATE_PAUSE;
        if (call != null) {
            // Cancelling makes the okhttp callbacks see isCanceled and return without reporting.
            call.cancel();
        }
        // Without the partial file, a restart downloads the whole file again.
        new File(getFile().getPath() + ".tmp").delete();
        notice();
        post(() -> listener.stop());
    }

    //重新开始
    private synchronized void restart() {
        // Only a paused download restarts. The url stays registered in the manager while paused,
        // so no other helper can take it.
        if (state != STATE_PAUSE) {
            return;
        }
        showLog("start download again");
        post(() -> listener.startAgain());
        // startDownload sets state to LOADING before notice runs, so the notice shows the pause
        // button and cannot be swiped.
        startDownload();
        notice();
    }

    //取消
    private synchronized void cancel() {
        // A cancel broadcast comes from swiping the notice, which only a paused, non-ongoing
        // notice allows. Any other state ignores it.
        if (state != STATE_PAUSE) {
            return;
        }
        showLog("cancel download");
        end(false);
        post(() -> listener.close());
    }

    private void afterDownload(File file) {
        if (downloadType == 0) {
            install(file);
        }
    }

    private void install(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            // Without a package name there is nothing to open after installing, so no receiver is
            // registered.
            if (!TextUtils.isEmpty(packName)) {
                registerInstallReceiver();
            }
            showLog("start install " + file.getAbsolutePath());
            // startInstall means only that the installer was launched; the user may still decline.
            post(() -> listener.startInstall());
        } catch (Exception e) {
            showLog("install error " + e.getMessage());
            e.printStackTrace();
            post(() -> listener.installError(UIManager.getText(BnR.string.bn_tips_install_fail)));
        }
    }

    /**
     * Opens the app of packName. False when it is not installed.
     */
    private boolean openApp() {
        if (TextUtils.isEmpty(packName)) {
            return false;
        }
        // getLaunchIntentForPackage gives null when the package is missing or has no launcher
        // activity, and both count as not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packName);
        if (intent == null) {
            return false;
        }
        try {
            // NEW_TASK is needed because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            showLog("open app error " + e.getMessage());
            return false;
        }
        showLog("open app " + packName);
        post(() -> listener.openApp());
        return true;
    }

    //安装完成后打开应用
    private void registerInstallReceiver() {
        // PACKAGE_ADDED carries the package in a package: uri. The filter therefore needs that
        // scheme, and onReceive compares the scheme-specific part with packName.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getData() != null && packName.equals(intent.getData().getSchemeSpecificPart())) {
                    // The receiver removes itself on the first match, so the app is opened once.
                    c.getApplicationContext().unregisterReceiver(this);
                    openApp();
                }
            }
        }, filter);
    }

    private void registerNoticeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(actionToggle);
        filter.addAction(actionCancel);
        noticeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Both the tap on the notice and its button send the toggle action; the current
                // state decides between pause and restart.
                if (actionCancel.equals(intent.getAction())) {
                    cancel();
                } else if (state == STATE_LOADING) {
                    pause();
                } else {
                    restart();
                }
            }
        };
        registerReceiver(noticeReceiver, filter);
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Not exported limits delivery to broadcasts from this app and the system; the flag exists
        // from API 33.
        if (Build.VERSION.SDK_INT >= 33) {
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private PendingIntent getBroadcast(String action) {
        Intent intent = new Intent(action);
        // The explicit package keeps the broadcast inside this app, where the not-exported
        // receiver can get it.
        intent.setPackage(context.getPackageName());
        // From API 31 a PendingIntent must state its mutability, and IMMUTABLE is available from
        // API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Both actions share noticeId as the request code; their different actions keep them as
        // two separate PendingIntents.
        return PendingIntent.getBroadcast(context.getApplicationContext(), noticeId, intent, flags);
    }

    /**
     * Shows or updates the notice: the name, the progress, and a button to pause or start again.
     * Only a paused notice can be swiped away, which cancels the download.
     */
    private synchronized void notice() {
        if (!showNotice || state == STATE_END) {
            return;
        }
        NotificationManager manager = getNotificationManager();
        String title = TextUtils.isEmpty(name) ? UIManager.getText(BnR.string.bn_video_app_download) : name;
        // Creating a channel that already exists adds nothing, so this can run on every update.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    UIManager.getText(BnR.string.bn_video_app_download), NotificationManager.IMPORTANCE_LOW));
        }
        // While loading the notice is ongoing and cannot be swiped. When paused it can be, and the
        // swipe sends actionCancel.
        boolean loading = state == STATE_LOADING;
        PendingIntent toggle = getBroadcast(actionToggle);
        // setOnlyAlertOnce keeps each percent update from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(loading ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOnlyAlertOnce(true)
                .setOngoing(loading)
                .setContentIntent(toggle)
                .setDeleteIntent(getBroadcast(actionCancel))
                .addAction(0, UIManager.getText(loading ? BnR.string.bn_stop : BnR.string.bn_start), toggle);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        // Reusing noticeId replaces the same notice on each call.
        manager.notify(noticeId, builder.build());
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Fields left unset stay null, 0 or false. Type 0 without a package name installs but never
     * opens the app.
     */
    public static class Builder {
        private final Context context;
        private int downloadType;
        private boolean showNotice;
        private Bitmap icon;
        private String name;
        private String packName;
        private String url;
        private String path;
        private OnDownloadListener onDownloadListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 0: an app, installed and opened after the download. Any other value: a plain file.
         */
        public Builder setDownloadType(int downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        /**
         * Whether the progress is shown in a notice, with the app's icon (may be null) and name.
         */
        public Builder setNotice(boolean showNotice, Bitmap icon, String name) {
            this.showNotice = showNotice;
            this.icon = icon;
            this.name = name;
            return this;
        }

        /**
         * Checked before downloading, to open an installed app, and after installing; may be null.
         */
        public Builder setPackName(String packName) {
            this.packName = packName;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        //下载目录
        public Builder setPath(String path) {
            // If the directory is missing, it is created when the response arrives.
            this.path = path;
            return this;
        }

        public Builder setOnDownloadListener(OnDownloadListener onDownloadListener) {
            this.onDownloadListener = onDownloadListener;
            return this;
        }

        /**
         * build checks nothing; download() reports a missing url through the listener.
         */
        public BnDownloadHelper build() {
            return new BnDownloadHelper(this);
        }
    }

    /**
     * After complete, type 0 also receives startInstall or installError.
     */
    public interface OnDownloadListener {
        //暂停后重新开始下载
        void startAgain();

        //暂停下载
        void stop();

        //开始下载，文件大小
        void start(long total);

        //下载进度 0-100
        void loading(int progress);

        //下载完成，文件路径
        void complete(String filePath);

        //请求失败
        void fail(int code, String msg);

        //取消下载
        void close();

        //读写文件失败
        void loadfail(String msg);

        //开始安装
        void startInstall();

        //打开应用
        void openApp();

        //安装失败
        void installError(String msg);
    }
}
