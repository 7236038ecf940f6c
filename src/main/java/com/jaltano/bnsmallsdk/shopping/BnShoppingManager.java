/*
 * Opens the shop web dialog and adds coins through ShoppingModel. It keeps the login token in
 * memory (mToken) and a per-appId token cache in a JSON file named "login" under the app's
 * internal files path. addMoney uses mToken, then the cached token, then the login page. A first
 * request answered with code 3 (token expired) opens the login page, and after login a second
 * request runs whose failure is final, so one addMoney call triggers at most one re-login. Every
 * login, from the shop or the login page, updates both mToken and the cache.
 */
package com.jaltano.bnsmallsdk.shopping;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城入口
 */

public class BnShoppingManager {

    private static BnShoppingManager bnShoppingManager;

    /**
     * Lazy singleton with a double check, so the lock is only taken while the instance is still
     * null.
     */
    public static BnShoppingManager getInstance() {
        if (bnShoppingManager == null) {
            synchronized (BnShoppingManager.class) {
                if (bnShoppingManager == null) {
                    bnShoppingManager = new BnShoppingManager();
                }
            }
        }
        return bnShoppingManager;
    }

    /**
     * Shared across all calls; any login from the shop or the login page overwrites it, and
     * addMoney fills it from the cache when it is empty.
     */
    private String mToken;

    private void showLog(String msg) {
        SmallLog.show("BnShoppingManager", msg);
    }

    /**
     * Wraps the caller's listener so the token is stored and cached before the caller is notified.
     * The caller's listener may be null. Exceptions while creating or showing the dialog are
     * reported through onError.
     */
    public void openShopping(Activity activity, String url, final OnOpenShopListener onOpenShopListener) {
        showLog("will open shop");
        try {
            final BnShoppingDialog shoppingDialog = BnShoppingDialog.newInstance();
            shoppingDialog.setData(url);
            shoppingDialog.setOnOpenShopListener(new OnOpenShopListener() {
                @Override
                public void onLogin(String token) {
                    showLog("shop login");
                    mToken = token;
                    saveTokenToNative();
                    if (onOpenShopListener != null) {
                        onOpenShopListener.onLogin(token);
                    }
                }

                @Override
                public void onClose() {
                    showLog("shop close");
                    if (onOpenShopListener != null) {
                        onOpenShopListener.onClose();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    showLog("shop error");
                    if (onOpenShopListener != null) {
                        onOpenShopListener.onError(errorMsg);
                    }
                }
            });
            shoppingDialog.show(activity.getFragmentManager(), "shopping_web_dialog");
        } catch (Exception e) {
            e.printStackTrace();
            showLog("open shop error " + e.getMessage());
            if (onOpenShopListener != null) {
                onOpenShopListener.onError("商城打开错误");
            }
        }
    }

    /**
     * 加金币
     * @param money
     */
    public void addMoney(final Activity activity, final String money, final OnAddMoneyCallBack addMoneyCallBack) {
        showLog("will add money");
        // Example: on a fresh start mToken is empty; a cached token for the current appId is
        // loaded and the request runs, and without one the login page opens and the request waits
        // for login.
        if (TextUtils.isEmpty(mToken)) {
            String token = getTokenFromCache();
            if (TextUtils.isEmpty(token)) {
                //打开登录页面
                openLoginView(activity, money, addMoneyCallBack);
                return;
            } else {
                mToken = token;
            }
        }
        requestAddMoney(activity, money, addMoneyCallBack);
    }

    private void addMoneyFromLogin(String token, String money, OnAddMoneyCallBack addMoneyCallBack) {
        // An empty token means login produced nothing usable, so the coin request is reported as
        // failed without another request.
        if (TextUtils.isEmpty(token)) {
            addMoneyCallBack.onResult(0, "加金币失败，请重新登录");
            return;
        }
        // The request uses mToken, which onLogin set to this same token just before calling here.
        requestAddMoneyAgin(money, addMoneyCallBack);
    }

    /**
     * 1.先请求接口加金币
     * 2.session过期，则打开登录页面
     * 3.登录界面登录后，返回再加金币
     * @param activity
     * @param money
     * @param addMoneyCallBack
     */
    private void requestAddMoney(final Activity activity, final String money, final OnAddMoneyCallBack addMoneyCallBack) {
        showLog("request add money http");
        ShoppingModel shoppingModel = new ShoppingModel();
        // Sends attempt number 1; only this attempt handles code 3 by opening the login page.
        shoppingModel.addMoney(money, mToken, 1, new ShoppingModel.AddMoneyCallBack() {
            @Override
            public void result(int success, String msg, int times) {
                if (success == 1) {
                    showLog("add money success");
                    addMoneyCallBack.onResult(1, "加金币成功");
                } else if (success == 3) {
                    showLog("add money fail, token overtime");
                    //token过期,重新登录
                    openLoginView(activity, money, addMoneyCallBack);
                } else {
                    showLog("add money fail");
                    addMoneyCallBack.onResult(0, msg);
                }
            }
        });
    }

    /**
     * The second attempt treats every code except 1 as failure, including 3, so an expired token
     * after re-login cannot loop back to the login page.
     */
    private void requestAddMoneyAgin(String money, final OnAddMoneyCallBack addMoneyCallBack) {
        if (addMoneyCallBack == null) {
            return;
        }
        showLog("request add money http second");
        ShoppingModel shoppingModel = new ShoppingModel();
        shoppingModel.addMoney(money, mToken, 2, new ShoppingModel.AddMoneyCallBack() {
            @Override
            public void result(int success, String msg, int times) {
                if (success == 1) {
                    showLog("add money success");
                    addMoneyCallBack.onResult(1, "加金币成功");
                } else {
                    showLog("add money fail");
                    addMoneyCallBack.onResult(0, msg);
                }
            }
        });
    }

    /**
     * 打开登录页面
     * @param activity
     */
    private void openLoginView(final Activity activity, final String money, final OnAddMoneyCallBack addMoneyCallBack) {
        showLog("open login page");
        final BnShoppingDialog loginWebDialog = BnShoppingDialog.newInstance();
        // Opens a fixed login page instead of the shop URL; its page reports the token through
        // interceptLogin.
        loginWebDialog.setData("https://shop.example/static/mail/index.html#/login");
        loginWebDialog.setOnOpenShopListener(new OnOpenShopListener() {
            @Override
            public void onLogin(String token) {
                showLog("login page login");
                mToken = token;
                saveTokenToNative();
                // The listener is cleared before closing, because the dismissal would otherwise
                // call onClose below and report a failure after a successful login.
                loginWebDialog.setOnOpenShopListener(null);
                loginWebDialog.onClose();
                addMoneyFromLogin(token, money, addMoneyCallBack);
            }

            @Override
            public void onClose() {
                showLog("login page close");
                // Reached only when the user closes the login page without logging in.
                addMoneyCallBack.onResult(0, "加金币失败，请重新登录");
            }

            @Override
            public void onError(String errorMsg) {
                showLog("login page error");
                addMoneyCallBack.onResult(0, errorMsg);
            }
        });
        loginWebDialog.show(activity.getFragmentManager(), "shopping_login_web_dialog");
    }


    /**
     * Returns the token of the first entry whose appId matches; returns an empty string when there
     * is no appId or no match.
     */
    private String getTokenFromCache() {
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            return "";
        }
        List<BnLoginCacheEntity> cacheList = getCacheList();
        if (cacheList != null) {
            for (int i = 0; i < cacheList.size(); i++) {
                BnLoginCacheEntity cacheEntity = cacheList.get(i);
                if (cacheEntity != null && appId.equals(cacheEntity.appId)) {
                    return cacheEntity.token;
                }
            }
        }
        return "";
    }

