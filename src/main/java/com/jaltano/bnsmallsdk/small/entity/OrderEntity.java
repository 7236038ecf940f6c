/*
 * Carries the reply to placing an order; its one getter returns the platform order number.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 下单接口（/light-game-api/unified-order）返回的 content
 */
public class OrderEntity {

    /** 平台订单号 */
    private String order_sn;
    /** 支付地址 */
    private String url;

    public String getOrder_sn() {
        return order_sn;
    }
}
