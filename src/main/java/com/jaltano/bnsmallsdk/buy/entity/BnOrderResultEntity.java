package com.jaltano.bnsmallsdk.buy.entity;

/**
 * 下单结果（/light-game-api/unified-order 返回的 content）
 */
public class BnOrderResultEntity {

    /** 支付地址：网页、微信或其他应用的链接，或 SDK 的 f23ed13e 链接 */
    private String url;
    /** SDK 订单号 */
    private String order_sn;

    public String getUrl() {
        return url;
    }

    public String getOrder_sn() {
        return order_sn;
    }
}
