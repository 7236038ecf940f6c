/*
 * Uses Robolectric to check that BnHttpHelper delivers four request outcomes each to the expected
 * callback on the main looper. The four are a signed service-time call, an unsigned one, a PNG
 * file and a refused connection. A second test checks that RC4 round-trips text with non-ASCII
 * characters and gives a fixed ciphertext for a fixed input.
 */
package com.jaltano.basecompose.network;

import static org.junit.Assert.*;

import android.os.Looper;

import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.example.GamePlayer;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply contract every request rests on, and the RC4 that saved game data rests on. */
@RunWith(RobolectricTestRunner.class)
public class HttpContractTest {
    private static final String SECRET = "a1i7z9g9m8a1f3s3";

    /**
     * Records "<ran on main looper> ok|error <code> <detail>" under the given name. On success the
     * detail is whether service_time starts with "00", or null with no entity; for example "true
     * ok 1 true".
     */
    private static BnHttpCallBack<ServiceTimeEntity> record(final Map<String, String> got, final String name) {
        return new BnHttpCallBack<ServiceTimeEntity>() {
            @Override
            public void onSuccess(ServiceTimeEntity entity, int code, String msg) {
                got.put(name, (Looper.myLooper() == Looper.getMainLooper()) + " ok " + code + " "
                        + (entity == null ? null : entity.getService_time().startsWith("00")));
            }

            @Override
            public void onError(ServiceTimeEntity entity, int code, String msg) {
                got.put(name, (Looper.myLooper() == Looper.getMainLooper()) + " error " + code + " " + entity);
            }
        };
    }

    @Test
    public void eachKindOfReplyReachesItsCallback() throws Exception {
        GamePlayer player = new GamePlayer();
        try {
            // Sorted keys give toString a fixed order, whatever order the replies arrive in.
            Map<String, String> got = new TreeMap<>();
            BnHttpHelper http = new BnHttpHelper.Builder().build();
            Map<String, Object> params = new HashMap<>();
            params.put("app_id", "10001");
            params.put("time", "1700000000");
            // The sign is the MD5 of "app_id=10001&time=1700000000&key=" followed by SECRET.
            params.put("sign", HashUtils.md5("app_id=10001&time=1700000000&key=" + SECRET));
            http.doGet("https://api.sdk.example/light-game-api/service-time", params, record(got, "ret1"));
            http.doGet("https://api.sdk.example/light-game-api/service-time", null, record(got, "ret0"));
            http.doGet("https://api.sdk.example/files/bn_icon.png", null, record(got, "png"));
            int closed;
            // Takes a free port and closes it at once, so nothing is listening there for the last
            // request.
            try (ServerSocket socket = new ServerSocket(0)) {
                closed = socket.getLocalPort();
            }
            System.setProperty(BnHttpHelper.SERVER_PROPERTY, "http://127.0.0.1:" + closed);
            http.doGet("https://api.sdk.example/light-game-api/service-time", null, record(got, "refused"));
            // Settles the player in steps of 100, up to 50 times, stopping once all four replies
            // are in. A missing reply makes the assertion fail and show what did arrive.
            for (int i = 0; i < 50 && got.size() < 4; i++) {
                player.settle(100);
            }
            assertEquals("{png=true error 200 null, refused=true error 0 null, ret0=true ok 0 null, ret1=true ok 1 true}",
                    got.toString());
        } finally {
            // In finally, so the player is stopped even when the assertion fails.
            player.stop();
        }
    }

    @Test
    public void rc4RoundTripsNonAsciiText() {
        // The Chinese text and an emoji (a UTF-16 surrogate pair) check that encode and decode
        // keep characters outside ASCII.
        String text = "{\"name\":\"勇者\",\"pet\":\"🐉\",\"gold\":3}";
        assertEquals(text, RC4.decode_RC4(RC4.encode_RC4(text, SECRET), SECRET));
        assertEquals("u/MW6NlArwrT", RC4.encode_RC4("Plaintext", "Key")); // the published RC4 test vector
    }
}
