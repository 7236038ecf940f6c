/*
 * Singleton entry point for loading and showing ads. init reads a switch for each ad network from
 * SdkUtils, starts the enabled network managers and creates a background HandlerThread named
 * bn_ad. loadAd and showAd each wrap the position id and extra map in a BnAdV3Request and attach a
 * callback. They then post the request to that thread's BnAdHandler as WHAT_PREPARE or WHAT_SHOW.
 * The attached callback turns the result into a JSONObject and posts the caller's callback to the
 * main looper. The switch fields set by init are read by the load and show helpers to decide
 * whether a channel may be used.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.jaltano.bnsmallsdk.ad.callback.BnLoadAdCallBack;
import com.jaltano.bnsmallsdk.ad.callback.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.csjad.CsjAdManager;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;
import com.jaltano.bnsmallsdk.ad.facebook.FacebookAdManager;
import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;
import com.jaltano.bnsmallsdk.ad.google.GoogleAdManager;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;

import org.json.JSONObject;

public class BnAdSDK {
    private FacebookAdManager facebookAdManager;
    private GoogleAdManager googleAdManager;
    /**
     * Channel switches stay false until init sets them, and each init call sets only one pair,
     * depending on the SDK type.
     */
    private boolean switchCsj = false;
    private boolean switchGdt = false;
    private boolean switchGoogle = false;
    private boolean switchFacebook = false;
    private Context context;
    private BnAdHandler bnAdHandler;

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile BnAdSDK bnAdSDK;

    public static BnAdSDK getInstance() {
        if (bnAdSDK == null) {
            synchronized (BnAdSDK.class) {
                if (bnAdSDK == null) {
                    bnAdSDK = new BnAdSDK();
                }
            }
        }
        return bnAdSDK;
    }

    private void showLog(String tips){
        SmallLog.show("BnAdSDK",tips);
    }



    public void init(){
        // The context comes from BnSmallManager, so BnSmallManager must be set up before init
        // runs; the overseas branch below casts this same context to Activity.
        context = BnSmallManager.getInstance().getContext();
        // SDK type 2 enables only Google and Facebook, both defaulting to off; any other type
        // enables only CSJ and GDT, both defaulting to on. The pair of the branch not taken keeps
        // its previous values, which are false on a first call.
        if (BnSmallManager.getInstance().getSdkType() == 2) {
            showLog("init ad, type is overseas");
            switchGoogle = SdkUtils.functionSwitch("BN_SWITCH_GOOGLE_SDK", false);
            switchFacebook = SdkUtils.functionSwitch("BN_SWITCH_FACEBOOK_SDK", false);
        } else {
            switchCsj = SdkUtils.functionSwitch("BN_SWITCH_CSJ_SDK", true);
            switchGdt = SdkUtils.functionSwitch("BN_SWITCH_GDT_SDK", true);
        }
        if (switchCsj) {
            showLog("will init csj function");
            CsjAdManager.getInstance().init(context);
        }
        if (switchGdt) {
            showLog("will init gdt function");
            // Only the singleton is obtained here; unlike CSJ, no context is passed.
            GdtAdManager.getInstance();
        }

        if (switchGoogle) {
            showLog("will init google ad function");
            // The manager is created once and reused, but its init runs again on every init call.
            if (googleAdManager == null) {
                googleAdManager = new GoogleAdManager();
            }
            googleAdManager.init((Activity) BnSmallManager.getInstance().getContext());
        }
        if (switchFacebook) {
            showLog("will init facebook ad function");
            if (facebookAdManager == null) {
                facebookAdManager = new FacebookAdManager();
            }
            facebookAdManager.init((Activity) BnSmallManager.getInstance().getContext());
        }
        // The bn_ad thread is started once, by the first init or load/show, and kept after that.
        if(bnAdHandler == null){
            createHandler();
        }
    }

    private void createHandler(){
        // getLooper blocks until the new thread has prepared its looper, so the handler can be
        // built on return; all messages then run in order on this one thread.
        HandlerThread thread = new HandlerThread("bn_ad");
        thread.start();
        bnAdHandler = new BnAdHandler(thread.getLooper());

    }


    public void loadAd(String adpos_id, HashMap<String, Object> extraMap, BnLoadAdCallBack bnLoadAdCallBack){
        showLog("will load ad");
        BnAdV3Request bnAdV3Request = new BnAdV3Request(adpos_id, extraMap);
        // This callback only builds the JSON and hands off to the main thread, so it works the
        // same whichever thread invokes it.
        bnAdV3Request.setLoadCb(new BnAdHandler.LoadCallBack() {
            @Override
            public void onResult(int code, String msg, BnLoadEntity entity) {
                showLog("load ad result " + code + "  " + msg);
                String ad_type = null;
                String extra = null;
                JSONObject mopenJson = new JSONObject();
                try {
                    if (entity != null) {
                        if (entity.getAdObtainV2Entity() != null) {
                            ad_type = "" + entity.getAdObtainV2Entity().getType();
                        }
                    }
                    if (extraMap != null) {
                        if (extraMap.containsKey("extra")) {
                            // A non-String value under extra throws ClassCastException, which the
                            // catch below turns into code 0 with a fixed error message.
                            extra = (String) extraMap.get("extra");
                        }
                    }
                    // With org.json a null value removes the key, so a missing entity or extra
                    // leaves ad_type or extra out of the object.
                    mopenJson.put("msg", msg);
                    mopenJson.put("ad_type", ad_type);
                    mopenJson.put("ad_id", adpos_id);
                    mopenJson.put("extra", extra);
                } catch (Throwable e) {
                    e.printStackTrace();
                    msg = "获取数据错误";
                    code = 0;
                }
                // Copies are needed because the Runnable captures them, and code and msg are not
                // effectively final after the reassignment in the catch.
                final int fnlcode = code;
                final String fnlmsg = msg;
                if (bnLoadAdCallBack != null) {
                    // The caller's callback runs on the UI thread; with a null callback the result
                    // is only logged.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            bnLoadAdCallBack.onResult(fnlcode, fnlmsg, mopenJson);
                        }
                    });
                }

            }
        });
        // Creates the thread lazily when load or show is called before init.
        if(bnAdHandler == null){
            createHandler();
        }
        // The request rides as the message's obj under WHAT_PREPARE and is handled later on the
        // bn_ad thread.
        bnAdHandler.sendMessage(bnAdHandler.obtainMessage(BnAdHandler.WHAT_PREPARE,bnAdV3Request));
    }


    public void showAd(String adpos_id, HashMap<String, Object> extraMap, BnShowAdCallBack bnShowAdCallBack){
        showLog("will show ad");
        final BnAdV3Request bnAdV3Request = new BnAdV3Request(adpos_id, extraMap);
        bnAdV3Request.setShowCb(new BnAdHandler.ShowCallBack() {
            @Override
            public void onResult(int code, String msg, BnShowEntity entity) {
                showLog("show ad result " + code + "  " + msg);
                String ad_type = null;
                String extra = null;
                BnInfoflowAd infoflowAd = null;
                BnFloatAd floatAd = null;
                JSONObject mopenJson = new JSONObject();
                try {
                    if (entity != null) {
                        if (entity.getAdObject() != null) {
                            // Only infoflow or float ad objects are carried into the JSON; any
                            // other ad object type is left out.
                            if (entity.getAdObject() instanceof BnInfoflowAd) {
                                infoflowAd = (BnInfoflowAd) entity.getAdObject();
                            } else if (entity.getAdObject() instanceof BnFloatAd) {
                                floatAd = (BnFloatAd) entity.getAdObject();
                            }
                        }
                    }
                    if (extraMap != null) {
                        if (extraMap.containsKey("extra")) {
                            extra = (String) extraMap.get("extra");
                        }
                    }
                    mopenJson.put("msg", msg);
                    mopenJson.put("ad_type", ad_type);
                    mopenJson.put("ad_id", adpos_id);
                    mopenJson.put("extra", extra);
                    // The ad objects are stored as Java objects inside the JSONObject, under
                    // info_flow or float.
                    if (infoflowAd != null){
                        mopenJson.put("info_flow",infoflowAd);
                    }
                    if (floatAd != null){
                        mopenJson.put("float",floatAd);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    msg = "获取数据错误";
                    code = 0;
                }
                final int fnlcode = code;
                final String fnlmsg = msg;
                if (bnShowAdCallBack != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            bnShowAdCallBack.result(fnlcode, fnlmsg, mopenJson);
                        }
                    });
                }

            }
        });
        if(bnAdHandler == null){
            createHandler();
        }
        bnAdHandler.sendMessage(bnAdHandler.obtainMessage(BnAdHandler.WHAT_SHOW,bnAdV3Request));
    }



    /**
     * Read by BnAdShowHelper and BnAdV3Helper, which answer 20003 when the matching channel is
     * off.
     */
    public boolean isSwitchCsj() {
        return switchCsj;
    }

    public boolean isSwitchGdt() {
        return switchGdt;
    }

    public boolean isSwitchGoogle() {
        return switchGoogle;
    }

    public boolean isSwitchFacebook() {
        return switchFacebook;
    }
}
