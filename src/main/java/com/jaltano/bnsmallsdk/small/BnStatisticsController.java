/*
 * Sends game events and session timing to StatisticsSdk and, when sdkType is 2, also reshapes each
 * event map and forwards it to GoogleAnalytics and FacebookAnalytics. The isBackground flag has
 * synchronized accessors so threads see one value.
 */
package com.jaltano.bnsmallsdk.small;

import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.statistics.FacebookAnalytics;
import com.jaltano.bnsmallsdk.statistics.GoogleAnalytics;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class BnStatisticsController{
	private volatile boolean isBackground = false;
	 /**
	  * Defaults to 0; only the value 2 turns on the extra Google and Facebook forwarding.
	  */
	 protected int sdkType = 0;

	public void uploadGame(HashMap<String, Object> map){
		// StatisticsSdk receives the map before the block below changes the caller's map in place.
		StatisticsSdk.getInstance().uploadGame(map);
		if(sdkType == 2){
			if (map == null || !map.containsKey("event")){
                SmallLog.showText("BnStatisticsController", "uploadCustomEvent Fail , does not exist eventName , values : " + map);
                return;
            }
            // Example: {"event":"lvl","extra":"{\"score\":\"5\"}"} becomes event name "lvl" with
            // map {"score":"5"}.
            String eventName = map.get("event").toString();
            map.remove("event");
            try {
                if (map.containsKey("extra")) {
                    String extra = map.get("extra").toString();
                    JSONObject extraJson = new JSONObject(extra);
                    if (extraJson.length() > 0) {
                        Iterator<String> keys = extraJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            map.put(key, extraJson.getString(key));
                        }
                    }
                    map.remove("extra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

			GoogleAnalytics.getInstance().uploadCustomEvent(eventName, map);
            FacebookAnalytics.getInstance().uploadCustomEvent(eventName, map);
        }
	}
	
	/*
	 * 上传时长结束
	 *
	 * */
	public void goAppToHome(){
		// Ends both the duration timer and the leave timing when the app goes to the background.
		StatisticsSdk.getInstance().durEnd();
		StatisticsSdk.getInstance().leaveEnd();
	}
	
	/*
	 * 上传时长开始
	 * 
	 * */
	public void backAppFromHome(){
		StatisticsSdk.getInstance().durStart();
	}

	public synchronized void setBackground(boolean isBackground){
		this.isBackground = isBackground;
	}

	public synchronized boolean isBackground(){
		return isBackground;
	}


	public void exit(){

		// Closes the duration timer before the ad statistics SDK is told the game has exited.
		StatisticsSdk.getInstance().durEnd();
		BnStatisticsAdSDK.getInstance().exitGame(BnSmallManager.getInstance().getContext());
	}

	public void onDestroy(){
		StatisticsSdk.getInstance().durEnd();
	}

}
