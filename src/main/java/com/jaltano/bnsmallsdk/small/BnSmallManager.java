/*
 * Holds, in one lazily created instance, the state the small-game SDK shares across its parts.
 * This includes the game's Activity and application context, separate contexts for loading ads,
 * showing ads, sharing and paying, the manifest and asset configuration, this device's uid with
 * its first-use time, the game version, the SDK type and the init data. setDataFromManifest fills
 * the contexts if they are still empty and then reads the configuration. init later loads or
 * creates the signed uid record and writes it back to both user directories. String and Context
 * getters return null until the call that fills them has run.
 */
package com.jaltano.bnsmallsdk.small;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.AssetUtils;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 小游戏sdk的公共数据：游戏的 Activity 与各功能使用的 Activity、manifest 中的应用配置、
 * 本设备的 uid、游戏参数以及初始化数据。
 */
public class BnSmallManager {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a reference to a
     * partly built object.
     */
    private static volatile BnSmallManager instance;

    /** 存储版本（sa_gr），决定服务器时间的解码方式 */
    public int sgVerision = BnVersionManager.sgVerision;

    /**
     * The game's Activity. setContext always derives applicationContext from it, though init may
     * fill applicationContext on its own.
     */
    private Context context;
    private Context applicationContext;
    private Context loadAdContext; // 加载广告
    private Context showAdContext; // 展示广告
    private Context shareContext;  // 分享
    private Context payContext;    // 支付

    private String appId;
    private String junhaiChannel;
    private String secret;
    private String adid;
    /**
     * Written only by init from a signed uid record; null until init succeeds.
     */
    private String uid;
    /**
     * Seconds taken from the record's first_time; 0 when the record has none or init has not run.
     */
    private long firstTime;
    private String gameVersion;
    private int sdkType;
    private InitEntity initEntity;

    /** uid 记录中首次使用时间的字段 */
    private static final String KEY_FIRST_TIME = "first_time";

    private BnSmallManager() {
    }

    /**
     * The unsynchronized check keeps later calls lock-free. The second check inside the lock stops
     * two threads that both saw null from building two instances.
     */
    public static BnSmallManager getInstance() {
        if (instance == null) {
            synchronized (BnSmallManager.class) {
                if (instance == null) {
                    instance = new BnSmallManager();
                }
            }
        }
        return instance;
    }

    private void showLog(String msg) {
        SmallLog.show("BnSmallManager", msg);
    }

