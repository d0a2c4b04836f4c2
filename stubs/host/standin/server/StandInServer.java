/*
 * Serves each HTTP exchange from one in-memory store: GETs read uploaded files, debug output or a
 * fixed FAQ page, while a POST's JSON body is sent to the handler its path names in the routes
 * map, under a single lock that the handlers' shared maps rely on, and a RuntimeException becomes
 * HTTP 500 with code ERROR. Phone registration needs an unexpired code from getVeriCode first.
 * Uploads are accepted only for a device paired to the user, skip repeats by deviceId|startTime,
 * and advance lastUpload, which the lastTime routes return and the leaderboard rows report.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stands in for the vendor's REST server that the app's netlib client (UrlService) talks to,
 * including the five calls fixed to api.vendor.example, which RequestManager moves onto the
 * configured server. Plain JDK HttpServer on the loopback address; everything is kept in memory:
 * accounts, tokens, verification codes, pairings, friends, uploaded sport/sleep/heart/mood data,
 * phone reports, firmware and icon files (served under /files/). Each POST takes and returns JSON
 * {code, msg, ...}; code 200 is success, the others are the codes below.
 * Debug: GET /debug/code?phone=... and /debug/state, or lastCode(...) and state() in the same JVM.
 */
public class StandInServer {
    public static final int SUCCESS = 200, BAD_PARAMS = 1001, ACCOUNT_EXISTS = 1002, ACCOUNT_NOT_FOUND = 1003,
            WRONG_PASSWORD = 1004, BAD_CODE = 1005, DEVICE_BOUND_OTHER = 1007, ALREADY_RELATED = 1008,
            UNKNOWN_ID = 1009, ERROR = 500;
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    private static final String[] KINDS = {"sport", "sleep", "heart", "mood"};

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Object lock = new Object();
    private final Map<String, Function<JsonObject, JsonObject>> routes = new HashMap<>();
    private HttpServer server;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeExpiry = new HashMap<>();
    private final Map<String, JsonObject> pairings = new LinkedHashMap<>();
    private final Map<Integer, Relation> relations = new LinkedHashMap<>();
    /** kind + ":" + userId -> (deviceId + "|" + startTime -> record) */
    private final Map<String, Map<String, JsonObject>> records = new HashMap<>();
    private final Map<String, String> lastUpload = new HashMap<>();
    private final Map<String, JsonObject> phoneReports = new HashMap<>();
    private final Map<String, JsonObject> firmware = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextUserId = 1, nextUserInfoId = 5001, nextDdId = 9001, nextMemberId = 1, nextFile = 1;

    static class Account {
        int userId, userInfoId, ddId, language, accountType, sex, heightUnit = 1, weightUnit = 1;
        String loginName, password, userName, birthday, iconUrl;
        float height = 170, weight = 65;
    }

    static class Relation {
        int memberId, from, to, status;
    }

