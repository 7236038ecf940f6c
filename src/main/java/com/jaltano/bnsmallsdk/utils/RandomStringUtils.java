/*
 * Builds strings of length characters, each picked uniformly from the 62 letters and digits by one
 * shared SecureRandom. Length 0 gives "" and a negative length throws.
 */
package com.jaltano.bnsmallsdk.utils;

import java.security.SecureRandom;

public class RandomStringUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * length 位随机字母和数字
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
