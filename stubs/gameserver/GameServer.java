// Stand-in for the game's server (not rebuilt here): a small HTTP server on 127.0.0.1 that answers the
// paths the app and its anti-addiction kit call, in their reply shape, keeping its users in memory.
// Start: mvn -q compile exec:java -Dexec.mainClass=gameserver.GameServer [-Dexec.args=PORT]  (8686 by default)
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class GameServer {
    private static final String PREFIX = "/apiuser/v1/independent/user/";
    private static final ZoneId CHINA = ZoneId.of("GMT+8");
    private static final DateTimeFormatter ID_DATE = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    /** One account: a store user or a device's random user. */
    public static class User {
        public String uid;
        public String userName;
        public String password;
        public int age;
        public String birthday;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final AtomicLong nextUid = new AtomicLong(100001);
    private final Map<String, User> users = new HashMap<>();
    /** Holiday calendar: 1 holiday, 2 working weekend day; other days are ordinary. */
    public final Map<LocalDate, Integer> days = new HashMap<>();
    public final List<String> logs = new ArrayList<>();
    /** The id numbers of the certification requests, in order. */
    public final List<String> certifications = new ArrayList<>();
    public final List<JsonObject> reports = new ArrayList<>();
    public volatile Clock clock = Clock.systemUTC();

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::handle);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User user(String uid) {
        for (User user : users.values()) {
            if (user.uid.equals(uid)) return user;
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
        Object reply;
        synchronized (this) {
            switch (path) {
                case "xiaomiLogin": reply = storeLogin(body); break;
                case "certificationUser": reply = certify(query); break;
                case "getTodayIsHoliday": reply = holiday(); break;
                case "reportIndependentLog": logs.add(string(body, "logContent")); reply = ok(null); break;
                case "getRandomUser": reply = randomUser(query.get("deviceId")); break;
                case "directLogin": reply = directLogin(body); break;
                case "reportData": reports.add(body); reply = ok(null); break;
                default: reply = null;
            }
        }
        byte[] out = reply == null ? new byte[0] : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** The store's session and uid give this server's user; a new store uid gets a new, uncertified user. */
    private Object storeLogin(JsonObject body) {
        String storeUid = string(body, "uid");
        if (string(body, "session").isEmpty() || storeUid.isEmpty()) return fail(1001, "session invalid");
        return ok(users.computeIfAbsent("store:" + storeUid, key -> newUser()));
    }

    /** Age and birthday come from the 18-character id number; the user named by uId keeps them. */
    private Object certify(Map<String, String> query) {
        String idCard = query.getOrDefault("idCard", "");
        certifications.add(idCard);
        if (query.getOrDefault("userName", "").isEmpty() || !idCard.matches("\\d{17}[\\dXx]")) {
            return fail(1002, "身份证号码格式错误");
        }
        LocalDate birthday;
        try {
            birthday = LocalDate.parse(idCard.substring(6, 14), ID_DATE);
        } catch (RuntimeException e) {
            return fail(1002, "身份证号码格式错误");
        }
        LocalDate today = LocalDate.now(clock.withZone(CHINA));
        if (birthday.isAfter(today)) return fail(1002, "身份证号码格式错误");
        JsonObject data = new JsonObject();
        data.addProperty("age", Period.between(birthday, today).getYears());
        data.addProperty("birthday", birthday.toString());
        User user = user(query.getOrDefault("uId", ""));
        if (user != null) {
            user.age = data.get("age").getAsInt();
            user.birthday = birthday.toString();
        }
        return ok(data);
    }

    private Object holiday() {
        JsonObject data = new JsonObject();
        data.addProperty("status", days.getOrDefault(LocalDate.now(clock.withZone(CHINA)), 0));
        data.addProperty("timeStamp", clock.millis());
        return ok(data);
    }

    /** One user per device id, made on its first request. */
    private Object randomUser(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) return fail(1003, "deviceId is empty");
        return ok(users.computeIfAbsent("device:" + deviceId, key -> {
            User user = newUser();
            user.userName = "u" + user.uid;
            user.password = UUID.randomUUID().toString().substring(0, 8);
            return user;
        }));
    }

    private Object directLogin(JsonObject body) {
        String userName = string(body, "userName");
        for (User user : users.values()) {
            if (userName.equals(user.userName) && string(body, "password").equals(user.password)) return ok(user);
        }
        return fail(1004, "用户名或密码错误");
    }

    private User newUser() {
        User user = new User();
        user.uid = String.valueOf(nextUid.getAndIncrement());
        return user;
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static Map<String, Object> ok(Object data) {
        return reply(0, "success", data);
    }

    private static Map<String, Object> fail(int code, String text) {
        return reply(code, text, null);
    }

    private static Map<String, Object> reply(int code, String text, Object data) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("code", code);
        message.put("context", text);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 200);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) query.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        server.start();
        System.out.println("game server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
