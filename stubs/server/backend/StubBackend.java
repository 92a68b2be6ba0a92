// Test/dev stand-in for the app's servers: the portal (/yb/...) and the two map services.
// It is not the real backend: state lives in memory, settings and places come from
// settings.json and places.json beside this file.
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubBackend {

    private static final String DIR = "stubs/server/backend/";
    private static final int FULL = 10000;
    private static final long DAY_MS = 24L * 3600 * 1000;

    private static volatile StubBackend instance;

    private static class User {
        String uid;
        String name;
        int curp;
        int tdr;
        String tdrDay = "";
        long vipUntil;
    }

    private static class Order {
        String id;
        String uid;
        int tt;
        int mm;
        String pp;
        boolean paid;
    }

    private HttpServer server;
    private JSONObject settings;
    private JSONObject places;
    private final Random random = new SecureRandom();
    private int seq = 1000;
    private final Map<String, byte[]> pngs = new HashMap<>();

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> phoneUsers = new HashMap<>();
    private final Map<String, String> wxUsers = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private String lastOrder;
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, String> deviceIds = new HashMap<>();

    private StubBackend() {
    }

    /** Starts the server once and returns the running instance afterwards. */
    public static synchronized StubBackend start() {
        if (instance == null) {
            try {
                StubBackend b = new StubBackend();
                b.serve();
                instance = b;
            } catch (IOException e) {
                throw new IllegalStateException("stub backend failed to start", e);
            }
        }
        return instance;
    }

    private void serve() throws IOException {
        settings = readJson("settings.json");
        places = readJson("places.json");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static JSONObject readJson(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get(DIR + name));
        try {
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad " + name, e);
        }
    }

    // ---- test hooks ----

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Marks an order paid and grants its plan's VIP days. Unknown ids throw. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no such order: " + orderId);
        }
        if (!o.paid) {
            o.paid = true;
            try {
                grant(users.get(o.uid), plan(o.tt));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The order created last: id, uid, tt, mm, pp and paid; null before any. */
    public synchronized JSONObject lastOrder() throws JSONException {
        Order o = orders.get(lastOrder);
        return null == o ? null : new JSONObject().put("id", o.id).put("uid", o.uid).put("tt", o.tt)
                .put("mm", o.mm).put("pp", o.pp).put("paid", o.paid);
    }

    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    public synchronized List<JSONObject> events() {
        List<JSONObject> copy = new ArrayList<>();
        try {
            for (JSONObject o : events) {
                copy.add(new JSONObject(o.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    public synchronized String deviceId(String uid, String kind) {
        return deviceIds.get(uid + "/" + kind);
    }

    public synchronized void reset() {
        users.clear();
        phoneUsers.clear();
        wxUsers.clear();
        codes.clear();
        orders.clear();
        lastOrder = null;
        events.clear();
        deviceIds.clear();
    }


    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String norm = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            if ("GET".equals(method) && (path.startsWith("/img/avatar/") || path.startsWith("/img/poster/"))
                    && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.startsWith("/img/avatar/")));
            } else if ("GET".equals(method) && path.startsWith("/apk/") && path.endsWith(".apk")) {
                byte[] body = ("PK\u0003\u0004 stub apk " + path.substring(5)).getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/vnd.android.package-archive", body);
            } else if ("GET".equals(method) && (norm.equals("/panorama/baidu") || norm.equals("/panorama/google"))) {
                Map<String, String> p = params(ex);
                sendJson(ex, panorama(norm.endsWith("baidu") ? "baidu" : "google", p));
            } else if ("POST".equals(method) && (norm.startsWith("/yb/") || norm.endsWith("/location/search"))) {
                Map<String, String> p = params(ex);
                JSONObject out;
                synchronized (this) {
                    out = post(norm, ex.getRequestHeaders(), p);
                }
                if (out == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(ex, out);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    // Query string and form body, both UTF-8
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private JSONObject post(String path, Headers h, Map<String, String> p) throws Exception {
        switch (path) {
            case "/yb/appauth": {
                String channel = str(p, "channel");
                if (channel.isEmpty()) {
                    return fail("渠道不能为空");
                }
                return ok().put("t_code", "T" + md5("tcode:" + channel).substring(0, 10));
            }
            case "/yb/appcheck": {
                String code = str(p, "code");
                if (code.isEmpty()) {
                    return fail("授权失败");
                }
                String uid = wxUsers.get(code);
                if (uid == null) {
                    User u = newUser();
                    u.name = "微信用户" + u.uid.substring(1);
                    uid = u.uid;
                    wxUsers.put(code, uid);
                }
                return login(uid, p);
            }
            case "/yb/send_code": {
                String phone = str(p, "phone");
                if (!phone.matches("\\d{11}")) {
                    return fail("手机号格式错误");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[stub] SMS code for " + phone + ": " + code);
                return ok();
            }
            case "/yb/check_code": {
                String phone = str(p, "phone");
                if (!phone.matches("\\d{11}")) {
                    return fail("手机号格式错误");
                }
                if (!str(p, "code").equals(codes.get(phone))) {
                    return fail("验证码错误");
                }
                return login(phoneUser(phone), p);
            }
            case "/yb/plogin": {
                String phone = str(p, "phone");
                if (!phone.matches("\\d{11}")) {
                    return fail("手机号格式错误");
                }
                return login(phoneUser(phone), p);
            }
            case "/yb/si": {
                String key = settings.getJSONObject("signKeys").optString(header(h, "auth"), "");
                return key.isEmpty() ? fail("授权无效") : ok().put("key", key);
            }
            case "/yb/minfo":
                return ok().put("list", settings.getJSONArray("plans")).put("tt", settings.getInt("popupTt"));
            case "/yb/psinfo": {
                JSONObject tiers = settings.getJSONObject("tiers");
                JSONObject t = tiers.optJSONObject(str(p, "channel"));
                if (t == null) {
                    t = tiers.getJSONObject("default");
                }
                return ok().put("tier", t.getInt("tier")).put("level", t.getInt("level"))
                        .put("sign", t.getInt("sign")).put("pp", t.getString("pp"));
            }
            case "/yb/tsinfo":
                if (!settings.getJSONObject("signKeys").has(header(h, "auth"))) {
                    return fail("授权无效");
                }
                return ok().put("fve", settings.getInt("fve"));
            case "/yb/mine":
                return mine(user(p));
            case "/yb/get_kefu":
                return ok().put("list", settings.getJSONObject("kefu"));
            case "/yb/share": {
                User u = user(p);
                if (u == null) {
                    return fail("用户不存在");
                }
                String link = url() + "/apk/wxjj-" + latest() + ".apk?inviter=" + u.uid;
                String text = settings.getString("shareText").replace("{uid}", u.uid).replace("{link}", link);
                return ok().put("stext", text).put("sposter", url() + "/img/poster/" + u.uid + ".png");
            }
            case "/yb/chkupd": {
                int v;
                try {
                    v = Integer.parseInt(str(p, "v"));
                } catch (NumberFormatException e) {
                    return fail("版本号错误");
                }
                if (v < latest()) {
                    return ok().put("status", 1).put("path", url() + "/apk/wxjj-" + latest() + ".apk")
                            .put("desc", settings.getJSONObject("update").getString("notes"));
                }
                return ok().put("status", 0).put("desc", "已是最新版本");
            }
            case "/yb/appPay":
            case "/yb/aliAppPay":
                return pay("/yb/appPay".equals(path), p);
            case "/yb/sts":
                return checkIn(user(p));
            case "/yb/rsts": {
                User u = user(p);
                if (u == null) {
                    return fail("用户不存在");
                }
                JSONObject plan = plan(intOr(str(p, "tt"), -1));
                if (u.curp < FULL || plan == null) {
                    return fail("打卡进度未完成");
                }
                grant(u, plan);
                u.curp = 0;
                return ok();
            }
            case "/yb/getui_cid":
                return storeId(p, "cid");
            case "/yb/imei":
                return storeId(p, "imei");
            case "/yb/oaid":
                return storeId(p, "oaid");
            case "/yb/mac":
                return storeId(p, "mac");
            case "/yb/e": {
                String type = str(p, "type");
                if (type.isEmpty()) {
                    return fail("事件类型不能为空");
                }
                events.add(new JSONObject().put("uid", str(p, "uid")).put("type", type)
                        .put("content", str(p, "content")));
                return ok();
            }
            case "/bd/location/search":
                return search(true, str(p, "keyword").trim());
            case "/gg/location/search":
                return search(false, str(p, "keyword").trim());
            default:
                return null;
        }
    }

    // ---- portal helpers ----

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("r", 0);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("r", -1).put("errmsg", msg);
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String header(Headers h, String name) {
        String v = h.getFirst(name);
        return v == null ? "" : v;
    }

    private static int intOr(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private User user(Map<String, String> p) {
        return users.get(str(p, "uid"));
    }

    private User newUser() {
        User u = new User();
        u.uid = "u" + (++seq);
        users.put(u.uid, u);
        return u;
    }

    private String phoneUser(String phone) {
        String uid = phoneUsers.get(phone);
        if (uid == null) {
            User u = newUser();
            u.name = phone.substring(0, 3) + "****" + phone.substring(7);
            uid = u.uid;
            phoneUsers.put(phone, uid);
        }
        return uid;
    }

    private JSONObject login(String uid, Map<String, String> p) throws JSONException {
        if (!str(p, "mac").isEmpty()) {
            deviceIds.put(uid + "/mac", p.get("mac"));
        }
        return ok().put("uid", uid).put("username", users.get(uid).name)
                .put("picurl", url() + "/img/avatar/" + uid + ".png");
    }

    private JSONObject plan(int tt) throws JSONException {
        JSONArray plans = settings.getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).getInt("tt") == tt) {
                return plans.getJSONObject(i);
            }
        }
        return null;
    }

    private int latest() throws JSONException {
        return settings.getJSONObject("update").getInt("latest");
    }

    // VIP runs from now, or from the current expiry while one is running
    private static void grant(User u, JSONObject plan) throws JSONException {
        if (u != null && plan != null) {
            u.vipUntil = Math.max(System.currentTimeMillis(), u.vipUntil) + plan.getInt("days") * DAY_MS;
        }
    }

    // Today's check-in count starts again each day
    private static void rollDay(User u) {
        String today = LocalDate.now().toString();
        if (!today.equals(u.tdrDay)) {
            u.tdrDay = today;
            u.tdr = 0;
        }
    }

    private boolean mayCheckIn(User u) throws JSONException {
        JSONObject c = settings.getJSONObject("checkin");
        return c.getInt("open") == 1;
    }

    private JSONObject mine(User u) throws JSONException {
        if (u == null) {
            return fail("用户不存在");
        }
        if (u.vipUntil > System.currentTimeMillis()) {
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.vipUntil));
            return ok().put("vip", 1).put("service", date);
        }
        rollDay(u);
        JSONObject c = settings.getJSONObject("checkin");
        JSONObject out = ok().put("vip", 0).put("sts", c.getInt("open")).put("ssts", mayCheckIn(u) ? 1 : 0)
                .put("leftp", c.getInt("leftp")).put("maxr", c.getInt("maxr")).put("curp", u.curp)
                .put("tdr", u.tdr).put("tstp", c.getInt("tstp")).put("sttip", c.getString("sttip"));
        for (String k : new String[] {"mst", "mstd", "mstps", "mstpe", "nst", "sst", "smst", "sp"}) {
            out.put(k, c.getInt(k));
        }
        return out;
    }

    private JSONObject checkIn(User u) throws JSONException {
        if (u == null) {
            return fail("用户不存在");
        }
        if (!mayCheckIn(u)) {
            return fail("暂时不能参加打卡");
        }
        rollDay(u);
        JSONObject c = settings.getJSONObject("checkin");
        int maxr = c.getInt("maxr");
        int gain = 0;
        if (u.tdr < maxr) {
            gain = Math.min(c.getInt("step"), FULL - u.curp);
            u.curp += gain;
            u.tdr++;
        }
        return ok().put("p", gain).put("curp", u.curp).put("tdr", u.tdr).put("maxr", maxr);
    }

    private JSONObject pay(boolean wechat, Map<String, String> p) throws Exception {
        User u = user(p);
        if (u == null) {
            return fail("用户不存在");
        }
        JSONObject plan = plan(intOr(str(p, "tt"), -1));
        if (plan == null) {
            return fail("套餐不存在");
        }
        int mm = intOr(str(p, "mm"), -1);
        if (mm < 0) {
            return fail("金额错误");
        }
        Order o = new Order();
        o.id = (wechat ? "wx" : "ali") + (++seq);
        o.uid = u.uid;
        o.tt = plan.getInt("tt");
        o.mm = mm;
        o.pp = str(p, "pp");
        orders.put(o.id, o);
        lastOrder = o.id;
        if (!wechat) {
            String order = "app_id=" + settings.getJSONObject("alipay").getString("appId")
                    + "&out_trade_no=" + o.id + "&total_amount=" + mm
                    + "&subject=" + URLEncoder.encode(plan.getString("name"), "UTF-8");
            return ok().put("result", order);
        }
        JSONObject wx = settings.getJSONObject("wechat");
        JSONObject r = new JSONObject();
        r.put("appid", wx.getString("appId"));
        r.put("noncestr", Long.toHexString(random.nextLong()));
        r.put("package", "Sign=WXPay");
        r.put("partnerid", wx.getString("partnerId"));
        r.put("prepayid", o.id);
        r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // Sorted fields plus the key, MD5, upper case
        String base = "appid=" + r.getString("appid") + "&noncestr=" + r.getString("noncestr")
                + "&package=" + r.getString("package") + "&partnerid=" + r.getString("partnerid")
                + "&prepayid=" + o.id + "&timestamp=" + r.getString("timestamp") + "&key=" + wx.getString("payKey");
        r.put("sign", md5(base).toUpperCase());
        return ok().put("result", r);
    }

    private JSONObject storeId(Map<String, String> p, String kind) throws JSONException {
        User u = user(p);
        if (u == null) {
            return fail("用户不存在");
        }
        String id = str(p, kind);
        if (id.isEmpty()) {
            return fail("参数缺失");
        }
        deviceIds.put(u.uid + "/" + kind, id);
        return ok();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- maps ----

    // Baidu knows the places in China, Google the others
    private JSONObject search(boolean baidu, String keyword) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = places.getJSONArray("places");
        for (int i = 0; i < all.length() && !keyword.isEmpty(); i++) {
            JSONObject pl = all.getJSONObject(i);
            if ("CN".equals(pl.getString("country")) == baidu
                    && pl.getString("title").toLowerCase().contains(keyword.toLowerCase())) {
                out.put(new JSONObject().put("title", pl.getString("title")).put("country", pl.getString("country"))
                        .put("latitude", pl.getDouble("latitude")).put("longitude", pl.getDouble("longitude")));
            }
        }
        return new JSONObject().put("locations", out);
    }

    private JSONObject panorama(String service, Map<String, String> p) throws JSONException {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(str(p, "latitude"));
            lng = Double.parseDouble(str(p, "longitude"));
        } catch (NumberFormatException e) {
            return fail("经纬度错误").put("hasPano", false);
        }
        JSONArray list = places.getJSONObject("panoramas").getJSONArray(service);
        JSONObject best = null;
        double bestDist = places.getDouble("radiusMeters");
        for (int i = 0; i < list.length(); i++) {
            JSONObject pano = list.getJSONObject(i);
            double d = distance(lat, lng, pano.getDouble("latitude"), pano.getDouble("longitude"));
            if (d <= bestDist) {
                bestDist = d;
                best = pano;
            }
        }
        if (best == null) {
            return new JSONObject().put("hasPano", false);
        }
        return new JSONObject().put("hasPano", true).put("longitude", best.getDouble("longitude"))
                .put("latitude", best.getDouble("latitude")).put("panoId", best.getString("panoId"));
    }

    // Haversine distance in meters
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- images ----

    private synchronized byte[] png(boolean avatar) throws IOException {
        String key = avatar ? "avatar" : "poster";
        byte[] bytes = pngs.get(key);
        if (bytes == null) {
            if (System.getProperty("java.awt.headless") == null) {
                System.setProperty("java.awt.headless", "true");
            }
            int w = avatar ? 96 : 360;
            int h = avatar ? 96 : 640;
            int rgb = avatar ? 0xe67e22 : 0xebebf0;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
            pngs.put(key, bytes);
        }
        return bytes;
    }
}
