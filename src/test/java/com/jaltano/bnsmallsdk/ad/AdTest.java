/*
 * Drives a GamePlayer through scripted lines and checks the codes of the replies it returns for ad
 * preload (sdkLoadingAd), show (sdkAd, showAd) and float taps, along with the ad events the
 * player's server records and the intents the player sent. Each test gets a fresh player that init
 * has already taken through sdkInit, and stop ends it afterwards. run plays lines and gathers
 * their replies, codes pulls the numeric code out of each reply of one name, and reports polls the
 * server's events until enough of one kind have arrived.
 */
package com.jaltano.bnsmallsdk.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.statistics.Report;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.example.GamePlayer;
import com.jaltano.stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Preload (J12) and show (J13) of each ad kind, and the queue rules of BnAdHandler. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private GamePlayer player;

    @Before
    public void init() throws Exception {
        player = new GamePlayer();
        // The three lines together must yield exactly one sdkInit reply, with code 1, or every
        // test stops here.
        assertEquals(asList(1), codes(run("sdkInit {\"gameVersion\":\"1.0\"}", "allow", "wait 2"), "sdkInit"));
    }

    @After
    public void stop() {
        player.stop();
    }

    /** Plays the lines ("sdkAd p1" is sdkAd {"ad_id":"p1"}); "until sdkAd 2" waits (up to 30 s) for that reply. */
    private List<String> run(String... lines) throws Exception {
        List<String> got = new ArrayList<>();
        for (String line : lines) {
            // For an "until" line the parts are name and code, e.g. "until sdkAd 2" gives until[1]
            // = "sdkAd" and until[2] = "2".
            String[] until = line.split(" ");
            // Replies from earlier lines of the same call count, so a code that has already
            // arrived needs no wait; otherwise at most 60 waits of 0.5 s (30 s), and a code that
            // never comes just ends the loop, leaving the test's assertion to fail.
            for (int i = 0; until[0].equals("until") && i < 60 && !codes(got, until[1]).contains(Integer.valueOf(until[2])); i++) {
                got.addAll(player.play("wait 0.5"));
            }
            if (!until[0].equals("until")) {
                // Only a single digit after "p" at the end of the line is rewritten: "sdkAd p1"
                // becomes sdkAd {"ad_id":"p1"}, while lines that already carry JSON pass
                // unchanged.
                got.addAll(player.play(line.replaceAll(" (p\\d)$", " {\"ad_id\":\"$1\"}")));
            }
        }
        return got;
    }

    /** The codes of the replies of that name, in order: a JSON reply's "code", else the leading number; null for a null reply. */
    private static List<Integer> codes(List<String> got, String name) throws Exception {
        List<Integer> out = new ArrayList<>();
        for (String r : got) {
            // Matching the name plus a space keeps "sdkAd" from also picking up replies whose
            // names merely start with it.
            if (r.startsWith(name + " ")) {
                String v = r.substring(name.length() + 1);
                // Three reply forms: the word null adds a null entry, a JSON body adds its "code"
                // (a body without one throws), and anything else adds its first word, e.g.
                // "getProductList 1 {...}" gives 1.
                out.add("null".equals(v) ? null : v.startsWith("{") ? new JSONObject(v).getInt("code") : Integer.valueOf(v.split(" ")[0]));
            }
        }
        return out;
    }

    /** The ad slots of the server's ad reports of that event, sorted (they arrive in any order), once there are n (up to 10 s). */
    private List<String> reports(String event, int n) throws Exception {
        List<String> out = new ArrayList<>();
        // Up to 20 waits of 0.5 s (10 s); if fewer than n events arrive, whatever was found is
        // returned and the caller's assertion fails.
        for (int i = 0; i < 20 && out.size() < n; i++) {
            player.play("wait 0.5");
            // The list is rebuilt from all the server's events on every pass, so events seen on an
            // earlier pass are not counted twice.
            out.clear();
            for (StubServer.Event e : player.server.events()) {
                if (e.kind.equals("ad") && e.event.equals(event)) {
                    out.add(((Report.QDSDKLogAd) e.message).getAdunionad());
                }
            }
        }
        // Sorting makes the result independent of arrival order; an empty slot sorts first, which
        // is why the "req" list below starts with "".
        Collections.sort(out);
        return out;
    }

    private Intent lastSent() {
        // Throws if the player has sent no intent yet.
        return player.sent.get(player.sent.size() - 1);
    }

    @Test
    public void preloadAnswersCode5WithTheAdType() throws Exception {
        List<String> got = run("sdkLoadingAd {\"ad_id\":\"p1\",\"extra\":\"x\"}");
        JSONObject r = new JSONObject(got.get(0).substring("sdkLoadingAd ".length()));
        assertEquals(5, r.getInt("code"));
        // Besides the code, the reply carries ad_type "1" for p1 and echoes the ad_id and extra
        // that were sent.
        assertEquals("1", r.getString("ad_type"));
        assertEquals("p1", r.getString("ad_id"));
        assertEquals("x", r.getString("extra"));
    }

    @Test
    public void rewardVideoShowsRewardsClosesAndCanShowAgain() throws Exception {
        // The second run starts a new reply list, so only the second show's codes are counted, and
        // it stops waiting once the first code 1 arrives.
        assertEquals(asList(1, 4, 2), codes(run("sdkAd p1", "until sdkAd 2"), "sdkAd"));
        assertEquals(asList(1), codes(run("sdkAd p1", "until sdkAd 1"), "sdkAd"));
    }

    @Test
    public void ownVideoPlaysToItsEndCardAndItsAppIsDownloadedInstalledAndOpened() throws Exception {
        List<String> got = run("sdkLoadingAd p5", "sdkAd p5", "videoStart", "videoEnd", "tap bn_btn_action", "wait 2", "tap bn_iv_close");
        assertEquals(asList(5), codes(got, "sdkLoadingAd"));
        // The show of p5 answers 5, 1, 4, 3 and 2 in that order over the played lines; a preload
        // of p5 answers 5 once.
        assertEquals(asList(5, 1, 4, 3, 2), codes(got, "sdkAd"));
        assertEquals("application/vnd.android.package-archive", lastSent().getType());
        assertTrue(player.server.events().stream().anyMatch(e -> e.kind.equals("click") && "bn_reward_01".equals(e.extra.get("adid"))));
        // After the advertised package is installed, the last intent sent targets that package.
        run("install com.jaltano.demoapp");
        assertEquals("com.jaltano.demoapp", lastSent().getComponent().getPackageName());
    }

    @Test
    public void fullScreenVideoShowsAndClosesWithoutReward() throws Exception {
        assertEquals(asList(1, 2), codes(run("sdkAd p2", "until sdkAd 2"), "sdkAd"));
    }

    @Test
    public void infoflowIsHandedToTheGameAndShowsOnScreen() throws Exception {
        List<String> got = run("sdkLoadingAd p3", "showAd p3");
        assertEquals(asList(5), codes(got, "sdkLoadingAd"));
        assertEquals(asList(1), codes(got, "showAd"));
        assertTrue(got.contains("infoflow show"));
    }

    @Test
    public void floatClickDownloadsTheAppOrOpensItsPage() throws Exception {
        // With two names the codes are joined in name order, showAd's then float's, not in arrival
        // order.
        assertEquals(asList(1, 3), codes(run("showAd p4", "tapFloat", "wait 2"), "showAd", "float"));
        assertEquals("application/vnd.android.package-archive", lastSent().getType());
        assertEquals(asList(1, 3), codes(run("showAd p7", "tapFloat"), "showAd", "float"));
        // p7's float opens a page, so the first WebView under the top view must have loaded
        // bn_page.html.
        WebView web = web(player.top());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/files/bn_page.html"));
    }

    /**
     * Joins the codes of one name and then of the other; codes of different names are never
     * interleaved.
     */
    private static List<Integer> codes(List<String> got, String first, String then) throws Exception {
        List<Integer> out = codes(got, first);
        out.addAll(codes(got, then));
        return out;
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null when there is
     * none.
     */
    private static WebView web(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** p1 lists its own video (price 2, sort 1), GDT (price 1, sort 3), CSJ (price 2, sort 2); p6's first CSJ source has no slot. */
    @Test
    public void sourcesLoadByPriceThenSortAndAFailureFallsThroughToTheNext() throws Exception {
        assertEquals(asList(5, 5), codes(run("sdkLoadingAd p1", "sdkLoadingAd p6"), "sdkLoadingAd"));
        // The "" request is for p6's source with no slot; it never loads, and loading moves on to
        // the next source.
        assertEquals(asList("", "csj_reward_01", "gdt_reward_02"), reports("req", 3));
        assertEquals(asList("csj_reward_01", "gdt_reward_02"), reports("load", 2));
        assertEquals(asList(1), codes(run("sdkAd p6"), "sdkAd"));
        // The single view comes from p6's show and names gdt_reward_02, the source p6 fell through
        // to.
        assertEquals(asList("gdt_reward_02"), reports("view", 1));
    }

    @Test
    public void eachLoadedAdIsCachedForOneShow() throws Exception {
        assertEquals(asList(1, 1), codes(run("sdkLoadingAd p4", "sdkLoadingAd p4", "sdkAd p4", "sdkAd p4"), "sdkAd"));
        // Two preloads and two shows produce only two requests, so each show used an ad already
        // loaded.
        assertEquals(2, reports("view", 2).size());
        assertEquals(2, reports("req", 2).size());
        assertEquals(asList(1), codes(run("sdkAd p4"), "sdkAd"));
        // The third show finds no cached ad left and makes a third request.
        assertEquals(3, reports("req", 3).size());
    }

    @Test
    public void unknownPositionAnswers0AnEmptyId0WithItsTextAndAMissingIdNull() throws Exception {
        List<String> got = run("sdkLoadingAd p9", "sdkAd p9", "sdkAd {\"ad_id\":\"\"}", "sdkAd {\"extra\":\"x\"}");
        assertEquals(asList(0), codes(got, "sdkLoadingAd"));
        // A show with an empty ad_id answers 0, and one with no ad_id at all answers the bare word
        // null.
        assertEquals(asList(0, 0, null), codes(got, "sdkAd"));
        assertTrue(got.contains("sdkAd {\"msg\":\"广告ID不能为空\",\"code\":0}"));
    }

    /** A position the server answers with no sources fails its load, and the other positions still load. */
    @Test
    public void positionWithNoSourcesFailsItsLoadAndOthersStillLoad() throws Exception {
        // The server line gives p8 no sources; the run waits until p1's preload answers 5, so both
        // preloads have replied.
        List<String> got = run("server ad_positions {\"p8\":[]}", "sdkLoadingAd p8", "sdkLoadingAd p1", "until sdkLoadingAd 5");
        assertEquals(asList(0, 5), codes(got, "sdkLoadingAd"));
    }

    /** An own video the server does not have, or whose download breaks off, fails the show and is not kept: the next show downloads it whole. */
    @Test
    public void ownVideoWhoseDownloadFailsIsNotKept() throws Exception {
        // bn_gone points at a video file the server does not hold, and p8 lists only that ad.
        run("server own_ads {\"bn_gone\":{\"app_icon\":\"/files/bn_icon.png\",\"cover\":\"/files/bn_cover.png\",\"video_url\":\"/files/bn_gone.mp4\"}}",
                "server ad_positions {\"p8\":[{\"type\":1,\"adunion_id\":3,\"adunion_adid\":\"bn_gone\"}]}");
        assertEquals(asList(5, 0), codes(run("sdkAd p8", "until sdkAd 0"), "sdkAd"));
        // Nothing is left in the cache under bn_gone's hashed name.
        assertFalse(cachedVideo("bn_gone").exists());
        // The next download of bn_video.mp4 from the server breaks off part way.
        player.server.cutFile("bn_video.mp4");
        assertEquals(asList(5, 0), codes(run("sdkAd p5", "until sdkAd 0"), "sdkAd"));
        // The broken download was not kept, so this show downloads the video again and starts
        // playing.
        assertEquals(asList(5, 1), codes(run("sdkAd p5", "videoStart"), "sdkAd"));
        // The cached file is as long as the server's data file, so the whole video was written.
        assertEquals(new File("stubs/server/data/files/bn_video.mp4").length(), cachedVideo("bn_reward_01").length());
    }

    /** An own video ad with no icon and no cover shows all the same. */
    @Test
    public void ownVideoWithNoIconOrCoverShows() throws Exception {
        run("server own_ads {\"bn_plain\":{\"video_url\":\"/files/bn_video.mp4\"}}",
                "server ad_positions {\"p8\":[{\"type\":1,\"adunion_id\":3,\"adunion_adid\":\"bn_plain\"}]}");
        assertEquals(asList(5, 1), codes(run("sdkAd p8", "videoStart"), "sdkAd"));
    }

    private static File cachedVideo(String adId) {
        // Cached videos are named by the MD5 of the ad id under jaltano/Ad/reward/video.
        return new File(FileUtils.getSDCardPath("jaltano/Ad/reward/video"), HashUtils.md5(adId));
    }
}
