/*
 * Plain result holder; when serialized with Gson, its public fields code, msg and datas become the
 * JSON keys.
 */
package com.jaltano.bnsmallsdk.small;

import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;

import java.util.List;

/**
 * 补单结果，由 Gson 转成 {"code","msg","datas"} 回传给游戏
 */
public class BnOrdersResult {
    public int code;
    public String msg;
    public List<BnRepairOrderEntity> datas;
}
