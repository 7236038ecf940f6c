/*
 * Keeps the last product list in one lazily made shared instance. setProductInfo takes only the
 * list out of a parsed object, and a null argument clears the saved list. Product reads its three
 * fields from the JSON keys named in BN_Constant.PRODUCT.
 */
package com.jaltano.bnsmallsdk.buy.entity;

import com.google.gson.annotations.SerializedName;
import com.jaltano.bnsmallsdk.BN_Constant;

import java.util.List;

/**
 * 商品列表（/light-game-api/get-currency 返回的 content）。Gson 为每次返回建一个新对象，
 * 取到后由 setProductInfo 存进单例，并原样交给游戏的回调。
 */
public class ProductInfo {

    /**
     * Volatile, for the double-checked locking in getInstance.
     */
    private static volatile ProductInfo instance;

    /** 商品列表 */
    private List<Product> list;

    public static ProductInfo getInstance() {
        if (instance == null) {
            synchronized (ProductInfo.class) {
                if (instance == null) {
                    instance = new ProductInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 保存服务器返回的商品列表
     */
    public void setProductInfo(ProductInfo productInfo) {
        // Keeps the same list object, not a copy, so the game's callback and this instance see one
        // list.
        this.list = productInfo == null ? null : productInfo.list;
    }

    /**
     * 单个商品：游戏的商品ID、对应的 Google Play 商品ID、价格
     */
    public static class Product {
        @SerializedName(BN_Constant.PRODUCT.CP_PRODUCT_ID)
        private String cpProductId;
        @SerializedName(BN_Constant.PRODUCT.GOOGLE_PRODUCT_ID)
        private String googleProductId;
        @SerializedName(BN_Constant.PRODUCT.PRICE)
        private String price;
    }
}
