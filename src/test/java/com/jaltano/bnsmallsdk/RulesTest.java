/*
 * Checks two static helpers without a running game: AESUtils.decode on encrypted server time text,
 * and how BnPayHelper.switchPay routes URLs to its callbacks.
 */
package com.jaltano.bnsmallsdk;

import static org.junit.Assert.*;

import com.jaltano.bnsmallsdk.buy.manager.BnPayHelper;
import com.jaltano.bnsmallsdk.utils.AESUtils;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules that the first commit's own compiled code holds. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void aesDecodesAServerTimeOnlyWithItsPrefix() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("PLACEHOLDER_AES_KEY_32_BYTES_XXX".getBytes(StandardCharsets.UTF_8), "AES"));
        // Builds the input the way decode expects it: AES/ECB/PKCS5Padding with the same key, then
        // standard Base64.
        String body = java.util.Base64.getEncoder().encodeToString(cipher.doFinal("1765966800".getBytes(StandardCharsets.UTF_8)));
        // Decoding needs the two-character "00" prefix in front of the Base64 body. The bare body,
        // or the prefix alone, gives null.
        assertEquals("1765966800", AESUtils.decode("00" + body));
        assertNull(AESUtils.decode(body));
        assertNull(AESUtils.decode("00"));
    }

    @Test
    public void switchPayRoutesEachScheme() {
        final List<String> got = new ArrayList<>();
        BnPayHelper.OnSwitchPayCallBack cb = new BnPayHelper.OnSwitchPayCallBack() {
            public void error(String msg) { got.add("error"); }
            // Only this callback receives split parts, and for the first URL the second part must
            // be pclose.
            public void onBnCallBack(String[] parts) { got.add("bn:" + parts[1]); }
            public void onHttpCallBack(String url) { got.add("http"); }
            public void onWxCallBack(String url) { got.add("wx"); }
            public void onOtherCallBack(String url) { got.add("other"); }
        };
        BnPayHelper.switchPay("f23ed13e://pclose/x", cb);
        BnPayHelper.switchPay("https://pay.example/p", cb);
        BnPayHelper.switchPay("weixin://wap/pay?x", cb);
        BnPayHelper.switchPay("alipays://platformapi", cb);
        BnPayHelper.switchPay("nocolon", cb);
        BnPayHelper.switchPay("", cb);
        // One callback per URL in call order. Text without a scheme separator, and the empty
        // string, both go to error.
        assertEquals("[bn:pclose, http, wx, other, error, error]", got.toString());
    }
}
