/*
 * Turns ad, share, duration and game events into protobuf messages that all carry the header built
 * by getCommon, then sends each one as a GET whose entire query string is the encoded message.
 * Before sending, each upload stores the URL in BnQueueFileManager under a key made by getKey from
 * a prefix, the event name and the current time. That entry is deleted only when onSuccess sees
 * code 1 or onError sees code 200, so any other outcome leaves it queued. uploadCache re-sends a
 * stored URL and hands its key back to the caller instead of touching the queue itself. The
 * protobuf uploads stop with only a log line when no uid is set.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.Map;

/**
 * Builds protobuf report messages, sends them as URL-encoded Base64 query strings and keeps each
 * one in the file queue until a response counts as delivered.
 */
public class StatisticsModel extends BaseModel {

    /**
     * Any numeric argument equal to -1 and a null adunionad are left unset in the message, so
     * callers pass -1 or null for unknown values. For example, uploadAd(-1, 3, -1, null, "show",
     * null, -1) sends only ad=3, the event, the common header and the report time. Nothing is
     * queued when the uid is empty.
     */
    public void uploadAd(int type, int ad, int adunion, String adunionad, String event, Map<String, String> extra, long reqTime) {
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())) {
            SmallLog.show("StatisticsModel", "uploadAd error , uid is null");
            return;
        }
        // Taken once when the message is built, so the stored report time does not change if the
        // queued URL is sent again later.
        long reportTime = System.currentTimeMillis();
        Report.QDSDKLogAd.Builder bd = Report.QDSDKLogAd.newBuilder()
                .setCommon(getCommon())
                .setEvent(event);
        if (reqTime != -1) {
            bd.setReqTime(reqTime);
        }
        if (type != -1) {
            bd.setType(type);
        }
        if (ad != -1) {
            bd.setAd(ad);
        }
        if (adunion != -1) {
            bd.setAdunion(adunion);
        }
        if (adunionad != null) {
            bd.setAdunionad(adunionad);
        }
        if (extra != null && extra.size() > 0) {
            bd.putAllExtra(extra);
        }
        if (reportTime > 0) {
            bd.setReportTime(reportTime);
        }
        Report.QDSDKLogAd obj = bd.build();

        String baseUrl = "https://report.example/qda1/ad";
        // Base64.DEFAULT output contains line breaks and '+', '/' and '=' characters. Uri.encode
        // percent-escapes them so the whole payload survives as a single query string.
        final String url = baseUrl + "?" + Uri.encode(new String(Base64.encode(obj.toByteArray(), Base64.DEFAULT)));
        // For event "show" the key is "AD_show" followed by the time string, so repeats of one
        // event at different times get separate queue entries.
        final String finalKey = getKey("AD_" + event);
        // The URL is queued before the request, so it stays stored if the request fails, never
        // returns, or the early return below is taken.
        BnQueueFileManager.getInstance().add(finalKey, url);

        // If no helper can be built, the method returns here and the report stays in the queue.
        BnHttpHelper http = getBnHttpBuilder().setRequestTime(4, true).setTime(30).build();
        if (http == null || TextUtils.isEmpty(url))
            return;
        http.doGet(url, null, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String tag, int code, String msg) {
                // On this path only code 1 counts as delivered; on the error path only 200 does.
                // Any other code keeps the queued entry.
                if (code == 1) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }

            @Override
            public void onError(String tag, int code, String msg) {
                super.onError(tag, code, msg);
                if (code == 200) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }
        });
    }

    /**
     * Follows the same flow as uploadAd, but the push message carries only the event and extra. It
     * is sent to the push endpoint and queued under SHARE_ plus the event.
     */
    public void uploadShare(String event, Map<String, String> extra) {
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())) {
            SmallLog.show("StatisticsModel", "uploadShare error , uid is null");
            return;
        }
        Report.QDSDKLogPush.Builder bd = Report.QDSDKLogPush.newBuilder()
                .setCommon(getCommon())
                .setEvent(event);
        if (extra != null && extra.size() > 0) {
            bd.putAllExtra(extra);
        }
        Report.QDSDKLogPush obj = bd.build();

        String baseUrl = "https://report.example/qda1/push";
        final String url = baseUrl + "?" +  Uri.encode(new String(Base64.encode(obj.toByteArray(), Base64.DEFAULT)));
        final String finalKey = getKey("SHARE_" + event);
        BnQueueFileManager.getInstance().add(finalKey, url);

        BnHttpHelper http = getBnHttpBuilder().setRequestTime(4, true).setTime(30).build();
        if (http == null || TextUtils.isEmpty(url))
            return;
        http.doGet(url, null, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String tag, int code, String msg) {
                if (code == 1) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }

            @Override
            public void onError(String tag, int code, String msg) {
                super.onError(tag, code, msg);
                if (code == 200) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }
        });
    }

    /**
     * Sends the same push message to the same endpoint as uploadShare, queued under a DUR_ key,
     * and also reports each response to durCallBack. Unlike the other uploads, it builds the HTTP
     * helper without the setRequestTime and setTime calls.
     */
    public void uploadDur(String event, Map<String, String> extra, BnDurCallBack durCallBack) {
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())) {
            SmallLog.show("StatisticsModel", "uploadDur error , uid is null");
            return;
        }
        Report.QDSDKLogPush.Builder bd = Report.QDSDKLogPush.newBuilder()
                .setCommon(getCommon())
                .setEvent(event);
        if (extra != null && extra.size() > 0) {
            bd.putAllExtra(extra);
        }
        Report.QDSDKLogPush obj = bd.build();

        String baseUrl = "https://report.example/qda1/push";
        final String url = baseUrl + "?" +  Uri.encode(new String(Base64.encode(obj.toByteArray(), Base64.DEFAULT)));
        final String finalKey = getKey("DUR_" + event);
        BnQueueFileManager.getInstance().add(finalKey, url);

        BnHttpHelper http = getBnHttpBuilder().build();
        if (http == null || TextUtils.isEmpty(url))
            return;
        http.doGet(url, null, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String tag, int code, String msg) {
                if (code == 1) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
                // The callback receives 200 here whatever code arrived, while the queue entry is
                // removed only for code 1.
                if (durCallBack != null) {
                    durCallBack.result(200, msg);
                }
            }

            @Override
            public void onError(String tag, int code, String msg) {
                super.onError(tag, code, msg);
                if (code == 200) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
                // The raw error code is forwarded, so a caller sees 200 both from the success path
                // and from an error path that reports 200.
                if (durCallBack != null) {
                    durCallBack.result(code, msg);
                }
            }
        });
    }

    /**
     * Unlike the other uploads, this one also rejects an empty event. An empty rid or rn and an rl
     * of -1 are left unset; for example rid "r1", rn "" and rl 5 set only rid and rl.
     */
    public void uploadGame(String rid, String rn, int rl, String event, Map<String, String> extra) {
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getUid())) {
            SmallLog.show("StatisticsModel", "uploadGame error , uid is null");
            return;
        }
        if (TextUtils.isEmpty(event)) {
            SmallLog.show("StatisticsModel", "uploadGame error , event is null");
            return;
        }
        Report.QDSDKLogGame.Builder bd = Report.QDSDKLogGame.newBuilder()
                .setCommon(getCommon())
                .setEvent(event);
        if (!TextUtils.isEmpty(rid)) {
            bd.setRid(rid);
        }
        if (!TextUtils.isEmpty(rn)) {
            bd.setRn(rn);
        }
        if (rl != -1) {
            bd.setRl(rl);
        }
        if (extra != null && extra.size() > 0) {
            bd.putAllExtra(extra);
        }
        Report.QDSDKLogGame obj = bd.build();

        String baseUrl = "https://report.example/qda1/game";
        final String url = baseUrl + "?" +  Uri.encode(new String(Base64.encode(obj.toByteArray(), Base64.DEFAULT)));
        final String finalKey = getKey("GAME_" + event);
        BnQueueFileManager.getInstance().add(finalKey, url);

        BnHttpHelper http = getBnHttpBuilder().setRequestTime(4, true).setTime(30).build();
        if (http == null || TextUtils.isEmpty(url))
            return;
        http.doGet(url, null, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String tag, int code, String msg) {
                if (code == 1) {
                    SmallLog.show("StatisticsModel", "uploadGame finish");
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }

            @Override
            public void onError(String tag, int code, String msg) {
                super.onError(tag, code, msg);
                if (code == 200) {
                    SmallLog.show("StatisticsModel", "uploadGame finish");
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }
        });
    }

    /**
     * Re-sends a URL that was already built, without adding or deleting any queue entry; the
     * caller gets key back to decide what to do with it. On success the raw code is passed
     * through; on error it becomes 1 for 200 and 0 otherwise. No callback fires if the helper is
     * null or url is empty.
     */
    public void uploadCache(String url, final String key, final CacheCallBack cacheCallBack) {
        SmallLog.show("StatisticsModel", "uploadCache");

        BnHttpHelper http = getBnHttpBuilder().setRequestTime(4, true).setTime(30).build();
        if (http == null || TextUtils.isEmpty(url))
            return;
        http.doGet(url, null, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String tag, int code, String msg) {
                if (cacheCallBack != null) {
                    cacheCallBack.result(code, key);
                }
            }

            @Override
            public void onError(String tag, int code, String msg) {
                super.onError(tag, code, msg);
                if (cacheCallBack != null) {
                    int result = 0;
                    if (code == 200) {
                        result = 1;
                    }
                    cacheCallBack.result(result, key);
                }
            }
        });
    }

    /**
     * Builds the header shared by every protobuf report. Each nullable source string is turned
     * into "" before it is set on the builder.
     */
    public Report.QDSDKLogCommon getCommon() {
        String appId = (BnSmallManager.getInstance().getAppId() == null) ? "" : BnSmallManager.getInstance().getAppId();
        String uid = (BnSmallManager.getInstance().getUid() == null) ? "" : BnSmallManager.getInstance().getUid();
        int osType = 0;
        try {
            // If getOS does not return an integer string, the exception is printed and os stays 0.
            osType = Integer.valueOf(DeviceInfoManager.getInstance().getOS());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String did = (DeviceInfoManager.getInstance().getDeviceUUID() == null) ? "" : DeviceInfoManager.getInstance().getDeviceUUID();
        String dn = (DeviceInfoManager.getInstance().getDeviceName() == null) ? "" : DeviceInfoManager.getInstance().getDeviceName();
        String osVersion = Build.VERSION.RELEASE;
        String sdkVersion = BnSmallManager.getInstance().getSdkVersion();
        String gv = (BnSmallManager.getInstance().getGameVersion() == null) ? "" : BnSmallManager.getInstance().getGameVersion();
        String imei = (DeviceInfoManager.getInstance().getIMEI() == null) ? "" : DeviceInfoManager.getInstance().getIMEI();
        String adid = (BnSmallManager.getInstance().getAdid() == null) ? "" : BnSmallManager.getInstance().getAdid();
        String andid = (DeviceInfoManager.getInstance().getAndroidID() == null) ? "" : DeviceInfoManager.getInstance().getAndroidID();
        String channel = (BnSmallManager.getInstance().getJunhaiChannel() == null) ? "" : BnSmallManager.getInstance().getJunhaiChannel();
        Report.QDSDKLogCommon.Builder builder = Report.QDSDKLogCommon.newBuilder();
        // When the SDK type is 2 the oaid field is never set, so it keeps its protobuf default.
        if (BnSmallManager.getInstance().getSdkType() != 2) {
            builder.setOaid(BnMiitHelper.getInstance().getOaid() == null ? "" : BnMiitHelper.getInstance().getOaid());
        }
        return builder.setAppid(appId)
                .setUid(uid)
                .setOs(osType)
                .setDid(did)
                .setDn(dn)
                .setOsv(osVersion)
                .setSdkv(sdkVersion)
                .setGv(gv)
                .setImei(imei)
                .setAdid(adid)
                .setAndid(andid)
                .setChannel(channel).build();
    }

    /**
     * Fills placeholder tokens in a click URL, then queues and sends it like the other uploads but
     * without the uid check. For example "...?os=__OS__&id=__ADID__" with adid "a7" becomes
     * "...?os=2&id=a7". adPosId, adunion and adid must not be null, because String.replace throws
     * on a null replacement.
     */
    public void uploadBnVideoClick(String clickUrl, String adid, String adunion, String adPosId, String adType) {
        SmallLog.show("StatisticsModel", "upload bn click");
        if (TextUtils.isEmpty(clickUrl)) {
            SmallLog.show("StatisticsModel", "upload bn click error , url is null");
            return;
        }
        String appId = (BnSmallManager.getInstance().getAppId() == null) ? "" : BnSmallManager.getInstance().getAppId();
        String imei = (DeviceInfoManager.getInstance().getIMEI() == null) ? "" : DeviceInfoManager.getInstance().getIMEI();
        final String url = clickUrl.replace("__IMEI__", imei)
                .replace("__OS__", "2")
                .replace("__APPID__", appId)
                .replace("__ADPOS_ID__", adPosId)
                .replace("__ADUNION__", adunion)
                .replace("__ADID__", adid);

        // Every click shares this one prefix, so only the appended time tells their queue entries
        // apart.
        final String finalKey = getKey("GAME_BN_VIDEO_CLICK");
        BnQueueFileManager.getInstance().add(finalKey, url);

        // Passes 2 instead of the 4 the other uploads give setRequestTime.
        BnHttpHelper http = getBnHttpBuilder().setRequestTime(2, true).setTime(30).build();
        if (http == null || TextUtils.isEmpty(url))
            return;
        http.doGet(url, null, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String tag, int code, String msg) {
                if (code == 1) {
                    SmallLog.show("StatisticsModel", "upload bn click finish");
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }

            @Override
            public void onError(String tag, int code, String msg) {
                super.onError(tag, code, msg);
                SmallLog.show("StatisticsModel", "upload bn click result " + code + "  " + msg);
                if (code == 200) {
                    BnQueueFileManager.getInstance().delete(finalKey);
                }
            }
        });
    }

    /**
     * Receives the outcome of uploadCache together with the key that was passed in. On the success
     * path the raw response code is passed, and that code is 1 when the report was delivered.
     */
    public interface CacheCallBack {
        //0失败 1成功
        public void result(int code, String key);
    }

    /**
     * Appends the current time string to the prefixed event name.
     */
    private String getKey(String event) {
        String key = event;

        /*
         * 补充上报时间
         */
        String time = TimeUtil.unixDetailsTimeString();
        // If the time string is empty or equals this fixed value, the method returns null instead
        // of a key.
        if (!TextUtils.isEmpty(time) && !"19970701000".equals(time)) {
            key += time;
        } else {
            key  = null;
        }
        return key;
    }
}
