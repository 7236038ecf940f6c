/*
 * Gives a game one shared entry object for init, ads, sharing, saved data, purchases, stats upload
 * and activity lifecycle events, and passes each call to a single BnSmallController built in the
 * private constructor. init stores the activity and game params in BnSmallManager and reads a
 * global switch from SdkUtils into allSdkSwitch. Most later methods check that flag first and,
 * when it is off, answer the callback with code 0 and a prohibit message instead of forwarding.
 * The flag starts true, so calls made before init are not blocked. Many forwarders call sdkInit
 * with the application context just before delegating.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.buy.manager.BuyManager;
import com.jaltano.bnsmallsdk.utils.CpDownloadHelper;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BnSmallSdk{
	/**
	 * Built once in the constructor; each public method forwards to this instance.
	 */
	private BnSmallController mBnSmallController;
	/**
	 * volatile lets the double-checked locking in getInstance hand other threads a fully
	 * constructed instance.
	 */
	private static volatile BnSmallSdk bnSmallSdk;
	
	/**
	 * Set only in init from SdkUtils.getAllSwitch(); when false, the gated methods stop and never
	 * reach the controller.
	 */
	private boolean allSdkSwitch = true;

	/**
	 * Private, so getInstance is the only way to build it; initSdkType runs once, when the single
	 * instance is created.
	 */
	private BnSmallSdk(){
		if (mBnSmallController == null) {
			mBnSmallController = new BnSmallController();
		}
		mBnSmallController.initSdkType();
	}

	public static BnSmallSdk getInstance(){
		// The first null check avoids taking the lock once the instance exists; the second, inside
		// the lock, stops two threads that both saw null from building two instances.
		if (bnSmallSdk == null) {
			synchronized (BnSmallSdk.class) {
				if (bnSmallSdk == null) {
					bnSmallSdk = new BnSmallSdk();
				}
			}
		}
		return bnSmallSdk;
	}

	/**
	 * SDK初始化
	 * @param activity
	 * @param map
	 * @param callback
	 */
	public void init(Activity activity, HashMap<String, Object> map, ICallBack callback) {
		SmallLog.show("BnSmallSdk","sdk init");
		// The context is stored before the callback check, so even a call with a null callback
		// records the activity.
		BnSmallManager.getInstance().setContext(activity);
		// With no callback, init stops here: sdkInit, the game params, the switch and the appId
		// check are all skipped.
		if(null == callback){
			return;
		}
		if(mBnSmallController != null){
			// The controller is prepared with the activity and the game params are stored before
			// the switch and the appId are read.
			mBnSmallController.sdkInit(activity);
			BnSmallManager.getInstance().setGameParams(map);
			// The value read here is cached for every later call; nothing else in this class
			// changes it.
			allSdkSwitch = SdkUtils.getAllSwitch();
			if (!allSdkSwitch) {
				SmallLog.show("BnSmallSdk","close all function");
				// Result code 0 with a JSON built by setMsgToData from the prohibit text; initData
				// is never reached.
				callback.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
				return;
			}
			// TextUtils.isEmpty is true for both null and "", so either value stops init with code
			// 0.
			if(TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())){
				SmallLog.show("BnSmallSdk", "init error, appId is null");
				callback.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_appid_null)));
				return;
			}

			// From here the callback belongs to initData, which reports the outcome of the rest of
			// init.
			mBnSmallController.initData(callback);
		}else{
			// Builds the message JSON by hand because setMsgToData is a controller method.
			JSONObject json = new JSONObject();
			try {
				json.put("msg", "初始化失败，未知错误");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.result(0, json);
		}

	}

	/*
	 * 权限需求回调 
	 * 
	 * */
	public void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack callback){
		SmallLog.show("BnSmallSdk","sdk onRequestRunPermission");
		if(mBnSmallController != null){
			// Not gated by the switch; the controller is prepared with this activity before the
			// permission request.
			mBnSmallController.sdkInit(activity);
			mBnSmallController.onRequestRunPermission(activity, permissions, callback);
		}
	}


	/*
	 * 加载广告 
	 * 
	 * */
	public void loadingAd(String adPosId, HashMap<String, Object> map, ICallBack callback){
		SmallLog.show("BnSmallSdk","sdk loading Ad");
		// The switch is checked before the ad id, so with the switch off an empty id still gets
		// the prohibit message.
		if (!allSdkSwitch) {
			SmallLog.show("BnSmallSdk","show AD error, do not open switch");
			callback.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
			return;
		}
		// A null or empty position id is rejected with code 0 and never reaches the controller.
		if(TextUtils.isEmpty(adPosId)){
			SmallLog.show("BnSmallSdk","loading AD error, adpos_id is null");
			callback.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_adid_cannot_null)));
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.loadingAd(adPosId, map, callback);
		}else{
			SmallLog.show("BnSmallSdk","controller is null");
			callback.result(0, mBnSmallController.setMsgToData("未知错误，请稍后重试"));
		}
	}
	
	/*
	 * 展示广告 
	 * 
	 * */
	public void showAd(String adPosId, HashMap<String, Object> map, ICallBack callback){
		SmallLog.show("BnSmallSdk","sdk show Ad");
		// Same order as loadingAd: switch first, then the position id, then the controller.
		if (!allSdkSwitch) {
			SmallLog.show("BnSmallSdk","show AD error, do not open switch");
			callback.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
			return;
		}
		if(TextUtils.isEmpty(adPosId)){
			SmallLog.show("BnSmallSdk","show AD error, adpos_id is null");
			callback.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_adid_cannot_null)));
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.showAd(adPosId, map, callback);
		}
	}

	/**
	 * 分享游戏
	 * @param shareId
	 * @param callback
	 */
	public synchronized void share(String shareId, final ICallBack callback){
		// The method is synchronized on the singleton, so overlapping share calls run one at a
		// time; shareId is passed on without a check.
		SmallLog.show("BnSmallSdk","sdk share");
		if(!allSdkSwitch){
			SmallLog.show("BnSmallSdk","close all function");
			callback.result(0,mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.share(shareId, callback);
		}
	}

	/*
	 * 退出游戏
	 * 
	 * */
	public void exit(Activity activity, ICallBack callback){
		SmallLog.show("BnSmallSdk","sdk exit");
		// Not gated by the switch, so exit is forwarded even when all functions are off.
		if(mBnSmallController != null){
			mBnSmallController.exit(activity, callback);
		}
	}
	
	/*
	 * 震动 
	 * 
	 * */
	public void shake(int millis,String strength){
		SmallLog.show("BnSmallSdk","sdk shake");
		// There is no callback, so with the switch off the call ends silently.
		if(!allSdkSwitch){
			return;
		}
		if(mBnSmallController != null){
			// Uses the stored application context, since this method receives no activity.
			mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
			mBnSmallController.shake(millis,strength);
		}
	}

	
	/*
	 * 网络状态 
	 * 
	 * */
	public void sdkNetworkState(Activity activity, ICallBack callback){
		SmallLog.show("BnSmallSdk","sdk get network state");
		if(!allSdkSwitch){
			SmallLog.show("BnSmallSdk","close all function");
			callback.result(0,mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.sdkNetworkState(activity, callback);
		}
	}
	
	public void sdkGetServiceTime(ICallBack callback){
		SmallLog.show("BnSmallSdk","sdk get service time");
		if(!allSdkSwitch){
			SmallLog.show("BnSmallSdk","close all function");
			callback.result(0,mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.getServiceTime(callback);
		}
	}
	
	public void setOnOfflineListener(ICallBack iCallBack) {
		// The listener is handed to the controller only when the switch is on; otherwise it is
		// called once with code 0.
		SmallLog.show("BnSmallSdk","sdk get setOnOfflineListener time");
		if(!allSdkSwitch){
			SmallLog.show("BnSmallSdk","close all function");
			iCallBack.result(0,mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
			mBnSmallController.setOnOfflineListener(iCallBack);
		}
	}
	
	/*
	 * 数据上传 
	 * */
	public void uploadGame(HashMap<String, Object> map){
		SmallLog.show("BnSmallSdk","sdk uploadGame");
		// The map is logged only when non-null, but a null map is still passed to the controller
		// below.
		if(map != null){
			SmallLog.show("BnSmallSdk","sdk uploadGame "+map.toString());
		}
		// Not gated by the switch, so game data uploads continue even when all functions are off.
		if(mBnSmallController != null){
			mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
			mBnSmallController.uploadGame(map);
		}
	}
	
	/*
	 * 打开第三方app
	 * @url
	 * 
	 * */
	public void openOutsideApp(Activity activity, String url){
		try {
			// ACTION_VIEW with the parsed url lets the system choose a handler; any exception,
			// such as no app handling the url, is caught and printed, so the caller gets no
			// signal.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 便捷下载
	 * 
	 * */
	public void easyDownload(Activity activity, HashMap<String, Object> map, ICallBack callback){
		SmallLog.show("BnSmallSdk","sdk easyDownload");
		// Not checked against the switch here: this method, unlike uploadGame, blocks downloads
		// when it is off.
		if(!allSdkSwitch){
			SmallLog.show("BnSmallSdk","close all function");
			callback.result(0,mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
			// The download goes to CpDownloadHelper rather than the controller; the controller is
			// only prepared through sdkInit first.
			CpDownloadHelper.getInstance().easyDownload(activity, map, callback);
		}
	}

	/**
	 * 保存游戏最新数据
	 * @param gameData
	 * @param iCallback
	 */
	public void saveGameData(String gameData, ICallBack iCallback) {
		SmallLog.show("BnSmallSdk","sdk saveGameData");
		// Saving, reading and force-uploading game data all follow one pattern: switch check, then
		// sdkInit with the application context, then the controller call.
		if(!allSdkSwitch){
			SmallLog.show("BnSmallSdk","close all function");
			iCallback.result(0,mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
			mBnSmallController.saveGameData(gameData, iCallback);
		}
	}

	/**
	 * 获取数据
	 */
	public void getGameData(ICallBack iCallback) {
		SmallLog.show("BnSmallSdk","sdk getGameData");
		if(!allSdkSwitch){
			SmallLog.show("BnSmallSdk","close all function");
			iCallback.result(0,mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
			mBnSmallController.getGameData(iCallback);
		}
	}

	public void forceUpGameData(String params, ICallBack iCallBack){
		// Sends params to the controller, which handles the forced upload; the callback gets code
		// 0 when the switch is off.
		SmallLog.show("BnSmallSdk","sdk forceUpGameData");
		if(!allSdkSwitch){
			SmallLog.show("BnSmallSdk","close all function");
			iCallBack.result(0,mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
			mBnSmallController.forceUpGameData(params, iCallBack);
		}
	}
	
	/*
	 * 查询内购商品列表
	 * 
	 * */
	public void getProductList(Activity activity, ProductCallBack iCallback){
		SmallLog.show("BnSmallSdk","sdk getProductList start");
		// Goes straight to BuyManager, with no switch check and no controller.
		BuyManager.getInstance().getInAppCurrency(iCallback);
	}
	
	/*
	 * 内购
	 * 
	 * */
	public void buy(Activity activity, PayOrderInfo inAppPayOrderInfo, ICallBack iCallback){
		SmallLog.show("BnSmallSdk","sdk buy start");
		// Purchases are blocked by the switch; otherwise the order info goes unchanged to the
		// controller.
		if(!allSdkSwitch){
			SmallLog.show("BnSmallSdk","close all function");
			iCallback.result(0,mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.buy(activity,inAppPayOrderInfo, iCallback);
		}
	}
	
	public void sendProduct(Activity activity, String orderId){
		SmallLog.show("BnSmallSdk","sdk sendProduct start");
		// There is no callback, so with the switch off the delivery request is only logged and
		// dropped.
		if(!allSdkSwitch){
			SmallLog.show("BnSmallSdk","close all function");
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.sendProduct(activity, orderId);
		}
	}

	/*
	 * 内购漏单修复的回调
	 * */
	public void setOnRepairListener(OnRepairOrderListener onRepairListener){
		SmallLog.show("BnSmallSdk","sdk sendProduct start");
		// With the switch off the listener is never registered, so the controller gets no listener
		// from this call.
		if(!allSdkSwitch){
			SmallLog.show("BnSmallSdk","close all function");
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.setOnRepairListener(onRepairListener);
		}
	}

	/*
	 * 订阅信息查询
	 * */
	public void getSubProductInfo(List<String> productIds, final ICallBack iCallback) {
		SmallLog.show("BnSmallSdk","sdk getSubProductInfo start");
		// Like getProductList, this bypasses both the switch and the controller.
		BuyManager.getInstance().querySubProductInfo(productIds, iCallback);
	}


	/*
	 * 打开商店页面
	 * 
	 * */
	public void openShopping(Activity activity, String url, ICallBack callback){
		SmallLog.show("BnSmallSdk","sdk openShopping start");
		if(!allSdkSwitch){
			SmallLog.show("BnSmallSdk","close all function");
			// Unlike most gated methods, openShopping and addMoney pass null data rather than a
			// message JSON when the switch is off.
			callback.result(0,null);
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.openShopping(activity,url,callback);
		}
	}

	public void addMoney(Activity activity, String money, ICallBack iCallback) {
		SmallLog.show("BnSmallSdk","sdk addMoney start");
		if(!allSdkSwitch){
			SmallLog.show("BnSmallSdk","close all function");
			iCallback.result(0,null);
			return;
		}
		if(mBnSmallController != null){
			mBnSmallController.addMoney(activity, money, iCallback);
		}
	}

	/*
	 * onCreate
	 * 
	 * */
	public void onCreate(Activity activity){
		// The host activity must call these lifecycle methods from its own callbacks; none are
		// gated by the switch, so they forward even when all functions are off.
		SmallLog.show("BnSmallSdk","onCreate");
		if(mBnSmallController != null){
			mBnSmallController.onCreate(activity);
		}
	}

	/*
	 * onStart
	 * 
	 * */
	public void onStart(Activity activity){
		SmallLog.show("BnSmallSdk","onStart");
		if(mBnSmallController != null){
			mBnSmallController.onStart(activity);
		}
	}

	/*
	 * onRestart
	 * 
	 * */
	public void onRestart(Activity activity){
		SmallLog.show("BnSmallSdk","onRestart");
		if(mBnSmallController != null){
			mBnSmallController.onRestart(activity);
		}
	}

	/*
	 * onResume
	 * 
	 * */
	public void onResume(Activity activity){
		SmallLog.show("BnSmallSdk","onResume");
		if(mBnSmallController != null){
			mBnSmallController.onResume(activity);
		}
	}

	/*
	 * onPause
	 * 
	 * */
	public void onPause(Activity activity){
		SmallLog.show("BnSmallSdk","onPause");
		if(mBnSmallController != null){
			mBnSmallController.onPause(activity);
		}
	}

	/*
	 * onStop
	 * 
	 * */
	public void onStop(Activity activity){
		SmallLog.show("BnSmallSdk","onStop");
		if(mBnSmallController != null){
			mBnSmallController.onStop(activity);
		}
	}

	/*
	 * onDestroy
	 * 
	 * */
	public void onDestroy(Activity activity){
		SmallLog.show("BnSmallSdk","onDestroy");
		if(mBnSmallController != null){
			mBnSmallController.onDestroy(activity);
		}
	}

	/*
	 * onNewIntent
	 * 
	 * */
	public void onNewIntent(Activity activity,Intent intent){
		SmallLog.show("BnSmallSdk","onNewIntent");
		if(mBnSmallController != null){
			mBnSmallController.onNewIntent(activity, intent);
		}
	}
	
	/*
	 * onWindowFocusChanged
	 * 
	 * */
	public void onWindowFocusChanged(Activity activity,boolean hasFocus){
		SmallLog.show("BnSmallSdk","onWindowFocusChanged");
		if(mBnSmallController != null){
			mBnSmallController.onWindowFocusChanged(activity, hasFocus);
		}
	}

	/*
	 * onActivityResult
	 * 
	 * */
	public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data){
		SmallLog.show("BnSmallSdk","onActivityResult");
		if(mBnSmallController != null){
			// The request and result codes are forwarded unchanged; the controller decides which
			// results belong to the SDK.
			mBnSmallController.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	/*
	 * onRequestPermissionsResult
	 * 
	 * */
	public void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults){
		SmallLog.show("BnSmallSdk","onRequestPermissionsResult");
		if(mBnSmallController != null){
			// The arrays arrive exactly as the system delivered them to the activity.
			mBnSmallController.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		}
	}
}
