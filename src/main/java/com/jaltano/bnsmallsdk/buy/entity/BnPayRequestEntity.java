/*
 * Carries one payment from the order to the result. The constructor fills the result with the
 * game's order id, product id and amount. setBnOrderResultEntity adds the SDK order number once
 * the order is placed, and updateOrderData overwrites all four values from the paid order the
 * server returns. loopTimes counts order queries: it starts at 0 and only addLoopTimes raises it.
 */
package com.jaltano.bnsmallsdk.buy.entity;

import com.jaltano.bnsmallsdk.buy.OnPayListener;

/**
 * 一次支付请求：游戏的订单信息、结果回调、下单结果、订单结果和轮询次数
 */
public class BnPayRequestEntity {

    /** 游戏传入的订单信息 */
    private PayOrderInfo orderInfo;
    /** 支付结果回调 */
    private OnPayListener onPayListener;
    /** 下单结果（SDK 订单号和支付地址） */
    private BnOrderResultEntity bnOrderResultEntity;
    /** 订单结果，回调给游戏 */
    private BnPayResultEntity bnPayResultEntity;
    /** 订单轮询次数 */
    private int loopTimes = 0;

    public BnPayRequestEntity(PayOrderInfo orderInfo, OnPayListener onPayListener) {
        this.orderInfo = orderInfo;
        this.onPayListener = onPayListener;
        // 在下单之前先用游戏的订单信息填好订单结果
        bnPayResultEntity = new BnPayResultEntity();
        // Filled before any order is placed, so the result carries the game's data even if no SDK
        // order number is ever set.
        bnPayResultEntity.setXl(orderInfo.getCpOrderID());
        bnPayResultEntity.setD9(orderInfo.getProductID());
        bnPayResultEntity.setJe(orderInfo.getAmount());
    }

    public PayOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public OnPayListener getOnPayListener() {
        return onPayListener;
    }

    public BnOrderResultEntity getBnOrderResultEntity() {
        return bnOrderResultEntity;
    }

    /**
     * 保存下单结果，并把 SDK 订单号记入订单结果
     */
    public void setBnOrderResultEntity(BnOrderResultEntity bnOrderResultEntity) {
        this.bnOrderResultEntity = bnOrderResultEntity;
        // A null order result is stored, but leaves the order number in the result as it was.
        if (bnOrderResultEntity != null) {
            bnPayResultEntity.setC2(bnOrderResultEntity.getOrder_sn());
        }
    }

    public BnPayResultEntity getBnPayResultEntity() {
        return bnPayResultEntity;
    }

    /**
     * 用服务器查询到的已支付订单更新订单结果
     */
    public void updateOrderData(BnPayResultEntity result) {
        // result must not be null. Each value is copied as is, so a null from the server replaces
        // the game's value.
        bnPayResultEntity.setC2(result.getC2());
        bnPayResultEntity.setXl(result.getXl());
        bnPayResultEntity.setD9(result.getD9());
        bnPayResultEntity.setJe(result.getJe());
    }

    public int getLoopTimes() {
        return loopTimes;
    }

    public void addLoopTimes() {
        loopTimes++;
    }
}
