/*
 * Plays the SDK's start-up flows the way the game would: sdkInit with its permission prompt,
 * update and real-name settings from the server, the exit dialog, and the activity lifecycle. Each
 * test gets a fresh GamePlayer. init() sends the given "server …" settings first, then plays
 * sdkInit, "allow" and a two-second wait, and returns every reply line. json() requires exactly
 * one reply and parses the text after its name. text() reads a view by id name, and exitsOn()
 * records exit requests instead of letting them end the test JVM.
 */
package com.jaltano.bnsmallsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.channel.BnChannelSdkManager;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.verifyname.BnVerifyNameImpl;
import com.jaltano.bnsmallsdk.verifyname.BnVnController;
import com.jaltano.bnsmallsdk.verifyname.VerifiNameFragment;
import com.jaltano.example.GamePlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J1 initialise, J1a update, J1b real-name verification, J18 exit dialog, J23 lifecycle, played as the game does. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    /**
     * Shared by init() and by the tests that call sdkInit a second time.
     */
    private static final String INIT = "sdkInit {\"gameVersion\":\"1.0\"}";
    private GamePlayer player;

    @Before
    public void start() throws Exception {
        player = new GamePlayer();
    }

    @After
    public void stop() {
        player.stop();
    }

    /** Sets the server's init settings, calls sdkInit and allows the permissions: the replies. */
    private List<String> init(String... settings) throws Exception {
        for (String setting : settings) {
            // Settings must reach the server before sdkInit, because init reads them during its
            // run.
            player.play("server " + setting);
        }
        player.play(INIT);
        List<String> replies = player.play("allow");
        // The two-second wait collects replies that arrive after the permission answer.
        replies.addAll(player.play("wait 2"));
        return replies;
    }

    private static JSONObject json(List<String> replies, String name) throws Exception {
        // On failure the message lists every reply, so a missing or extra line shows up.
        assertEquals(replies.toString(), 1, replies.size());
        // Skips the name and one space: "sdkInit {…}" parses from index 8.
        return new JSONObject(replies.get(0).substring(name.length() + 1));
    }

    private String text(String id) {
        return ((TextView) player.findView(id)).getText().toString();
    }

    private Activity activity() {
        // player.game is an activity controller; get() returns the activity it drives.
        return player.game.get();
    }

    @Test
    public void initAnswersTheUserAndTheAppOnce() throws Exception {
        JSONObject r = json(init(), "sdkInit");
        assertEquals(1, r.getInt("code"));
        assertEquals("初始化成功", r.getString("msg"));
        assertEquals("10001", r.getString("app_id"));
        // The uid must be 32 lowercase hex characters, and offline_time is the string "0" on a
        // first init.
        assertTrue(r.getString("uid").matches("[0-9a-f]{32}"));
        assertEquals("0", r.getString("offline_time"));
        assertEquals(0, r.getInt("is_pad"));

        // A second sdkInit answers at once, with no "allow" needed, and the message says not to
        // initialise again.
        r = json(player.play(INIT), "sdkInit");
        assertEquals("请勿重复进行初始化", r.getString("msg"));
    }

    @Test
    public void refusedPermissionAnswersNothingUntilGranted() throws Exception {
        player.play(INIT);
        // Denying gives no sdkInit reply, even after the wait; instead a dialog shows the
        // permission-failure text.
        assertTrue(player.play("deny").isEmpty());
        assertTrue(player.play("wait 2").isEmpty());
        assertEquals(UIManager.getText("bn_get_permission_fail_tips"), text("yh_tv_content"));
        // Tapping the dialog's left button allows the prompt to be answered again; the grant that
        // follows brings exactly one sdkInit reply with code 1.
        player.play("tap yh_btn_left");
        List<String> replies = player.play("allow");
        replies.addAll(player.play("wait 2"));
        assertEquals(1, json(replies, "sdkInit").getInt("code"));
    }

    @Test
    public void badJsonOrNoAppIdFails() throws Exception {
        // Non-JSON input answers "sdkInit null" straight away.
        assertEquals("[sdkInit null]", player.play("sdkInit x").toString());
        // Removes the app id from the package's meta-data, so the next init must answer code 0
        // with the missing-app-id text.
        shadowOf(activity().getPackageManager()).getInternalMutablePackageInfo(activity().getPackageName())
                .applicationInfo.metaData.remove("BN_SMALL_APP_ID");
        JSONObject r = json(init(), "sdkInit");
        assertEquals(0, r.getInt("code"));
        assertEquals(UIManager.getText("bn_tips_appid_null"), r.getString("msg"));
    }

    @Test
    public void initThatReachedNoServerCanBeTriedAgain() throws Exception {
        String server = System.getProperty("bnsdk.server");
        // Port 1 on the loopback address has no listener, so init cannot reach a server and
        // answers code 0.
        System.setProperty("bnsdk.server", "http://127.0.0.1:1"); // nothing listens there
        assertEquals(0, json(init(), "sdkInit").getInt("code"));
        System.setProperty("bnsdk.server", server);
        // After the property is restored, a new sdkInit succeeds. A failed init is therefore not
        // counted as done, unlike the repeat refused above.
        List<String> again = player.play(INIT);
        again.addAll(player.play("wait 2"));
        assertEquals("初始化成功", json(again, "sdkInit").getString("msg"));
    }

    @Test
    public void forcedUpdateStopsInitThenDownloadsAndInstalls() throws Exception {
        // update_type 1 makes the update forced. The reply has code 1 with the forced-update
        // message but no uid, and the real-name form never opens.
        JSONObject r = json(init("update {\"state\":\"1\",\"update_type\":\"1\"}", "real_name {\"state\":1}"), "sdkInit");
        assertEquals(1, r.getInt("code"));
        assertEquals("应用强制更新", r.getString("msg"));
        assertFalse(r.has("uid"));
        assertNull(activity().getFragmentManager().findFragmentByTag("verify_name"));
        // The left button is hidden, so the forced-update dialog cannot be dismissed.
        assertEquals(View.GONE, player.findView("yh_btn_left").getVisibility());

        player.play("tap yh_btn_right");
        player.play("wait 2");
        player.play("allowInstall");
        player.play("tap yh_btn_update");
        // The last intent the player recorded is the install request for the downloaded package.
        Intent install = player.sent.get(player.sent.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Maps the content URI path onto getExternalFilesDir by dropping its provider prefix, so
        // the file can be compared byte for byte with the server's copy.
        String path = install.getData().getPath().replace("/bn_external_files/", "");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/bn_demo.apk")),
                Files.readAllBytes(new File(activity().getExternalFilesDir(null), path).toPath()));
    }

    @Test
    public void optionalUpdateCanBePutOffWhileInitGoesOn() throws Exception {
        // Without update_type the update is optional, and init still completes with the app id.
        JSONObject r = json(init("update {\"state\":\"1\"}"), "sdkInit");
        assertEquals(1, r.getInt("code"));
        assertEquals("10001", r.getString("app_id"));
        assertEquals("发现新版本，更新后体验更多玩法。", text("yh_tv_content"));
        player.play("tap yh_btn_left");
        // Tapping the left button closes the dialog, so its right button can no longer be found.
        assertNull(player.findView("yh_btn_right"));
    }

    @Test
    public void realNameOfAnAdultEndsTheVerification() throws Exception {
        assertEquals(1, json(init("real_name {\"state\":1}"), "sdkInit").getInt("code"));
        // real_name state 1 opens the form under the verify_name tag after init answers.
        assertNotNull(activity().getFragmentManager().findFragmentByTag("verify_name"));
        player.play("type bn_edt_name 张三");
        player.play("type bn_edt_code 110101199001011234");
        player.play("tap yh_btn_sure");
        player.play("wait 1");
        assertEquals("实名认证成功。", ShadowToast.getTextOfLatestToast());
        // Success shows a toast and removes the form.
        assertNull(activity().getFragmentManager().findFragmentByTag("verify_name"));
    }

    @Test
    public void verificationWithoutSettingsEndsAtOnceAndTheFormShowsTheHintGiven() throws Exception {
        final List<String> got = new ArrayList<>();
        BnVerifyNameImpl.OnVerifyNameListener listener = new BnVerifyNameImpl.OnVerifyNameListener() {
            public void onStart() { }
            public void onResult(int state, String msg) { got.add(state + " " + msg); }
        };
        BnVnController controller = new BnVnController(null); // init data without real_name
        // With no settings, each start reports state 0 at once; starting twice is not refused.
        controller.start(activity(), listener);
        controller.start(activity(), listener);
        assertEquals("[0 不需要进行实名认证。, 0 不需要进行实名认证。]", got.toString());

        VerifiNameFragment form = VerifiNameFragment.newInstance();
        form.setHintMessage("请先完成实名认证");
        // The hint is set before the fragment is attached, and after commitNow it must appear in
        // the title view.
        activity().getFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        assertEquals("请先完成实名认证", text("bn_tv_title"));
    }

    @Test
    public void cancelledVerificationExitsTheApp() throws Exception {
        init("real_name {\"state\":1}");
        // Closing the real-name form asks for exactly one exit, with status 0.
        assertEquals("[0]", exitsOn("yh_btn_close"));
    }

    @Test
    public void aMinorGetsTheNoticeThenTheAppExits() throws Exception {
        init("real_name {\"state\":1}");
        player.play("type bn_edt_name 李四");
        player.play("type bn_edt_code 110101201501011234");
        player.play("tap yh_btn_sure");
        player.play("wait 1");
        // After the identity entered here, the SDK shows the child-protection notice in place of
        // success.
        assertEquals(UIManager.getText("bn_child_protect_hint"), text("yh_tv_content"));
        assertEquals("[0]", exitsOn("yh_btn_right"));
    }

    /** Taps the view with System.exit refused (the JVM runs the tests): the exit statuses asked for. */
    private String exitsOn(String id) throws Exception {
        final List<Integer> exits = new ArrayList<>();
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, so the test itself keeps running. checkExit records
        // the status and throws, which stops System.exit from ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            player.play("tap " + id);
            player.play("wait 1");
        } catch (SecurityException expected) {
            // the app asked to exit
        } finally {
            // Restored in finally, so later tests get the earlier manager back even when the tap
            // throws.
            System.setSecurityManager(old);
        }
        return exits.toString();
    }

    @Test
    public void exitDialogAnswersOneOnExit() throws Exception {
        init();
        // "exit" only opens a confirmation dialog; no reply comes yet.
        assertTrue(player.play("exit").isEmpty());
        assertEquals(UIManager.getText("bn_sure_exit_game"), text("message"));
        // button2 and button1 are the standard dialog button ids. Declining answers nothing, while
        // confirming answers "exit 1 null".
        assertTrue(player.play("tap button2").isEmpty());
        player.play("exit");
        assertEquals("[exit 1 null]", player.play("tap button1").toString());
    }

    /** A channel SDK in the game's app: keeps the lifecycle calls it is handed. */
    public static class Channel {
        final List<String> calls = new ArrayList<>();

        public void onStart(Activity a) { calls.add("onStart"); }
        public void onPause(Activity a) { calls.add("onPause"); }
        public void onStop(Activity a) { calls.add("onStop"); }
        public void onResume(Activity a) { calls.add("onResume"); }
        public void onRequestPermissionsResult(Activity a, int code, String[] p, int[] r) { calls.add("permission " + code); }
    }

    @Test
    public void lifecycleReportsDurationOfflineTimeAndSessions() throws Exception {
        String uid = json(init(), "sdkInit").getString("uid");
        Channel channel = new Channel();
        Field sdk = BnChannelSdkManager.class.getDeclaredField("channelSdk");
        sdk.setAccessible(true);
        // Sets the private field on the singleton through reflection, so the SDK hands its
        // lifecycle calls to this object.
        sdk.set(BnChannelSdkManager.getInstance(), channel);
        player.play("sdkOnOfflineListener");
        player.play("wait 1");
        player.play("background");
        player.play("wait 2");
        List<String> replies = player.play("foreground");
        replies.addAll(player.play("wait 1"));
        JSONObject r = json(replies, "sdkOnOfflineListener");
        assertEquals(1, r.getInt("code"));
        // After two seconds in the background, the offline time on return must be at least 2.
        assertTrue(r.getLong("time") >= 2);

        // Drives pause and resume through the controller rather than through the player's
        // background command; the next wait must bring no reply.
        player.game.pause().resume();
        assertTrue(player.play("wait 1").isEmpty());

        // Exactly one "push" event named dur for this uid must have a dur value of at least 1.
        assertEquals(1, player.server.events().stream().filter(e -> e.kind.equals("push") && e.event.equals("dur")
                && e.uid.equals(uid) && Long.parseLong(e.extra.get("dur")) >= 1).count());
        // Robolectric's captured log for the TeaAgent tag must show a session event for this user.
        assertTrue(ShadowLog.getLogsForTag("TeaAgent").stream().anyMatch(l -> l.msg.matches("event #\\d+ session .* user=" + uid)));
        activity().onRequestPermissionsResult(7, new String[0], new int[0]);
        // LinkedHashSet drops repeated calls but keeps the order of first appearance, so this
        // checks the order in which each hook was first reached.
        assertEquals("[onPause, onStop, onStart, onResume, permission 7]", new LinkedHashSet<>(channel.calls).toString());
    }
}
