// Stands in for the app's backend: a small in-memory HTTP server on a loopback port (protocol: README).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's HTTP API from memory on a loopback port, holding users, friends, locations,
 * orders and pushes only in this object's maps, which reset clears. exchange reads the JSON body
 * and token header, then handle, under the instance lock, routes each /api/ call; outside /api/,
 * only /push/fetch and /pay/notify are answered. Calls other than login, register, configs and
 * sendSmsCode need a token issued by login, or get code 401. Login and register reply with a head
 * block holding a string resultCode, the rest with numeric code, message and data. An order
 * becomes PAID only through /pay/notify or setOrderStatus.
 */
public class StubServer {
    static final int PAGE = 200;
    static final long DAY = 24L * 3600 * 1000;
    static final Set<String> NO_TOKEN = Set.of("login", "register", "configs", "sendSmsCode");

    public final Map<String, String> config = new LinkedHashMap<>();
    public final List<String> feedbacks = new ArrayList<>();
    final Map<String, String> users = new LinkedHashMap<>(), tokens = new HashMap<>(), sms = new HashMap<>();
    final Map<String, Set<String>> friends = new HashMap<>();
    final List<Map<String, Object>> requests = new ArrayList<>(), locationRequests = new ArrayList<>();
    final Map<String, Boolean> share = new HashMap<>();
    final Map<String, Map<String, Object>> latest = new HashMap<>(), orders = new HashMap<>();
    final Map<String, List<Map<String, Object>>> tracks = new HashMap<>(), features = new HashMap<>();
    final Map<String, List<String>> pushes = new HashMap<>();
    final List<Map<String, Object>> products = List.of(
            product(1, "月度会员", "30天内可查看好友位置和轨迹", "19.90", 30),
            product(2, "年度会员", "365天内可查看好友位置和轨迹", "98.00", 365));
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    long nextId = 1;
    HttpServer http;
    ExecutorService pool;

    public static void main(String[] a) {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 18231;
        start(port);
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        s.reset();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::exchange);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized void reset() {
        for (Map<?, ?> m : List.of(users, tokens, sms, friends, share, latest, orders, tracks, features, pushes)) m.clear();
        requests.clear();
        locationRequests.clear();
        feedbacks.clear();
        config.clear();
        config.put("needVerificationCode", "false");
        config.put("firstFree", "true");
        config.put("charge", "true");
        config.put("analytics", "true");
        config.put("wx_app_id", "wx5e1a8c2b7d3f9a04");
        config.put("wx_pay_only", "false");
        config.put("app_download_url", "http://127.0.0.1:18231/download");
    }

    public synchronized String smsCode(String phone) {
        return sms.get(phone);
    }

    public synchronized void setOrderStatus(String orderNo, String status) {
        Map<String, Object> o = orders.get(orderNo);
        if ("PAID".equals(status)) paid(o);
        else o.put("payStatus", status);
    }

