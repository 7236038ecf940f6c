package com.jaltano.bnsmallsdk.base;

import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the request models: the sign every request carries, the HTTP builder and the texts for
 * error codes.
 */
public class BaseModel {

    /**
     * The sign of a request: every entry except "sign" and null values, sorted by key, joined as
     * k=v with "&", then "&key=" and the app secret appended, MD5 in lowercase hex.
     */
    public String getSign(Map<String, Object> params) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getKey() == null || "sign".equals(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            sorted.put(entry.getKey(), entry.getValue());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        sb.append("&key=").append(BnSmallManager.getInstance().getSecret());
        return HashUtils.md5(sb.toString());
    }

    public BnHttpHelper.Builder getBnHttpBuilder() {
        return new BnHttpHelper.Builder();
    }

    /**
     * A text for a failed request or ad: 0 is a network failure (no reply), other values are HTTP
     * statuses or the error codes of the CSJ and GDT ad SDKs. A code with no text of its own gives
     * msg back, or the unknown-error text when msg is empty.
     */
    public static String getHttpErrorMsg(int code, String msg) {
        String name;
        switch (code) {
            case 0:     // 请求没有得到回应（无网络、连接失败、超时）
                name = BnR.string.bn_no_network_now;
                break;
            case 200:   // 服务器回应的不是约定的数据
            case -1:    // 穿山甲：数据解析失败
                name = BnR.string.bn_os_data_parsing_error;
                break;
            case -2:    // 穿山甲：网络错误
            case 3001:  // 广点通：网络异常
            case 3003:  // 广点通：网络不可用
                name = BnR.string.bn_os_ad_network_error;
                break;
            case 20001: // 穿山甲：没有广告
            case 5004:  // 广点通：没有广告
                name = BnR.string.bn_os_ad_no_fill;
                break;
            case 50001: // 穿山甲：服务器错误
                name = BnR.string.bn_os_server_exception;
                break;
            case 6000:  // 广点通：未知错误
                name = BnR.string.bn_os_ad_unknown_error;
                break;
            default:
                if ((code >= 40000 && code < 50000) || (code >= 4000 && code < 5000)) {
                    // 穿山甲 4xxxx、广点通 4xxx：请求参数或配置错误
                    name = BnR.string.bn_os_ad_invalid_request_error;
                } else if (code >= 300 && code < 600) {
                    // 其他 HTTP 状态码
                    name = BnR.string.bn_os_server_exception;
                } else if (!TextUtils.isEmpty(msg)) {
                    return msg;
                } else {
                    name = BnR.string.bn_os_ad_unknown_error;
                }
                break;
        }
        return UIManager.getText(name) + "(" + code + ")";
    }
}
