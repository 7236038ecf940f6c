/*
 * Holds the four string values of an order result given to the game: the SDK order number, the
 * game order number, the product id and the amount, each with a getter and a setter.
 */
package com.jaltano.bnsmallsdk.buy.entity;

/**
 * 订单结果（/light-game-api/push-olog 返回的列表项），服务器返回时每个字段为 RC4 加密后的 Base64，
 * 由 BnPayModel 解密后再存入新对象
 */
public class BnPayResultEntity {

    /** SDK 订单号 */
    private String c2;
    /** 游戏订单号 */
    private String xl;
    /** 商品ID */
    private String d9;
    /** 金额 */
    private String je;

    public String getC2() {
        return c2;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public String getXl() {
        return xl;
    }

    public void setXl(String xl) {
        this.xl = xl;
    }

    public String getD9() {
        return d9;
    }

    public void setD9(String d9) {
        this.d9 = d9;
    }

    public String getJe() {
        return je;
    }

    public void setJe(String je) {
        this.je = je;
    }
}
