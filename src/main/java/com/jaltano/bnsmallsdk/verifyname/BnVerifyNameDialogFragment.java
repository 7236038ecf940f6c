/*
 * Hosts the verification form in a dialog that has no close icon and that the back key cannot
 * dismiss. When the base class runs init, the dialog gets its title and hides the close icon. It
 * then places a VerifiNameFragment in the content container, with the fragment's cancel button
 * relabelled and this dialog's listener passed through. The listener is copied into the child only
 * inside initView, so setBnVerifyNameListener must be called before that runs.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * 实名认证页面的携带类
 *
 */
public class BnVerifyNameDialogFragment extends BaseDialogFragment {

    private ImageView ivClose;
    private TextView tvTitle;
    private VerifiNameFragment verifiNameFragment;
    private BnVerifyNameListener bnVerifyNameListener;

    public static BnVerifyNameDialogFragment newInstance() {
        Bundle args = new Bundle();
        BnVerifyNameDialogFragment fragment = new BnVerifyNameDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.bn_dialog_fragment_verifiname);
    }

    @Override
    protected void init() {
        super.init();
        initView();
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // Returning true for the back key's down event consumes it, so the dialog stays open.
        // Every other key returns false and gets default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
                        KeyEvent.ACTION_DOWN)
                    return true;
                return false;
            }
        });
    }

    private void initView(){
        ivClose = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_iv_close));
        tvTitle = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_tv_title));
        tvTitle.setText("实名认证");
        // Hiding the close icon leaves the child's cancel button as the only way out of the form.
        ivClose.setVisibility(View.GONE);
        verifiNameFragment = VerifiNameFragment.newInstance();
        verifiNameFragment.setCancelText("退出游戏");
        // The listener is read once, here. Setting it on this dialog after initView never reaches
        // the child fragment.
        verifiNameFragment.setBnVerifyNameListener(bnVerifyNameListener);
        // The child fragment manager ties the form's lifecycle to this dialog rather than to the
        // activity.
        getChildFragmentManager().beginTransaction().replace(UIManager.getID(getActivity(), BnR.id.yh_fl_content),
                verifiNameFragment,"verify_name").addToBackStack(null).commit();
    }

    public void setBnVerifyNameListener(BnVerifyNameListener bnVerifyNameListener) {
        this.bnVerifyNameListener = bnVerifyNameListener;
    }
}
