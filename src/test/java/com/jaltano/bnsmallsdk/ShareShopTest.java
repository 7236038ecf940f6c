/*
 * Plays share, shop, add-money and download flows from an initialised game. It checks the replies,
 * the intents the player records as sent, the fragments shown and the gold the server credits.
 * json() reads the single reply of a line in either form, "name {json}" or "name code {json}". It
 * moves the code into the JSON, so both forms are checked the same way. "link" lines hand a URL to
 * the open web dialog; a login link with an expired token makes a later addMoney open the login
 * page again.
 */
package com.jaltano.bnsmallsdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.example.GamePlayer;
import com.jaltano.stubserver.StubServer;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2 share, J19 shop, J20 add money, J17 download, played as the game does. */
@RunWith(RobolectricTestRunner.class)
public class ShareShopTest {
    private GamePlayer player;

    @Before
    public void start() throws Exception {
        player = new GamePlayer();
        player.play("sdkInit {\"gameVersion\":\"1.0\"}");
        List<String> replies = player.play("allow");
        replies.addAll(player.play("wait 2"));
        // sdkInit must answer exactly once, with code 1, after "allow" and the two-second wait.
        assertEquals(1, json(replies, "sdkInit").getInt("code"));
    }

    @After
    public void stop() {
        player.stop();
    }

    /** The one reply the line brought, for an engine call ("name {json}") or a BnQdSDK call ("name code {json}"). */
    private static JSONObject json(List<String> replies, String name) throws Exception {
        assertEquals(replies.toString(), 1, replies.size());
        String body = replies.get(0).substring(name.length() + 1);
        // A body that does not start with a brace has a leading code; for example "1 {…}" becomes
        // the JSON with code set to 1.
        if (!body.startsWith("{")) {
            JSONObject json = new JSONObject(body.substring(body.indexOf(' ') + 1));
            return json.put("code", Integer.parseInt(body.substring(0, body.indexOf(' '))));
        }
        return new JSONObject(body);
    }

    private Activity activity() {
        return player.game.get();
    }

    private BigDecimal gold() {
        // Gold the server holds for app 10001 and the test account.
        return player.server.gold("10001", StubServer.ACCOUNT);
    }

    @Test
    public void shareToWechatAnswersSuccessAfterTheTripThere() throws Exception {
        player.play("install com.tencent.mm");
        // sdkShare first shows a grid of four targets and answers nothing until one is used.
        assertTrue(player.play("sdkShare {\"extra\":\"x\"}").isEmpty());
        GridView targets = (GridView) player.findView("bn_gv");
        assertEquals(4, targets.getAdapter().getCount());
        assertTrue(player.play("tap bn_gv 0").isEmpty());
        Intent sent = player.sent.get(player.sent.size() - 1);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // Tapping target 0 sends the text intent to the installed package, and the text carries
        // the game's play link for 10001.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://game.example/play/10001"));
        player.play("background");
        // The share reply comes only on returning to the foreground after going to the background,
        // not when the intent is sent.
        JSONObject r = json(player.play("foreground"), "sdkShare");
        assertEquals(1, r.getInt("code"));
        assertEquals("微信", r.getString("type"));
        assertEquals("x", r.getString("extra"));
        player.play("wait 1");
        // After a wait, the server's events include the share-success report.
        assertTrue(player.server.events().toString().contains("sharesucc"));
    }

    @Test
    public void shareFailsWithoutTheAppOrWithoutLeavingTheGame() throws Exception {
        player.play("sdkShare {\"extra\":\"x\"}");
        JSONObject r = json(player.play("tap bn_gv 2"), "sdkShare");
        assertEquals(0, r.getInt("code"));
        // With the matching package not installed, a target answers code 0 with its own "not
        // installed" message and sends no intent.
        assertEquals(UIManager.getText(BnR.string.bn_tips_share_fail_no_qq), r.getString("msg"));
        player.play("sdkShare {\"extra\":\"x\"}");
        r = json(player.play("tap bn_gv 1"), "sdkShare");
        assertEquals(UIManager.getText(BnR.string.bn_tips_share_fail_no_wx), r.getString("msg"));
        assertTrue(player.sent.isEmpty());

        player.play("install com.tencent.mm");
        player.play("sdkShare {\"extra\":\"x\"}");
        player.play("tap bn_gv 1");
        assertEquals(1, player.sent.size());
        // Here the intent was sent, but the game never went to the background, so returning counts
        // as a failed share.
        r = json(player.play("foreground"), "sdkShare");
        assertEquals(0, r.getInt("code"));
        assertEquals(UIManager.getText(BnR.string.bn_os_share_fail), r.getString("msg"));
    }

