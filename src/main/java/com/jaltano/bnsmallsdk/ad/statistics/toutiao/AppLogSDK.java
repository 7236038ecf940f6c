/*
 * Reports app-log events to the TeaAgent SDK through a lazily created singleton. init reads
 * AppName and AppID from a JSON config, taking the META-INF file first and the bundled asset
 * otherwise, and takes the channel from BnSmallManager. It sets isInit only when all three values
 * are usable. Every other public method checks isInit first, so calls made before a successful
 * init, or after a failed one, do nothing. Lifecycle calls map onto TeaAgent.onResume and onPause,
 * and a sign-up also writes a marker file.
 */
package com.jaltano.bnsmallsdk.ad.statistics.toutiao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.AssetUtils;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONObject;

public class AppLogSDK {

	private static AppLogSDK instance;

	private boolean isInit = false;

	public static AppLogSDK getInstance(){
		if(instance == null){
			synchronized (AppLogSDK.class) {
				if(instance == null){
					instance = new AppLogSDK();
				}
			}
		}
		return instance;
	}

	public void init(Context context){
		try {
			String config = BnFileUtils.getMetaInfFile(context, "app_log_config.json");

			// A blank or missing META-INF config falls back to the copy bundled under the assets
			// folder.
			if(TextUtils.isEmpty(config)){
				config = AssetUtils.getAssetContent(context, "bnsdk/config/app_log_config.json");
			}

			String appName = getConfig(context, config, "AppName");
			String channel = BnSmallManager.getInstance().getJunhaiChannel();
			String appID = getConfig(context, config, "AppID");

			// Stays 0 when AppID is absent, which fails the appIDINT > 0 check below. A
			// non-numeric AppID makes Integer.valueOf throw, which the catch logs, leaving isInit
			// false.
			int appIDINT = 0;
			if (!TextUtils.isEmpty(appID)){
				appIDINT = Integer.valueOf(appID);
			}

			SmallLog.show("AppLogSDK", "init toutiao data:" + "appName:" + appName + "   channel:" + channel + "    appID" + appIDINT);

			// Example: AppName set, channel empty and AppID 1001 gives no init, since all three
			// checks must pass.
			if(!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(channel) && appIDINT > 0){
				TeaAgent.init(TeaConfigBuilder.create(context)
						.setAppName(appName)
						.setChannel(channel)
						.setAid(appIDINT)
						.createTeaConfig());
				isInit = true;
			}

		} catch (Exception e) {
			SmallLog.show("AppLogSDK", "init advert from toutiao error:" +e.getMessage());
			e.printStackTrace();
		}
	}

	public void setUserID(String userId){
		if(isInit){
			SmallLog.show("AppLogSDK", "setUserID , advert from toutiao, uid: " + userId);
			try {
				TeaAgent.setUserUniqueID(userId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void signUp(String resultType, boolean isSuccess){
		if(isInit){
			SmallLog.show("AppLogSDK", "signUp advert from toutiao, the result type:" + resultType + "   isSuccess:" + isSuccess);

			try {
				// If setRegister throws, the catch skips saveSignUpState, so the marker file is
				// written only after the event call returns.
				EventUtils.setRegister(resultType, isSuccess);

				saveSignUpState();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes {"isSignUp":true} to the file toutiaoAd under the SD card path jaltano/Ad. Failures
	 * are only logged.
	 */
	private void saveSignUpState() {
		try {
			String path = FileUtils.getSDCardPath("jaltano") + "/Ad";

			if(!TextUtils.isEmpty(path)){
				JSONObject data = new JSONObject();
				data.put("isSignUp", true);
				FileUtils.saveJsonToFile(path, "toutiaoAd", data.toString());
			}else{
				SmallLog.show("AppLogSDK", "save small signup state to native error, path is null");
			}

		} catch (Exception e) {
			SmallLog.show("AppLogSDK", "save small signup state to native error " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void onResume(Activity activity){
		if(isInit){
			SmallLog.show("AppLogSDK", "onResume ");
			try {
				TeaAgent.onResume(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onPause(Activity activity){
		if(isInit){
			SmallLog.show("AppLogSDK", "onPause ");

			try {
				TeaAgent.onPause(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String getConfig(Context context, String config, String key){
		if(!TextUtils.isEmpty(config)){
			// An empty config gives an empty string without parsing, which init then treats as a
			// missing value.
			return JsonUtils.getJsonDataValue(config, key);
		}
		return "";
	}

	/**
	 * stop and exitGame report the same pause as onPause, and start reports the same resume as
	 * onResume.
	 */
	public void stop(Activity activity) {
		if(isInit){
			SmallLog.show("AppLogSDK", "stop ");

			try {
				TeaAgent.onPause(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void start(Activity activity) {
		if(isInit){
			SmallLog.show("AppLogSDK", "start( ");

			try {
				TeaAgent.onResume(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void login(Activity activity) {
		if(isInit){
			SmallLog.show("AppLogSDK", "login ");

			try {
				// Both calls go to the same activity in this order; if onPause throws, onResume is
				// skipped.
				TeaAgent.onPause(activity);
				TeaAgent.onResume(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void exitGame(Activity activity) {
		if(isInit){
			SmallLog.show("AppLogSDK", "exitgamne ");

			try {
				TeaAgent.onPause(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
