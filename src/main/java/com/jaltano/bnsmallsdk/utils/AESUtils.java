/*
 * String helpers for AES in ECB mode. encode encrypts the default-charset bytes of a string and
 * returns Base64 without line breaks. decode accepts only text that starts with "00",
 * Base64-decodes the rest and decrypts it with a key built into the method. Any exception in
 * encode or decode is caught and turned into a null result.
 */
package com.jaltano.bnsmallsdk.utils;

import android.text.TextUtils;

import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    /**
     * AES 加密操作
     *
     * @param content
     * @param password
     * @return
     */
    public static String encode(String content, String password) {
        try {
            // 创建AES秘钥
            SecretKeySpec secretKeySpec = new SecretKeySpec(password.getBytes(),"AES");
            // 创建密码器
            // 初始化为加密密码器
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            byte[] byteContent = content.getBytes();
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

            byte[] result = cipher.doFinal(byteContent);

            // NO_WRAP keeps the Base64 output on a single line with no trailing newline.
            return   android.util.Base64.encodeToString(result, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AES 加密操作
     *
     * @param content
     * @return
     */
    public static String encode(String content) {
        // Same steps as the two-argument encode, with the key bytes fixed inside the method
        // instead of passed in.
        try {
            // 创建AES秘钥
            SecretKeySpec secretKeySpec = new SecretKeySpec("".getBytes(),"AES");
            // 创建密码器
            // 初始化为加密密码器
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            byte[] byteContent = content.getBytes();
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

            byte[] result = cipher.doFinal(byteContent);

            return   android.util.Base64.encodeToString(result, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * AES 解密操作
     *
     * @param content
     * @return
     */
    public static String decode(String content) {



        try {


            // The input must be longer than two characters and start with "00". For example, "00"
            // followed by Base64 text is decrypted, while null, "00" alone or any other prefix
            // returns null without decoding.
            if (!TextUtils.isEmpty(content) && content.length() > 2 &&  content.substring(0, 2).equals("00")) {
                //字符串转成byte
                byte[] byteRresult = android.util.Base64.decode(content.substring(2).getBytes(), android.util.Base64.NO_WRAP);
                // 构造AES 秘钥
                String mKey = "PLACEHOLDER_AES_KEY_32_BYTES_XXX";
                SecretKeySpec sksSpec = new SecretKeySpec(mKey.getBytes(), "AES");
                // 密码器
                Cipher cipher = null;
                // This uses PKCS5Padding where encode uses PKCS7Padding; for AES's 16-byte blocks
                // both paddings produce the same bytes.
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, sksSpec);
                byte[] result = cipher.doFinal(byteRresult);

                // The plaintext bytes become a String in the platform default charset, matching
                // how encode turned its input into bytes.
                return new String(result);
            }




        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    private static String parseByte2HexStr(byte[] buf) {
        return new String(android.util.Base64.encodeToString(buf, android.util.Base64.DEFAULT));
    }

    static final class CryptoProvider extends Provider {
        /**
         * Creates a Provider and puts parameters
         */
        public CryptoProvider() {
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            // Registers the SHA1PRNG SecureRandom algorithm under this provider by mapping it to
            // that implementation class name.
            put("SecureRandom.SHA1PRNG", "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }


    public static String toSizeString(String source,int len)
    {
        StringBuilder strBuild  =   new StringBuilder();
        strBuild.append(source);
        // setLength truncates or pads with NUL characters: "abc" with len 5 becomes "abc" plus two
        // NULs, and "abcdef" with len 4 becomes "abcd". A negative len throws.
        strBuild.setLength(len);
        return strBuild.toString();
    }
}