    /**
     * A null context throws here, because the application context is read from it at once.
     */
    public void setContext(Context context) {
        this.context = context;
        this.applicationContext = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The game's Activity, or the application context while there is none; null before either
     * is known.
     */
    public Context getAvailableContext() {
        return context != null ? context : applicationContext;
    }

    public void setLoadAdContext(Context loadAdContext) {
        this.loadAdContext = loadAdContext;
    }

    public Context getLoadAdContext() {
        return loadAdContext;
    }

    public void setShowAdContext(Context showAdContext) {
        this.showAdContext = showAdContext;
    }

    public Context getShowAdContext() {
        return showAdContext;
    }

    public void setShareContext(Context shareContext) {
        this.shareContext = shareContext;
    }

    public void setPayContext(Context payContext) {
        this.payContext = payContext;
    }

    public Context getPayContext() {
        return payContext;
    }

    /***
     * 读取 manifest meta-data 中的 appId、渠道、密钥，以及配置文件中的广告标识
     */
    public void setDataFromManifest(Context context) {
        // The permission request reaches sdkInit before BnSmallSdk.init has stored the game's
        // Activity, and ManifestUtils reads through the context kept here.
        if (this.context == null) {
            setContext(context);
        }
        try {
            // A manifest without any meta-data gives a null bundle. The exception that follows is
            // caught below and leaves appId, channel and secret as they were.
            Bundle metaData = ManifestUtils.getApplicationInfo().metaData;
            appId = getMetaValue(metaData, Constant.MF_APPID);
            junhaiChannel = getMetaValue(metaData, Constant.MF_JH_CHANNEL);
            secret = getMetaValue(metaData, Constant.BN_SMALL_SECRET);
        } catch (Exception e) {
            showLog("get data from manifest error " + e.getMessage());
            e.printStackTrace();
        }
        // Read outside the try, from the asset config through applicationContext, which setContext
        // has filled. A missing config gives an empty string, not null.
        adid = getQdConfigData(Constant.AD_ID);
        showLog("manifest data appId:" + appId + " channel:" + junhaiChannel + " adid:" + adid);
    }

    /**
     * aapt stores numeric meta-data as numbers, so the value is read as an object and turned into
     * text. A missing key gives null.
     */
    private String getMetaValue(Bundle metaData, String key) {
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /***
     * 权限申请完成后的配置：读取本设备的 uid，没有则生成并保存
     */
    public void init(Context context) {
        // Keeps init usable when setDataFromManifest has not run. Only the application context is
        // filled here, never the Activity context.
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }
        String sharedDir = getSharedUserDir();
        String insideDir = getInsideUserDir(context);

        // The shared copy is tried first, so a uid kept outside the app wins over the private
        // copy. The private copy is read only when the shared one is missing, empty or fails its
        // signature.
        JSONObject record = readUidRecord(sharedDir);
        if (record == null) {
            record = readUidRecord(insideDir);
        }

        if (record == null) {
            try {
                // A random UUID without its hyphens gives a 32-character hex uid. Its MD5 is
                // stored beside it as the signature that readUidRecord checks.
                String newUid = UUID.randomUUID().toString().replace("-", "");
                record = new JSONObject();
                record.put(Constant.BN_SMALL_UID_KEYS, newUid);
                record.put(Constant.BN_SMALL_UID_SIGN, HashUtils.md5(newUid));
                record.put(KEY_FIRST_TIME, TimeUtil.unixTime());
                showLog("create uid " + newUid);
            } catch (Exception e) {
                showLog("create uid error " + e.getMessage());
                e.printStackTrace();
                // Returning here leaves uid and firstTime unchanged and writes nothing to either
                // directory.
                return;
            }
        }

        uid = record.optString(Constant.BN_SMALL_UID_KEYS);
        firstTime = record.optLong(KEY_FIRST_TIME, 0L);
        // Both copies are written each time, so a copy that was lost (shared storage cleared, or
        // the app reinstalled) is restored from the other.
        saveUidRecord(sharedDir, insideDir, record);
        showLog("the uid is " + uid);
    }

    /**
     * 读取 uid 记录，签名不符或没有记录时返回 null
     */
    private JSONObject readUidRecord(String dir) {
        // An empty dir means that storage is unavailable (getInsideUserDir gives "" then), so this
        // copy counts as missing.
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        String content = FileUtils.getJsonFormFile(dir, Constant.BN_SMALL_UID);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject record = new JSONObject(content);
            String keptUid = record.optString(Constant.BN_SMALL_UID_KEYS);
            String sign = record.optString(Constant.BN_SMALL_UID_SIGN);
            // A record is kept only when its uid is non-empty and MD5(uid) equals the stored sign.
            // An edited or cut-off record falls through to null, as does text that is not valid
            // JSON.
            if (!TextUtils.isEmpty(keptUid) && HashUtils.md5(keptUid).equals(sign)) {
                return record;
            }
            showLog("the uid record in " + dir + " is broken");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each non-empty directory gets the same JSON text under the same file name, overwriting what
     * was there.
     */
    private void saveUidRecord(String sharedDir, String insideDir, JSONObject record) {
        String content = record.toString();
        if (!TextUtils.isEmpty(sharedDir)) {
            FileUtils.saveJsonToFile(sharedDir, Constant.BN_SMALL_UID, content);
        }
        if (!TextUtils.isEmpty(insideDir)) {
            FileUtils.saveJsonToFile(insideDir, Constant.BN_SMALL_UID, content);
        }
    }

    /** 所有游戏共用的用户目录（jaltano/user），卸载后仍保留 */
    private String getSharedUserDir() {
        return FileUtils.getSDCardPath(Constant.FILENAME_USER);
    }

    /** 应用私有目录中的用户目录 */
    private String getInsideUserDir(Context context) {
        // An empty path gives "", so both the read and the save skip this copy.
        String path = FileUtils.getInsideFilePath(context);
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path + "/" + Constant.FILENAME_USER;
    }

    /***
     * 本设备首次使用sdk的时间（秒），即 uid 生成的时间，与 uid 一起保存
     */
    public long getFirstTime() {
        showLog("the first time is " + firstTime);
        return firstTime;
    }

    /***
     * 保存游戏传入的参数
     */
    public void setGameParams(HashMap<String, Object> map) {
        gameVersion = HashUtils.getHashStrValue(map, BN_Constant.GAME_VERSION);
        showLog("the game version is " + gameVersion);
    }

    public String getAppId() {
        return appId;
    }

    public String getUid() {
        return uid;
    }

    public String getJunhaiChannel() {
        return junhaiChannel;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * The overseas sdk (type 2) carries its own version line.
     */
    public String getSdkVersion() {
        return sdkType == 2 ? BnVersionManager.osSdkVersion : BnVersionManager.sdkVersion;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getAdid() {
        return adid;
    }

    /***
     * 是否为平板：1 是，0 否
     */
    public int getIsPad() {
        try {
            // screenLayout is masked down to its size bits: LARGE and XLARGE give 1, while SMALL,
            // NORMAL and UNDEFINED give 0. Before any context is known the lookup throws, and the
            // catch below gives 0.
            int size = applicationContext.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /***
     * 读取 assets/bnsdk/config/bn_config.json 中的配置，没有时返回 ""
     */
    public String getQdConfigData(String key) {
        // The asset is read and parsed again on every call; nothing is cached.
        String config = AssetUtils.getAssetContent(applicationContext, Constant.PATH_bn_config);
        if (TextUtils.isEmpty(config)) {
            showLog("the bn_config is empty");
            return "";
        }
        return JsonUtils.getJsonDataValue(config, key);
    }

    /**
     * Package-private, so only code in this package can set the init data.
     */
    void setInitEntity(InitEntity initEntity) {
        this.initEntity = initEntity;
    }

    public InitEntity getInitEntity() {
        return initEntity;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public int getSdkType() {
        return sdkType;
    }
}
