/*
 * Acts as the game's Android activity: onCreate sets an empty FrameLayout as the content, calls
 * BnSdkAdapter.init with this activity and then the SDK's onCreate. Every other lifecycle, focus,
 * intent, activity-result and permission-result callback runs the framework's handling first, then
 * forwards the same arguments to the BnQdSDK singleton.
 */
package com.jaltano.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.jaltano.adapter.BnSdkAdapter;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;

/** The game's part: hands itself to the SDK and passes on each of its lifecycle calls. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        BnSdkAdapter.init(this);
        BnQdSDK.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BnQdSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BnQdSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BnQdSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BnQdSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BnQdSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BnQdSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BnQdSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BnQdSDK.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BnQdSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // GamePlayer.answerPermissions calls this method directly rather than through the
        // framework. On allow, it passes a zero-filled array (0 is PERMISSION_GRANTED) after
        // granting the permissions. On deny, it passes all -1 (PERMISSION_DENIED). This is how the
        // SDK learns the scripted user's answer.
        BnQdSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
