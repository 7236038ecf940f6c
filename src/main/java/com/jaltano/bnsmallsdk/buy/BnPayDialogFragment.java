/*
 * A payment dialog that shows a product's name and amount, lets the user choose between two pay
 * channels, submits the order through BnPayModel and hands the returned URL to BnPayHelper, which
 * routes it to an external app, a web page dialog or a cancel. setData must be called before the
 * dialog is shown, because init fills the views from that request. payState blocks a second
 * submission while one is running. intentWxState and intentOutState remember that another app was
 * launched, so onResume or onActivityResult can finish with a result query or a cancel. Every end
 * path resets payState, notifies the request's pay listener and the close listener, hides the
 * loading dialog and calls onClose.
 */
package com.jaltano.bnsmallsdk.buy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.manager.BnPayHelper;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.BnNativeDailyUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnLoadingDialog;

import java.net.URLDecoder;
import java.util.List;

public class BnPayDialogFragment extends BaseDialogFragment {
    /**
     * 默认支付类型为微信支付
     */
    private int payType = 2;

    private Button bnBtnOk;
    private TextView tvName;
    private TextView tvAmount;
    private TextView tvAliTxt;
    private TextView tvWxTxt;
    private ImageView ivAli;
    private ImageView ivWx;
    private ImageView ivClose;

    private RelativeLayout rlAlipay;
    private RelativeLayout rlWx;

    private BnPayRequestEntity bnPayRequestEntity;
    private OnCloseListener onCloseListener;
    /**
     * 0 means idle and 1 means an order is being submitted or paid; statrPay sets it to 1, and
     * callBackError, cancelPay and queryPayResult set it back to 0.
     */
    private int payState;

    /**
     * 支付后是否由SDK查询订单
     */
    private boolean isNative = true;

    /**
     * The arguments bundle is empty; the pay request is passed later through setData rather than
     * through the arguments.
     */
    public static BnPayDialogFragment newInstance() {
        Bundle bundle = new Bundle();

        BnPayDialogFragment fragment = new BnPayDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showLog(String msg) {
        SmallLog.show("BnPayDialogFragment", msg);
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.bn_dialog_pay);
    }

    @Override
    protected void init() {
        super.init();

        initView();
    }

