/*
 * A DialogFragment that shows the loading layout without a frame, blocks the back key and outside
 * touches, and reports show and dismiss to an OnDialogActionListener. The view is created hidden
 * and appears only when the owner calls lazyShowDialog. setText stores the hint, so text set
 * before the view exists is applied when the view is built. show and onDismiss call the listener
 * without a null check, so setOnDialogActionListener must be called before show.
 */
package com.jaltano.bnsmallsdk.widget;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * loading提示框
 *
 */
public class BnLoadingDialogFragment extends DialogFragment {

    public interface OnDialogActionListener{
        void onDialogShow();
        void onDialogDismiss();
    }

    private void showLog(String text){
        SmallLog.show("BnLoadingDialogFragment",text);
    }

    private TextView tvContent;
    /**
     * Holds the hint text until tvContent exists; initView copies it in.
     */
    private String hintContent;
    private OnDialogActionListener onDialogActionListener;

    /**
     * Set only in onCreateView; null before the view has been created.
     */
    protected View contentView;

    public static BnLoadingDialogFragment newInstance() {
        Bundle args = new Bundle();
        BnLoadingDialogFragment fragment = new BnLoadingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the frameless style to
        // apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, UIManager.getStyle(getActivity(),BnR.style.yh_base_dialog));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(UIManager.getLayout(getActivity(),BnR.layout.bn_dialog_loading), container, false);
        // Starts as GONE. The dialog window exists but shows nothing until lazyShowDialog makes
        // the view visible.
        contentView.setVisibility(View.GONE);
        initView();
        // For a fragment shown as a dialog, getDialog() is already created when onCreateView runs,
        // so initDialog can use it here.
        initDialog();
        return contentView;
    }

    /**
     * 延迟显示
     */
    public void lazyShowDialog(){
        // Has no effect if the view has not been created yet, for example when the show
        // transaction has not run.
        if (contentView != null){
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tvContent = contentView.findViewById(UIManager.getID(getActivity(),BnR.id.yh_tv_content));
        tvContent.setText(hintContent);
    }

    /**
     * 初始化，不可点外部或返回键（必须由自己控制显式和隐藏）
     */
    private void initDialog() {
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key's down event keeps the dialog from handling back, so only
                // the owner can close the loading.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置提示文字
     */
    public void setText(String hintContent) {
        this.hintContent = hintContent;
        // Before the view exists only hintContent is updated; initView applies it later.
        if (tvContent != null){
            tvContent.setText(this.hintContent);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If super.show throws, the exception is printed and onDialogShow is skipped, so the
        // owner's state stays "not shown".
        try {
            super.show(manager, tag);
            onDialogActionListener.onDialogShow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void dismissDialog() {
        // When there is no activity or it is finishing, a plain dismiss is tried and any exception
        // is caught. Otherwise dismissAllowingStateLoss closes the dialog even if the activity
        // state has already been saved.
        if (getActivity() == null || getActivity().isFinishing()){
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                showLog("can not normal close");
            }
        }
        else {
            showLog("dismiss loading");
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismiss path, so the owner's showState is cleared however the dialog
        // closed.
        onDialogActionListener.onDialogDismiss();
    }

    public void setOnDialogActionListener(OnDialogActionListener onDialogActionListener) {
        this.onDialogActionListener = onDialogActionListener;
    }
}
