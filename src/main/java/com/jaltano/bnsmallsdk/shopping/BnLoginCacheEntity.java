package com.jaltano.bnsmallsdk.shopping;

/**
 * 商城登录缓存，每个应用一条，Gson 存在 jaltano/user 的 login 文件里
 */
public class BnLoginCacheEntity {
    public String appId;
    public String token;
}
