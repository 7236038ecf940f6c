/*
 * Runs the payment side of the SDK through one lazily created singleton. It opens a payment dialog
 * for a new order, and it runs a repair pass that asks the server for paid orders and reports the
 * ones not yet saved on this device. pay() uses an atomic flag to stop a second payment from
 * starting. That flag is cleared by the dialog's close listener or by a failed dialog launch.
 * repairOrder() queries at once, or, before repairOrderFromInit() has run, parks the request in
 * lazyRepairState so the init call can start it. queryOrderAfterPay() hands a request to
 * BnQueryOrderHandler on the background thread built in the constructor.
 */
package com.jaltano.bnsmallsdk.buy;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.database.bn.BnPayOrderService;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责支付功能
 */
public class BnPaySdk {

    /**
     * Background thread whose looper drives BnQueryOrderHandler, so order polling is handled off
     * the caller's thread.
     */
    private HandlerThread handlerThread;

    /**
     * Only the latest listener is kept; a later repairOrder() replaces it, and a query already
     * running reports to whichever listener is set when its result arrives.
     */
    private OnRepairOrderListener onRepairOrderListener; // 补单监听
    private boolean isInit; // 是否已经初始化sdk
    private int lazyRepairState = 0; // 延迟查询状态 0：不进行查询。1：等待查询
    private int queryState = 0; // 查询状态 0：否，1：是
    private AtomicBoolean isPaying = new AtomicBoolean(false); // 用户是否正处于支付流程中
    private BnQueryOrderHandler bnQueryOrderHandler; // 订单轮询查询的句柄

    /**
     * volatile so that, under the double-checked locking in getInstance(), other threads see a
     * fully constructed instance.
     */
    private volatile static BnPaySdk bnPaySdk;

