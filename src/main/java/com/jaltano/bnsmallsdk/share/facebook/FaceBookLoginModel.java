/*
 * Wraps the Facebook SDK's login, Graph profile lookup and link sharing behind one shared
 * instance. init must run first: it creates the login CallbackManager and registers the
 * LoginManager callback. The host must forward activity results to onActivityResult so that
 * callback fires. On success the callback calls getLoginInfo, which runs an async Graph "me"
 * request and reports token, a display string and user id to loginCallback. Sharing uses its own
 * CallbackManager, created per share and fed by onShareActivityResult.
 */
package com.jaltano.bnsmallsdk.share.facebook;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.share.OnShareLitsener;
import com.jaltano.bnsmallsdk.share.facebook.iapi.LoginInterface;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.Arrays;

import org.json.JSONObject;

public class FaceBookLoginModel {
    /**
     * Created eagerly; getInstance returns this object, so the callback managers and loginCallback
     * set through it are the ones the host's result forwarding reaches.
     */
    public static final FaceBookLoginModel instance = new FaceBookLoginModel();
    private final String TAG = "FaceBookLoginModel";
    public CallbackManager callbackManager;
    /**
     * Replaced on every onFacebookShare call, so onShareActivityResult only reaches the listener
     * of the most recent share dialog.
     */
    public CallbackManager shareCallbackManager;
    /**
     * Shared by all login paths and read only when a result arrives, so a later login or
     * getUserInfo call redirects the pending result to the newer caller.
     */
    public LoginInterface loginCallback;

    public static FaceBookLoginModel getInstance(){
        return instance;
    }

    public FaceBookLoginModel(){}

    public void init(){
        callbackManager = CallbackManager.Factory.create();
        // The tracker only logs whether the old and new profiles are present; it is not kept in a
        // field.
        new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if(oldProfile != null){
                    SmallLog.showText(TAG,"oldProfile != null");
                }
                if(currentProfile != null){
                    SmallLog.showText(TAG,"currentProfile != null");
                }
            }
        };
        // Ties LoginManager results to callbackManager, which is why login results only arrive
        // once onActivityResult forwards them.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Profile profile = Profile.getCurrentProfile();
                if(profile != null){
                    SmallLog.showText(TAG,"profile != null");
                }
                // Success is not reported directly: the Graph request runs first so the callback
                // can receive the name or email.
                getLoginInfo(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                loginCallback.onLoginCancel();
            }

            @Override
            public void onError(FacebookException e) {
                loginCallback.onLoginFail(e.getMessage());
            }
        });

    }


    /**
     * Both overloads differ only in the host passed to the SDK; each requests the public_profile
     * and email read permissions.
     */
    public void login(Fragment fragment, LoginInterface loginCallback){
        this.loginCallback = loginCallback;
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile","email"));
    }



    public void login(Activity activity, LoginInterface loginCallback){
        this.loginCallback = loginCallback;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile","email"));
    }

    /**
     * Reuses an existing SDK session without showing UI. Both a current access token and a current
     * profile are required; otherwise failure goes straight to the given callback, and
     * loginCallback is only replaced on the success path.
     */
    public void getUserInfo(LoginInterface loginCallback){
        try{
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Profile profile = Profile.getCurrentProfile();
            if(accessToken!=null&& profile != null){
                this.loginCallback = loginCallback;
                getLoginInfo(accessToken);
            }else{
                loginCallback.onLoginFail("FaceBook "+ UIManager.getText(BnR.string.bn_os_login_data_not_exist));
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception here, including one thrown while building the Graph request, is
            // reported as a parsing error.
            loginCallback.onLoginFail(UIManager.getText(BnR.string.bn_os_data_parsing_error));
        }
    }



    public void logout(){
        LoginManager.getInstance().logOut();
    }



    /**
     * Returns at once; the result reaches loginCallback later from the request's completion
     * callback.
     */
    public void getLoginInfo(final AccessToken accessToken){
        GraphRequest request  = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                String name = "";
                String email = "";
                // object is null when the Graph call returns no JSON; name and email then stay
                // empty and the id fallback below applies.
                if (object != null) {
                    name = object.optString("name");
                    email = object.optString("email");
                }

                // Token and id come from the access token, not the Graph response, so they are
                // present even when the response is empty.
                String token = accessToken.getToken();
                String id = accessToken.getUserId();

                Profile profile = Profile.getCurrentProfile();
                if(profile != null){
                    SmallLog.showText(TAG,"profile2 != null");
                }

                // The second callback argument is the email when present, else a label: name "Ann"
                // with id "123" gives "Ann(123)"; an empty name gives just "123".
                if(TextUtils.isEmpty(email)){
                    if(!TextUtils.isEmpty(name)){
                        email = name+"("+id+")";
                    }else{
                        email = id;
                    }
                }
                loginCallback.onLoginSuccess(token,email,id,"登录成功");
            }
        });
        Bundle parameters = new Bundle();
        // Many fields are requested, but only name and email are read above.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Facebook 分享
     * @param link
     */
    public void onFacebookShare(final Activity activity, String link, final OnShareLitsener onShareLitsener) {
        SmallLog.showText(TAG,"onFacebookShare Start , link : "+link);
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .build();
        ShareDialog shareDialog = new ShareDialog(activity);

        // A fresh manager per share, so a callback from an earlier dialog is no longer reachable
        // through onShareActivityResult.
        shareCallbackManager = CallbackManager.Factory.create();

        // 绑定分享监听
        shareDialog.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                SmallLog.showText(TAG,"onFacebookShare Success , PostId : "+result.getPostId());
                onShareLitsener.result("Facebook",BN_Constant.CODE_SUCCESS,"", UIManager.getText(BnR.string.bn_os_share_success));
            }

            @Override
            public void onCancel() {
                SmallLog.showText(TAG,"onFacebookShare Fail , Msg : "+"Cancel");
                // Cancel is reported with the same error code and share-fail text as an error;
                // only onError appends the SDK message, which lets callers tell the two apart.
                onShareLitsener.result("Facebook",BN_Constant.CODE_ERROR,"", UIManager.getText(BnR.string.bn_os_share_fail));
            }

            @Override
            public void onError(FacebookException e) {
                SmallLog.showText(TAG,"onFacebookShare Fail , Msg : "+e.getMessage());
                onShareLitsener.result("Facebook",BN_Constant.CODE_ERROR,"", UIManager.getText(BnR.string.bn_os_share_fail)+" , "+e.getMessage());
            }
        });
        // 执行分享行为
        shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
    }


    /**
     * Does nothing until init has created callbackManager, so a login result arriving earlier is
     * dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(callbackManager != null){
            SmallLog.showText(TAG,"Login onActivityResult Start");
            callbackManager.onActivityResult(requestCode,resultCode,data);
        }
    }


    /**
     * Does nothing until a share has been started and shareCallbackManager exists.
     */
    public void onShareActivityResult(int requestCode, int resultCode, Intent data) {
        if(shareCallbackManager != null){
            SmallLog.showText(TAG,"Share onActivityResult Start");
            shareCallbackManager.onActivityResult(requestCode,resultCode,data);
        }
    }
}
