/*
 * Shows the name and ID-number form, checks that both fields are non-blank, sends them through
 * BnVerifyNameModel, and hands every outcome to a BnVerifyNameListener. The confirm button sends
 * the request behind a loading dialog. The cancel button reports result 2 with a null entity and
 * sends no request. Each text field shows its clear icon only while it has text. The title and
 * cancel label can be set before the view is built with setHintMessage and setCancelText, or
 * changed afterwards with updateHintMessage and updateCancelText. The update methods touch views,
 * so init must have run before they are called.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseFragment;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnLoadingDialog;

/**
 * 浮标实名认证的Fragment
 *
 */
public class VerifiNameFragment extends BaseFragment {

    private TextView tvUsername;
    private EditText edtName;
    private EditText edtCode;
    private Button btnSure;
    private Button btnClose;
    private TextView bnTvHintName;
    private TextView bnTvHintCode;
    private TextView bnTvTitle;

    private ImageView ivNameClear;
    private ImageView ivCodeClear;

    /**
     * Title text. When it is empty at initView, the default prompt is shown instead.
     */
    private CharSequence hintMessage;
    private String cancelText;
    /**
     * Receives the model's result 1 or 0 and the cancel result 2. While it is null, clicks and
     * results are dropped.
     */
    private BnVerifyNameListener bnVerifyNameListener;


    public static VerifiNameFragment newInstance() {
        Bundle args = new Bundle();
        VerifiNameFragment fragment = new VerifiNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showLog(String text){
        SmallLog.show(VerifiNameFragment.class.getSimpleName(),text);
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.bn_fragment_float_verifiname);
    }

    @Override
    protected void init() {
        super.init();
        initView();
        initListener();
    }

    private void initView(){
        tvUsername = mContentView.findViewById(UIManager.getID(getActivity(),BnR.id.bn_tv_username));
        edtName = mContentView.findViewById(UIManager.getID(getActivity(),BnR.id.bn_edt_name));
        edtCode = mContentView.findViewById(UIManager.getID(getActivity(),BnR.id.bn_edt_code));
        btnSure = mContentView.findViewById(UIManager.getID(getActivity(),BnR.id.yh_btn_sure));
        btnClose = mContentView.findViewById(UIManager.getID(getActivity(),BnR.id.yh_btn_close));

        ivNameClear = mContentView.findViewById(UIManager.getID(getActivity(),BnR.id.bn_iv_name_clear));
        ivCodeClear = mContentView.findViewById(UIManager.getID(getActivity(),BnR.id.bn_iv_code_clear));
        bnTvHintName = mContentView.findViewById(UIManager.getID(getActivity(),BnR.id.bn_tv_hint_name));
        bnTvHintCode = mContentView.findViewById(UIManager.getID(getActivity(),BnR.id.bn_tv_hint_code));
        bnTvTitle = mContentView.findViewById(UIManager.getID(getActivity(),BnR.id.bn_tv_title));
        btnSure.setText("确认");
        // Both hint labels and the username row start hidden, and nothing in this class shows them
        // again.
        bnTvHintName.setVisibility(View.GONE);
        bnTvHintCode.setVisibility(View.GONE);
        tvUsername.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(hintMessage)){
            bnTvTitle.setText(hintMessage);
        }else{
            bnTvTitle.setText("完成实名认证后方可进行游戏。");
        }
        // An empty cancelText keeps whatever label the layout already defines.
        if(!TextUtils.isEmpty(cancelText)){
            btnClose.setText(cancelText);
        }
    }

    private void initListener(){
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifi();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only reports result 2. Closing the dialog or ending the flow is left to
                // the listener.
                if(bnVerifyNameListener != null)
                    bnVerifyNameListener.result(2,"取消实名认证",null);
            }
        });

        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the setText("") from the clear icon, so
                // clearing the field also hides the icon.
                if(edtName.getText().length() > 0){
                    ivNameClear.setVisibility(View.VISIBLE);
                }else{
                    ivNameClear.setVisibility(View.GONE);
                }
            }
        });
        ivNameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtName.setText("");
            }
        });
        edtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(edtCode.getText().length() > 0){
                    ivCodeClear.setVisibility(View.VISIBLE);
                }else{
                    ivCodeClear.setVisibility(View.GONE);
                }
            }
        });
        ivCodeClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtCode.setText("");
            }
        });
    }

    private void requestVerifi(){
        showLog("click verify name");
        hideInputMethod();
        // The checks use trimmed text, so a field holding only spaces counts as empty. For
        // example, "  " in the name field shows the name toast and sends nothing. The trimmed
        // values are also what gets sent.
        if(TextUtils.isEmpty(edtName.getText().toString().trim())){
            ToastUtils.show("请输入姓名");
            return;
        }
        if(TextUtils.isEmpty(edtCode.getText().toString().trim())){
            ToastUtils.show("请输入身份证号码");
            return;
        }
        // The model reports both success and failure through onResult, including its early uid and
        // app id failures, so the dismiss in the callback runs on every path.
        BnLoadingDialog.getInstance().show(getActivity(),"正在认证");
        new BnVerifyNameModel().verifyName(edtName.getText().toString().trim(), edtCode.getText().toString().trim(), new BnVerifyNameModel.OnVerifyNameCallBack() {
            @Override
            public void onResult(int result, String message, BnVerifyNameEnitity enitity) {
                BnLoadingDialog.getInstance().dismiss();
                showLog("the verify name result is " + result);
                if(bnVerifyNameListener != null){
                    // Result codes pass through unchanged: 1 means success with an entity, and 0
                    // means failure with error text.
                    bnVerifyNameListener.result(result,message,enitity);
                }
            }
        });
    }

    /**
     * Any exception is caught and printed. For example, getActivity() returns null once the
     * fragment is detached, and the resulting exception ends up here.
     */
    private void hideInputMethod(){
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(edtName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
            inputMethodManager.hideSoftInputFromWindow(edtCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard again when the fragment is destroyed. Failures are swallowed by
        // hideInputMethod.
        hideInputMethod();
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * Reads btnClose, which is assigned only in initView, so this must be called after init.
     */
    public void updateCancelText(String cancelText){
        this.cancelText = cancelText;
        if(!TextUtils.isEmpty(this.cancelText)){
            btnClose.setText(this.cancelText);
        }
    }

    /**
     * Like updateCancelText, this needs bnTvTitle from initView. An empty message leaves the
     * current title unchanged.
     */
    public void updateHintMessage(CharSequence hintMessage){
        this.hintMessage = hintMessage;
        if(!TextUtils.isEmpty(this.hintMessage)){
            bnTvTitle.setText(this.hintMessage);
        }
    }

    public void setHintMessage(CharSequence hintMessage) {
        this.hintMessage = hintMessage;
    }

    public void setBnVerifyNameListener(BnVerifyNameListener bnVerifyNameListener) {
        this.bnVerifyNameListener = bnVerifyNameListener;
    }
}
