/*
 * Drives an initialised game through GamePlayer text commands and checks four things: the replies,
 * the files the SDK writes under external storage, the events the server records, and the shadowed
 * Android services. Before each test, init plays sdkInit, then "allow", and requires code 1; stop
 * releases the player afterwards. Replies are read through call, which keeps playing "wait 0.25"
 * until a line starting with the reply name appears. Server events are read through gameReport,
 * which polls the same way. Timing depends on these waits and on idling the main looper.
 */
package com.jaltano.bnsmallsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import com.jaltano.adapter.BnSdkAdapter;
import com.jaltano.bnsmallsdk.sdk.BnEngineAdapter;
import com.jaltano.bnsmallsdk.sdk.BnEngineCallBack;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.statistics.Report;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.example.GamePlayer;
import com.jaltano.stubserver.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;

/** J3 to J11 and the engine adapter, each from an initialised game on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
    /**
     * Key for RC4.decode_RC4 when reading the content field of saved data; the decoded text must
     * equal what was saved, so it has to match the key the SDK encrypts with.
     */
    private static final String SECRET = "a1i7z9g9m8a1f3s3";
    /**
     * Robolectric's application, used here for system services, string resources and the package
     * name that sdcard puts into paths.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private GamePlayer player;

    @Before
    public void init() throws Exception {
        player = new GamePlayer();
        player.play("sdkInit {\"gameVersion\":\"1.0\"}");
        // sdkInit gives no reply until the permissions are answered, so call plays "allow" and
        // waits for the sdkInit line that follows it.
        assertEquals(1, call("allow", "sdkInit").getInt("code"));
    }

    @After
    public void stop() {
        player.stop();
    }

    /** Plays the line and waits for the reply of that name; its JSON. */
    private JSONObject call(String line, String name) throws Exception {
        // The replies to the line itself are checked first; after that come up to 40 rounds of
        // 0.25 s, about 10 s of played time, before the AssertionError.
        List<String> got = player.play(line);
        for (int i = 0; i < 40; i++) {
            for (String r : got) {
                if (r.startsWith(name + " ")) {
                    // Cuts off the name and one space: "sdkGetData {…}" with the 10-character name
                    // parses from index 11. A reply body of the text null gives a Java null, which
                    // dataErrorsAnswerCodeZeroOrNull relies on.
                    String v = r.substring(name.length() + 1);
                    return "null".equals(v) ? null : new JSONObject(v);
                }
            }
            // got is replaced, not appended to, so each round looks only at the replies brought by
            // the latest wait.
            got = player.play("wait 0.25");
        }
        throw new AssertionError("no reply " + name);
    }

    private File sdcard(String path) {
        // For example, sdcard("jaltano/daily") gives <external
        // storage>/jaltano/daily/10001/<package>; 10001 is the app_id that the init reply carries.
        return new File(Environment.getExternalStorageDirectory(), path + "/10001/" + app.getPackageName());
    }

    private String uid() {
        // The server stores saved data and events under this uid, so the tests use it to look them
        // up.
        return BnSmallManager.getInstance().getUid();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Waits for the game report of that event on the server; null when none came. */
    private StubServer.Event gameReport(String event) throws Exception {
        StubServer.Event got = null;
        // Stops after the first round that finds a match; each round scans the whole event list,
        // so the last matching event of that round wins.
        for (int i = 0; i < 40 && got == null; i++) {
            player.play("wait 0.25");
            for (StubServer.Event e : player.server.events()) {
                // A non-matching event leaves got as it was; it never resets an earlier match.
                got = "game".equals(e.kind) && event.equals(e.event) ? e : got;
            }
        }
        return got;
    }

    @Test
    public void customActionIsKeptByServerAndLeavesQueue() throws Exception {
        player.play("sdkCustomAction {\"event\":\"lv\",\"rid\":\"r1\",\"rn\":\"勇者\",\"rl\":\"3\",\"extra\":{\"lv\":3}}");
        StubServer.Event got = gameReport("lv");
        assertNotNull(got);
        Report.QDSDKLogGame m = (Report.QDSDKLogGame) got.message;
        assertEquals(uid(), got.uid);
        // getExtraMap is compared through its Map text form, so the extra object must arrive as a
        // single lv entry with the number 3.
        assertEquals("r1 勇者 3 {lv=3}", m.getRid() + " " + m.getRn() + " " + m.getRl() + " " + m.getExtraMap());
        player.play("wait 2"); // the queue is written to its file every 3 s
        // The daily queue file must no longer hold a GAME_lv entry once the server has the report.
        String queue = read(sdcard("jaltano/daily"));
        assertFalse(queue, queue.contains("GAME_lv"));
    }

    @Test
    public void customActionTextReachesTheServerAsSent() throws Exception {
        player.play("sdkCustomAction {\"event\":\"note\",\"extra\":{\"title\":\"~~~~~~ 第3关 ~~~~~~\"}}"); // Base64 "fn5+"
        StubServer.Event got = gameReport("note");
        assertNotNull(got);
        // The title has to arrive unchanged, including its runs of tildes and its non-ASCII
        // characters.
        assertEquals("~~~~~~ 第3关 ~~~~~~", got.extra.get("title"));
    }

    @Test
    public void shakeVibratesForTheTimeAndStrengthGiven() throws Exception {
        // Called on the adapter directly rather than through the player, with time and strength as
        // strings.
        BnSdkAdapter.sdkShake("{\"time\":\"300\",\"strength\":\"2\"}");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The Robolectric shadow records the last vibrate call, so these checks read its state and
        // its length in milliseconds.
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        Field segments = ShadowVibrator.class.getDeclaredField("vibrationEffectSegments"); // no getter for the amplitude
        segments.setAccessible(true);
        assertEquals("[Step{amplitude=0.49803922, frequencyHz=0.0, duration=300}]", String.valueOf(segments.get(null))); // strength "2": 127/255
    }

    @Test
    public void saveKeepsEncryptedFileAndSyncsWithinAMinute() throws Exception {
        assertEquals(1, call("sdkSaveData {\"lv\":3,\"name\":\"勇者\"}", "sdkSaveData").getInt("code"));
        // The local file is JSON whose content field holds the RC4 text of the saved game data.
        String local = read(sdcard("jaltano/syncache"));
        assertEquals("{\"lv\":3,\"name\":\"勇者\"}", RC4.decode_RC4(new JSONObject(local).getString("content"), SECRET));
        // Saving does not upload at once; the server has nothing until the delayed sync runs.
        assertNull(player.server.savedData(uid(), "10001"));
        // Moves the main looper clock on by 60 s so the delayed sync fires. The loop then gives
        // the upload up to 40 settles of 100 ms to reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        for (int i = 0; i < 40 && player.server.savedData(uid(), "10001") == null; i++) {
            player.settle(100);
        }
        // The server copy must equal the local file text exactly, encrypted content included.
        assertEquals(local, player.server.savedData(uid(), "10001"));
    }

    @Test
    public void getAnswersTheLocalThenTheServerData() throws Exception {
        call("sdkSaveData {\"lv\":3}", "sdkSaveData");
        JSONObject got = call("sdkGetData", "sdkGetData");
        assertEquals("1 {\"lv\":3}", got.getInt("code") + " " + got.getString("data"));
        call("sdkForceUpData {\"lv\":4}", "sdkForceUpData");
        // With the local file deleted, the second get has to answer lv 4, the value that
        // sdkForceUpData sent to the server.
        assertTrue(sdcard("jaltano/syncache").delete());
        got = call("sdkGetData", "sdkGetData");
        assertEquals("1 {\"lv\":4}", got.getInt("code") + " " + got.getString("data"));
    }

    @Test
    public void forceUploadIsKeptByServer() throws Exception {
        // Unlike sdkSaveData, the server already holds the data when the reply comes, so no looper
        // idling is needed.
        assertEquals(1, call("sdkForceUpData {\"lv\":5}", "sdkForceUpData").getInt("code"));
        JSONObject kept = new JSONObject(player.server.savedData(uid(), "10001"));
        assertEquals("{\"lv\":5}", RC4.decode_RC4(kept.getString("content"), SECRET));
    }

    @Test
    public void dataErrorsAnswerCodeZeroOrNull() throws Exception {
        assertEquals(0, call("sdkGetData", "sdkGetData").getInt("code")); // nothing saved anywhere
        final List<String> empty = new ArrayList<>();
        // Calls the SDK directly with empty data. The callback gets a code and a JSON whose msg is
        // collected, and it must run exactly once with code 0.
        BnQdSDK.getInstance().saveGameData("", (code, json) -> empty.add(code + " " + json.optString("msg")));
        // The expected message is looked up by resource name, so the test follows whatever text
        // the app's strings hold.
        int id = app.getResources().getIdentifier("bn_tips_save_data_error_data_null", "string", app.getPackageName());
        assertEquals("[0 " + app.getString(id) + "]", empty.toString());
        // Text that is not JSON gets the reply "sdkSaveData null", which call turns into null.
        assertNull(call("sdkSaveData not-json", "sdkSaveData"));
        assertTrue(sdcard("jaltano/syncache").mkdirs()); // a folder where the data file goes: nothing can be stored
        assertEquals(0, call("sdkSaveData {\"lv\":3}", "sdkSaveData").getInt("code"));
    }

    @Test
    public void openOutsideAppStartsAViewIntent() throws Exception {
        // Opening an outside app answers nothing; the only effect is the intent the player
        // records.
        assertTrue(player.play("sdkOpenOutsideApp weixin://dl/business?t=x").isEmpty());
        Intent intent = player.sent.get(player.sent.size() - 1);
        assertEquals(Intent.ACTION_VIEW + " weixin://dl/business?t=x", intent.getAction() + " " + intent.getDataString());
    }

    @Test
    public void networkStateFollowsTheConnection() throws Exception {
        // The format is "code state": code 1 with state 1 while the default network is connected.
        assertEquals("1 1", state());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network and, below, no active network at all both give state 0,
        // while code stays 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("1 0", state());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("1 0", state());
    }

    private String state() throws Exception {
        JSONObject got = call("sdkNetworkState", "sdkNetworkState");
        return got.getInt("code") + " " + got.getString("state");
    }

    @Test
    public void serviceTimeIsTheServersSeconds() throws Exception {
        JSONObject got = call("sdkGetServiceTime", "sdkGetServiceTime");
        assertEquals(1, got.getInt("code"));
        // The server time is in seconds and may differ from the local clock by up to 5.
        assertEquals(System.currentTimeMillis() / 1000, got.getLong("time"), 5);
        BnSmallManager.getInstance().sgVerision = 0; // signature version 0: the time comes as RC4 text
        got = call("sdkGetServiceTime", "sdkGetServiceTime");
        assertEquals(System.currentTimeMillis() / 1000, got.getLong("time"), 5);
    }

    @Test
    public void offlineTimeGrowsWithTheTimeAway() throws Exception {
        player.play("sdkOnOfflineListener");
        player.play("background");
        player.play("wait 4");
        // call plays "foreground" and waits for the offline listener's reply, whose time is the
        // seconds spent in the background.
        long first = call("foreground", "sdkOnOfflineListener").getLong("time");
        player.play("background");
        player.play("wait 1");
        long second = call("foreground", "sdkOnOfflineListener").getLong("time");
        assertTrue(first + " " + second, first >= 4 && second >= 1 && second < first); // counted from the last return
    }

    @Test
    public void engineAdapterHandsTheReplyToItsCallback() throws Exception {
        final List<String> got = new ArrayList<>();
        // A dynamic proxy records each callback as "method first-argument", so the test needs no
        // BnEngineCallBack implementation.
        BnEngineCallBack cb = (BnEngineCallBack) Proxy.newProxyInstance(BnEngineCallBack.class.getClassLoader(),
                new Class<?>[]{BnEngineCallBack.class}, (p, m, a) -> {
                    got.add(m.getName() + " " + a[0]);
                    return null;
                });
        // The adapter is bound to the activity that the player's controller runs.
        BnEngineAdapter.getInstance().initEngine(player.game.get(), cb);
        BnEngineAdapter.getInstance().sdkGetServiceTime();
        for (int i = 0; i < 40 && got.isEmpty(); i++) {
            player.settle(100);
        }
        // Exactly one callback must arrive: sdkGetServiceTime carrying JSON that begins with the
        // time field.
        assertTrue(got.toString(), got.size() == 1 && got.get(0).startsWith("sdkGetServiceTime {\"time\":"));
        // Skips "sdkGetServiceTime " (17 characters plus a space) to parse the JSON argument.
        assertEquals(1, new JSONObject(got.get(0).substring(18)).getInt("code"));
        // The pay JSON has a fractional role_level; the last recorded callback must be sdkPay with
        // a null argument.
        BnEngineAdapter.getInstance().sdkPay("{\"cp_order_id\":\"cp1\",\"amount\":\"600\",\"role_level\":30.5}");
        player.settle(100);
        assertEquals("sdkPay null", got.get(got.size() - 1));
    }
}
