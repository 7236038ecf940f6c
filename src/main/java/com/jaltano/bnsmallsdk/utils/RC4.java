package com.jaltano.bnsmallsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * RC4 with a text key (its UTF-8 bytes). The text forms are Base64 (NO_WRAP) of the RC4 bytes of
 * the UTF-8 text.
 */
public class RC4 {

    /**
     * 加密：RC4 后 Base64
     */
    public static String encode_RC4(String text, String key) {
        byte[] data = rc4(text.getBytes(StandardCharsets.UTF_8), key);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 解密 encode_RC4 的结果
     */
    public static String decode_RC4(String base64, String key) {
        return decry_RC4(Base64.decode(base64, Base64.DEFAULT), key);
    }

    /**
     * 解密 RC4 字节，得到 UTF-8 文本
     */
    public static String decry_RC4(byte[] data, String key) {
        return new String(rc4(data, key), StandardCharsets.UTF_8);
    }

    /**
     * RC4 is symmetric: the same call encrypts and decrypts.
     */
    private static byte[] rc4(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        int x = 0;
        int y = 0;
        for (int n = 0; n < data.length; n++) {
            x = (x + 1) & 0xFF;
            y = (y + s[x]) & 0xFF;
            int t = s[x];
            s[x] = s[y];
            s[y] = t;
            out[n] = (byte) (data[n] ^ s[(s[x] + s[y]) & 0xFF]);
        }
        return out;
    }
}
