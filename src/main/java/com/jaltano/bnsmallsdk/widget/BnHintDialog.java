/*
 * Shows a non-cancelable AlertDialog built around an inflated hint layout with one content text
 * and left and right buttons, and passes button clicks to an optional listener. The constructor
 * inflates the views and builds the dialog at once, so setData can be called before show. show
 * then sets the window to 360dp wide. Clicking a button does not close the dialog; the listener
 * has to call dissmiss.
 */
package com.jaltano.bnsmallsdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.DisplayUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * 提示框
 */
public class BnHintDialog {
    /**
     * Callbacks for the two buttons. Neither click closes the dialog by itself.
     */
    public interface OnClickListener {
        void clickLeft();
        void clickRight();
    }

    private Context context;
    private AlertDialog alertDialog;
    private TextView tvContent;
    private Button btnLeft;
    private Button btnRight;
    private View contentView;

    private OnClickListener onClickListener;

    public BnHintDialog(Context context) {
        this.context = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        initView();

        // The inflated layout is the whole dialog body, so the dialog's own title and button areas
        // are not used.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setView(contentView);
        alertDialog = builder.create();
        // Non-cancelable, so the back key and touches outside do not close it; only dissmiss does.
        alertDialog.setCancelable(false);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The layout and view ids are looked up through UIManager from BnR names, not taken as
        // direct resource constants.
        contentView = LayoutInflater.from(context).inflate(UIManager.getLayout(context,BnR.layout.bn_dialog_hint),null);
        tvContent = contentView.findViewById(UIManager.getID(context,BnR.id.yh_tv_content));
        btnLeft = contentView.findViewById(UIManager.getID(context,BnR.id.yh_btn_left));
        btnRight = contentView.findViewById(UIManager.getID(context,BnR.id.yh_btn_right));

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so setOnClickListener works whether it
                // is called before or after show; with no listener a click does nothing.
                if (onClickListener != null){
                    onClickListener.clickLeft();
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null){
                    onClickListener.clickRight();
                }
            }
        });
    }

    /**
     * 设置提示文字和按钮文字（带两个按钮）
     */
    public void setData(CharSequence content,String left,String right){
        tvContent.setText(content);
        btnLeft.setText(left);
        btnRight.setText(right);
        // Makes the left button visible again in case the one-button overload hid it on this same
        // instance earlier.
        btnLeft.setVisibility(View.VISIBLE);
    }

    /**
     * 设置提示文字和按钮文字（只有一个按钮）
     */
    public void setData(CharSequence content,String right){
        tvContent.setText(content);
        btnRight.setText(right);
        // Hides the left button. A later call to the three-argument setData shows it again.
        btnLeft.setVisibility(View.GONE);
    }

    /**
     * 显示提示框
     */
    public void show() {
        if (alertDialog != null){
            alertDialog.show();
            // The size is set after show(), once the dialog window is set up: 360dp is converted
            // to pixels, and the height follows the content.
            alertDialog.getWindow().setLayout(DisplayUtils.dp2px(context, 360.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets views in this dialog window take soft keyboard
            // input.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        }
    }

    /**
     * 关闭提示框
     */
    public void dissmiss() {
        if (alertDialog != null){
            alertDialog.dismiss();
        }
    }

    /**
     * 是否显示中
     */
    public boolean isShow() {
        if (alertDialog == null) {
            return false;
        }
        return alertDialog.isShowing();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