    public StandInServer() {
        routes.put("account/register", this::register);
        routes.put("account/login", this::login);
        routes.put("account/getVeriCode", this::getVeriCode);
        routes.put("account/forgetPassword", this::forgetPassword);
        routes.put("account/modifyPassword", this::modifyPassword);
        routes.put("account/edit", this::edit);
        routes.put("account/uploadIcon", this::uploadIcon);
        routes.put("leaderBoard/editIcon", this::editIcon);
        routes.put("device/pair", this::pair);
        routes.put("device/unpair", this::unpair);
        routes.put("device/queryBindDevice", this::queryBindDevice);
        routes.put("device/queryProductVersion", this::queryProductVersion);
        routes.put("device/uploadPhone", this::uploadPhone);
        routes.put("leaderBoard/queryJoin", this::queryJoin);
        routes.put("leaderBoard/joinFriend", this::joinFriend);
        routes.put("leaderBoard/getPendingFriend", this::pendingFriend);
        routes.put("leaderBoard/handlerFriend", this::handlerFriend);
        routes.put("leaderBoard/queryLeaderBoard", this::queryLeaderBoard);
        routes.put("leaderBoard/queryLeaderBoardHis", this::leaderBoardHis);
        routes.put("sport/uploadSport", b -> upload("sport", b));
        routes.put("sleep/uploadSleep", b -> upload("sleep", b));
        routes.put("heartrate/uploadHeartRate", b -> upload("heart", b));
        routes.put("moodFatigue/uploadMoodFatigue", b -> upload("mood", b));
        routes.put("sport/queryUploadSportTime", b -> lastTime("sport", b));
        routes.put("sleep/querySleepTime", b -> lastTime("sleep", b));
        routes.put("heartrate/queryUploadHeartTime", b -> lastTime("heart", b));
        routes.put("moodFatigue/queryUploadMoodTime", b -> lastTime("mood", b));
        routes.put("heartrate/queryHeartRate", b -> queryRange("heart", "endTime", b));
        routes.put("moodFatigue/queryMoodFatigue", b -> queryRange("mood", "startTime", b));
        addFirmware("L11", "1.0", "L11 firmware 1.0".getBytes(StandardCharsets.UTF_8));
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** http://127.0.0.1:port/ of the running server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Last verification code sent to a phone, or the temporary password of a reset account. */
    public String lastCode(String account) {
        synchronized (lock) {
            return codes.get(account);
        }
    }

    /** Firmware offered by device/queryProductVersion, served under /files/fw/. */
    public void addFirmware(String productCode, String version, byte[] data) {
        synchronized (lock) {
            String path = "files/fw/" + productCode + "_" + version + ".bin";
            files.put(path, data);
            JsonObject fw = new JsonObject();
            fw.addProperty("deviceVersion", version);
            fw.addProperty("path", path);
            firmware.put(productCode, fw);
        }
    }

    /** Accounts, pairings, relations, uploads and reports as JSON. */
    public String state() {
        synchronized (lock) {
            JsonObject o = new JsonObject();
            o.add("accounts", gson.toJsonTree(accounts.values()));
            o.add("pairings", gson.toJsonTree(pairings));
            o.add("relations", gson.toJsonTree(relations.values()));
            o.add("records", gson.toJsonTree(records));
            o.add("lastUpload", gson.toJsonTree(lastUpload));
            o.add("phoneReports", gson.toJsonTree(phoneReports));
            return gson.toJson(o);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                String query = ex.getRequestURI().getRawQuery();
                if (path.startsWith("files/")) {
                    byte[] data;
                    synchronized (lock) {
                        data = files.get(path);
                    }
                    reply(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
                } else if (path.equals("debug/code") && query != null && query.startsWith("phone=")) {
                    String code = lastCode(URLDecoder.decode(query.substring(6), "UTF-8"));
                    reply(ex, 200, String.valueOf(code).getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("debug/state")) {
                    reply(ex, 200, state().getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("faq") || path.equals("faq.html")) {
                    reply(ex, 200, ("<html><body><h1>FAQ</h1><p>Q: How do I pair the band?<br>A: Turn on Bluetooth, keep the "
                            + "band near the phone and follow the bind steps.</p><p>Q: My data does not sync?<br>A: Pull down "
                            + "on the main screen to sync again.</p></body></html>").getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 404, new byte[0]);
                }
                return;
            }
            Function<JsonObject, JsonObject> route = routes.get(path);
            if (route == null) {
                reply(ex, 404, new byte[0]);
                return;
            }
            JsonObject body = gson.fromJson(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class);
            JsonObject out;
            synchronized (lock) {
                out = body == null ? fail(BAD_PARAMS) : route.apply(body);
            }
            reply(ex, 200, gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(ex, 500, gson.toJson(fail(ERROR)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    // ---- helpers ----

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", SUCCESS);
        o.addProperty("msg", "success");
        return o;
    }

    private static JsonObject fail(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", "error " + code);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private Account byLogin(String login) {
        return login == null ? null : accounts.get(login.trim().toLowerCase(Locale.US));
    }

    private Account find(String field, int id) {
        for (Account a : accounts.values()) {
            int value = field.equals("userId") ? a.userId : field.equals("userInfoId") ? a.userInfoId : a.ddId;
            if (value == id) {
                return a;
            }
        }
        return null;
    }

    private JsonObject userInfo(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", a.userId);
        u.addProperty("userInfoId", a.userInfoId);
        u.addProperty("userName", a.userName);
        u.addProperty("sex", a.sex);
        u.addProperty("age", age(a.birthday));
        u.addProperty("height", a.height);
        u.addProperty("heightUnit", a.heightUnit);
        u.addProperty("weight", a.weight);
        u.addProperty("weightUnit", a.weightUnit);
        u.addProperty("birthday", a.birthday);
        u.addProperty("iconUrl", a.iconUrl);
        return u;
    }

    private static int age(String birthday) {
        if (birthday == null || birthday.length() < 10) {
            return 0;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        int years = Integer.parseInt(today.substring(0, 4)) - Integer.parseInt(birthday.substring(0, 4));
        return today.substring(5).compareTo(birthday.substring(5, 10)) < 0 ? years - 1 : years;
    }

    private JsonObject loggedIn(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.userId);
        JsonObject o = ok();
        o.addProperty("accessToken", token);
        JsonObject resMap = new JsonObject();
        resMap.add("userInfo", userInfo(a));
        o.add("resMap", resMap);
        return o;
    }

    private JsonObject friendsAccount(Account a) {
        JsonObject f = new JsonObject();
        f.addProperty("ddId", a.ddId);
        f.addProperty("accountId", a.loginName);
        f.addProperty("userName", a.userName);
        f.addProperty("iconUrl", a.iconUrl);
        return f;
    }

    // ---- account ----

    private JsonObject register(JsonObject b) {
        String account = str(b, "account");
        String password = str(b, "password");
        if (empty(account) || empty(password)) {
            return fail(BAD_PARAMS);
        }
        if (byLogin(account) != null) {
            return fail(ACCOUNT_EXISTS);
        }
        account = account.trim();
        if (!account.contains("@")) {
            String code = codes.get(account);
            Long expiry = codeExpiry.get(account);
            if (code == null || expiry == null || expiry < System.currentTimeMillis()
                    || !code.equals(String.valueOf(num(b, "verifyCode")))) {
                return fail(BAD_CODE);
            }
            codes.remove(account);
            codeExpiry.remove(account);
        }
        Account a = new Account();
        a.userId = nextUserId++;
        a.userInfoId = nextUserInfoId++;
        a.ddId = nextDdId++;
        a.loginName = account;
        a.password = password;
        a.language = num(b, "language");
        a.accountType = num(b, "accountType");
        a.userName = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
        accounts.put(account.toLowerCase(Locale.US), a);
        return loggedIn(a);
    }

    private JsonObject login(JsonObject b) {
        Account a = byLogin(str(b, "account"));
        if (a == null) {
            return fail(ACCOUNT_NOT_FOUND);
        }
        if (!a.password.equals(str(b, "password"))) {
            return fail(WRONG_PASSWORD);
        }
        return loggedIn(a);
    }

    private JsonObject getVeriCode(JsonObject b) {
        String phone = str(b, "phone");
        if (empty(phone)) {
            return fail(BAD_PARAMS);
        }
        codes.put(phone.trim(), String.valueOf(1000 + random.nextInt(9000)));
        codeExpiry.put(phone.trim(), System.currentTimeMillis() + CODE_LIFETIME_MS);
        return ok();
    }

    private JsonObject forgetPassword(JsonObject b) {
        Account a = byLogin(str(b, "account"));
        if (a == null) {
            return fail(ACCOUNT_NOT_FOUND);
        }
        a.password = String.valueOf(100000 + random.nextInt(900000));
        codes.put(a.loginName, a.password);
        tokens.values().removeIf(id -> id == a.userId);
        return ok();
    }

    private JsonObject modifyPassword(JsonObject b) {
        Account a = byLogin(str(b, "loginName"));
        if (a == null) {
            return fail(ACCOUNT_NOT_FOUND);
        }
        if (!a.password.equals(str(b, "oldPassword"))) {
            return fail(WRONG_PASSWORD);
        }
        if (empty(str(b, "newPassword"))) {
            return fail(BAD_PARAMS);
        }
        a.password = str(b, "newPassword");
        tokens.values().removeIf(id -> id == a.userId);
        return ok();
    }

    private JsonObject edit(JsonObject b) {
        Account a = find("userInfoId", num(b, "userInfoId"));
        if (a == null) {
            return fail(UNKNOWN_ID);
        }
        if (b.has("userName")) a.userName = str(b, "userName");
        if (b.has("birthday")) a.birthday = str(b, "birthday");
        if (b.has("height")) a.height = b.get("height").getAsFloat();
        if (b.has("heightUnit")) a.heightUnit = num(b, "heightUnit");
        if (b.has("weight")) a.weight = b.get("weight").getAsFloat();
        if (b.has("weightUnit")) a.weightUnit = num(b, "weightUnit");
        if (b.has("sex")) a.sex = num(b, "sex");
        JsonObject o = ok();
        o.add("userInfo", userInfo(a));
        return o;
    }

    private JsonObject uploadIcon(JsonObject b) {
        Account a = find("userInfoId", num(b, "userInfoId"));
        if (a == null) {
            return fail(UNKNOWN_ID);
        }
        String suffix = empty(str(b, "imageSuffix")) ? "jpg" : str(b, "imageSuffix");
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(String.valueOf(str(b, "image")));
        } catch (IllegalArgumentException e) {
            return fail(BAD_PARAMS);
        }
        if (data.length == 0) {
            return fail(BAD_PARAMS);
        }
        String path = "files/icon_" + a.userInfoId + "_" + (nextFile++) + "." + suffix;
        files.put(path, data);
        a.iconUrl = path;
        JsonObject o = ok();
        o.addProperty("iconUrl", path);
        return o;
    }

    private JsonObject editIcon(JsonObject b) {
        Account a = byLogin(str(b, "accountId"));
        if (a == null) {
            return fail(ACCOUNT_NOT_FOUND);
        }
        a.iconUrl = str(b, "iconUrl");
        return ok();
    }

    // ---- device ----

    private JsonObject pair(JsonObject b) {
        Account a = find("userId", num(b, "userId"));
        JsonArray ids = b.getAsJsonArray("deviceIds");
        if (a == null || ids == null) {
            return fail(a == null ? UNKNOWN_ID : BAD_PARAMS);
        }
        for (JsonElement id : ids) {
            JsonObject held = pairings.get(id.getAsString());
            if (held != null && num(held, "userId") != a.userId) {
                return fail(DEVICE_BOUND_OTHER);
            }
        }
        for (JsonElement e : ids) {
            String id = e.getAsString();
            JsonObject p = new JsonObject();
            p.addProperty("deviceId", id);
            p.addProperty("userId", a.userId);
            p.addProperty("userInfoId", num(b, "userInfoId"));
            p.addProperty("deviceMac", b.has("macMap") ? str(b.getAsJsonObject("macMap"), id) : null);
            p.addProperty("deviceName", b.has("deviceMap") ? str(b.getAsJsonObject("deviceMap"), id) : null);
            p.addProperty("deviceVersion", str(b, "deviceVersion"));
            p.addProperty("productCode", str(b, "productCode"));
            p.addProperty("isDefault", num(b, "isDefault"));
            p.addProperty("bindTime", now());
            pairings.put(id, p);
        }
        return ok();
    }

    private JsonObject unpair(JsonObject b) {
        int userId = num(b, "userId");
        JsonArray ids = b.getAsJsonArray("deviceIds");
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject p = pairings.get(id.getAsString());
                if (p != null && num(p, "userId") == userId) {
                    pairings.remove(id.getAsString());
                }
            }
        }
        return ok();
    }

    private JsonObject queryBindDevice(JsonObject b) {
        Account a = find("userId", num(b, "userId"));
        if (a == null) {
            return fail(UNKNOWN_ID);
        }
        JsonArray details = new JsonArray();
        for (JsonObject p : pairings.values()) {
            if (num(p, "userId") == a.userId) {
                JsonObject d = new JsonObject();
                d.addProperty("bingTime", str(p, "bindTime"));
                d.addProperty("deviceId", str(p, "deviceId"));
                d.addProperty("deviceMac", str(p, "deviceMac"));
                d.addProperty("deviceType", str(p, "productCode"));
                d.addProperty("deviceVersion", str(p, "deviceVersion"));
                d.addProperty("deviceName", str(p, "deviceName"));
                d.addProperty("isBind", 1);
                d.addProperty("nickName", str(p, "deviceName"));
                d.addProperty("userId", a.userId);
                d.addProperty("userName", a.userName);
                d.addProperty("userInfoId", a.userInfoId);
                details.add(d);
            }
        }
        JsonObject o = ok();
        o.add("details", details);
        return o;
    }

    private JsonObject queryProductVersion(JsonObject b) {
        JsonObject o = ok();
        JsonObject fw = firmware.get(str(b, "productCode"));
        if (fw != null) {
            JsonObject v = new JsonObject();
            v.addProperty("deviceVersion", str(fw, "deviceVersion"));
            v.addProperty("updateUrl", baseUrl() + str(fw, "path"));
            o.add("crmProductVersion", v);
        }
        return o;
    }

    private JsonObject uploadPhone(JsonObject b) {
        if (empty(str(b, "accountId"))) {
            return fail(BAD_PARAMS);
        }
        phoneReports.put(str(b, "accountId"), b);
        return ok();
    }

    // ---- friends and leaderboard ----

    private JsonObject queryJoin(JsonObject b) {
        String text = str(b, "accountId");
        if (empty(text)) {
            return fail(BAD_PARAMS);
        }
        text = text.trim().toLowerCase(Locale.US);
        JsonArray list = new JsonArray();
        Account exact = accounts.get(text);
        if (exact != null) {
            list.add(friendsAccount(exact));
        }
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            if (list.size() >= 20) {
                break;
            }
            if (e.getValue() != exact && e.getKey().contains(text)) {
                list.add(friendsAccount(e.getValue()));
            }
        }
        JsonObject o = ok();
        o.add("accounts", list);
        return o;
    }

    private Relation relation(int a, int b) {
        for (Relation r : relations.values()) {
            if ((r.from == a && r.to == b) || (r.from == b && r.to == a)) {
                return r;
            }
        }
        return null;
    }

    private JsonObject joinFriend(JsonObject b) {
        int me = num(b, "ddId");
        int friend = num(b, "friendId");
        if (find("ddId", me) == null || find("ddId", friend) == null) {
            return fail(UNKNOWN_ID);
        }
        if (me == friend) {
            return fail(BAD_PARAMS);
        }
        Relation r = relation(me, friend);
        if (r != null) {
            if (r.status == 0 && r.from == friend) {
                r.status = 1;
                return ok();
            }
            return fail(ALREADY_RELATED);
        }
        r = new Relation();
        r.memberId = nextMemberId++;
        r.from = me;
        r.to = friend;
        relations.put(r.memberId, r);
        return ok();
    }

    private JsonObject pendingFriend(JsonObject b) {
        int me = num(b, "ddId");
        if (find("ddId", me) == null) {
            return fail(UNKNOWN_ID);
        }
        JsonArray list = new JsonArray();
        for (Relation r : relations.values()) {
            if (r.to == me && r.status == 0) {
                JsonObject f = friendsAccount(find("ddId", r.from));
                f.addProperty("memberId", r.memberId);
                list.add(f);
            }
        }
        JsonObject o = ok();
        o.add("friends", list);
        return o;
    }

    private JsonObject handlerFriend(JsonObject b) {
        Relation r = relations.get(num(b, "memberId"));
        if (r == null) {
            return fail(UNKNOWN_ID);
        }
        int status = num(b, "status");
        if (status == 1) {
            r.status = 1;
        } else if (status == 2) {
            relations.remove(r.memberId);
        } else {
            return fail(BAD_PARAMS);
        }
        return ok();
    }

    /** Sport sums per day (yyyy-MM-dd): step, calorie, distance, duration. */
    private TreeMap<String, int[]> sportDays(int userId) {
        TreeMap<String, int[]> days = new TreeMap<>();
        Map<String, JsonObject> sport = records.get("sport:" + userId);
        if (sport != null) {
            for (JsonObject r : sport.values()) {
                String start = str(r, "startTime");
                int[] sum = days.computeIfAbsent(start == null || start.length() < 10 ? "" : start.substring(0, 10), k -> new int[4]);
                sum[0] += num(r, "step");
                sum[1] += num(r, "calorie");
                sum[2] += num(r, "distance");
                sum[3] += num(r, "duration");
            }
        }
        return days;
    }

    private JsonObject queryLeaderBoard(JsonObject b) {
        Account me = find("ddId", num(b, "ddId"));
        if (me == null) {
            return fail(UNKNOWN_ID);
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        List<JsonObject> rows = new ArrayList<>();
        rows.add(leaderRow(me, 0, today));
        for (Relation r : relations.values()) {
            if (r.status == 1 && (r.from == me.ddId || r.to == me.ddId)) {
                rows.add(leaderRow(find("ddId", r.from == me.ddId ? r.to : r.from), r.memberId, today));
            }
        }
        if (rows.size() == 1) {
            // no accepted friends: an empty board, for which the app shows its no-friends tip
            rows.clear();
        }
        rows.sort((x, y) -> num(y, "sportsStep") - num(x, "sportsStep"));
        JsonObject o = ok();
        o.add("leaderBoards", gson.toJsonTree(rows));
        return o;
    }

    private JsonObject leaderRow(Account a, int memberId, String day) {
        JsonObject row = friendsAccount(a);
        int[] sum = sportDays(a.userId).get(day);
        if (sum == null) {
            sum = new int[4];
        }
        row.addProperty("memberId", memberId);
        row.addProperty("sportsStep", sum[0]);
        row.addProperty("sportsCalorie", sum[1]);
        row.addProperty("sportsDistance", sum[2]);
        row.addProperty("activeTime", sum[3]);
        row.addProperty("dataDate", day);
        row.addProperty("updateTime", lastUpload.get("sport:" + a.userId));
        return row;
    }

    private JsonObject leaderBoardHis(JsonObject b) {
        Account a = find("ddId", num(b, "ddId"));
        if (a == null) {
            return fail(UNKNOWN_ID);
        }
        String[] names = {"sportsStep", "sportsCalorie", "sportsDistance", "activeTime"};
        TreeMap<String, int[]> days = sportDays(a.userId);
        JsonObject o = ok();
        for (int i = 0; i < names.length; i++) {
            long total = 0;
            int max = 0;
            for (int[] sum : days.values()) {
                total += sum[i];
                max = Math.max(max, sum[i]);
            }
            o.addProperty(names[i] + "Avg", days.isEmpty() ? 0 : (int) (total / days.size()));
            o.addProperty(names[i] + "Max", max);
        }
        return o;
    }

    // ---- uploads and queries ----

    private boolean paired(int userId, String deviceId) {
        JsonObject p = deviceId == null ? null : pairings.get(deviceId);
        return p != null && num(p, "userId") == userId;
    }

    private JsonObject upload(String kind, JsonObject b) {
        int userId = num(b, "userId");
        String deviceId = str(b, "deviceId");
        if (!paired(userId, deviceId)) {
            return fail(UNKNOWN_ID);
        }
        Map<String, JsonObject> stored = records.computeIfAbsent(kind + ":" + userId, k -> new LinkedHashMap<>());
        String lastKey = kind + ":" + userId + ":" + deviceId;
        int count = 0;
        JsonArray details = b.getAsJsonArray("details");
        if (details != null) {
            for (JsonElement e : details) {
                JsonObject r = e.getAsJsonObject();
                String start = str(r, "startTime");
                if (start == null || stored.containsKey(deviceId + "|" + start)) {
                    continue;
                }
                r.addProperty("deviceId", deviceId);
                stored.put(deviceId + "|" + start, r);
                count++;
                String last = lastUpload.get(lastKey);
                if (last == null || start.compareTo(last) > 0) {
                    lastUpload.put(lastKey, start);
                }
            }
        }
        if (count > 0) {
            lastUpload.put(kind + ":" + userId, now());
        }
        JsonObject o = ok();
        o.addProperty("count", count);
        return o;
    }

    private JsonObject lastTime(String kind, JsonObject b) {
        JsonObject o = ok();
        o.addProperty("lastTime", lastUpload.get(kind + ":" + num(b, "userId") + ":" + str(b, "deviceId")));
        return o;
    }

    /** The account's records of one device whose timeField lies in [startTime, endTime]. */
    private JsonObject queryRange(String kind, String timeField, JsonObject b) {
        Account a = byLogin(str(b, "accountId"));
        if (a == null) {
            return fail(ACCOUNT_NOT_FOUND);
        }
        String start = String.valueOf(str(b, "startTime"));
        String end = String.valueOf(str(b, "endTime"));
        String deviceId = str(b, "deviceId");
        TreeMap<String, JsonObject> found = new TreeMap<>();
        Map<String, JsonObject> stored = records.get(kind + ":" + a.userId);
        if (stored != null) {
            for (JsonObject r : stored.values()) {
                String t = str(r, timeField);
                if (t != null && t.compareTo(start) >= 0 && t.compareTo(end) <= 0
                        && (empty(deviceId) || deviceId.equals(str(r, "deviceId")))) {
                    found.put(str(r, "startTime") + str(r, "deviceId"), r);
                }
            }
        }
        JsonObject o = ok();
        o.add("details", gson.toJsonTree(found.values()));
        return o;
    }

    /** Runs the server alone: java standin.server.StandInServer [port]. */
    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer();
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
    }
}
