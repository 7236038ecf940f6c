/*
 * Singleton front end that turns caller data into StatisticsModel uploads and owns the duration
 * and leave-time helpers. init must run first: until then both helper fields are null, so the dur
 * and leave calls do nothing and getLeaveTime returns 0. getLeaveTime works out offline seconds
 * from an encrypted server time and a stored encrypted start time. callbackTimeFromComeback passes
 * a time on to the registered OnOfflineListener.
 */
package com.jaltano.bnsmallsdk.statistics;

import android.text.TextUtils;

import com.jaltano.bnsmallsdk.ad.entity.BnAdDailyV2Entity;
import com.jaltano.bnsmallsdk.utils.AESUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Map;

public class StatisticsSdk {
    private static StatisticsSdk statisticsSdk;
    private StatisticsDurHelper statisticsDurHelper;
    private StatisticsLeaveHelper statisticsLeaveHelper;

    public static StatisticsSdk getInstance() {
        if (statisticsSdk == null) {
            synchronized (StatisticsSdk.class) {
                if (statisticsSdk == null) {
                    statisticsSdk = new StatisticsSdk();
                }
            }
        }
        return statisticsSdk;
    }

    /**
     * Creates the duration helper with startTime, retries pending duration data, starts timing,
     * then creates the leave helper. Calling init again replaces both helpers.
     */
    public void init(long startTime) {
        statisticsDurHelper = new StatisticsDurHelper(startTime);
        //时间统计重试
        statisticsDurHelper.retry();
        //停留时间记录
        statisticsDurHelper.startTime();
        //离线时间记录
        statisticsLeaveHelper = new StatisticsLeaveHelper();
    }

    /**
     * A null entity still sends an ad report with every optional field unset. That happens before
     * the event check, so the event may be empty in this case. Otherwise the values come from the
     * entity, and if reading throws, the fields already copied keep their values.
     */
    public void uploadAd(BnAdDailyV2Entity adDailyV2Entity, String event) {
        SmallLog.show("StatisticsSdk", "uploadAd " + event);
        if (adDailyV2Entity == null) {
            SmallLog.show("StatisticsSdk", "the upload params is null");
            new StatisticsModel().uploadAd(-1, -1, -1, null, event, null, -1);
            return;
        }

        if (TextUtils.isEmpty(event))
            return;

        int type = -1;
        int ad = -1;
        int adunion = -1;
        String adunionad = null;
        long reqTime = -1;
        Map<String, String> extra = new HashMap<>();
        try {
            type = adDailyV2Entity.type;
            ad = adDailyV2Entity.ad;
            adunion = adDailyV2Entity.adunion;
            adunionad = adDailyV2Entity.adunionad;
            //真实的请求时间
            reqTime = adDailyV2Entity.reqTime;
            extra = adDailyV2Entity.extra;
        } catch (Exception e) {
            SmallLog.show("StatisticsSdk", "uploadAd error " + e.getMessage());
            e.printStackTrace();
        }
        new StatisticsModel().uploadAd(type, ad, adunion, adunionad, event, extra, reqTime);
    }
    /**
     * Reports an error as an ad event named "err". For example (500, "timeout") gives extra
     * {code="500", msg="timeout"}.
     */
    public void uploadAdError(int code, String msg) {
        Map<String, String> extra = new HashMap<>();
        extra.put("code", String.valueOf(code));
        extra.put("msg", msg);
        new StatisticsModel().uploadAd(-1, -1, -1, null, "err", extra, -1);
    }

    public void uploadShare(String event, Map<String, String> extra) {
        if (TextUtils.isEmpty(event)) {
            SmallLog.show("StatisticsSdk", "the uploadShare extra is null");
            return;
        }
        new StatisticsModel().uploadShare(event, extra);
    }

    public void uploadDur(String event, Map<String, String> extra, BnDurCallBack durCallBack) {
        if (TextUtils.isEmpty(event)) {
            SmallLog.show("StatisticsSdk", "the uploadDur extra is null");
            return;
        }
        new StatisticsModel().uploadDur(event, extra, durCallBack);
    }