    @Test
    public void shopAnswersLoginThenClose() throws Exception {
        assertTrue(player.play("openShopping https://shop.example/static/mail/index.html#/home").isEmpty());
        assertNotNull(activity().getFragmentManager().findFragmentByTag("shopping_web_dialog"));
        // The login link answers openShopping with code 0; closing the dialog then answers code 1.
        assertEquals(0, json(player.play("link f23ed13e://login/{token}"), "openShopping").getInt("code"));
        assertEquals(1, json(player.play("tap yh_iv_close"), "openShopping").getInt("code"));
        // the shop's login is kept: adding money needs no login page
        assertEquals(1, json(player.play("addMoney 6"), "addMoney").getInt("code"));
        assertEquals(new BigDecimal("6"), gold());
    }

    @Test
    public void theLoginIsKeptInTheAppsOwnFiles() throws Exception {
        player.play("openShopping https://shop.example/static/mail/index.html#/home");
        player.play("link f23ed13e://login/{token}");
        // The login is kept in the app's internal files, and nothing is written to that path on
        // external storage.
        assertTrue(new File(activity().getFilesDir(), "jaltano/user/login").isFile());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "jaltano/user/login").exists());
    }

    @Test
    public void addMoneyWithNoTokenLogsInFirstAndAnswersOnce() throws Exception {
        // With no login kept, addMoney opens the login page and answers nothing yet.
        assertTrue(player.play("addMoney 10").isEmpty());
        assertNotNull(activity().getFragmentManager().findFragmentByTag("shopping_login_web_dialog"));
        // The login link completes the add: one reply with code 1.
        assertEquals(1, json(player.play("link f23ed13e://login/{token}"), "addMoney").getInt("code"));
        // the login page closed itself without telling the game that adding money failed
        assertTrue(player.play("wait 1").isEmpty());
        assertNull(activity().getFragmentManager().findFragmentByTag("shopping_login_web_dialog"));
        assertEquals(new BigDecimal("10"), gold());
    }

    @Test
    public void expiredTokenAsksForLoginAgainAndClosingItFails() throws Exception {
        player.play("openShopping https://shop.example/static/mail/index.html#/home");
        player.play("link f23ed13e://login/expired");
        player.play("tap yh_iv_close");
        // After the expired-token login, addMoney opens the login page again.
        assertTrue(player.play("addMoney 7").isEmpty());
        assertNotNull(activity().getFragmentManager().findFragmentByTag("shopping_login_web_dialog"));
        // Closing the login page answers code 0, and no gold is added.
        JSONObject r = json(player.play("tap yh_iv_close"), "addMoney");
        assertEquals(0, r.getInt("code"));
        assertEquals(BigDecimal.ZERO, gold());
    }

    @Test
    public void downloadReportsProgressAndInstallsTheApk() throws Exception {
        List<String> replies = player.play("sdkDownload {\"url\":\"https://sdk.example/files/bn_demo.apk\",\"dl_type\":\"apk\"}");
        replies.addAll(player.play("wait 1"));
        long size = new File("stubs/server/data/files/bn_demo.apk").length();
        // Skips "sdkDownload " (12 characters). The first reply has code 1 and a max_size equal to
        // the file's length.
        JSONObject first = new JSONObject(replies.get(0).substring(12));
        assertEquals(1, first.getInt("code"));
        assertEquals(size, first.getLong("max_size"));
        int last = 0;
        // Every reply between the first and the last has code 2 and a strictly rising progress
        // that ends at 100.
        for (String reply : replies.subList(1, replies.size() - 1)) {
            JSONObject r = new JSONObject(reply.substring(12));
            assertEquals(2, r.getInt("code"));
            assertTrue(r.getInt("progress") > last);
            last = r.getInt("progress");
        }
        // More than three replies means at least two progress steps came between the start and the
        // end.
        assertTrue(replies.size() > 3);
        assertEquals(100, last);
        // The last reply has code 3, once the download is finished.
        assertEquals(3, new JSONObject(replies.get(replies.size() - 1).substring(12)).getInt("code"));

        Intent install = player.sent.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.jaltano.demo.fileProvider", install.getData().getAuthority());
        // The install URI goes through the app's file provider, under the update folder of the
        // external files directory, where the full file must now lie.
        assertEquals("/bn_external_files/update/" + install.getData().getLastPathSegment(), install.getData().getPath());
        assertEquals(size, new File(activity().getExternalFilesDir("update"), install.getData().getLastPathSegment()).length());

        // Without a url the download answers at once with code 0 and a message saying the download
        // link could not be obtained.
        JSONObject r = json(player.play("sdkDownload {\"dl_type\":\"apk\"}"), "sdkDownload");
        assertEquals(0, r.getInt("code"));
        assertEquals("获取下载链接失败，请检查数据是否正常", r.getString("msg"));
    }
}
