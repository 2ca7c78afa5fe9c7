package com.telvonix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's servers (account, channel auth, orders, config proxy, event report),
 * which are the maker's and can't be had here. One HTTP server on 127.0.0.1: accounts, users,
 * codes and orders are kept in memory and every answer is computed from the request. Events are
 * checked against their Authorization sign and kept. It also serves a file for downloads
 * (/files/NAME, honouring Range). One line is printed per request.
 */
public class StubServer {

    /** Every event accepted, in order. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Every Range header a file request carried. */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    /** The groups the proxy answers with; one active group at start. */
    public final JSONArray qqGroups = new JSONArray();
    /** The file served under /files/. */
    public final byte[] file = new byte[1 << 20];
    /** The last SMS code "sent". */
    public volatile String lastCode;

    private final HttpServer server;
    private final Function<String, String> config;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, JSONObject> accountsById = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> userIdsByUid = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();

    /** A refusal: the reply carries the message with an error code. */
    private static class Refuse extends Exception {
        Refuse(String msg) {
            super(msg);
        }
    }

    /**
     * config gives the keys the signs are made with, by their manifest names.
     */
    public StubServer(Function<String, String> config) throws IOException {
        this.config = config;
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 31 + i / 251);
        }
        try {
            qqGroups.put(new JSONObject().put("isActive", "1").put("QQGroup_Key", UUID.randomUUID().toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] reply;
        try {
            if (path.startsWith("/files/")) {
                status = serveFile(ex);
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (path.startsWith("/event/")) {
                status = event(ex, path, body);
                reply = "{}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/proxy")) {
                reply = proxy(ex, body).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("/(official|register|auth|fn|order)/.*")) {
                reply = api(ex, path, body).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                reply = new byte[0];
            }
            ex.sendResponseHeaders(status, reply.length);
            ex.getResponseBody().write(reply);
        } catch (Exception e) {
            status = 500;
            ex.sendResponseHeaders(status, -1);
        } finally {
            System.out.println("stub " + ex.getRequestMethod() + " " + path + " " + status);
            ex.close();
        }
    }

    /**
     * The account, auth and order calls. Official paths answer meta.errorCode/errorMessage, the
     * others meta.errCode/errMsg; an unknown path is a 404.
     */
    private synchronized String api(HttpExchange ex, String path, String body) throws Exception {
        boolean official = path.startsWith("/official/") || path.startsWith("/register/");
        JSONObject in = "GET".equals(ex.getRequestMethod()) ? query(ex.getRequestURI().getRawQuery())
                : new JSONObject(body.isEmpty() ? "{}" : body);
        JSONObject meta = new JSONObject();
        JSONObject data = null;
        try {
            data = route(ex, path, in);
            meta.put(official ? "errorCode" : "errCode", official ? "0" : 0);
            meta.put(official ? "errorMessage" : "errMsg", "success");
        } catch (Refuse r) {
            meta.put(official ? "errorCode" : "errCode", official ? "1" : 1);
            meta.put(official ? "errorMessage" : "errMsg", r.getMessage());
        }
        return new JSONObject().put("meta", meta).putOpt("data", data).toString();
    }

    private JSONObject route(HttpExchange ex, String path, JSONObject in) throws Exception {
        if (path.startsWith("/official/auxiliary/fetch_phone/")) {
            return sendCode(need(in, "phone"));
        }
        switch (path) {
            case "/official/register/register":
                return register(need(in, "account"), "0", need(in, "password"));
            case "/official/register/phone": {
                checkCode(need(in, "phoneNum"), need(in, "msgCode"));
                JSONObject data = register(in.getString("phoneNum"), "1", in.optString("password"));
                accounts.get(in.getString("phoneNum")).put("phone", in.getString("phoneNum"));
                return data;
            }
            case "/official/register/email":
                return register(need(in, "email"), "2", in.optString("password"));
            case "/official/register/tourist":
                return register(need(in, "account"), "3", "");
            case "/official/authentication/login":
                return login(in);
            case "/official/authentication/check_tokenL":
                return loginData(account(in, "tokenL"));
            case "/official/additional/forget_pass": {
                JSONObject account = accounts.get(need(in, "account"));
                if (account == null) throw new Refuse("no such account");
                checkCode(need(in, "phone"), need(in, "msgCode"));
                account.put("password", need(in, "newPassword"));
                return null;
            }
            case "/official/additional/change_pass": {
                JSONObject account = accountsById.get(need(in, "id"));
                if (account == null || !account.getString("password").equals(need(in, "password"))) {
                    throw new Refuse("wrong password");
                }
                account.put("password", need(in, "newPassword"));
                return null;
            }
            case "/official/additional/q_info_bt":
                return new JSONObject().put("type", account(in, "token").has("phone") ? "1" : "0");
            case "/official/additional/binding/tourist/phone": {
                JSONObject account = account(in, "tokenL");
                checkCode(need(in, "phone"), need(in, "msgCode"));
                account.put("phone", in.getString("phone")).put("password", in.optString("password"));
                return null;
            }
            case "/register/identityVerification": {
                JSONObject account = accountsById.get(need(in, "id"));
                if (account == null) throw new Refuse("no such account");
                account.put("identity", new JSONObject().put("realName", need(in, "realName"))
                        .put("idCard", need(in, "idCard")));
                return null;
            }
            case "/official/auxiliary/qActivecode":
                return new JSONObject().put("cards", account(in, "token").optJSONArray("cards"));
            case "/official/auxiliary/useActiveCode": {
                JSONObject account = account(in, "token");
                String card = need(in, "card");
                if (!account.has("cards")) account.put("cards", new JSONArray());
                if (account.getJSONArray("cards").toString().contains("\"" + card + "\"")) {
                    throw new Refuse("card already used");
                }
                account.getJSONArray("cards").put(card);
                return null;
            }
            case "/auth/channelAuth":
                return channelAuth(ex, in);
            case "/auth/checkRealName": {
                JSONObject user = user(signed(ex, in));
                JSONObject identity = identity(user);
                return new JSONObject().put("userId", user.getString("userId"))
                        .put("authStatus", identity == null ? 0 : 1)
                        .put("realName", identity == null ? "" : identity.getString("realName"));
            }
            case "/auth/agreeProtocol":
                user(signed(ex, in)).put("agreed", true);
                return null;
            case "/fn/phoneNum": {
                JSONObject user = user(in);
                if (!user.has("phone")) throw new Refuse("no phone bound");
                return new JSONObject().put("phoneNum", user.getString("phone"));
            }
            case "/fn/fetchPhone":
                user(in);
                return sendCode(need(in, "phoneNum"));
            case "/fn/codeCheck":
                user(in);
                checkCode(need(in, "phoneNum"), need(in, "msgCode"));
                return null;
            case "/fn/collect":
                checkCode(need(in, "phoneNum"), need(in, "msgCode"));
                user(in).put("phone", in.getString("phoneNum"));
                return null;
            default:
                if (path.startsWith("/order/")) {
                    return order(path, signedOrder(in));
                }
                throw new Refuse("unknown path " + path);
        }
    }

    private static String need(JSONObject in, String key) throws Refuse {
        String value = in.optString(key, "").trim();
        if (value.isEmpty() || "null".equals(value)) {
            throw new Refuse(key + " is required");
        }
        return value;
    }

    private JSONObject register(String name, String type, String password) throws Exception {
        if (accounts.containsKey(name)) {
            throw new Refuse("account exists");
        }
        JSONObject account = new JSONObject().put("id", String.valueOf(10001 + accounts.size()))
                .put("account", name).put("type", type).put("password", password)
                .put("token", UUID.randomUUID().toString()).put("tokenL", UUID.randomUUID().toString());
        accounts.put(name, account);
        accountsById.put(account.getString("id"), account);
        return new JSONObject().put("account", name).put("type", type).put("id", account.getString("id"));
    }

    /**
     * type 0 is a tourist (no password); otherwise checkType 0 takes the MD5 password, 1 an SMS
     * code sent to the account's phone.
     */
    private JSONObject login(JSONObject in) throws Exception {
        JSONObject account = accounts.get(need(in, "account"));
        if (account == null) {
            throw new Refuse("no such account");
        }
        String password = in.optString("password");
        if ("0".equals(in.optString("type"))) {
            if (!"3".equals(account.getString("type"))) throw new Refuse("not a tourist account");
        } else if ("1".equals(in.optString("checkType"))) {
            checkCode(account.optString("phone", account.getString("account")), password);
        } else if (!account.getString("password").equals(password) || password.isEmpty()) {
            throw new Refuse("wrong password");
        }
        return loginData(account);
    }

    private JSONObject loginData(JSONObject account) throws JSONException {
        return new JSONObject().put("id", account.getString("id")).put("account", account.getString("account"))
                .put("token", account.getString("token")).put("tokenL", account.getString("tokenL"))
                .put("ssFlg", "0").put("relatePhone", account.optString("phone")).put("actived", "1");
    }

    /** The official account named by "id" whose tokenKey matches. */
    private JSONObject account(JSONObject in, String tokenKey) throws Exception {
        JSONObject account = accountsById.get(need(in, "id"));
        if (account == null || !account.getString(tokenKey).equals(need(in, tokenKey))) {
            throw new Refuse(tokenKey + " invalid");
        }
        return account;
    }

    /** The auth user named by "userId" or "id" whose token matches. */
    private JSONObject user(JSONObject in) throws Exception {
        JSONObject user = users.get(in.has("userId") ? in.getString("userId") : need(in, "id"));
        if (user == null || !user.getString("token").equals(need(in, "token"))) {
            throw new Refuse("token invalid");
        }
        return user;
    }

    private JSONObject identity(JSONObject user) {
        JSONObject account = accountsById.get(user.optString("accountId"));
        return account == null ? null : account.optJSONObject("identity");
    }

    private JSONObject sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        lastCode = code;
        System.out.println("stub sms " + phone + " " + code);
        return null;
    }

    private void checkCode(String phone, String code) throws Refuse {
        if (!code.equals(codes.get(phone))) {
            throw new Refuse("wrong code");
        }
    }

    /**
     * The "extension" of a body signed as MD5("appId=" + appId + "channelId=" + channelId +
     * extension + login app key), lowercase, with appId and channelId from the headers.
     */
    private JSONObject signed(HttpExchange ex, JSONObject in) throws Exception {
        String appId = ex.getRequestHeaders().getFirst("appId");
        String channelId = ex.getRequestHeaders().getFirst("channelId");
        String extension = in.optString("extension");
        String sign = md5("appId=" + appId + "channelId=" + channelId + extension + config.apply("tpf_login_app_key"));
        if (!sign.equals(in.optString("sign")) || !String.valueOf(appId).equals(config.apply("tpf_app_id"))) {
            throw new Refuse("sign error");
        }
        return new JSONObject(extension);
    }

    /**
     * An official login's data (with tokenL) names an official account whose token must match;
     * any other channel's data gives its own uid and token. One user per channel and uid.
     */
    private JSONObject channelAuth(HttpExchange ex, JSONObject in) throws Exception {
        JSONObject channel = signed(ex, in);
        String channelId = ex.getRequestHeaders().getFirst("channelId");
        String uid;
        String accountId = "";
        if (channel.has("tokenL")) {
            uid = accountId = account(channel, "token").getString("id");
        } else {
            uid = need(channel, "uid");
            need(channel, "token");
        }
        String userId = userIdsByUid.get(channelId + "/" + uid);
        boolean newUser = userId == null;
        if (newUser) {
            userId = String.valueOf(900001 + users.size());
            userIdsByUid.put(channelId + "/" + uid, userId);
            users.put(userId, new JSONObject().put("userId", userId).put("accountId", accountId));
        }
        JSONObject user = users.get(userId).put("token", UUID.randomUUID().toString());
        JSONObject identity = identity(user);
        return new JSONObject().put("id", userId).put("channelId", channelId).put("token", user.getString("token"))
                .put("channelUid", uid).put("lawInfo", identity == null ? "0" : "1").put("newFlg", newUser)
                .put("extension", new JSONObject().putOpt("identity", identity).toString());
    }

    /**
     * The order data of a body signed as MD5("appId=A&data=D&timestamp=T" + app key).
     */
    private JSONObject signedOrder(JSONObject in) throws Exception {
        String sign = md5("appId=" + in.optString("appId") + "&data=" + in.optString("data") + "&timestamp="
                + in.optString("timestamp") + config.apply("tpf_app_key"));
        if (!sign.equals(in.optString("sign"))) {
            throw new Refuse("sign error");
        }
        return new JSONObject(in.getString("data"));
    }

    /**
     * Orders are made unpaid and stay so: nothing here takes a payment.
     */
    private JSONObject order(String path, JSONObject in) throws Exception {
        switch (path) {
            case "/order/prePay": {
                if (in.optLong("Amount", 0) <= 0) throw new Refuse("Amount is required");
                String product = in.optString("ProductId", in.optString("ProductName", ""));
                if (product.isEmpty()) throw new Refuse("ProductId is required");
                String orderId = "T" + (100001 + orders.size());
                JSONObject order = new JSONObject().put("orderId", orderId).put("productId", product)
                        .put("amount", in.getLong("Amount")).put("status", "unpaid");
                orders.put(orderId, order);
                return order;
            }
            case "/order/query": {
                JSONObject order = orders.get(need(in, "OrderId"));
                if (order == null) throw new Refuse("no such order");
                return order;
            }
            case "/order/list":
                return new JSONObject().put("orders", new JSONArray(orders.values()));
            case "/order/confirm": {
                JSONObject order = orders.get(need(in, "OrderId"));
                if (order == null) throw new Refuse("no such order");
                throw new Refuse("order " + order.getString("orderId") + " is " + order.getString("status"));
            }
            default:
                throw new Refuse("unknown path " + path);
        }
    }

    /**
     * The config proxy: answers errorCode 1 with the QQ groups when the X-Tpf-Signature matches,
     * errorCode 0 otherwise.
     */
    private JSONObject proxy(HttpExchange ex, String body) throws Exception {
        String bodyMd5 = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("MD5").digest(body.getBytes(StandardCharsets.UTF_8)));
        String sign = md5(config.apply("tpf_app_id") + "\n" + ex.getRequestHeaders().getFirst("X-Tpf-Msg-Id") + "\n"
                + bodyMd5 + "\n" + config.apply("tpf_app_key") + "\n"
                + ex.getRequestHeaders().getFirst("X-Tpf-Timestamp") + "\n" + config.apply("tpf_app_secret"));
        if (!sign.equals(ex.getRequestHeaders().getFirst("X-Tpf-Signature"))) {
            return new JSONObject().put("errorCode", 0).put("errorMsg", "signature mismatch");
        }
        synchronized (qqGroups) {
            return new JSONObject().put("errorCode", 1)
                    .put("content", new JSONObject().put("QQGroup", qqGroups).toString());
        }
    }

    /**
     * Checks "appId=A&random=R&timestamp=T&sign=S" against the body and the event key; 401 when
     * it does not match. A report is one event, a batch an array of them.
     */
    private int event(HttpExchange ex, String path, String body) throws Exception {
        Map<String, String> auth = new HashMap<>();
        for (String part : String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).split("&")) {
            String[] kv = part.split("=", 2);
            auth.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String sign = md5("appId=" + auth.get("appId") + "&json=" + body + "&random=" + auth.get("random")
                + "&timestamp=" + auth.get("timestamp") + "&appKey=" + config.apply("tpf_event_report_app_key"));
        if (!sign.toUpperCase().equals(auth.get("sign")) || !String.valueOf(auth.get("appId")).equals(config.apply("tpf_app_id"))) {
            return 401;
        }
        JSONArray array = path.equals("/event/batch") ? new JSONArray(body)
                : path.equals("/event/report") ? new JSONArray().put(new JSONObject(body)) : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            events.add(array.getJSONObject(i));
            System.out.println("stub event " + array.getJSONObject(i).optString("event") + " accepted");
        }
        return array == null ? 404 : 200;
    }

    /**
     * Sends the file from the Range start ("bytes=N-") with 206, or whole with 200; slowly, in
     * 16 KB pieces, so that a download can be paused halfway.
     */
    private int serveFile(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int start = 0;
        if (range != null) {
            ranges.add(range);
            start = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        }
        int status = range == null ? 200 : 206;
        if (start >= file.length) {
            ex.sendResponseHeaders(416, -1);
            return 416;
        }
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length - 1) + "/" + file.length);
        }
        ex.sendResponseHeaders(status, file.length - start);
        OutputStream out = ex.getResponseBody();
        try {
            for (int i = start; i < file.length; i += 16384) {
                out.write(file, i, Math.min(16384, file.length - i));
                out.flush();
                Thread.sleep(5);
            }
        } catch (IOException | InterruptedException e) {
            return 499;
        }
        return status;
    }

    private static JSONObject query(String raw) throws Exception {
        JSONObject json = new JSONObject();
        if (raw != null) {
            for (String part : raw.split("&")) {
                String[] kv = part.split("=", 2);
                json.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return json;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