    /**
     * Reads rid, rn, rl, event and extra from the map. A missing or empty event drops the report,
     * and an rl that does not parse as an int stays -1. The event value must be a String and extra
     * a Map of strings, because both are cast. A null map still calls the model with an empty
     * event, which the model rejects.
     */
    public void uploadGame(HashMap<String, Object> map) {
        String rid, rn, event;
        Map<String, String> extra;
        int rl;
        if (map != null) {
            rid = rn = event = "";
            rl = -1;
            extra = null;
            if (map.containsKey("rid")) {
                rid = (map.get("rid") == null) ? "" : map.get("rid").toString();
            }
            if (map.containsKey("rn")) {
                rn = (map.get("rn") == null) ? "" : map.get("rn").toString();
            }
            try {
                if (map.containsKey("rl")) {
                    String rlStr = (map.get("rl") == null) ? "" : map.get("rl").toString();
                    if (!TextUtils.isEmpty(rlStr))
                        rl = Integer.parseInt(rlStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!map.containsKey("event"))
                return;
            event = (String) map.get("event");
            if (TextUtils.isEmpty(event))
                return;
            if (map.containsKey("extra")) {
                extra = (Map) map.get("extra");
            }
        } else {
            rid = rn = event = "";
            rl = -1;
            extra = null;
        }
        new StatisticsModel().uploadGame(rid, rn, rl, event, extra);
    }

    public void durEnd() {
        if (statisticsDurHelper != null) {
            statisticsDurHelper.endTime();
        }
    }
    public void durStart() {
        if (statisticsDurHelper != null) {
            statisticsDurHelper.startTime();
        }
    }

    public void leaveStartTime(String time) {
        if (statisticsLeaveHelper != null) {
            statisticsLeaveHelper.updateStartTime(time);
        }
    }
    public void leaveStart() {
        SmallLog.show("StatisticsSdk", "will start leave time");
        if (statisticsLeaveHelper != null) {
            statisticsLeaveHelper.startPlayTimes();
        }
    }

    public OnOfflineListener getOnOfflineListener() {
        return onOfflineListener;
    }

    public void leaveEnd() {
        SmallLog.show("StatisticsSdk", "will end leave time");
        if (statisticsLeaveHelper != null) {
            statisticsLeaveHelper.end();
        }
    }

    public void callbackTimeFromComeback(long time) {
        if (onOfflineListener == null) {
            return;
        }
        onOfflineListener.result(time);
    }

    /**
     * Returns offline seconds as (server time minus stored start time) minus play times times 60,
     * with both times decrypted by AESUtils. For example, server 10000, start 7000 and play times
     * 20 give 3000 - 1200 = 1800. The result is 0 when the helper is missing, time is empty or
     * does not decode, or the difference is not positive.
     */
    public long getLeaveTime(String time) {
        if (statisticsLeaveHelper == null) {
            return 0;
        }
        // Runs before the time check, so the migration also happens when no server time is
        // supplied.
        statisticsLeaveHelper.moveV1DataToV2();

        if (TextUtils.isEmpty(time)) {
            return 0;
        }

        long serviceTime  = 0;
        try {
            String decode = AESUtils.decode(time);
            if (!TextUtils.isEmpty(decode)) {
                serviceTime = Long.parseLong(decode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serviceTime <= 0) {
            return 0;
        }

        long loadTime = 0;
        try {
            String loadTimes = statisticsLeaveHelper.getOldStartTime();
            if (!TextUtils.isEmpty(loadTimes)) {
                String decode = AESUtils.decode(loadTimes);
                if (!TextUtils.isEmpty(decode)) {
                    loadTime = Long.parseLong(decode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loadTime <= 0) {
            //说明第一次拉起或者第一次服务端存的时间，无法作为离线时间使用
            //服务端存第一次的时间
            getInstance().leaveStartTime(time);
            return 0;
        }
        //单位为s 时间差 - 游戏内耗时
        long toTime = (serviceTime - loadTime) - (statisticsLeaveHelper.getPlayTimes() * 60);
        if (toTime <= 0) {
            return 0;
        } else {
            // Only a positive result passes the same encrypted time to the helper.
            statisticsLeaveHelper.getOfflineTimeEnd(time);
            SmallLog.show("StatisticsSdk", "get leave data " + toTime);
            return toTime;
        }
    }

    public void setOnOfflineListener(OnOfflineListener onOfflineListener) {
        this.onOfflineListener = onOfflineListener;
    }

    /**
     * Set through setOnOfflineListener; while it is null, callbackTimeFromComeback does nothing.
     */
    private OnOfflineListener onOfflineListener;
    public interface OnOfflineListener {
        /**
         * 更新离线时长
         * @param time
         */
        public void result(long time);
    }
}