    static Map<String, Object> product(long id, String name, String desc, String price, int days) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("name", name);
        p.put("description", desc);
        p.put("price", price);
        p.put("checked", false);
        p.put("days", days);
        return p;
    }

    void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement el = body.isBlank() ? null : JsonParser.parseString(body);
            JsonObject in = el != null && el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + http.getAddress().getPort();
            reply = handle(ex.getRequestURI().getPath(), in, ex.getRequestHeaders().getFirst("token"), host);
            if (reply == null) {
                status = 404;
                reply = res(404, "接口不存在", null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = res(500, "服务器错误", null);
        }
        byte[] out = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    synchronized Object handle(String path, JsonObject in, String token, String host) {
        if (path.equals("/push/fetch")) {
            List<String> q = pushes.remove(str(in, "alias"));
            return res(0, "成功", q == null ? new ArrayList<>() : q);
        }
        if (path.equals("/pay/notify")) {
            Map<String, Object> o = orders.get(str(in, "out_trade_no"));
            if (o != null && "TRADE_SUCCESS".equals(str(in, "trade_status")) && "PENDING".equals(o.get("payStatus"))) paid(o);
            return o == null ? "fail" : "success";
        }
        if (!path.startsWith("/api/")) return null;
        String m = path.substring(5);
        String me = tokens.get(token == null ? "" : token);
        if (!NO_TOKEN.contains(m) && me == null) return res(401, "登录失效", null);
        switch (m) {
            case "login": return login(str(in, "userName"), str(in, "password"));
            case "register": return register(str(in, "userName"), str(in, "password"), str(in, "code"));
            case "configs": return res(0, "成功", new LinkedHashMap<>(config));
            case "sendSmsCode": {
                String phone = str(in, "phone"), code = String.format("%04d", random.nextInt(10000));
                sms.put(phone, code);
                System.out.println("[stub server] SMS code for " + phone + ": " + code);
                return res(0, "验证码已发送", null);
            }
            case "deleteUserBySelf": return deleteUser(me, str(in, "password"));
            case "addFriend": return addFriend(me, str(in, "otherUserName"));
            case "checkIsFriend": {
                String other = str(in, "otherUserName");
                if (!users.containsKey(other)) return res(101, "对方未注册", null);
                if (friendsOf(me).contains(other)) return res(102, "已是好友", null);
                return res(0, "对方已注册", null);
            }
            case "getRequestAddFriendList": {
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> r : requests)
                    if (me.equals(r.get("to"))) mine.add(Map.of("id", r.get("id"), "userName", r.get("from")));
                int from = Math.min(mine.size(), num(in, "pageIndex") * PAGE);
                return res(0, "成功", page(mine.subList(from, Math.min(mine.size(), from + PAGE)), (mine.size() + PAGE - 1) / PAGE));
            }
            case "processRequestFriend": return processRequest(me, num(in, "requestId"), in.has("accept") && in.get("accept").getAsBoolean());
            case "friendList": {
                List<Map<String, Object>> all = new ArrayList<>();
                for (String f : friendsOf(me)) all.add(Map.of("userName", f));
                int from = Math.min(all.size(), num(in, "pageIndex") * PAGE);
                return res(0, "成功", page(all.subList(from, Math.min(all.size(), from + PAGE)), (all.size() + PAGE - 1) / PAGE));
            }
            case "uploadLocation": {
                Map<String, Object> loc = new LinkedHashMap<>();
                loc.put("latitude", in.get("latitude").getAsDouble());
                loc.put("longitude", in.get("longitude").getAsDouble());
                loc.put("time", System.currentTimeMillis());
                latest.put(me, loc);
                if (in.has("saveHistory") && in.get("saveHistory").getAsBoolean())
                    tracks.computeIfAbsent(me, k -> new ArrayList<>()).add(loc);
                return res(0, "上传成功", null);
            }
            case "setShareMyLocation": {
                boolean on = in.has("share") && in.get("share").getAsBoolean();
                Boolean was = share.put(me, on);
                if (!on && (was == null || was))
                    for (String f : friendsOf(me))
                        pushes.computeIfAbsent(f, k -> new ArrayList<>()).add(gson.toJson(Map.of("type", "closeShare", "userName", me)));
                return res(0, on ? "已开放位置" : "已关闭位置", null);
            }
            case "isUserLocationShared": return res(0, "成功", shares(str(in, "userName")));
            case "friendLocation":
            case "friendTrack": {
                String other = str(in, "userName");
                if (!friendsOf(me).contains(other)) return res(104, "对方不是您的好友", null);
                if (!shares(other)) return res(103, "对方已关闭位置分享", null);
                if (m.equals("friendLocation")) return res(0, "成功", latest.get(other));
                return res(0, "成功", new ArrayList<>(tracks.getOrDefault(other, List.of())));
            }
            case "requestLocation": {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("from", me);
                r.put("userName", str(in, "userName"));
                r.put("type", num(in, "type"));
                r.put("time", System.currentTimeMillis());
                locationRequests.add(r);
                return res(0, "请求已发送", null);
            }
            case "products": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> p : products) {
                    Map<String, Object> c = new LinkedHashMap<>(p);
                    c.remove("days");
                    list.add(c);
                }
                return res(0, "成功", list);
            }
            case "createOrder": return createOrder(me, num(in, "productId"), str(in, "payType"), str(in, "phone"), host);
            case "orderStatus": {
                Map<String, Object> o = orders.get(str(in, "orderNo"));
                if (o == null || !me.equals(o.get("user"))) return res(1, "订单不存在", null);
                return res(0, "成功", orderVO(o));
            }
            case "userFeatures": return res(0, "成功", new ArrayList<>(features.getOrDefault(me, List.of())));
            case "feedback": {
                String content = str(in, "content");
                if (content == null || content.trim().isEmpty()) return res(1, "反馈内容不能为空", null);
                feedbacks.add(content);
                return res(0, "感谢您的反馈", null);
            }
            default: return null;
        }
    }

    Object login(String user, String password) {
        if (user == null || password == null || !password.equals(users.get(user))) return head("1", "用户名或密码错误", null);
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, user);
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("userName", user);
        vo.put("token", token);
        vo.put("config", new LinkedHashMap<>(config));
        vo.put("userFeatures", new ArrayList<>(features.getOrDefault(user, List.of())));
        return head("0", "登录成功", vo);
    }

    Object register(String user, String password, String code) {
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) return head("1", "手机号或密码不能为空", null);
        if (users.containsKey(user)) return head("1", "该手机号已注册", null);
        if ("true".equals(config.get("needVerificationCode")) && (code == null || !code.equals(sms.get(user))))
            return head("1", "验证码错误", null);
        sms.remove(user);
        users.put(user, password);
        return head("0", "注册成功", null);
    }

    Object deleteUser(String me, String password) {
        if (!users.get(me).equals(password)) return res(1, "密码错误", null);
        users.remove(me);
        tokens.values().removeIf(me::equals);
        for (String f : friendsOf(me)) friendsOf(f).remove(me);
        friends.remove(me);
        requests.removeIf(r -> me.equals(r.get("from")) || me.equals(r.get("to")));
        for (Map<?, ?> m : List.of(share, latest, tracks, features, pushes, sms)) m.remove(me);
        return res(0, "账号已注销", null);
    }

    Object addFriend(String me, String other) {
        if (me.equals(other)) return res(1, "不能添加自己为好友", null);
        if (!users.containsKey(other)) return res(101, "对方未安装软件", null);
        if (friendsOf(me).contains(other)) return res(102, "已是好友", null);
        boolean pending = requests.stream().anyMatch(r -> me.equals(r.get("from")) && other.equals(r.get("to")));
        if (!pending) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", nextId++);
            r.put("from", me);
            r.put("to", other);
            requests.add(r);
        }
        return res(0, "好友请求已发送，等待对方同意", null);
    }

    Object processRequest(String me, long id, boolean accept) {
        Map<String, Object> r = requests.stream().filter(x -> ((Long) x.get("id")) == id && me.equals(x.get("to"))).findFirst().orElse(null);
        if (r == null) return res(1, "好友请求不存在或已处理", null);
        requests.remove(r);
        if (!accept) return res(0, "已拒绝", null);
        String from = (String) r.get("from");
        friendsOf(me).add(from);
        friendsOf(from).add(me);
        requests.removeIf(x -> me.equals(x.get("from")) && from.equals(x.get("to")));
        return res(0, "已同意", null);
    }

    Object createOrder(String me, long productId, String payType, String phone, String host) {
        Map<String, Object> p = products.stream().filter(x -> ((Long) x.get("id")) == productId).findFirst().orElse(null);
        if (p == null) return res(1, "商品不存在", null);
        String no = "SO" + System.currentTimeMillis() + (nextId++);
        String payData;
        if ("ALIPAY_APP".equals(payType)) {
            payData = "out_trade_no=" + no + "&total_amount=" + p.get("price") + "&subject=" + enc((String) p.get("name"))
                    + "&notify_url=" + enc("http://" + host + "/pay/notify");
        } else if ("WXPAY_APP".equals(payType)) {
            Map<String, String> w = new TreeMap<>();
            w.put("appId", config.get("wx_app_id"));
            w.put("partnerId", "1900000109");
            w.put("prepayId", "wx" + no);
            w.put("packageValue", "Sign=WXPay");
            w.put("nonceStr", Long.toHexString(random.nextLong()));
            w.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder sb = new StringBuilder();
            w.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
            w.put("sign", md5(sb + "key=stubkey").toUpperCase());
            payData = gson.toJson(w);
        } else return res(1, "不支持的支付方式", null);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orderNo", no);
        o.put("payStatus", "PENDING");
        o.put("payData", payData);
        o.put("user", me);
        o.put("productId", productId);
        o.put("phone", phone);
        orders.put(no, o);
        return res(0, "下单成功", orderVO(o));
    }

    void paid(Map<String, Object> o) {
        o.put("payStatus", "PAID");
        long days = products.stream().filter(x -> x.get("id").equals(o.get("productId"))).map(x -> ((Integer) x.get("days")).longValue()).findFirst().orElse(30L);
        List<Map<String, Object>> fs = features.computeIfAbsent((String) o.get("user"), k -> new ArrayList<>());
        long base = System.currentTimeMillis();
        for (Map<String, Object> f : fs) if ("LOCATION".equals(f.get("feature"))) base = Math.max(base, (Long) f.get("expireTime"));
        fs.removeIf(f -> "LOCATION".equals(f.get("feature")));
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("feature", "LOCATION");
        f.put("expireTime", base + days * DAY);
        fs.add(f);
    }

    static Map<String, Object> orderVO(Map<String, Object> o) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String k : List.of("orderNo", "payStatus", "payData")) v.put(k, o.get(k));
        return v;
    }

    Set<String> friendsOf(String u) {
        return friends.computeIfAbsent(u, k -> new LinkedHashSet<>());
    }

    boolean shares(String u) {
        return share.getOrDefault(u, true);
    }

    static Map<String, Object> page(List<Map<String, Object>> list, int totalPage) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("list", new ArrayList<>(list));
        p.put("totalPage", totalPage);
        return p;
    }

    static Map<String, Object> res(int code, String message, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", message);
        r.put("data", data);
        return r;
    }

    static Map<String, Object> head(String code, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("head", Map.of("resultCode", code, "resultMsg", msg));
        r.put("data", data);
        return r;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static int num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
