/*
 * Provides one app-wide loading indicator: a lazily created singleton owns a single
 * BnLoadingDialogFragment and registers itself as the fragment's show and dismiss listener, so
 * showState follows whether the fragment is shown. show adds the fragment to the given Activity
 * with its content hidden, then reveals it after 500 ms only if it is still showing, so loads that
 * finish quickly never show the spinner. Repeated show calls and dismiss calls that don't match
 * the current state are ignored.
 */
package com.jaltano.bnsmallsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * loading提示框(全局提示框)
 */
public class BnLoadingDialog implements BnLoadingDialogFragment.OnDialogActionListener {

    public static BnLoadingDialog bnLoadingDialog;

    private BnLoadingDialogFragment bnLoadingDialogFragment;

    private boolean showState = false;

    private void showLog(String text){
        SmallLog.show("BnLoadingDialog",text);
    }

    /**
     * Creates the instance on the first call; every later call returns that same object and
     * fragment.
     */
    public static BnLoadingDialog getInstance(){
        if (bnLoadingDialog == null){
            synchronized (BnLoadingDialog.class){
                if (bnLoadingDialog == null){
                    bnLoadingDialog = new BnLoadingDialog();
                }
            }
        }
        return bnLoadingDialog;
    }

    private BnLoadingDialog(){
        bnLoadingDialogFragment = BnLoadingDialogFragment.newInstance();
        bnLoadingDialogFragment.setOnDialogActionListener(this);
    }

    public void show(Context context,String content){
        if (context == null){
            return;
        }
        // While showState is true a second show does nothing, including its text, so use setText
        // to change the message of a visible loading.
        if (bnLoadingDialogFragment != null && !showState){
            showLog("loading will show");
            bnLoadingDialogFragment.setText(content);
            // The context must be an Activity; any other Context fails this cast.
            bnLoadingDialogFragment.show(((Activity) context).getFragmentManager(), "loading_dialog");

            //添加延时显示
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If dismiss ran within the 500 ms, onDialogDismiss has already cleared
                    // showState and the reveal is skipped.
                    if (showState){
                        showLog("show loading");
                        bnLoadingDialogFragment.lazyShowDialog();
                    }
                }
            },500);
        }
    }

    public void dismiss(){
        showLog("loading will close " + (bnLoadingDialogFragment != null) + "   shownow:" + showState);
        // Does nothing before the fragment has reported being shown.
        if (bnLoadingDialogFragment != null && showState){
            showLog("close loading");
            bnLoadingDialogFragment.dismissDialog();
        }
    }

    public void setText(String content){
        if (bnLoadingDialogFragment != null){
            bnLoadingDialogFragment.setText(content);
        }
    }

    /**
     * The fragment calls this only after super.show succeeds, so a failed show leaves showState
     * false.
     */
    @Override
    public void onDialogShow() {
        showState = true;
    }

    @Override
    public void onDialogDismiss() {
        showState = false;
    }
}
