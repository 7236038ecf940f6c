/*
 * Plays a full-screen rewarded video ad whose data arrives as a serialized entity in the launching
 * Intent, and reports each stage to BnVideoManager. onCreate reads the orientation and ad data,
 * initView stacks a video layer and a hidden end-card layer in one FrameLayout, and setData binds
 * texts and buttons, loads the icon and cover images, and then calls loadVideo. loadVideo either
 * plays a cached file or downloads the video first. Icon, cover and video share one cache layout:
 * a subdirectory per kind under the same SD-card base, with each file named by the MD5 of the ad
 * id, so adId must be set before any cache call. The videoState field links lifecycle callbacks,
 * error reporting and the back key. Network callbacks run off the main thread and post to
 * main-looper Handlers before touching views.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BnVideoInfoEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BnRewardVideoActivity extends Activity {

    /**
     * Every log line from this screen goes through SmallLog under one fixed tag.
     */
    private void showLog(String log) {
        SmallLog.show("BnRewardVideoActivity", log);
    }

    /**
     * Read from the intent's ad data; its MD5 names the icon, cover and video cache files, so one
     * ad uses the same file name in each subdirectory.
     */
    private String adId;

    private View adView;
    private FrameLayout parentView;
    private VideoView bnVideoView;
    private MediaPlayer mediaPlayer;
    private Handler timeHandler;
    private TextView bnTvTime;
    private ImageView bnIvVoice;
    private RelativeLayout bnRlBanner;
    private ImageView bnIvHead;
    private TextView bnTvName;
    private TextView bnTvContent;
    private Button bnBtnClick;
    private ProgressBar bnPbLoad;

    /**
     * Stays null when the intent data cannot be read, and onCreate then ends with an error before
     * any view is built.
     */
    private BnVideoInfoEntity bnVideoInfoEntity;

    /**
     * Starts true to match the open-voice icon set in setData; the toggle only acts once
     * mediaPlayer is set, so taps before preparation change nothing.
     */
    private boolean isVoice = true;

    /**
     * Kept so clickAction can pass the icon to BnVideoManager; remains null if neither the cache
     * nor the download produced a bitmap.
     */
    private Bitmap iconBitmap;

    /**
     * The views below are looked up with the same ids as the video layer, but inside the end-card
     * layout.
     */
    private View finishView;//播放完成布局
    private ImageView bnEndIvHead;
    private TextView bnEndTvName;
    private TextView bnEndTvContent;
    private Button bnEndBtnAction;
    private ImageView bnEndIvIcon;
    private ImageView bnEndIvClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A non-null state means the system is recreating this activity, so it reports a show
        // error and finishes instead of rebuilding the ad.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            showLog("onCreate and savedInstanceState is not null");
            getAdError(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_ad_show_error)));
            return;
        }
        showLog("onCreate");
        setContentView(UIManager.getLayout(this, BnR.layout.bn_activity_reward_video));
        initData();
        if (bnVideoInfoEntity == null) {
            getAdError(UIManager.getText(BnR.string.bn_tips_get_ad_data_error));
        } else {
            // Created only when ad data exists; onDestroy checks it for null before cancelling the
            // countdown.
            timeHandler = new Handler(Looper.getMainLooper());//主线程的Handler
            initView();
        }
    }

    /**
     * Any exception here is logged and leaves bnVideoInfoEntity null, which onCreate turns into an
     * error; canClick is reset so a new screen starts clickable.
     */
    private void initData() {
        canClick = true;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                try {
                    String orientation = intent.getStringExtra("orientation");
                    // Only the string "0" requests landscape; a missing extra gives null,
                    // "0".equals(null) is false, and the screen is portrait.
                    if ("0".equals(orientation)) {//横屏
                        showLog("the orientation is LANDSCAPE");
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {//竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//出错时默认竖屏
                }
                // The ad entity sits in a nested bundle under "bn_bundle", keyed "ad_data".
                Bundle bundle = intent.getBundleExtra("bn_bundle");
                AdObtainV2Entity adObtainV2Entity = (AdObtainV2Entity) bundle.getSerializable("ad_data");
                this.adId=adObtainV2Entity.getAdunion_adid();
                if (adObtainV2Entity != null) {
                    bnVideoInfoEntity = adObtainV2Entity.getBn_adinfo();
                }
            } else {
                showLog("init data error, intent is null");
            }
        } catch (Exception e) {
            showLog("init data error " + e.getMessage());
            e.printStackTrace();
        }
    }

    //播放出错基础处理
    private void getAdError(String error) {
        // The error is reported only while videoState is below 3, and the activity always
        // finishes. For example, a download failure posted after onDestroy has set 3 only calls
        // finish, with no second report.
        if (videoState < 3) {
            BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_ERROR, error);
        }
        finish();
    }

    private void initView() {
        // START is reported before any view lookup, so a caller receives it even when the layout
        // lookup just below fails.
        BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_START, UIManager.getText(BnR.string.bn_tips_ad_show_start));
        parentView = findViewById(UIManager.getID(this, BnR.id.bn_fl_content));
        if (parentView == null) {
            showLog("parentView is null");
            getAdError(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_ad_page_loading_error)));
            return;
        }
        //插入视频的view
        adView = LayoutInflater.from(this).inflate(UIManager.getLayout(this, BnR.layout.bn_view_reward_video), parentView, false);
        if (adView == null) {
            showLog("adview is null");
            getAdError(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_ad_show_start)));
            return;
        }
        bnVideoView = adView.findViewById(UIManager.getID(this, BnR.id.bn_vv));
        bnTvTime = adView.findViewById(UIManager.getID(this, BnR.id.bn_tv_time));
        bnRlBanner = adView.findViewById(UIManager.getID(this, BnR.id.bn_rl_banner));
        bnIvHead = adView.findViewById(UIManager.getID(this, BnR.id.bn_iv_head));
        bnTvName = adView.findViewById(UIManager.getID(this, BnR.id.bn_tv_name));
        bnBtnClick = adView.findViewById(UIManager.getID(this, BnR.id.bn_btn_click));
        bnTvContent = adView.findViewById(UIManager.getID(this, BnR.id.bn_tv_content));
        bnIvVoice = adView.findViewById(UIManager.getID(this, BnR.id.bn_iv_voice));
        bnPbLoad = adView.findViewById(UIManager.getID(this, BnR.id.bn_pb_load));


        //根据当前屏幕方向选择播放完成布局
        int mCurrentOrientation = getResources().getConfiguration().orientation;
        // Only a portrait screen looks at screen_pattern.
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏   screen_pattern 1为横版视频 其他为竖版
            if("1".equals(bnVideoInfoEntity.getScreen_pattern())){//横版视频
                finishView = LayoutInflater.from(this).inflate(UIManager.getLayout(this, BnR.layout.bn_video_ad_horizontal), parentView, false);
            }else{//竖版视频
                finishView = LayoutInflater.from(this).inflate(UIManager.getLayout(this, BnR.layout.bn_video_ad_vertical), parentView, false);
            }
        } else {//横屏
            // A landscape screen always uses the game layout, whatever the screen_pattern value.
            finishView = LayoutInflater.from(this).inflate(UIManager.getLayout(this, BnR.layout.bn_video_ad_game_h), parentView, false);
        }
        // The end card stays hidden until VideoCompletion shows it over the video.
        finishView.setVisibility(View.GONE);
        if (finishView != null) {
            bnEndIvHead = finishView.findViewById(UIManager.getID(this, BnR.id.bn_iv_head));
            bnEndIvClose = finishView.findViewById(UIManager.getID(this, BnR.id.bn_iv_close));
            bnEndIvIcon = finishView.findViewById(UIManager.getID(this, BnR.id.bn_iv_icon));
            bnEndTvName = finishView.findViewById(UIManager.getID(this, BnR.id.bn_tv_name));
            bnEndTvContent = finishView.findViewById(UIManager.getID(this, BnR.id.bn_tv_content));
            bnEndBtnAction = finishView.findViewById(UIManager.getID(this, BnR.id.bn_btn_action));
        }
        //先加视频播放View
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        parentView.addView(adView);

        //再加播放完成View，可以把播放view遮住
        finishView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        parentView.addView(finishView);

        // Puts the UI into its loading state (banner, voice button and timer hidden, progress
        // shown) and resets videoState to 0 before data binding and loading begin.
        bnOnRewardVideoListener.create();
        setData();
    }

    /**
     * 设置广告数据及相关点击事件
     */
    private void setData() {
        // Title and copy are shown twice: on the video banner and on the end card.
        bnTvName.setText(bnVideoInfoEntity.getApp_title());
        bnEndTvName.setText(bnVideoInfoEntity.getApp_title());

        bnTvContent.setText(bnVideoInfoEntity.getApp_copywriting());
        bnEndTvContent.setText(bnVideoInfoEntity.getApp_copywriting());


        bnIvVoice.setImageResource(UIManager.getDrawable(this, BnR.drawable.bn_voice_open));
        bnIvVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//声音开关切换
                if (mediaPlayer != null) {
                    if (isVoice) {
                        showLog("close voice");
                        bnIvVoice.setImageResource(UIManager.getDrawable(BnRewardVideoActivity.this, BnR.drawable.bn_voice_close));
                        mediaPlayer.setVolume(0f, 0f);
                        isVoice = false;
                    } else {
                        showLog("open voice");
                        bnIvVoice.setImageResource(UIManager.getDrawable(BnRewardVideoActivity.this, BnR.drawable.bn_voice_open));
                        mediaPlayer.setVolume(1f, 1f);
                        isVoice = true;
                    }
                }
            }
        });
        // The close button exists only on the end card, so this exit is reachable once the card is
        // visible; it reports CLOSE, then finishes.
        bnEndIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("close video activity");
                BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
                finish();
            }
        });
        // Both action buttons go through clickAction, which shares one debounce flag.
        bnBtnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAction();
            }
        });
        bnEndBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAction();
            }
        });

        //获取icon
        showAppIcon();
        //获取cover
        showAppCover();
        //jump_type 为1时按钮显示下载文案，否则显示查看文案
        if ("1".equals(bnVideoInfoEntity.getJump_type())) {
            bnBtnClick.setText(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_download_new)));
            bnEndBtnAction.setText(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_download_new)));
        } else {
            bnBtnClick.setText(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_look_new)));
            bnEndBtnAction.setText(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_look_new)));
        }
        // Called last, so every listener and view is in place before playback can report back.
        loadVideo();
    }

    /**
     * A cache hit decodes the file synchronously on the main thread. A miss empties the whole icon
     * directory, dropping icons cached for other ad ids, and downloads; getHttpPic writes the new
     * file under this ad's name.
     */
    private void showAppIcon() {
        //设置icon
        if (getExistsFromCache("icon")) {
            try {
                showLog("get icon form cache");
                Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getSDCardPath("jaltano/Ad/reward") + "/icon/" + HashUtils.md5(adId));
                if (bitmap != null) {
                    iconBitmap = bitmap;
                    bnIvHead.setImageBitmap(bitmap);
                    bnEndIvIcon.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                showLog("get icon cache error " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            showLog("will request icon form http");
            clearCache("icon");
            getHttpPic(bnVideoInfoEntity.getApp_icon(), "icon", new OnDownloadPicCallback() {
                @Override
                public void finish(final int code, final Bitmap bitmap) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // getHttpPic reports 1 with a bitmap on success and 0 with null
                            // otherwise.
                            if (code == 1 && bitmap != null) {
                                iconBitmap = bitmap;
                                bnIvHead.setImageBitmap(bitmap);
                                bnEndIvIcon.setImageBitmap(bitmap);
                            } else {
                                showLog("download icon error " + code);
                            }
                            handler.removeCallbacks(this);
                            return;
                        }
                    });
                }
            });
        }
    }

    /**
     * Same cache-or-download flow as the icon, but the cover only appears on the end card and is
     * not kept in a field.
     */
    private void showAppCover() {
        //设置cover
        if (getExistsFromCache("cover")) {
            try {
                showLog("get cover form cache");
                Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getSDCardPath("jaltano/Ad/reward") + "/cover/" + HashUtils.md5(adId));
                if (bitmap != null) {
                    bnEndIvHead.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                showLog("get cover cache error " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            clearCache("cover");
            getHttpPic(bnVideoInfoEntity.getCover(), "cover", new OnDownloadPicCallback() {
                @Override
                public void finish(final int code, final Bitmap bitmap) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 1 && bitmap != null) {
                                bnEndIvHead.setImageBitmap(bitmap);
                            } else {
                                showLog("download cover error " + code);
                            }
                            handler.removeCallbacks(this);
                            return;
                        }
                    });
                }
            });
        }
    }

    /**
     * Reports LOAD, then decodes the URL. An empty result ends with an error, a cache hit reports
     * CACHE and plays, and a miss downloads into the video directory and plays when done.
     */
    private void loadVideo() {
        //加载视频
        BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_start));

        // decodeUrl returns the input unchanged when decoding fails or yields nothing.
        String videoUrl = decodeUrl(bnVideoInfoEntity.getVideo_url());
        if (TextUtils.isEmpty(videoUrl)) {
            showLog("load video error, url is null");
            getAdError(UIManager.getText(BnR.string.bn_tips_get_ad_data_error));
            return;
        }


        // The presence of the file alone counts as a hit; its size is not checked.
        if (getExistsFromCache("video")) {
            showLog("load video form cache");
            BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_CACHE, UIManager.getText(BnR.string.bn_tips_get_ad_from_cache));
            playVideo();
        } else {
            showLog("will download video form http");
            clearCache("video");
            // These callbacks are invoked from the OkHttp response thread below, so each one posts
            // to the main looper before logging, playing or finishing; progress updates are
            // ignored.
            final DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void start(long total) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLog("start download video");
                            handler.removeCallbacks(this);
                        }
                    });
                }

                @Override
                public void loading(int progress) {

                }

                @Override
                public void complete(String filePath) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLog("complete download video");
                            playVideo();
                            handler.removeCallbacks(this);
                        }
                    });
                }

                @Override
                public void fail(final int code, final String msg) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLog("fail download video " + code + " " + msg);
                            getAdError("[" + code + "]" + UIManager.getText(BnR.string.bn_tips_ad_loading_error));
                            handler.removeCallbacks(this);
                        }
                    });
                }

                @Override
                public void loadfail(final String msg) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLog("loadfail download video " + msg);
                            getAdError(UIManager.getText(BnR.string.bn_tips_ad_loading_error));
                            handler.removeCallbacks(this);
                        }
                    });
                }
            };
            BnHttpHelper bnHttpHelper = new BnHttpHelper.Builder().build();
            bnHttpHelper.download(videoUrl, downloadListener, 0, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure maps to code -1, so the user sees "[-1]" in front of the
                    // loading-error text.
                    downloadListener.fail(-1, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    byte[] buf = new byte[2048];
                    int len;
                    // OkHttp reports -1 when the length is unknown; here the value is only passed
                    // to start, which just logs.
                    long readTotal = response.body().contentLength();
                    downloadListener.start(readTotal);
                    try {
                        is = response.body().byteStream();
                        // The file is written to the same path playVideo reads:
                        // base/video/md5(adId).
                        String savePath = FileUtils.getSDCardPath("jaltano/Ad/reward") + "/video";
                        File file = new File(savePath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        file = new File(file, HashUtils.md5(adId));
                        fos = new FileOutputStream(file);
                        // The body is copied 2048 bytes at a time until read returns -1.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        // complete posts playVideo to the main thread.
                        downloadListener.complete(file.getAbsoluteFile() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        clearCache("video");//下载中断，删除不完整的视频，下次重新下载
                        // loadfail ends the screen through getAdError.
                        downloadListener.loadfail(e.getMessage());
                    } finally {
                        // Both streams are closed even after a failure; a close error is only
                        // printed.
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
    }

    /**
     * 是否有缓存
     *
     * @param src 缓存子目录
     * @return 缓存文件是否存在
     */
    private boolean getExistsFromCache(String src) {
        // Any exception while building the path counts as a miss, so the caller falls back to
        // downloading.
        try {
            String path = FileUtils.getSDCardPath("jaltano/Ad/reward") + "/" + src + "/" + HashUtils.md5(adId);
            File f = new File(path);
            return f.exists();
        } catch (Exception e) {
            showLog("get exists error " + src + " " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Seconds left, as shown on the countdown text.
     */
    private int videoTime;
    private int videoState = 0;//0：已创建, 1：播放中, 2：已暂停, 3：已销毁
    /**
     * Video duration in whole seconds, rounded up, set in videoShow.
     */
    private int totalTime;

    //开始播放
    private void playVideo() {
        // Listeners are attached before start so prepared, error and completion events reach
        // bnOnRewardVideoListener; any exception during setup ends with a show error.
        try {
            //本地播放
            //设置路径
            String path = FileUtils.getSDCardPath("jaltano/Ad/reward") + "/video/" + HashUtils.md5(adId);
            //给VideoView设置路径
            Uri uri = Uri.parse(path);
            bnVideoView.setVideoURI(uri);
            //对视频进行监听
            //初始化
            bnVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    showLog("onPrepared");
                    // Stored so the voice toggle can change the volume.
                    mediaPlayer = mp;
                    if (videoState == 2 && bnVideoView != null) {
                        //恢复播放时跳回暂停位置，低版本只在已播放过半时才跳转
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Example: stopProgress 20000 ms, totalTime 31 s. API 26+ seeks exactly to
                        // 20000. Older versions compare against 31/2*1000 = 15000 (integer
                        // division), and 20000 >= 15000, so they seek; at 10000 no seek is made.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    bnVideoView.seekTo((int) stopProgress);
                                    mediaPlayer.seekTo((int) stopProgress, MediaPlayer.SEEK_CLOSEST);
                                } else {
                                    if ((int) stopProgress >= (totalTime / 2 * 1000)) {
                                        bnVideoView.seekTo((int) stopProgress);
                                    }
                                }
                                bnVideoView.start();
                            }
                        });
                        // Set at once, before the posted start runs, so videoShow below sees 1 and
                        // neither repeats SHOW nor restarts the countdown.
                        videoState = 1;
                    }
                    // On the first preparation videoState is 0, so this reports SHOW and starts
                    // the countdown.
                    bnOnRewardVideoListener.videoShow(mp);
                }
            });
            //出错监听
            bnVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    showLog("onError");
                    bnOnRewardVideoListener.videoError(mp, what, extra);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener for it.
                    return true;
                }
            });
            //完成监听
            bnVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    showLog("onCompletion");
                    bnOnRewardVideoListener.VideoCompletion(mp);
                }
            });
            //开始播放
            bnVideoView.start();
        } catch (Exception e) {
            showLog("play video error " + e.getMessage());
            e.printStackTrace();
            getAdError(getResources().getString(UIManager.getString(this, BnR.string.bn_tips_ad_show_error)));
        }
    }

    /**
     * Used by getHttpPic, which calls finish on the HTTP callback thread; callers post to the main
     * looper before touching views.
     */
    public interface OnDownloadPicCallback {
        void finish(int code, Bitmap bitmap);
    }

    /**
     * @param url      地址
     * @param path     缓存子目录
     * @param callback 回调
     */
    public void getHttpPic(String url, final String path, final OnDownloadPicCallback callback) {
        // A null callback makes this a no-op, and an empty URL reports 0 at once on the caller's
        // thread. Success is reported before the JPEG is written, so the view can update without
        // waiting for the disk.
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {//没有图片地址，不请求
            callback.finish(0, null);
            return;
        }
        BnHttpHelper http = new BnHttpHelper.Builder().build();
        http.httpget(url, null).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.finish(0, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    response.close();
                    callback.finish(0, null);
                    return;
                }
                long size = 0;
                if (response.body() != null) {
                    size = response.body().contentLength();
                }
                // Only an explicit zero length is rejected; an unknown length (-1) goes on to
                // decoding.
                if (size == 0) {
                    response.close();
                    callback.finish(0, null);
                    return;
                }
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap == null) {
                        callback.finish(0, null);
                        return;
                    }
                    callback.finish(1, bitmap);
                    String savePath = FileUtils.getSDCardPath("jaltano/Ad/reward") + "/" + path;
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    file = new File(file, HashUtils.md5(adId));
                    fos = new FileOutputStream(file);
                    // Every image is stored as JPEG at quality 100, whatever its source format,
                    // under the extensionless cache name.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (Exception e) {
                    callback.finish(0, null);
                    showLog("load pic error " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }
            }
        });
    }

    //清除缓存
    private void clearCache(String type) {
        // Deletes each entry directly inside the given subdirectory; errors such as a missing
        // directory are logged and ignored.
        try {
            String path = FileUtils.getSDCardPath("jaltano/Ad/reward") + "/" + type;
            File file = new File(path);
            File[] dirs = file.listFiles();
            if (dirs.length < 1) {
                return;
            }
            for (int i = 0; i < dirs.length; i++) {
                dirs[i].delete();
            }
        } catch (Exception e) {
            showLog("clear cache from " + type + " error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Opens the URL with ACTION_VIEW; if that fails, the exception is only logged.
     */
    private void intentToWeb(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            showLog("into web error: " + e.getMessage());
        }
    }

    /**
     * Debounce flag: false for 800 ms after BnVideoManager accepts a click.
     */
    private boolean canClick = true;

    /**
     * Example: a tap at 0 ms is handled, a second at 300 ms is logged and ignored, and one at 900
     * ms is handled. If BnVideoManager throws, canClick stays true and the jump URL is opened
     * instead.
     */
    private void clickAction() {
        if (!canClick) {
            SmallLog.show("BnRewardVideoActivity", "is click now");
            return;
        }
        try {
            BnVideoManager.getInstance().clickAdButton(iconBitmap, bnVideoInfoEntity.getApp_title(), bnVideoInfoEntity.getJump_url(), bnVideoInfoEntity.getPackage_name());
            canClick = false;
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canClick = true;
                }
            }, 800);
        } catch (Exception e) {
            e.printStackTrace();
            intentToWeb(bnVideoInfoEntity.getJump_url());//出错则尝试用浏览器打开
        }
    }

    /**
     * Playback position in milliseconds, saved in onPause and used by onPrepared when playback
     * resumes.
     */
    private long stopProgress;

    @Override
    protected void onPause() {
        // Acts only while playing (state 1), so a pause before preparation saves nothing.
        super.onPause();
        if (videoState == 1 && bnVideoView != null) {
            showLog("stop video on pause");
            stopProgress = bnVideoView.getCurrentPosition();
            bnVideoView.pause();
            videoState = 2;
        }
    }

    @Override
    protected void onResume() {
        // VideoView.resume reopens the video; its prepared listener then sees state 2, seeks back
        // and starts.
        super.onResume();
        if (videoState == 2 && bnVideoView != null) {
            showLog("start video on onResume");
            bnVideoView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // State 3 is set first so any later getAdError skips its report; the countdown is
        // cancelled and playback stopped. The instanceof test is also false when adView was never
        // inflated.
        super.onDestroy();
        videoState = 3;
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler = null;
            timeRunnable = null;
        }
        if (adView instanceof ViewGroup) {
            try {
                bnVideoView.stopPlayback();
                ((ViewGroup) adView).removeView(bnVideoView);
                bnVideoView = null;
                showLog("remove video");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every 100 ms, remaining = totalTime - floor(position in seconds). Example: totalTime 15,
     * position 4300 ms gives 15 - 4 = 11. The text changes only when the value changes, and the
     * runnable stops reposting at 1, so the display never shows 0.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int currentPosition = bnVideoView.getCurrentPosition();
                double currentSecond = ((double) currentPosition / 1000);
                try {
                    int videoTimeNew = totalTime - (int) Math.floor(currentSecond);
                    if (videoTimeNew != videoTime) {
                        videoTime = videoTimeNew;
                        bnTvTime.setText(videoTime + "");
                    }
                } catch (Exception e) {
                    showLog("query video time error " + e.getMessage());
                    e.printStackTrace();
                }
            } catch (Exception e) {
                showLog("query video time error " + e.getMessage());
                e.printStackTrace();
            }
            if (videoTime > 1) {
                timeHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * The one place where the UI reacts to playback events: loading state, first show, error and
     * completion.
     */
    private BnOnRewardVideoListener bnOnRewardVideoListener = new BnOnRewardVideoListener() {
        @Override
        public void create() {
            videoState = 0;
            showLog("reward create");
            bnRlBanner.setVisibility(View.GONE);
            bnIvVoice.setVisibility(View.GONE);
            bnTvTime.setVisibility(View.GONE);
            bnPbLoad.setVisibility(View.VISIBLE);
        }

        @Override
        public void videoShow(MediaPlayer mediaPlayer) {
            // Only the first preparation passes this guard; after a resume the state is already 1.
            if (videoState < 1) {
                //成功播放
                videoState = 1;
                showLog("reward show, video total time " + bnVideoView.getDuration());
                BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
                bnRlBanner.setVisibility(View.VISIBLE);
                bnIvVoice.setVisibility(View.VISIBLE);
                bnPbLoad.setVisibility(View.GONE);
                // Example: 14200 ms gives 14.2 and rounds up to 15. A duration of -1 gives
                // ceil(-0.001) = 0, so no countdown starts and the error is logged instead.
                double time = bnVideoView.getDuration() / 1000d;
                videoTime = (int) Math.ceil(time);
                totalTime = (int) Math.ceil(time);
                if (videoTime > 0) {
                    //开始倒计时
                    timeHandler.postDelayed(timeRunnable, 100);
                    bnTvTime.setText(videoTime + "");
                    bnTvTime.setVisibility(View.VISIBLE);
                } else {
                    showLog("reward show, get video time error " + videoTime);
                }
            }
        }

        @Override
        public void videoError(MediaPlayer mediaPlayer, int what, int extra) {//播放失败
            // Hides the progress bar and ends through getAdError, with the player's what code in
            // brackets.
            showLog("play video error " + what);
            bnPbLoad.setVisibility(View.GONE);
            getAdError("[" + what + "]" + UIManager.getText(BnR.string.bn_tips_ad_show_error));
        }

        @Override
        public void VideoCompletion(MediaPlayer mediaPlayer) {//播放完成
            // Shows the end card over the hidden video, then reports COMPLE followed by
            // REWARDVERIFY; videoState stays 1 and the screen stays open until close is tapped.
            showLog("play video completion ");
            finishView.setVisibility(View.VISIBLE);
            bnVideoView.setVisibility(View.GONE);
            BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_COMPLE, UIManager.getText(BnR.string.bn_tips_ad_show_complete));
            BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_REWARDVERIFY, UIManager.getText(BnR.string.bn_tips_ad_show_reward));
        }

    };

    /**
     * 解码广告后台返回的资源路径
     *
     * @param key 广告后台返回的资源路径
     * @return 解码后的资源路径
     */
    private String decodeUrl(String key) {
        // Base64-decodes the value, then decrypts it with RC4 using the secret held by
        // BnSmallManager; a non-empty result is returned, and otherwise the original key is
        // returned.
        try {
            String url = RC4.decry_RC4(Base64.decode(key, Base64.DEFAULT), BnSmallManager.getInstance().getSecret());
            if (!TextUtils.isEmpty(url)) {
                showLog("decode url success ");
                return url;
            }
        } catch (Exception e) {
            showLog("decode url error " + e.getMessage());
            e.printStackTrace();
        }
        return key;
    }

    /**
     * 拦截返回键, 已经开始播放了就无法通过返回键关闭了
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back before playback (state 0) reports CLOSE and finishes. From state 1 on, including
        // after completion, back is consumed with no effect and the end card's close button is the
        // way out. Other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) //表示按返回键 时的操作

            {
                if (videoState < 1) {
                    BnVideoManager.getInstance().bnVideoResult(BnVideoManager.BN_VIDEO_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
                    finish();
                }
                return true;//已播放状态不允许退出了
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
