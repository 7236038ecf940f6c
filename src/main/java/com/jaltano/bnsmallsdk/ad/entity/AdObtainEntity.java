/*
 * Holds one provider's ad position id, Serializable so a BnAdEntity that holds it can be
 * serialized.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import java.io.Serializable;

/**
 * 海外广告位信息：广告商（Google、Facebook）的广告位ID，由服务端下发
 */
public class AdObtainEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 广告商的广告位ID */
    private String adunion_adid;

    public String getAdunion_adid() {
        return adunion_adid;
    }
}
