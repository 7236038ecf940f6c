// A stand-in for the game's server, started in-process by the example and the tests; it is not the real server.
package com.jaltano.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.jaltano.bnsmallsdk.statistics.Report;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the SDK on 127.0.0.1 and a free port. The SDK reaches it through the {@code bnsdk.server}
 * property, so the requests for every host arrive here by path. It keeps what it is sent in memory
 * (saved game data, real-name results, orders, reports, login tokens, gold) and reads its apps, ad
 * positions and products from {@code stubs/server/data/server.json}; {@code /files/<name>} serves
 * {@code stubs/server/data/files}. Replies are {@code {"ret","msg","content"}}; a request with a
 * missing parameter, an unknown app or a wrong sign answers ret 0. Orders stay unpaid: the server never
 * marks one paid; only a test does, by code of its own on an order from {@link #orders()}.
 */
public class StubServer {

    /** The key AESUtils.decode reads the server time with. */
    private static final String TIME_KEY = "PLACEHOLDER_AES_KEY_32_BYTES_XXX";
    /** The account the login page logs in. */
    public static final String ACCOUNT = "player";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final File dataDir;
    private final Map<String, JsonObject> apps = new LinkedHashMap<>();
    private final List<Event> events = new CopyOnWriteArrayList<>();
    private final List<Order> orders = new CopyOnWriteArrayList<>();
    private final Map<String, String> saved = new ConcurrentHashMap<>();
    private final Map<String, Integer> adults = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, BigDecimal> gold = new ConcurrentHashMap<>();
    private final AtomicLong orderSeq = new AtomicLong();
    private final Map<String, Boolean> cut = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public StubServer() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null && !new File(dir, "stubs/server/data/server.json").isFile()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            throw new IllegalStateException("stubs/server/data/server.json not found above " + System.getProperty("user.dir"));
        }
        dataDir = new File(dir, "stubs/server/data");
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dataDir, "server.json").toPath()), UTF_8)) {
            for (JsonElement app : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("apps")) {
                apps.put(str(app.getAsJsonObject(), "app_id"), app.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized StubServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ---- for tests and the example ----

    /**
     * Changes the init settings ("update" or "real_name") that /initial answers for every app, or adds
     * to its "ad_positions" and "own_ads"; the data file's values (both off) hold until then.
     * Example: setInit("update", "{\"state\":\"1\"}").
     */
    public void setInit(String key, String json) {
        for (JsonObject app : apps.values()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                app.getAsJsonObject(key).add(e.getKey(), e.getValue());
            }
        }
    }

    /** The next download of /files/<name> breaks off halfway, as a lost connection does. */
    public void cutFile(String name) {
        cut.put(name, true);
    }

    public List<Event> events() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public List<Order> orders() {
        return Collections.unmodifiableList(new ArrayList<>(orders));
    }

    public String savedData(String uid, String appId) {
        return saved.get(uid + "/" + appId);
    }

    /** Logs {@link #ACCOUNT} in as the login page does and answers the new token (for the start and tests, whose WebView loads no page). */
    public String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, ACCOUNT);
        return token;
    }

    public BigDecimal gold(String appId, String account) {
        BigDecimal total = gold.get(appId + "/" + account);
        return total == null ? BigDecimal.ZERO : total;
    }

    /** A report the SDK sent to /qda1/ad, /qda1/push or /qda1/game (kind "ad", "push", "game"), or a click on an own ad (kind "click"). */
    public static final class Event {
        public final String kind, event, appId, uid;
        public final Map<String, String> extra;
        /** The parsed Report message; null for a click. */
        public final MessageLite message;

        Event(String kind, String event, String appId, String uid, Map<String, String> extra, MessageLite message) {
            this.kind = kind;
            this.event = event;
            this.appId = appId;
            this.uid = uid;
            this.extra = Collections.unmodifiableMap(new HashMap<>(extra));
            this.message = message;
        }

        @Override
        public String toString() {
            return kind + ":" + event + " " + extra;
        }
    }

    public static final class Order {
        public final String orderSn, appId, uid, cpOrderId, productId, productName, money, payType;
        public volatile boolean paid, delivered;

        Order(String orderSn, Map<String, String> p) {
            this.orderSn = orderSn;
            this.appId = p.get("app_id");
            this.uid = p.get("uid");
            this.cpOrderId = p.containsKey("cp_trade_sn") ? p.get("cp_trade_sn") : "";
            this.productId = p.get("commodity_id");
            this.productName = p.containsKey("commodity") ? p.get("commodity") : "";
            this.money = p.get("money");
            this.payType = p.get("pay_type");
        }
    }

    // ---- dispatch ----

    private static final class Fail extends Exception {
        final int status;

        Fail(String msg) {
            this(0, msg);
        }

        /** A status other than 0 answers that HTTP status with a plain-text body instead of the envelope. */
        Fail(int status, String msg) {
            super(msg, null, false, false);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/qda1/")) {
                json(ex, report(path.substring(6), ex.getRequestURI().getRawQuery()));
                return;
            }
            if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
                return;
            }
            Map<String, String> p = params(ex);
            if (path.startsWith("/pay/")) {
                payPage(ex, path.substring(5));
                return;
            }
            switch (path) {
                case "/light-game-api/initial": json(ex, initial(p)); break;
                case "/light-game-api/service-time": {
                    String secret = str(need(p, "app_id", "time", "sign"), "secret");
                    // signature version 0 (sa_gr) reads the seconds as Base64 of RC4 with the app's secret
                    json(ex, ok("获取服务器时间成功", obj("service_time", "0".equals(p.get("sa_gr"))
                            ? rc4(String.valueOf(System.currentTimeMillis() / 1000), secret) : aesTime())));
                    break;
                }
                case "/light-game-api/user/real-name-verification": json(ex, realName(p)); break;
                case "/light-game-api/date-persistence":
                    json(ex, "GET".equals(ex.getRequestMethod()) ? getData(p) : saveData(p));
                    break;
                case "/light-game-api/renew/user-record":
                    need(p, "uid", "app_id", "sign");
                    json(ex, ok("国内版没有订阅记录", obj("subscriptions", new JsonArray())));
                    break;
                case "/light-game-api/ads/obtain-v2": json(ex, ads(p)); break;
                case "/monitor/click":
                    events.add(new Event("click", "click", p.get("appid"), null, p, null));
                    json(ex, ok("ok", null));
                    break;
                case "/light-game-api/unified-order": json(ex, unifiedOrder(p)); break;
                case "/light-game-api/push-olog": json(ex, pushOlog(p)); break;
                case "/light-game-api/notify-order": json(ex, notifyOrder(p)); break;
                case "/light-game-api/get-currency": {
                    JsonObject app = need(p, "app_id", "time", "sign");
                    json(ex, ok("获取商品列表成功", obj("list", app.getAsJsonArray("products"))));
                    break;
                }
                case "/light-game-api/act-user/gold": json(ex, addGold(p, ex.getRequestHeaders().getFirst("qdactuser-token"))); break;
                case "/light-game-api/share/info": {
                    JsonObject share = need(p, "app_id", "time", "sign").getAsJsonObject("share").deepCopy();
                    share.addProperty("icon", abs(str(share, "icon")));
                    json(ex, ok("获取分享信息成功", share));
                    break;
                }
                case "/static/mail/index.html": loginPage(ex); break;
                default: send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(UTF_8));
            }
        } catch (Fail f) {
            if (f.status != 0) {
                send(ex, f.status, "text/plain; charset=utf-8", f.getMessage().getBytes(UTF_8));
            } else {
                json(ex, reply(0, f.getMessage(), null));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- endpoints ----

    private JsonObject initial(Map<String, String> p) throws Fail {
        JsonObject app = need(p, "uid", "app_id", "channel", "time", "sign");
        JsonObject c = obj("time", aesTime());
        JsonObject update = app.getAsJsonObject("update").deepCopy();
        update.addProperty("link", abs(str(update, "link")));
        c.add("update", update);
        JsonObject realName = app.getAsJsonObject("real_name").deepCopy();
        Integer adult = adults.get(p.get("uid") + "/" + p.get("app_id"));
        realName.addProperty("is_realname", adult == null ? 0 : 1);
        realName.addProperty("adult", adult == null ? 0 : adult);
        c.add("real_name", realName);
        for (String key : new String[]{"wxshare_appid", "qqshare_appid", "adcsj_appid", "adgdt_appid", "adgg_appid"}) {
            c.addProperty(key, str(app, key));
        }
        return ok("初始化成功", c);
    }

    private JsonObject realName(Map<String, String> p) throws Fail {
        need(p, "uid", "app_id", "time", "name", "id_card", "sign");
        if (!p.get("name").trim().matches("[\\u4e00-\\u9fa5·]{2,20}")) {
            throw new Fail("请输入正确的真实姓名");
        }
        String id = p.get("id_card").trim();
        LocalDate birth = null;
        if (id.matches("\\d{17}[\\dXx]")) {
            try {
                birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (DateTimeParseException ignored) {
                // not a date: rejected below
            }
        }
        if (birth == null || birth.getYear() < 1900 || birth.isAfter(LocalDate.now())) {
            throw new Fail("请输入正确的18位身份证号码");
        }
        int adult = birth.plusYears(18).isAfter(LocalDate.now()) ? 0 : 1;
        adults.put(p.get("uid") + "/" + p.get("app_id"), adult);
        return ok("实名认证成功", obj("adult", adult));
    }

    private JsonObject saveData(Map<String, String> p) throws Fail {
        need(p, "uid", "app_id", "data", "time", "sign");
        saved.put(p.get("uid") + "/" + p.get("app_id"), p.get("data"));
        return ok("保存数据成功", null);
    }

    private JsonObject getData(Map<String, String> p) throws Fail {
        need(p, "uid", "app_id", "time", "sign");
        String data = saved.get(p.get("uid") + "/" + p.get("app_id"));
        return data == null ? reply(0, "没有保存的数据", null) : ok("获取数据成功", new JsonPrimitive(data));
    }

    /** An unknown position answers ret 0 with no sources, which the SDK takes as a failed request. */
    private JsonObject ads(Map<String, String> p) throws Fail {
        JsonObject app = need(p, "uid", "app_id", "adpos_id", "time", "sign");
        JsonArray sources = app.getAsJsonObject("ad_positions").getAsJsonArray(p.get("adpos_id"));
        if (sources == null) {
            return reply(0, "广告位不存在", new JsonArray());
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : sources) {
            JsonObject source = e.getAsJsonObject().deepCopy();
            if (source.get("adunion_id").getAsInt() == 3) {
                JsonObject info = app.getAsJsonObject("own_ads").getAsJsonObject(str(source, "adunion_adid")).deepCopy();
                for (String key : new String[]{"app_icon", "cover", "jump_url"}) {
                    info.addProperty(key, abs(str(info, key)));
                }
                info.addProperty("video_url", rc4(abs(str(info, "video_url")), str(app, "secret")));
                info.addProperty("monitor_url", baseUrl() + "/monitor/click?imei=__IMEI__&os=__OS__&appid=__APPID__"
                        + "&adpos_id=__ADPOS_ID__&adunion=__ADUNION__&adid=__ADID__");
                source.add("bn_adinfo", info);
            }
            out.add(source);
        }
        return ok("获取广告成功", out);
    }

    private JsonObject unifiedOrder(Map<String, String> p) throws Fail {
        need(p, "uid", "app_id", "channel", "pay_type", "commodity_id", "money", "time", "sign");
        if (!"10".equals(p.get("pay_type")) && !"20".equals(p.get("pay_type"))) {
            throw new Fail("不支持的支付方式");
        }
        try {
            if (new BigDecimal(p.get("money")).signum() <= 0) {
                throw new Fail("支付金额错误");
            }
        } catch (NumberFormatException e) {
            throw new Fail("支付金额错误");
        }
        Order order = new Order(String.format("BN%d%04d", System.currentTimeMillis() / 1000, orderSeq.incrementAndGet()), p);
        orders.add(order);
        JsonObject c = obj("order_sn", order.orderSn);
        c.addProperty("url", baseUrl() + "/pay/" + order.orderSn);
        return ok("下单成功", c);
    }

    private JsonObject pushOlog(Map<String, String> p) throws Fail {
        String secret = str(need(p, "user_id", "app_id", "sign"), "secret");
        JsonArray out = new JsonArray();
        for (Order o : orders) {
            if (o.appId.equals(p.get("app_id")) && o.uid.equals(p.get("user_id")) && o.paid && !o.delivered) {
                JsonObject item = obj("c2", rc4(o.orderSn, secret));
                item.addProperty("xl", rc4(o.cpOrderId, secret));
                item.addProperty("d9", rc4(o.productId, secret));
                item.addProperty("je", rc4(o.money, secret));
                out.add(item);
            }
        }
        return ok(out.size() == 0 ? "没有待发货的订单" : "获取订单成功", out);
    }

    private JsonObject notifyOrder(Map<String, String> p) throws Fail {
        need(p, "app_id", "uid", "order_sn", "time", "sign");
        Order o = order(p.get("order_sn"));
        if (o == null || !o.appId.equals(p.get("app_id")) || !o.uid.equals(p.get("uid"))) {
            throw new Fail("订单不存在");
        }
        if (!o.paid) {
            throw new Fail("订单未支付");
        }
        o.delivered = true;
        JsonArray c = new JsonArray();
        c.add(o.orderSn);
        return ok("发货成功", c);
    }

    private JsonObject addGold(Map<String, String> p, String token) throws Fail {
        String account = token == null ? null : tokens.get(token);
        if (account == null) {
            return reply(3, "登录已过期，请重新登录", null);
        }
        JsonObject app = apps.get(p.get("app_id"));
        if (app == null || empty(p.get("gold"))) {
            throw new Fail(app == null ? "应用不存在" : "缺少参数 gold");
        }
        String[] parts;
        BigDecimal money;
        try {
            String gold = p.get("gold");
            if (gold.indexOf('%') >= 0) { // ShoppingModel URL-encodes it before the form does
                gold = URLDecoder.decode(gold, "UTF-8");
            }
            byte[] plain = aes(Cipher.DECRYPT_MODE, str(app, "secret"), Base64.getMimeDecoder().decode(gold));
            parts = new String(plain, UTF_8).split("\\^");
            money = new BigDecimal(parts[0]);
        } catch (GeneralSecurityException | IllegalArgumentException | IOException e) {
            throw new Fail("金币参数错误");
        }
        if (parts.length != 3 || money.signum() <= 0) {
            throw new Fail("金币参数错误");
        }
        BigDecimal total = gold.merge(p.get("app_id") + "/" + account, money, BigDecimal::add);
        return ok("加金币成功", new JsonPrimitive(total.toPlainString()));
    }

    private JsonObject report(String kind, String rawQuery) throws Fail {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(URLDecoder.decode(rawQuery == null ? "" : rawQuery, "UTF-8"));
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            throw new Fail("上报数据解码失败");
        }
        try {
            switch (kind) {
                case "ad": {
                    Report.QDSDKLogAd m = Report.QDSDKLogAd.parseFrom(bytes);
                    return keep(kind, m.getEvent(), m.getCommon(), m.getExtraMap(), m);
                }
                case "push": {
                    Report.QDSDKLogPush m = Report.QDSDKLogPush.parseFrom(bytes);
                    return keep(kind, m.getEvent(), m.getCommon(), m.getExtraMap(), m);
                }
                case "game": {
                    Report.QDSDKLogGame m = Report.QDSDKLogGame.parseFrom(bytes);
                    return keep(kind, m.getEvent(), m.getCommon(), m.getExtraMap(), m);
                }
                default:
                    throw new Fail(404, "not found: /qda1/" + kind);
            }
        } catch (InvalidProtocolBufferException e) {
            throw new Fail("上报数据解析失败");
        }
    }

    private JsonObject keep(String kind, String event, Report.QDSDKLogCommon common, Map<String, String> extra, MessageLite m) throws Fail {
        if (!apps.containsKey(common.getAppid()) || empty(common.getUid()) || empty(event)) {
            throw new Fail("上报数据不完整");
        }
        events.add(new Event(kind, event, common.getAppid(), common.getUid(), extra, m));
        return ok("上报成功", null);
    }

    // ---- pages and files ----

    private void payPage(HttpExchange ex, String orderSn) throws IOException, Fail {
        Order o = order(orderSn);
        if (o == null) {
            throw new Fail(404, "订单不存在");
        }
        String appLink = "20".equals(o.payType) ? "weixin://wap/pay?prepayid=" + o.orderSn
                : "alipays://platformapi/startapp?appId=20000067&order_sn=" + o.orderSn;
        html(ex, "订单支付", "<p>订单号：" + o.orderSn + "</p><p>商品：" + esc(o.productName) + "</p><p>金额：￥" + esc(o.money)
                + "</p><p><a id=\"pay\" href=\"" + appLink + "\">" + ("20".equals(o.payType) ? "微信支付" : "支付宝支付")
                + "</a></p><p><a id=\"close\" href=\"f23ed13e://pclose\">返回游戏</a></p>");
    }

    /** The shop's login page: each visit issues a token for {@link #ACCOUNT} and logs in through the SDK's link. */
    private void loginPage(HttpExchange ex) throws IOException {
        String token = issueToken();
        html(ex, "账号登录", "<p>账号：" + ACCOUNT + "</p><p><a id=\"login\" href=\"f23ed13e://login/" + token
                + "\">登录</a></p><p><a id=\"close\" href=\"f23ed13e://pclose\">关闭</a></p>");
    }

    private void file(HttpExchange ex, String name) throws IOException, Fail {
        File dir = new File(dataDir, "files");
        File f = new File(dir, name);
        if (name.isEmpty() || !f.isFile() || !dir.getCanonicalPath().equals(f.getCanonicalFile().getParent())) {
            throw new Fail(404, "not found: " + name);
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream os = ex.getResponseBody()) {
            byte[] bytes = Files.readAllBytes(f.toPath());
            os.write(bytes, 0, cut.remove(name) != null ? bytes.length / 2 : bytes.length);
        }
    }

    private void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(UTF_8));
    }

    // ---- helpers ----

    /** Checks the params an endpoint needs, the app and its channel, and the sign; answers the app. */
    private JsonObject need(Map<String, String> p, String... keys) throws Fail {
        for (String key : keys) {
            if (empty(p.get(key))) {
                throw new Fail("缺少参数 " + key);
            }
        }
        JsonObject app = apps.get(p.get("app_id"));
        if (app == null) {
            throw new Fail("应用不存在");
        }
        if (p.containsKey("channel") && !str(app, "channel").equals(p.get("channel"))) {
            throw new Fail("渠道错误");
        }
        if (!sign(p, str(app, "secret")).equalsIgnoreCase(p.get("sign"))) {
            throw new Fail("签名错误");
        }
        return app;
    }

    /** The SDK's rule: every param but sign, sorted by key, as k=v joined by &, then &key=secret, MD5 in lowercase hex. */
    static String sign(Map<String, String> p, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.append("&key=").append(secret).toString().getBytes(UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of RC4 with the key, as RC4.decode_RC4 reads it. */
    static String rc4(String text, String key) {
        byte[] k = key.getBytes(UTF_8), data = text.getBytes(UTF_8), out = new byte[data.length];
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return Base64.getEncoder().encodeToString(out);
    }

    private static byte[] aes(int mode, String key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    /** The unix seconds as AESUtils.decode reads them: "00" + Base64 of AES/ECB/PKCS5. */
    static String aesTime() {
        try {
            return "00" + Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, TIME_KEY,
                    String.valueOf(System.currentTimeMillis() / 1000).getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        split(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            try (InputStream in = ex.getRequestBody()) {
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
            }
            split(new String(body.toByteArray(), UTF_8), p);
        }
        return p;
    }

    private static void split(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private Order order(String orderSn) {
        for (Order o : orders) {
            if (o.orderSn.equals(orderSn)) {
                return o;
            }
        }
        return null;
    }

    private String abs(String url) {
        return url != null && url.startsWith("/") ? baseUrl() + url : url;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value
                : value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive(String.valueOf(value)));
        return o;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject ok(String msg, JsonElement content) {
        return reply(1, msg, content);
    }

    private static JsonObject reply(int ret, String msg, JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        o.add("content", content == null ? JsonNull.INSTANCE : content);
        return o;
    }

    private static void json(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