    /**
     * Nothing is saved when there is no appId, though mToken was already updated in memory by the
     * caller.
     */
    private void saveTokenToNative() {
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        List<BnLoginCacheEntity> cacheList = getCacheList();
        boolean isExist = false;
        if (cacheList != null) {
            // The loop does not stop at the first match, so every entry with this appId gets the
            // new token.
            for (int i = 0; i < cacheList.size(); i++) {
                BnLoginCacheEntity cacheEntity = cacheList.get(i);
                if (cacheEntity != null && appId.equals(cacheEntity.appId)) {
                    cacheEntity.token = mToken;
                    isExist = true;
                }
            }
        } else {
            cacheList = new ArrayList<>();
        }
        if (!isExist) {
            BnLoginCacheEntity cacheEntity = new BnLoginCacheEntity();
            cacheEntity.appId = appId;
            cacheEntity.token = mToken;
            cacheList.add(cacheEntity);
        }
        // serializeNulls keeps fields with null values in the JSON, so the saved entries keep the
        // same set of keys.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String dataJson = gson.toJson(cacheList);
        BnFileUtils.saveJsonToFile(getCachePath(), "login", dataJson);
    }

    /**
     * A missing, empty or unreadable file yields an empty list, so callers treat a bad cache like
     * no cache.
     */
    private List<BnLoginCacheEntity> getCacheList() {
        try {
            String cacheStr = BnFileUtils.getJsonFormFile(getCachePath(), "login");
            if (!TextUtils.isEmpty(cacheStr)) {
                return getCacheList(cacheStr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    private List<BnLoginCacheEntity> getCacheList(String json) throws Exception {
        return new Gson().fromJson(json, new TypeToken<List<BnLoginCacheEntity>>() {
        }.getType());
    }

    /**
     * Internal files path plus "/jaltano/user"; the file name "login" is added by the callers.
     */
    private String getCachePath() {
        return BnFileUtils.getInsideFilePath(BnSmallManager.getInstance().getAvailableContext()) + "/jaltano/user";
    }
}
