/*
 * Plays pay flows through a GamePlayer and checks the JSON replies to sdkPay, setOnRepairListener,
 * getProductList and getSubProductInfo, plus the orders the player's server records and the
 * locally stored order list. Each test gets a fresh player; only those that call init run sdkInit
 * first, so a test can also act before init. payInWx takes an order out to the pay app and back,
 * and one test calls BnQueryOrderHandler.handleMessage directly with built messages instead of
 * going through the player. Tests build their bad orders by string replacements on the ORDER line.
 */
package com.jaltano.bnsmallsdk.buy;

import static org.junit.Assert.*;

import android.os.Looper;

import com.google.gson.Gson;
import com.jaltano.bnsmallsdk.buy.entity.BnOrderResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.database.bn.BnPayOrderService;
import com.jaltano.example.GamePlayer;
import com.jaltano.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pay (J16), lost-order repair (J14), delivery (J15), product list (J21), subscriptions (J22). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Tests replace "600" or strip the amount field by exact text match, so changing this line's
     * wording breaks those replacements.
     */
    private static final String ORDER = "sdkPay {\"cp_order_id\":\"cp1\",\"amount\":\"600\",\"product_id\":\"gold_60\",\"product_name\":\"60金币\"}";
    private GamePlayer player;

    @Before
    public void start() throws Exception {
        player = new GamePlayer();
    }

    @After
    public void stop() {
        player.stop();
    }

    private void init() throws Exception {
        player.play("sdkInit {\"gameVersion\":\"1.0\"}");
        List<String> r = player.play("allow");
        // The sdkInit reply may arrive with either the "allow" or the "wait 2" line, so both sets
        // of replies are searched.
        r.addAll(player.play("wait 2"));
        assertEquals(1, json(r, "sdkInit").getInt("code"));
    }

    /** The reply of that name among the replies; fails when it is not there. */
    private static JSONObject json(List<String> replies, String name) throws Exception {
        // Returns the first reply of that name; later ones are ignored.
        for (String r : replies) {
            if (r.startsWith(name + " ")) {
                return new JSONObject(r.substring(name.length() + 1));
            }
        }
        throw new AssertionError("no " + name + " in " + replies);
    }

    /** The user leaves for the pay app from the pay page and comes back. */
    private List<String> payInWx(StubServer.Order order) throws Exception {
        // The order's orderSn is the prepayid in the link; only the replies to coming back to the
        // foreground are returned.
        player.play("link weixin://wap/pay?prepayid=" + order.orderSn);
        player.play("background");
        return player.play("foreground");
    }

    @Test
    public void payCloseCancelsAndAnUnpaidOrderEndsNotConfirmed() throws Exception {
        init();
        player.play(ORDER);
        player.play("tap bn_btn_ok");
        StubServer.Order order = player.server.orders().get(0);
        // The server records pay type "20" and the amount "600" as given in ORDER.
        assertEquals("20", order.payType);
        assertEquals("600", order.money);
        assertEquals(4, json(player.play("link f23ed13e://pclose"), "sdkPay").getInt("code"));

        player.play(ORDER);
        player.play("tap bn_btn_ok");
        // The second order is index 1 on the server; returning from the pay app without paying
        // answers 10.
        JSONObject end = json(payInWx(player.server.orders().get(1)), "sdkPay");
        assertEquals(10, end.getInt("code"));
        JSONObject last = json(player.play("later 3000"), "sdkPay");
        // After "later 3000" the unpaid order ends with code 8 and carries no pay_bn_oid.
        assertEquals(8, last.getInt("code"));
        assertFalse(last.has("pay_bn_oid"));
    }

    @Test
    public void aPaidOrderIsReportedRepairedAndDelivered() throws Exception {
        init();
        player.play(ORDER);
        player.play("tap bn_btn_ok");
        StubServer.Order order = player.server.orders().get(0);
        // Marking the server's record paid before returning is what makes the later query find it
        // paid.
        order.paid = true; // the user pays: only this test does it
        List<String> r = payInWx(order);
        r.addAll(player.play("wait 1"));
        // Exactly two replies: 10 on return, then 2 within a second, carrying both the server's
        // and the game's order ids.
        assertEquals(r.toString(), 2, r.size());
        assertEquals(10, json(r.subList(0, 1), "sdkPay").getInt("code"));
        JSONObject paid = json(r.subList(1, 2), "sdkPay");
        assertEquals(2, paid.getInt("code"));
        assertEquals(order.orderSn, paid.getString("pay_bn_oid"));
        assertEquals("cp1", paid.getString("pay_cp_oid"));

        // The paid but undelivered order is offered for repair with code 2 and listed in datas.
        JSONObject repair = json(player.play("setOnRepairListener"), "setOnRepairListener");
        assertEquals(2, repair.getInt("code"));
        assertEquals(order.orderSn, repair.getJSONArray("datas").getJSONObject(0).getString("pay_bn_oid"));

        player.play("sdkSendProduct " + order.orderSn);
        assertTrue(order.delivered);
        // Delivery marks the server order delivered and empties the local order list, so repair
        // then answers 1.
        assertTrue(BnPayOrderService.getOrderList(RuntimeEnvironment.getApplication()).isEmpty());
        assertEquals(1, json(player.play("setOnRepairListener"), "setOnRepairListener").getInt("code"));
    }

    @Test
    public void pollingPassesOverAServerOrderWithNoId() {
        List<Integer> codes = new ArrayList<>();
        // Every code the callback hears is collected, so the final check proves it was called
        // exactly once.
        BnPayRequestEntity request = new BnPayRequestEntity(new PayOrderInfo(), (code, msg, result) -> codes.add(code));
        request.setBnOrderResultEntity(new Gson().fromJson("{\"order_sn\":\"BN1\"}", BnOrderResultEntity.class));
        BnQueryOrderHandler handler = new BnQueryOrderHandler(Looper.getMainLooper());
        // The first-result message hands the handler the request whose order number is BN1.
        handler.handleMessage(handler.obtainMessage(BnQueryOrderHandler.WHAT_FRIST_RESULT, new BnQueryOrderHandler.QueryResultEntity(0, "", request, null)));
        BnPayResultEntity paid = new BnPayResultEntity();
        paid.setC2("BN1");
        // The first result has no order number; polling must pass over it and still find BN1 in
        // the second.
        List<BnPayResultEntity> results = Arrays.asList(new BnPayResultEntity(), paid);
        handler.handleMessage(handler.obtainMessage(BnQueryOrderHandler.WHAT_RQUEST_RESULT, new BnQueryOrderHandler.QueryResultEntity(1, "", null, results)));
        // Exactly one callback, with code 2: the result with no number caused no other answer.
        assertEquals(Arrays.asList(2), codes);
    }

    @Test
    public void badOrdersFailAndThePayFlagIsReleasedHoweverTheDialogGoes() throws Exception {
        init();
        JSONObject r = json(player.play(ORDER.replace("\"amount\":\"600\",", "")), "sdkPay");
        // An order without an amount answers code 1 with the order-failed message.
        assertEquals(1, r.getInt("code"));
        assertEquals("下单失败，请检查参数是否正确", r.getString("msg"));
        assertEquals("获取商品金额失败", json(player.play(ORDER.replace("600", "6.5")), "sdkPay").getString("msg"));
        // An order with an extra vip_level field answers the bare word null.
        assertEquals("[sdkPay null]", player.play(ORDER.replace("}", ",\"vip_level\":\"v3\"}")).toString());

        // A valid order opens the pay page without replying; a second order while it is open is
        // refused.
        assertTrue(player.play(ORDER).isEmpty());
        assertEquals("当前正在支付，请勿重复支付", json(player.play(ORDER), "sdkPay").getString("msg"));
        ShadowDialog.getLatestDialog().onBackPressed();
        // Backing out of the dialog releases the flag, so the next order opens the page again
        // silently.
        assertTrue(player.play(ORDER).isEmpty());
        assertEquals(4, json(player.play("tap bn_iv_close"), "sdkPay").getInt("code"));

        player.play(ORDER.replace("600", "0"));
        // A zero amount is accepted when opening the page and fails only when confirmed.
        assertEquals("支付金额错误", json(player.play("tap bn_btn_ok"), "sdkPay").getString("msg"));
        player.play(ORDER);
        player.play("tap bn_btn_ok");
        assertEquals(4, json(player.play("tap yh_iv_close"), "sdkPay").getInt("code"));
        // Closing the next page with yh_iv_close answers 4 and also releases the flag, so the pay
        // page opens once more.
        assertTrue(player.play(ORDER).isEmpty());
        assertNotNull(player.findView("bn_btn_ok"));
    }

    @Test
    public void repairAskedBeforeInitAnswersAfterItWithNoOrders() throws Exception {
        // Asked before init, repair answers nothing right away; its answer comes with init's
        // replies.
        assertTrue(player.play("setOnRepairListener").isEmpty());
        player.play("sdkInit {\"gameVersion\":\"1.0\"}");
        List<String> r = player.play("allow");
        r.addAll(player.play("wait 2"));
        JSONObject repair = json(r, "setOnRepairListener");
        assertEquals(1, repair.getInt("code"));
        // With no stored orders, repair answers code 1 and has no datas field.
        assertFalse(repair.has("datas"));
    }

    @Test
    public void productListHandsOverTheServersProducts() throws Exception {
        init();
        String r = player.play("getProductList").get(0);
        assertTrue(r, r.startsWith("getProductList 1 "));
        // The reply is "getProductList 1 " followed by JSON, which starts at the first brace.
        JSONObject list = new JSONObject(r.substring(r.indexOf('{')));
        assertEquals("gold_300", list.getJSONArray("list").getJSONObject(1).getString("cp_pid"));
    }

    @Test
    public void subscriptionInfoHasNoFunction() throws Exception {
        init();
        // Subscription info always answers code 0 with this exact message, whatever ids are asked
        // for.
        assertEquals("getSubProductInfo 0 {\"msg\":\"暂不支持该功能\"}", player.play("getSubProductInfo a,b").get(0));
    }
}