    private BnPaySdk() {
        handlerThread = new HandlerThread("bn_pay");
        handlerThread.start();
        bnQueryOrderHandler = new BnQueryOrderHandler(handlerThread.getLooper());
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two racing
     * callers from each creating a singleton and a second HandlerThread.
     */
    public static BnPaySdk getInstance() {
        if (bnPaySdk == null) {
            synchronized (BnPaySdk.class) {
                if (bnPaySdk == null) {
                    bnPaySdk = new BnPaySdk();
                }
            }
        }
        return bnPaySdk;
    }

    private void showLog(String msg) {
        SmallLog.show("BnPaySdk", msg);
    }


    /***
     *
     * 支付之后开启订单轮询查询
     *
     * @param bnPayRequestEntity
     */
    public void queryOrderAfterPay(BnPayRequestEntity bnPayRequestEntity) {
        if (this.bnQueryOrderHandler == null) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("bn_pay");
                handlerThread.start();
            }
            this.bnQueryOrderHandler = new BnQueryOrderHandler(handlerThread.getLooper());
        }
        // The request is processed on the bn_pay thread, where BnQueryOrderHandler checks its
        // order number before any polling starts.
        bnQueryOrderHandler.sendMessage(bnQueryOrderHandler.obtainMessage(BnQueryOrderHandler.WHAT_QUERY, bnPayRequestEntity));
    }

    /**
     * 调用接口，请求补单
     * 若没有初始化完进行请求，则发送标识，待初始化完之后进行订单查询
     *
     * @param onRepairOrderListener
     */
    public void repairOrder(OnRepairOrderListener onRepairOrderListener) {
        showLog("will repair order");
        // A query already in progress is turned away with code 1 and a null list, and the new
        // listener is not stored.
        if (queryState != 0) {
            showLog("repair order now");
            onRepairOrderListener.onRepair(1, "订单正在查询，请勿重复查询", null);
            return;
        }
        // Locks on the singleton itself, the same monitor repairOrderFromInit() uses, so the
        // listener and the lazy flag are updated together.
        synchronized (bnPaySdk) {
            this.onRepairOrderListener = onRepairOrderListener;
            if (!isInit) {
                showLog("repair order not init, will start lazy");
                // Parked request; repairOrderFromInit() runs queryOrder() for it once
                // initialisation has finished.
                lazyRepairState = 1;
                return;
            }
            queryOrder();
        }
    }

    /**
     * 初始化完成补单
     * 判断当前是否有延迟补单请求
     */
    public void repairOrderFromInit() {
        // Set before any early return, so later repairOrder() calls query immediately even if this
        // call does nothing else.
        isInit = true;
        // With no listener nothing could receive a result, so a parked request is left as it is.
        if (onRepairOrderListener == null) {
            showLog("repair from init cancel, no setting listener");
            return;
        }
        if (queryState != 0) {
            showLog("repair order not init, will start lazy");
            onRepairOrderListener.onRepair(1, "订单正在查询，请勿重复查询", null);
            return;
        }
        synchronized (bnPaySdk) {
            // Only a request parked before init triggers a query here; the flag is reset first so
            // that request runs once.
            if (lazyRepairState == 1) {
                lazyRepairState = 0;
                queryOrder();
            }
        }
    }

    /**
     * 请求补单
     */
    private void queryOrder() {
        showLog("will start query order");
        // Set before the asynchronous call so repeated repairOrder() calls are refused until
        // endQueryOrder() runs on either result path.
        queryState = 1;
        BnPayModel bnPayModel = new BnPayModel();
        bnPayModel.queryOrder(new BnPayModel.OnQueryCallBack() {
            @Override
            public void result(int code, String msg, List<BnPayResultEntity> bnPayResultEntities) {
                // A server code other than 1 or a null list ends the query and reports code 1 with
                // the server's message.
                if (code != 1 || bnPayResultEntities == null) {
                    endQueryOrder();
                    showLog("query order error "+msg);
                    // 若补单请求失败，返回查询订单失败
                    if (onRepairOrderListener != null) {
                        onRepairOrderListener.onRepair(1, msg, null);
                    }
                    return;
                }

                showLog("will filter order");
                filterOrder(bnPayResultEntities);
            }
        });

    }

    /**
     * 结束查询
     */
    private void endQueryOrder() {
        queryState = 0;
    }

    /***
     * 补单过滤
     * @param bnPayResultEntities 返回的订单结果
     */
    private void filterOrder(List<BnPayResultEntity> bnPayResultEntities) {
        // Order ids already saved on this device; a server result whose C2 matches one of them is
        // left out of the repair list.
        List<String> localOrderList = BnPayOrderService.getOrderList(BnSmallManager.getInstance().getApplicationContext());
        List<BnRepairOrderEntity> listTemp = new ArrayList<>();
        // 对新查询到的订单进行逐个过滤
        for (int i = 0; i < bnPayResultEntities.size(); i++) {
            // 判断该订单是否已经保存至本地
            boolean isSave = false;
            // Example: local list [A, B] and server results [A, null, C] give one repair entry,
            // for C; A matches a local id and the null entry is skipped.
            for (int j = 0; j < localOrderList.size(); j++) {
                String localOrder = localOrderList.get(j);
                if (bnPayResultEntities.get(i) == null || TextUtils.equals(bnPayResultEntities.get(i).getC2(), localOrder)) {
                    isSave = true;
                    break;
                }
            }
            // A null entry is passed over, as the inner loop does when local orders are stored.
            if (!isSave && bnPayResultEntities.get(i) != null) {
                // Copies C2, Xl, D9 and Je into the entity's BnOId, CpOId, ProductId and Money
                // fields.
                BnRepairOrderEntity bnRepairOrderEntity = new BnRepairOrderEntity();
                bnRepairOrderEntity.setBnOId(bnPayResultEntities.get(i).getC2());
                bnRepairOrderEntity.setCpOId(bnPayResultEntities.get(i).getXl());
                bnRepairOrderEntity.setProductId(bnPayResultEntities.get(i).getD9());
                bnRepairOrderEntity.setMoney(bnPayResultEntities.get(i).getJe());
                listTemp.add(bnRepairOrderEntity);
            }
        }

        // 结束查询状态
        endQueryOrder();
        // 返回查询成功的信息
        if (onRepairOrderListener != null) {
            // Code 2 can come with an empty list, when the server returned nothing or every order
            // was already saved locally.
            onRepairOrderListener.onRepair(2, "获取订单成功", listTemp);
        }
    }


    /***
     *
     * 调用支付，打开支付页面
     *
     * @param payOrderInfo
     * @param onPayListener 订单请求回调
     */
    public void pay(PayOrderInfo payOrderInfo, OnPayListener onPayListener) {
        // With no listener no result could be reported, so the call does nothing.
        if (onPayListener == null) {
            return;
        }

        if (payOrderInfo == null
                || TextUtils.isEmpty(payOrderInfo.getAmount())
                || TextUtils.isEmpty(payOrderInfo.getProductName())
                || TextUtils.isEmpty(payOrderInfo.getProductID())
                ) {
            showLog("pay error, data has null");
            onPayListener.result(BN_Constant.PAY_ERROR, "下单失败，请检查参数是否正确", null);
            return;
        }

        // 若已处于支付流程中，则返回失败
        if (!isPaying.compareAndSet(false, true)) {
            showLog("pay error, pay now");
            onPayListener.result(BN_Constant.PAY_ERROR, "当前正在支付，请勿重复支付", null);
            return;
        }

        BnPayRequestEntity bnPayRequestEntity = new BnPayRequestEntity(payOrderInfo, onPayListener);
        try {
            showLog("will show pay dialog");
            // The pay context must be an Activity; any other type throws ClassCastException, which
            // the catch below treats as a failed launch.
            FragmentManager fm = ((Activity) BnSmallManager.getInstance().getPayContext()).getFragmentManager();
            BnPayDialogFragment dialog = BnPayDialogFragment.newInstance();
            dialog.setData(bnPayRequestEntity);
            dialog.setOnCloseListener(new BnPayDialogFragment.OnCloseListener() {
                @Override
                public void onClose() {
                    // Clearing the flag when the dialog closes allows the next pay() call.
                    isPaying.compareAndSet(true, false);
                }
            });
            dialog.show(fm, "pay");
        }catch (Exception e){
            e.printStackTrace();
            showLog("show pay dialog error "+e.getMessage());
            // Released so a failed launch does not block later payments.
            isPaying.compareAndSet(true, false);
            if (onPayListener != null) {
                onPayListener.result(BN_Constant.PAY_ERROR, "打开支付页面失败，请稍后重试", null);
            }
        }

    }
}
