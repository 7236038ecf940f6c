package com.jaltano.basecompose.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetUtils {

    /**
     * 读取assets下的文件内容
     *
     * @param path the path inside assets, e.g. "bnsdk/config/bn_config.json"
     * @return the whole file as UTF-8 text, or "" when it is missing or cannot be read
     */
    public static String getAssetContent(Context context, String path) {
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