    /**
     * Binds the views by resource IDs looked up at runtime through UIManager. It paints the
     * selection state for the default payType before the click listeners exist, then fills the
     * product data.
     */
    private void initView() {
        bnBtnOk = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_btn_ok));
        tvName = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_product_name));
        tvAmount = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_product_amount));
        tvAliTxt = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_ali_text));
        tvWxTxt = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv_wx_text));
        ivAli = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_iv_ali_buyment_select));
        ivWx = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_iv_wx_buyment_select));
        ivClose = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_iv_close));

        rlAlipay = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_rl_buy_alipay));
        rlWx = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_rl_buy_wx));

        tvAliTxt.setText("支付宝");
        tvWxTxt.setText("微信");
        bnBtnOk.setText("确认");

        updatePayView();
        // If setData was not called first, this only logs and leaves the name and amount blank. If
        // the order data is bad, it closes the dialog through callBackError while it is still
        // being set up.
        setDataToView();

        bnBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("click cancel pay");
                //点击关闭按钮，默认提示取消
                cancelPay();
            }
        });

        // The check icon and its whole row share the same handler, so tapping either one selects
        // the same channel.
        ivAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("select alipay");
                select(1);
            }
        });

        ivWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("select wxpay");
                select(2);
            }
        });

        rlAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("select alipay");
                select(1);
            }
        });

        rlWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLog("select wxpay");
                select(2);
            }
        });

    }

    public void setData(BnPayRequestEntity bnPayRequestEntity) {
        this.bnPayRequestEntity = bnPayRequestEntity;
    }

    /**
     * Ends the flow as a failure, in this order: reset the busy flag, report PAY_ERROR with msg to
     * the request's listener, notify the close listener, hide the loading dialog, then close.
     */
    private void callBackError(String msg) {
        payState = 0;
        if (bnPayRequestEntity != null && bnPayRequestEntity.getOnPayListener() != null) {
            bnPayRequestEntity.getOnPayListener().result(BN_Constant.PAY_ERROR,
                    msg, bnPayRequestEntity.getBnPayResultEntity());
        }
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
        BnLoadingDialog.getInstance().dismiss();
        onClose();
    }

    /**
     * 将数据更新到View
     */
    public void setDataToView() {
        if (bnPayRequestEntity == null) {
            showLog("the pay request is null");
            return;
        }
        if (bnPayRequestEntity.getOrderInfo() == null) {
            callBackError("获取订单数据错误");
            return;
        }
        if (TextUtils.isEmpty(bnPayRequestEntity.getOrderInfo().getProductName())) {
            callBackError("获取商品名称失败");
            return;
        }
        // -1 marks a failed parse, so an amount string of "-1" is rejected as well. The amount is
        // in hundredths: "1999" shows as 19.99 and "5" as 0.05.
        int amount = -1;
        try {
            amount = Integer.parseInt(bnPayRequestEntity.getOrderInfo().getAmount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (amount == -1) {
            callBackError("获取商品金额失败");
            return;
        }
        tvName.setText(bnPayRequestEntity.getOrderInfo().getProductName());
        tvAmount.setText(Double.valueOf(amount / 100.0) + "");
    }

    /**
     * 选择支付方式，然后更新支付方式布局
     *
     * @param selectedType 支付类型，1:支付宝，2:微信
     */
    private void select(int selectedType) {
        // Selecting the channel that is already chosen does not redraw the icons.
        if (selectedType != payType) {
            payType = selectedType;
            updatePayView();
        }
    }

    /**
     * 更新支付view的勾选状态
     */
    private void updatePayView() {
        // Any payType other than 1 or 2 shows both channels unchecked.
        if (payType == 1) {
            ivAli.setImageResource(UIManager.getDrawable(getActivity(),
                    BnR.drawable.bn_buy_select));
            ivWx.setImageResource(UIManager.getDrawable(getActivity(),
                    BnR.drawable.bn_buy_unselect));
        } else if (payType == 2) {
            ivAli.setImageResource(UIManager.getDrawable(getActivity(),
                    BnR.drawable.bn_buy_unselect));
            ivWx.setImageResource(UIManager.getDrawable(getActivity(),
                    BnR.drawable.bn_buy_select));
        } else {
            ivAli.setImageResource(UIManager.getDrawable(getActivity(),
                    BnR.drawable.bn_buy_unselect));
            ivWx.setImageResource(UIManager.getDrawable(getActivity(),
                    BnR.drawable.bn_buy_unselect));
        }
    }

    /**
     * 按当前选中的支付类型提交订单并发起支付
     */
    private synchronized void pay() {
        // The chosen channel is mapped to the pay type code sent with the order: 1 becomes "10"
        // and 2 becomes "20".
        String orderPayType = "";
        if (payType == 1) {
            orderPayType = "10";
        } else if (payType == 2) {
            orderPayType = "20";

        } else {
            ToastUtils.show("请选着支付类型");
            return;
        }
        // The busy check comes after the type check, so with no channel chosen the user sees the
        // type prompt even while a payment is running.
        if (payState != 0) {
            ToastUtils.show("当前正在支付，请勿重复支付");
            return;
        }

        showLog("will start request order");
        BnNativeDailyUtils.save("[BUY] start submit order");

        // The loading dialog and payState = 1 are set before the asynchronous request. A second
        // tap on the confirm button is therefore refused until an end path resets the flag.
        statrPay();
        BnPayModel bnPayModel = new BnPayModel();
        bnPayModel.pay(orderPayType, bnPayRequestEntity, new BnPayModel.OnPayCallBack() {
            @Override
            public void result(int resultCode, final String msg, boolean isNative, BnPayRequestEntity bnRequestEntity) {
                // Result code 1 means the order was accepted. isNative is recorded here because
                // queryPayResult later decides from it whether the SDK queries the order itself.
                if (resultCode == 1) {
                    showLog("upload order success");
                    BnNativeDailyUtils.save("[BUY] submit order success");
                    BnPayDialogFragment.this.isNative = isNative;
                    if (bnRequestEntity != null && bnRequestEntity.getBnOrderResultEntity() != null) {
                        BnNativeDailyUtils.save("[BUY] submit order check data success");
                        payFromType(bnRequestEntity.getBnOrderResultEntity().getUrl());
                    } else {
                        showLog("upload order result data is null");
                        BnNativeDailyUtils.save("[BUY] submit order check data error");
                        callBackError("请求订单数据失败，请稍后重试");
                    }
                } else if (resultCode == 2) {
                    BnNativeDailyUtils.save("[BUY] submit order error " + msg);
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("支付提示")
                                .setMessage(msg)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        callBackError(msg);
                                    }
                                })
                                .show();
                    } catch (Exception e) {
                        showLog("upload order show error dialog error: " + e.getMessage());
                        callBackError(msg);
                        e.printStackTrace();
                    }


                } else {
                    showLog("upload order error");
                    BnNativeDailyUtils.save("[BUY] submit order error " + msg);
                    callBackError(msg);
                }
            }
        });
    }

    /**
     * BnPayHelper parses the order URL and calls exactly one of these callbacks: bn for its own
     * commands, wx, http, other, or error.
     */
    private void payFromType(String url) {
        showLog("switch channel to pay");
        BnPayHelper.switchPay(url, new BnPayHelper.OnSwitchPayCallBack() {
            @Override
            public void onBnCallBack(String[] urlArray) {
                // urlArray[1] holds the command. "pclose" cancels the payment. "fly" opens the
                // URL-decoded urlArray[2] in another app with request code INTENT_OUT, so
                // returning from it ends in cancelPay through onActivityResult. Any other command,
                // a missing third element or a decode or launch failure falls through to the error
                // below.
                switch (urlArray[1]) {
                    case "pclose":
                        showLog("switch channel bn pclose");
                        cancelPay();
                        return;
                    case "fly":
                        showLog("switch channel bn fly");
                        if (urlArray.length > 2) {
                            try {
                                String url = URLDecoder.decode(urlArray[2], "utf-8");
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivityForResult(intent, Constant.INTENT_OUT);
                                return;
                            } catch (Exception e) {
                                showLog("switch channel bn fly error " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        showLog("switch channel bn fly error, size < 2");
                        break;
                }
                callBackError("跳转支付渠道失败");
            }

            @Override
            public void onWxCallBack(String url) {
                intentToWx(url);
            }

            // An empty URL or a failure opening the web dialog both end in the same error
            // callback.
            @Override
            public void onHttpCallBack(String url) {
                try {
                    if (!TextUtils.isEmpty(url)) {
                        openWebView(url);
                        return;
                    }
                } catch (Exception e) {
                    showLog("switch http error " + e.getMessage());
                    e.printStackTrace();
                }
                callBackError("打开支付页面错误，请稍后重试");
            }

            @Override
            public void onOtherCallBack(String url) {
                try {
                    // The flag is set before launching so that onResume, on the way back, treats
                    // the return as a cancel. If the launch throws, the flow fails at once
                    // instead.
                    intentOutState = 1;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("打开应用失败。");
                    callBackError("打开支付页面错误，请稍后重试");
                }
            }

            @Override
            public void error(String msg) {
                showLog("switch channel error");
                BnNativeDailyUtils.save("[BUY] check payurl error");
                callBackError("跳转支付渠道失败");
            }
        });
    }


    /**
     * Marks intentWxState before starting the view intent from the host activity, so the next
     * onResume runs queryPayResult. If no app can handle the URL, the flow fails with an install
     * hint.
     */
    protected void intentToWx(String url) {
        BnNativeDailyUtils.save("[BUY] start into wx");
        try {
            intentWxState = 1;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            BnNativeDailyUtils.save("[BUY] start intent to wx");
            getActivity().startActivity(intent);
            BnNativeDailyUtils.save("[BUY] end intent to wx");
        } catch (Exception e) {
            e.printStackTrace();
            BnNativeDailyUtils.save("[BUY] start into wx error " + e.getMessage());
            callBackError("请检查是否已安装微信APP");
            ToastUtils.show("打开微信App失败");
        }
    }


    /**
     * 判断微信是否可用
     *
     * @return 已安装微信时为true
     */
    private boolean isWxClientAvailable(Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openWebView(String url) {
        showLog("will open webview");
        // A fresh instance is created on each call, so the isAdded check only guards against it
        // already being attached. The web dialog is shown in this fragment's child fragment
        // manager and reports back through onResult.
        BnWebPayDialogFragment bnWebPayDialogFragment = BnWebPayDialogFragment.newInstance();
        if (!bnWebPayDialogFragment.isAdded()) {
            bnWebPayDialogFragment.setData(url);
            bnWebPayDialogFragment.setOnPayDialogResult(new BnWebPayDialogFragment.OnPayDialogResult() {
                @Override
                public void onResult(int type, String msg) {
                    showLog("the pay from webview result is " + type);
                    // A closed page is a cancel; any other end of the page leads to the query.
                    if (type == BnWebPayDialogFragment.TYPE_CANCEL) {
                        cancelPay();
                        return;
                    }
                    queryPayResult();
                }
            });
            bnWebPayDialogFragment.show(getChildFragmentManager(), "payweb");
        } else {
            callBackError("打开支付页面失败，请重试");
        }
    }

    /**
     * 查询支付结果
     * 修改标记，标记为查询支付完成
     */
    private void queryPayResult() {
        // Closes the dialog first, then reports PAY_FINISH with "支付完成". The actual paid state is
        // only checked afterwards, and only when isNative is true, through
        // BnPaySdk.queryOrderAfterPay with the same request. A null request shows a toast and
        // notifies no listener.
        payState = 0;
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
        BnLoadingDialog.getInstance().dismiss();
        onClose();
        if (bnPayRequestEntity != null) {
            if (bnPayRequestEntity.getOnPayListener() != null) {
                bnPayRequestEntity.getOnPayListener().result(BN_Constant.PAY_FINISH,
                        "支付完成", bnPayRequestEntity.getBnPayResultEntity());
            }
            if (isNative) {
                BnPaySdk.getInstance().queryOrderAfterPay(bnPayRequestEntity);
            }
        } else {
            ToastUtils.show("查询支付结果异常，请尝试重新进入游戏。");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BnNativeDailyUtils.save("[BUY] return app");
        // Returning from the wx app is taken as a possible payment and triggers the query.
        // Returning from an app opened by onOtherCallBack is taken as a cancel. Each flag is
        // cleared first so that a later resume does not repeat the action.
        if (intentWxState == 1) {
            intentWxState = 0;
            showLog("wx pay finish");
            queryPayResult();
        } else if (intentOutState == 1) {
            intentOutState = 0;
            showLog("out back finish");
            cancelPay();
        }
    }

    /**
     * Set to 1 while the wx app has been launched by intentToWx; it is consumed by onResume or
     * onActivityResult.
     */
    private int intentWxState = 0;
    /**
     * Set to 1 while an app opened by onOtherCallBack is in front; it is consumed by onResume.
     */
    private int intentOutState = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The wx branch also requires intentWxState, so a query already run by onResume is not
        // repeated. Any INTENT_OUT result, from the "fly" command, cancels regardless of the
        // result code.
        if (requestCode == Constant.INTENT_WX && intentWxState == 1) {
            intentWxState = 0;
            queryPayResult();
        } else if (requestCode == Constant.INTENT_OUT) {
            cancelPay();
        }
    }

    /**
     * 取消支付
     */
    private void cancelPay() {
        payState = 0;
        if (bnPayRequestEntity != null && bnPayRequestEntity.getOnPayListener() != null) {
            bnPayRequestEntity.getOnPayListener().result(BN_Constant.PAY_CANCEL,
                    "取消支付", bnPayRequestEntity.getBnPayResultEntity());
        }
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
        BnLoadingDialog.getInstance().dismiss();
        onClose();
    }

    /**
     * 开始支付时更改必要的数据
     */
    private void statrPay() {
        BnLoadingDialog.getInstance().show(getActivity(), "正在支付");
        payState = 1;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // However the dialog goes away (back key included), the pay flag of BnPaySdk is released.
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    /**
     * The close listener is called on every end path and again in onDismiss, so it can run more
     * than once for one payment.
     */
    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
