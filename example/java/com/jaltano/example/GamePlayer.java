package com.jaltano.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.VideoView;

import com.jaltano.adapter.BnSdkAdapter;
import com.jaltano.bnsmallsdk.ad.BnFloatAd;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;
import com.jaltano.stubserver.StubServer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the game's part on Robolectric: starts the stand-in server, points the SDK at it, starts
 * the game Activity and runs script lines, one call or one device/user action each. Each reply that
 * reaches the game is printed as {@code CallBackToJS <name> <value>}.
 *
 * <p>Lines: an engine call as the game's script makes it ({@code sdkInit {"gameVersion":"1.0"}});
 * a Java call on {@code BnQdSDK} ({@code exit}, {@code openShopping <url>}, {@code addMoney <money>},
 * {@code getProductList}, {@code getSubProductInfo <id,id>}); the device and the user:
 * {@code allow} / {@code deny} (answer the permission request), {@code background},
 * {@code foreground}, {@code wait <seconds>}, {@code later <seconds>} (the clock runs ahead fast, up
 * to the first reply), {@code tap <view id name>} (on the dialog or screen
 * on top), {@code link <url>} (the page in the SDK's WebView follows it; {@code {token}} in it is a
 * login token the server issues, as its login page does), {@code videoEnd} (the
 * video on screen plays to its end; {@code videoStart}: it is ready and starts),
 * {@code showAd <json>} (the Java game shows an ad through {@code BnQdSDK}: it puts an infoflow
 * on screen, keeps a float), {@code tapFloat} (the user taps that float),
 * {@code install <package>} (an app is on the device),
 * {@code allowInstall} (the user lets the app install apps from unknown sources),
 * {@code network <off|on>} (the device loses or gets back its connection),
 * {@code type <view id name> <text>} (the user types into a field on top); the server's settings:
 * {@code server <update|real_name> <json>} (what /initial answers from now on; {@code ad_positions}
 * and {@code own_ads} add positions and own ads).
 */
public class GamePlayer {
    public final StubServer server;
    public final ActivityController<GameActivity> game;
    /** The intents that left the app (other apps' pages, installs), oldest first. */
    public final List<Intent> sent = new ArrayList<>();
    private final List<Activity> sdkActivities = new ArrayList<>();
    private BnFloatAd floatAd;
    private int seen;
    private int toasts;

    public GamePlayer() throws Exception {
        resetSingletons();
        server = new StubServer().start();
        System.setProperty("bnsdk.server", server.baseUrl());
        ExportJavaFunction.calls.clear();
        game = Robolectric.buildActivity(GameActivity.class).setup();
        settle(500);
    }

    public void stop() {
        server.stop();
    }

