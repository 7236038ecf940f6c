/*
 * Carries the server's time as encrypted text, which this class leaves for the caller to decrypt.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 服务器授时接口（/light-game-api/service-time）返回的 content
 */
public class ServiceTimeEntity {

    /** 服务器时间（加密文本） */
    private String service_time;

    public String getService_time() {
        return service_time;
    }
}
