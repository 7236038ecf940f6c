package com.jaltano.bnsmallsdk.base;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * Base of the SDK's dialogs. A subclass gives its layout (getLayoutId) and may change the style
 * (getStyleId), builds its views in init (contentView is inflated by then) and sets up the
 * dialog window in initDialog. onClose closes the dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected View contentView;

    protected abstract int getLayoutId();

    /**
     * 默认半透明遮罩的对话框样式
     */
    protected int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.style.yh_dim_dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyleId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        init();
        return contentView;
    }

    /**
     * The dialog has its content view from here on, so window settings made in initDialog are
     * not reset when the window is set up, and they are in place before the dialog shows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Closed while its views were built (init found bad data): the dialog is gone already, so
        // there is nothing to show the views in.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
        initDialog();
    }

    /**
     * 初始化控件，contentView 已创建
     */
    protected void init() {
        SmallLog.show(getClass().getSimpleName(), "init view");
    }

    /**
     * 初始化对话框，点击外部不关闭
     */
    protected void initDialog() {
        if (getDialog() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * 关闭对话框
     */
    public void onClose() {
        // With no activity, or with a finishing one, a plain dismiss is tried and any failure is
        // swallowed. Otherwise dismissAllowingStateLoss avoids throwing after the state was saved.
        if (getActivity() == null || getActivity().isFinishing()) {
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                SmallLog.show(getClass().getSimpleName(), "can not normal close");
            }
        } else {
            SmallLog.show(getClass().getSimpleName(), "close dialog");
            dismissAllowingStateLoss();
        }
    }
}