    /** Plays one line and returns the replies it brought, each "name value". */
    public List<String> play(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return new ArrayList<>();
        }
        int space = line.indexOf(' ');
        String cmd = space < 0 ? line : line.substring(0, space);
        String arg = space < 0 ? null : line.substring(space + 1).trim();
        Activity activity = game.get();
        switch (cmd) {
            case "allow":
            case "deny":
                answerPermissions(cmd.equals("allow"));
                break;
            case "background":
                game.pause().stop();
                break;
            case "foreground":
                game.restart().start().resume();
                break;
            case "wait":
                settle((long) (Double.parseDouble(arg) * 1000));
                return replies();
            case "later":
                // Time passes fast while the game idles: the looper clock runs ahead in 5 s steps,
                // the server answering in between, for up to <seconds> or until a reply comes.
                for (long t = 0; t < Double.parseDouble(arg) * 1000 && ExportJavaFunction.calls.size() == seen; t += 5000) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                    settle(10);
                }
                return replies();
            case "tap":
                String[] tap = arg.split(" ");
                View v = findView(tap[0]);
                if (v == null) {
                    System.out.println("no view " + tap[0] + " on top");
                } else if (v instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    int i = tap.length > 1 ? Integer.parseInt(tap[1]) : 0;
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                } else {
                    v.performClick();
                }
                break;
            case "link":
                // {token}: the user logs in on the server's login page, which the WebView here does not load
                follow(arg.replace("{token}", server.issueToken()));
                break;
            case "videoEnd":
                VideoView video = findVideo(top());
                if (video != null) {
                    shadowOf(video).getOnCompletionListener().onCompletion(null);
                }
                break;
            case "videoStart":
                VideoView ready = findVideo(top());
                if (ready != null) {
                    shadowOf(ready).getOnPreparedListener().onPrepared(null);
                }
                break;
            case "showAd":
                BnQdSDK.getInstance().showAd(activity, adParams(arg), adReply());
                break;
            case "tapFloat":
                if (floatAd == null) {
                    System.out.println("no float ad on screen");
                } else {
                    floatAd.click(activity);
                }
                break;
            case "install":
                PackageInfo info = new PackageInfo();
                info.packageName = arg;
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
                // its launcher page, and the system's notice that it was added
                android.content.pm.ResolveInfo main = new android.content.pm.ResolveInfo();
                main.activityInfo = new android.content.pm.ActivityInfo();
                main.activityInfo.packageName = arg;
                main.activityInfo.name = arg + ".MainActivity";
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(arg), main);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + arg)));
                break;
            case "server":
                String[] setting = arg.split(" ", 2);
                server.setInit(setting[0], setting[1]);
                return replies();
            case "network":
                android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                        RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                shadowOf(cm).setActiveNetworkInfo("on".equals(arg) ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED) : null);
                break;
            case "allowInstall":
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
                break;
            case "type":
                String[] typed = arg.split(" ", 2);
                View field = findView(typed[0]);
                if (field instanceof android.widget.TextView) {
                    ((android.widget.TextView) field).setText(typed[1]);
                } else {
                    System.out.println("no text field " + typed[0] + " on top");
                }
                break;
            case "exit":
                BnQdSDK.getInstance().exit(activity, reply("exit"));
                break;
            case "openShopping":
                BnQdSDK.getInstance().openShopping(activity, arg, reply("openShopping"));
                break;
            case "addMoney":
                BnQdSDK.getInstance().addMoney(activity, arg, reply("addMoney"));
                break;
            case "getSubProductInfo":
                BnQdSDK.getInstance().getSubProductInfo(Arrays.asList(arg.split(",")), reply("getSubProductInfo"));
                break;
            case "getProductList":
                BnQdSDK.getInstance().getProductList(activity, productReply());
                break;
            default:
                callEngine(cmd, arg);
        }
        settle(400);
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        return replies();
    }

    private void callEngine(String name, String arg) throws Exception {
        for (Method m : BnSdkAdapter.class.getMethods()) {
            if (m.getName().equals(name)) {
                if (m.getParameterTypes().length == 0) {
                    m.invoke(null);
                } else {
                    m.invoke(null, arg);
                }
                return;
            }
        }
        System.out.println("no such call: " + name);
    }

    private ICallBack reply(final String name) {
        return new ICallBack() {
            @Override
            public void result(int code, JSONObject json) {
                ExportJavaFunction.CallBackToJS(BnQdSDK.class, name, code + " " + json);
            }
        };
    }

    private static HashMap<String, Object> adParams(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, o.get(key));
        }
        map.put("adpos_id", o.getString("ad_id"));
        return map;
    }

    /** The Java game's show callback: an infoflow goes on screen at once, a float waits for a tap. */
    private ICallBack adReply() {
        return new ICallBack() {
            @Override
            public void result(int code, JSONObject json) {
                ExportJavaFunction.CallBackToJS(BnQdSDK.class, "showAd", code + " " + json);
                if (json.opt("float") instanceof BnFloatAd) {
                    floatAd = (BnFloatAd) json.opt("float");
                    floatAd.setOnShowCallback((type, msg) -> ExportJavaFunction.CallBackToJS(BnQdSDK.class, "float", type + " " + msg));
                }
                if (json.opt("info_flow") instanceof BnInfoflowAd) {
                    BnInfoflowAd infoflow = (BnInfoflowAd) json.opt("info_flow");
                    infoflow.setOnInfoflowListener(new BnInfoflowAd.OnInfoflowListener() {
                        public void show() { ExportJavaFunction.CallBackToJS(BnQdSDK.class, "infoflow", "show"); }
                        public void click() { ExportJavaFunction.CallBackToJS(BnQdSDK.class, "infoflow", "click"); }
                    });
                    infoflow.show();
                }
            }
        };
    }

    private ProductCallBack productReply() {
        return (ProductCallBack) java.lang.reflect.Proxy.newProxyInstance(ProductCallBack.class.getClassLoader(),
                new Class<?>[]{ProductCallBack.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    StringBuilder sb = new StringBuilder();
                    for (Object a : args == null ? new Object[0] : args) {
                        sb.append(sb.length() == 0 ? "" : " ").append(a instanceof String || a instanceof Number
                                ? String.valueOf(a) : new com.google.gson.Gson().toJson(a));
                    }
                    ExportJavaFunction.CallBackToJS(BnQdSDK.class, "getProductList", sb.toString());
                    return null;
                });
    }

    /** The user answers the runtime-permission request that is on screen. */
    private void answerPermissions(boolean allow) {
        Activity activity = game.get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        if (req == null) {
            System.out.println("no permission request on screen");
            return;
        }
        int[] results = new int[req.requestedPermissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        } else {
            Arrays.fill(results, -1);
        }
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    /** Runs the main looper and lets the server and the network threads answer, for about ms. */
    public void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            startActivities();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the SDK's own activities that were asked for; prints the intents that leave the app. */
    private void startActivities() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                System.out.println("permission request " + Arrays.toString(intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            } else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                try {
                    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    sdkActivities.add(Robolectric.buildActivity(cls, intent).setup().get());
                    System.out.println("startActivity " + cls.getSimpleName());
                } catch (ClassNotFoundException e) {
                    System.out.println("startActivity " + intent);
                }
            } else {
                sent.add(intent);
                Uri data = intent.getData();
                System.out.println("startActivity " + intent.getAction() + " " + (data == null ? "" : data)
                        + (intent.getType() == null ? "" : " " + intent.getType()));
            }
        }
    }

    /** The new replies since the last call, each "name value". */
    public List<String> replies() {
        List<String> all = ExportJavaFunction.calls;
        List<String> out = new ArrayList<>(all.subList(seen, all.size()));
        seen = all.size();
        return out;
    }

    /**
     * The window on top: the newest SDK activity still open, else the game; over it, its newest
     * showing dialog (a dialog made on a themed context has no owner: it is the game's).
     */
    public View top() {
        Activity activity = game.get();
        for (int i = sdkActivities.size() - 1; i >= 0; i--) {
            if (!sdkActivities.get(i).isFinishing()) {
                activity = sdkActivities.get(i);
                break;
            }
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Activity owner = dialogs.get(i).getOwnerActivity();
            if (dialogs.get(i).isShowing() && (owner == activity || owner == null && activity == game.get())) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return activity.getWindow().getDecorView();
    }

    /** A view of the window on top by its id name, the app's own or the system's (button1). */
    public View findView(String idName) {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        int id = res.getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) {
            id = res.getIdentifier(idName, "id", "android");
        }
        return id == 0 ? null : top().findViewById(id);
    }

    /**
     * Robolectric keeps the classes' static state from one test to the next: every singleton and
     * kept context of the SDK and of the stand-ins is cleared, as on a fresh start of the app.
     */
    private static void resetSingletons() throws Exception {
        String adapter = "com/jaltano/adapter/BnSdkAdapter.class";
        String url = GamePlayer.class.getClassLoader().getResource(adapter).toURI().getPath();
        java.io.File root = new java.io.File(url.substring(0, url.length() - adapter.length()));
        java.util.ArrayDeque<java.io.File> dirs = new java.util.ArrayDeque<>();
        dirs.add(root);
        while (!dirs.isEmpty()) {
            for (java.io.File f : dirs.poll().listFiles()) {
                if (f.isDirectory()) {
                    dirs.add(f);
                } else if (f.getName().endsWith(".class")) {
                    String path = root.toURI().relativize(f.toURI()).getPath();
                    clearStatics(path.substring(0, path.length() - 6).replace('/', '.'));
                }
            }
        }
        // the FileProvider keeps the paths of the app's folders, which are new for each test
        java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    private static void clearStatics(String className) {
        try {
            for (java.lang.reflect.Field field : Class.forName(className, false, GamePlayer.class.getClassLoader()).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(mod) && !java.lang.reflect.Modifier.isFinal(mod)
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (Throwable ignored) {
            // a class that needs an absent library: it holds nothing yet
        }
    }

    private void follow(final String url) {
        WebView web = findWeb(top());
        if (web == null) {
            System.out.println("no web page on top");
            return;
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        if (client == null || !client.shouldOverrideUrlLoading(web, request)) {
            web.loadUrl(url);
        }
    }

    private static WebView findWeb(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                WebView w = findWeb(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static VideoView findVideo(View v) {
        if (v instanceof VideoView) {
            return (VideoView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoView w = findVideo(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
