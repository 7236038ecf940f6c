/*
 * Carries the game's order into the SDK as plain fields: order, role, server and product data.
 * BnPayRequestEntity copies cpOrderID, productID and amount into the order result.
 * GooglePlayManager uses productID for the Play lookup, saves amount and currency with a paid
 * order, and returns cpOrderID and amount to the game on success.
 */
package com.jaltano.bnsmallsdk.buy.entity;

/**
 * 游戏发起支付时的订单信息
 */
public class PayOrderInfo {

    /** CP订单号 */
    private String cpOrderID;
    /** 角色ID */
    private String roleID;
    /** 角色名 */
    private String roleName;
    /** 角色等级，-1 为未传 */
    private int roleLevel;
    /** VIP等级，-1 为未传 */
    private int vipLevel;
    /** 区服ID */
    private String serverID;
    /** 区服名称 */
    private String serverName;
    /** 订单金额 */
    private String amount;
    /** 购买商品数量 */
    private String productCount;
    /** 商品名称 */
    private String productName;
    /** 商品类型 */
    private String productType;
    /** 商品ID */
    private String productID;
    /** 商品描述 */
    private String desc;
    /** 充值比率 */
    private String rate;
    /** 币种 */
    private String currency;
    /** 结果回调地址，为空时由客户端查询订单结果 */
    private String notifyUrl;

    /**
     * Returned to the game as PAY_CP_OID in the Google Play success JSON, and kept as xl in the
     * order result.
     */
    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * A string passed on unchanged: copied into the order result, saved with a paid order, and put
     * into the success JSON as MONEY.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    /**
     * For Google Play this must be the Play product id. It is looked up as an in-app SKU and
     * matched against the SKUs of the returned purchase.
     */
    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    /**
     * Saved with a paid Google Play order in the local table. It is not used to choose the
     * product.
     */
    public String getCurrency() {
        return currency;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }
}
