package com.cynotro.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in backend of the Rokk app (a replacement, not the real service). It stands in for the
 * app's HTTP API at https://api.service.example, for its MQTT broker (whose address the app takes
 * from /client/getConfig) and for S3 (the keys of /resource/getS3Sign; objects PUT by path under
 * the bucket, and served back by GET at the URL the upload returns), and for WeChat's side of a
 * WeChat sign-in (the codes its app hands out, and their exchange at /sns/oauth2/access_token). State is kept in memory; both ports listen on 127.0.0.1 only.
 *
 * Envelope {rtn, msg, sessionStatus, data}. GET requests carry the common parameters in the query
 * and key = md5hex(query up to "&key=" + signKey); POST bodies are {"rokkKey": sig, "content":
 * {...}} with sig = md5hex(content JSON text + signKey). signKey is the session's salt when the
 * request names a session (sessionID), "" otherwise. An unknown or expired session gets rtn 9999
 * with sessionStatus 2, a session replaced by a newer login of the same user sessionStatus 1.
 *
 * Run: StandInServer [httpPort [mqttPort]] (defaults 8080, httpPort + 1).
 */
public class StandInServer {

    public static final int RTN_SESSION = 9999;
    public static final int RTN_SIGN = 9998;
    public static final int SESSION_KICKED = 1;
    public static final int SESSION_EXPIRED = 2;
    private static final int MSG_FRIEND_REQUEST = 2;
    private static final int MSG_PRIVATE = 3;
    private static final int MSG_SYSTEM = 100;
    /** rokkType of listRokk that lists every type. */
    private static final int ROKK_TYPE_ALL = 999;
    /** The bucket the app's FileUploader puts every file in. */
    private static final String S3_BUCKET = "rokkdata";

    private static final long SESSION_IDLE_MS = 30L * 24 * 3600 * 1000;
    private static final long SMS_CODE_LIFE_MS = 10 * 60 * 1000;
    private static final int MAX_PASSWORD_FAILURES = 5;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Fields named as the app's UserInfo; transient ones stay on the server. */
    static class User {
        String userID;
        String nickname = "";
        String headUrl = "";
        String thumbUrl = "";
        String videoCardUrl = "";
        String signature = "";
        int isSetSex;
        int sex;
        int birthday;
        int level = 1;
        int gold;
        int rokkCnt;
        int freeMatchCnt;
        int favor;
        int likeCnt;
        int friendFlag;
        long activeTime;
        JsonObject locInfo = new JsonObject();
        transient String phone;
        transient String email;
        transient String password;
        transient int passwordFailures;
        transient boolean locked;
        transient boolean online;
        transient int pushType;
        transient String deviceToken;
        transient int isRcvPrivateMsg = 1;
        transient int isRcvFriendMsg = 1;
        transient String inviteCode;
    }

    /** A message held for a user (the app's UserMsgInfo); a read one is no longer listed. */
    static class Message {
        int id;
        int msgType;
        long time;
        String fromUserId;
        String toUserId;
        String content;
        boolean read;
    }

    /** A post, fields named as the app's RokkInfo; posting comes with the upload job. */
    static class Rokk {
        String rokkID;
        String content = "";
        String pictureUrl = "";
        String thumbUrl = "";
        int type;
        int praiseCnt;
        int commentCnt;
        int visible = 1;
        long pubTime;
        transient String userId;
    }

    static class Session {
        String id;
        String token;
        String salt;
        String userId;
        String device;
        long lastSeen;
    }

    /** One request: method, path, decoded parameters, the signed text and its key. */
    static class Req {
        String method;
        String path;
        Map<String, String> params = new HashMap<>();
        JsonObject content;
        String signed;
        String key;
        Session session;
        User user;

        String param(String name) {
            return params.get(name);
        }

        String device() {
            return param("peerID") + "/" + param("imei");
        }
    }

    private interface Handler {
        JsonObject handle(Req r);
    }

    private static class Endpoint {
        final boolean login;
        final Handler handler;

        Endpoint(boolean login, Handler handler) {
            this.login = login;
            this.handler = handler;
        }
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> usersByLogin = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> kickedSessions = new HashSet<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final List<JsonObject> pushCards = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<String> logLines = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Rokk> rokks = new ArrayList<>();
    /** MaskInfo JSON, with the MaskCategoryInfo JSON of their categories by categoryID. */
    private final List<JsonObject> masks = new ArrayList<>();
    private final Map<String, JsonObject> maskCategories = new LinkedHashMap<>();
    private int nextMaskId = 101;
    private final StandInBroker broker = new StandInBroker(this);
    private final String s3AccessKey = "AK" + randomHex(9).toUpperCase();
    private final String s3SecretKey = randomHex(20);
    /** S3 objects by path ("/bucket/key"): the bytes and their content type. */
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();
    /** WeChat sign-in: open ids by the codes WeChat's app handed out, and by the tokens they became. */
    private final Map<String, String> weixinCodes = new HashMap<>();
    private final Map<String, String> weixinTokens = new HashMap<>();
    private JsonObject bootFlash;
    private int nextUserId = 10001;
    private int nextPushCardId = 1;
    private int nextMessageId = 1;

    private HttpServer http;
    private ExecutorService executor;
    private int httpPort;
    private int mqttPort;

    public StandInServer() {
        endpoints.put("GET /user/getMobileVerifyCode", new Endpoint(false, this::getMobileVerifyCode));
        endpoints.put("GET /user/mobileLoginAccount", new Endpoint(false, this::mobileLogin));
        endpoints.put("GET /user/emailLoginAccount", new Endpoint(false, this::emailLogin));
        endpoints.put("GET /user/openLoginAccount", new Endpoint(false, this::openLogin));
        endpoints.put("GET /user/getUserInfo", new Endpoint(true, this::getUserInfo));
        endpoints.put("POST /user/modifyAccount", new Endpoint(true, this::modifyAccount));
        endpoints.put("GET /user/logoutAccount", new Endpoint(false, this::logoutAccount));
        endpoints.put("POST /user/uploadFeedbackInfo", new Endpoint(false, this::uploadFeedback));
        endpoints.put("GET /user/notifyOnline", new Endpoint(true, r -> notifyState(r, true, "online")));
        endpoints.put("GET /user/notifyOffline", new Endpoint(true, r -> notifyState(r, false, "offline")));
        endpoints.put("GET /user/notifyAlive", new Endpoint(true, r -> notifyState(r, true, "keep-alive")));
        endpoints.put("GET /client/getConfig", new Endpoint(true, this::getConfig));
        endpoints.put("POST /client/setPushConfig", new Endpoint(true, this::setPushConfig));
        endpoints.put("GET /client/getBootFlash", new Endpoint(false, this::getBootFlash));
        endpoints.put("GET /client/getPushCardInfo", new Endpoint(false, this::getPushCardInfo));
        endpoints.put("POST /push/postDeviceToken", new Endpoint(false, this::postDeviceToken));
        endpoints.put("GET /resource/getS3Sign", new Endpoint(true, this::getS3Sign));
        endpoints.put("GET /user/lookLookList", new Endpoint(true, this::lookLookList));
        endpoints.put("GET /user/getUserInviteCode", new Endpoint(true, this::getUserInviteCode));
        endpoints.put("GET /message/getMessageUnReadCnt", new Endpoint(true, this::getMessageUnReadCnt));
        endpoints.put("GET /message/getUserMessage", new Endpoint(true, this::getUserMessage));
        endpoints.put("GET /message/readUserMessage", new Endpoint(true, this::readUserMessage));
        endpoints.put("GET /media/listRokk", new Endpoint(true, this::listRokk));
        endpoints.put("GET /mask/listMask", new Endpoint(false, this::listMask));
        endpoints.put("GET /mask/listMaskCategory", new Endpoint(false, this::listMaskCategory));
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int mqttPort = args.length > 1 ? Integer.parseInt(args[1]) : httpPort + 1;
        final StandInServer server = new StandInServer();
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        server.start(httpPort, mqttPort);
        stopped.await();
    }

    public synchronized void start(int httpPort, int mqttPort) throws IOException {
        this.httpPort = httpPort;
        this.mqttPort = mqttPort;
        broker.start(mqttPort);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-http");
            thread.setDaemon(true);
            return thread;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
        addPlaceholderMasks();
        log("stand-in server on http://127.0.0.1:" + httpPort + ", MQTT on tcp://127.0.0.1:" + mqttPort);
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            broker.stop();
            log("stand-in server stopped");
        }
    }

    // ---- for tests and later endpoints

    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort;
    }

    public int getMqttPort() {
        return mqttPort;
    }

    /** The code of the last SMS sent to the number as the app typed it, e.g. "+8613800138000". */
    public synchronized String lastSmsCode(String mobileNum) {
        String[] sms = smsCodes.get(mobileNum);
        return sms == null ? null : sms[0];
    }

    public synchronized List<String> logLines() {
        return new ArrayList<>(logLines);
    }

    /** Publishes an MqttMsgInfo JSON to every topic of the user. */
    public void publish(String userId, String json) {
        broker.publish(userTopic(userId), json);
    }

    /** True once an MQTT client has subscribed to the user's topic. */
    public boolean isSubscribed(String userId) {
        return broker.isSubscribed(userTopic(userId));
    }

    /** The user's record as the app's UserInfo JSON, or null. */
    public synchronized String userInfo(String userId) {
        User user = users.get(userId);
        return user == null ? null : GSON.toJson(user);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Ends the user's session as if it had expired. */
    public synchronized void expireSession(String userId) {
        sessions.values().removeIf(s -> s.userId.equals(userId));
    }

    public synchronized void lockUser(String userId) {
        users.get(userId).locked = true;
    }

    public synchronized void setBootFlash(String flashID, String imageUrl, long startTime, long endTime) {
        bootFlash = new JsonObject();
        bootFlash.addProperty("flashID", flashID);
        bootFlash.addProperty("imageUrl", imageUrl);
        bootFlash.addProperty("startTime", startTime);
        bootFlash.addProperty("endTime", endTime);
    }

    /** Adds a push card (PushCardInfo JSON without pushCardID); returns the id it gets. */
    public synchronized String addPushCard(String json) {
        JsonObject card = JsonParser.parseString(json).getAsJsonObject();
        String id = String.valueOf(nextPushCardId++);
        card.addProperty("pushCardID", id);
        pushCards.add(card);
        return id;
    }

    /** A private text message from one user to another, unread; returns its msgID. */
    public synchronized String addPrivateMessage(String fromUserId, String toUserId, String content) {
        return String.valueOf(addMessage(MSG_PRIVATE, fromUserId, toUserId, content).id);
    }

    /** A friend request from one user to another, not handled yet; returns its msgID. */
    public synchronized String addFriendRequest(String fromUserId, String toUserId) {
        return String.valueOf(addMessage(MSG_FRIEND_REQUEST, fromUserId, toUserId, null).id);
    }

    /** A one-time code for the WeChat user, as WeChat gives its app when the user allows a sign-in. */
    public synchronized String weixinAuthCode(String openId) {
        String code = randomHex(16);
        weixinCodes.put(code, openId);
        return code;
    }

    public String s3AccessKey() {
        return s3AccessKey;
    }

    public String s3SecretKey() {
        return s3SecretKey;
    }

    static String userTopic(String userId) {
        return "rokk/user/" + userId;
    }

    synchronized void log(String line) {
        System.out.println("[stand-in] " + line);
        logLines.add(line);
    }

    // ---- transport

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/" + S3_BUCKET + "/")) {
                serveObject(exchange, method, path);
                return;
            }
            if (path.equals("/sns/oauth2/access_token")) {
                weixinAccessToken(exchange);
                return;
            }
            Endpoint endpoint = endpoints.get(method + " " + path);
            if (endpoint == null) {
                log(method + " " + path + " -> 404");
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Req r = new Req();
            r.method = method;
            r.path = path;
            if ("POST".equals(method)) {
                readBody(r, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else {
                readQuery(r, exchange.getRequestURI().getRawQuery());
            }
            JsonObject reply;
            synchronized (this) {
                reply = dispatch(r, endpoint);
                String user = r.user != null ? r.user.userID : r.param("userID");
                log(method + " " + path + " user=" + (user == null || user.isEmpty() ? "-" : user)
                        + " rtn=" + reply.get("rtn").getAsInt());
            }
            byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (RuntimeException e) {
            log("error " + e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * S3 by path: PUT stores an object when the request is signed with the access key that
     * /resource/getS3Sign hands out (a body in aws-chunked encoding is decoded) and answers its
     * MD5 as the ETag; GET serves a stored object.
     */
    private void serveObject(HttpExchange exchange, String method, String path) throws IOException {
        byte[] body = null;
        int status = 404;
        if ("PUT".equals(method)) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] data = exchange.getRequestBody().readAllBytes();
            String payload = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (payload != null && payload.startsWith("STREAMING-")) {
                data = decodeChunks(data);
            }
            status = auth == null || !auth.contains(s3AccessKey) ? 403 : 200;
            if (status == 200) {
                synchronized (this) {
                    objects.put(path, data);
                    objectTypes.put(path, exchange.getRequestHeaders().getFirst("Content-Type"));
                }
                exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(data) + "\"");
            }
        } else if ("GET".equals(method)) {
            synchronized (this) {
                body = objects.get(path);
                if (body != null && objectTypes.get(path) != null) {
                    exchange.getResponseHeaders().set("Content-Type", objectTypes.get(path));
                }
            }
            status = body == null ? 404 : 200;
        }
        log(method + " " + path + " -> " + status);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** WeChat's exchange of a sign-in code (good once) for a token; WeChat's JSON, not the envelope. */
    private void weixinAccessToken(HttpExchange exchange) throws IOException {
        Req r = new Req();
        readQuery(r, exchange.getRequestURI().getRawQuery());
        JsonObject reply = new JsonObject();
        synchronized (this) {
            String openId = weixinCodes.remove(r.param("code"));
            if (openId == null) {
                reply.addProperty("errcode", 40029);
                reply.addProperty("errmsg", "invalid code");
            } else {
                String token = randomHex(16);
                weixinTokens.put(token, openId);
                reply.addProperty("access_token", token);
                reply.addProperty("expires_in", "7200");
                reply.addProperty("refresh_token", randomHex(16));
                reply.addProperty("openid", openId);
                reply.addProperty("scope", "snsapi_userinfo");
            }
            log("WeChat code exchange openid=" + openId);
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    /** The data of an aws-chunked body: chunks of "hex-size;chunk-signature=...\r\n" data "\r\n". */
    private static byte[] decodeChunks(byte[] body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (body[lineEnd] != '\r') {
                lineEnd++;
            }
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) {
                break;
            }
            data.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return data.toByteArray();
    }

    private static void readQuery(Req r, String query) {
        if (query == null) {
            return;
        }
        int keyAt = query.indexOf("&key=");
        r.signed = keyAt < 0 ? query : query.substring(0, keyAt);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                r.params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        r.key = r.params.get("key");
    }

    private static void readBody(Req r, String body) {
        JsonObject wrapper = JsonParser.parseString(body).getAsJsonObject();
        r.key = wrapper.has("rokkKey") ? wrapper.get("rokkKey").getAsString() : null;
        // The signature covers the content text as the app wrote it, so it is cut from the body.
        r.signed = rawMember(body, "content");
        r.content = r.signed == null ? new JsonObject() : JsonParser.parseString(r.signed).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : r.content.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                r.params.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    private JsonObject dispatch(Req r, Endpoint endpoint) {
        String sessionId = r.param("sessionID");
        Session session = null;
        if (sessionId != null && !sessionId.isEmpty()) {
            if (kickedSessions.contains(sessionId)) {
                return sessionFail(SESSION_KICKED);
            }
            session = sessions.get(sessionId);
            if (session != null && System.currentTimeMillis() - session.lastSeen > SESSION_IDLE_MS) {
                sessions.remove(sessionId);
                session = null;
            }
            if (session == null || !session.userId.equals(r.param("userID"))
                    || !session.token.equals(r.param("sessionToken"))) {
                return sessionFail(SESSION_EXPIRED);
            }
        } else if (endpoint.login) {
            return sessionFail(SESSION_EXPIRED);
        }
        String signKey = session == null ? "" : session.salt;
        if (r.signed == null || r.key == null || !sign(r.signed, signKey).equalsIgnoreCase(r.key)) {
            return fail(RTN_SIGN, "bad signature");
        }
        if (session != null) {
            session.lastSeen = System.currentTimeMillis();
            r.session = session;
            r.user = users.get(session.userId);
        }
        return endpoint.handler.handle(r);
    }

    /** The signature rule of the app's MD5Sign: hex MD5 of the text's bytes followed by the key. */
    static String sign(String text, String key) {
        return md5Hex((text + key).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject reply = fail(0, "");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static JsonObject fail(int rtn, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rtn", rtn);
        reply.addProperty("msg", msg);
        reply.addProperty("sessionStatus", 0);
        return reply;
    }

    private static JsonObject sessionFail(int sessionStatus) {
        JsonObject reply = fail(RTN_SESSION, sessionStatus == SESSION_KICKED ? "signed in elsewhere" : "session expired");
        reply.addProperty("sessionStatus", sessionStatus);
        return reply;
    }

    // ---- sign-in

    private JsonObject getMobileVerifyCode(Req r) {
        String number = mobileNumber(r);
        if (number == null) {
            return fail(1, "bad mobile number");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 4 + RANDOM.nextInt(3); i > 0; i--) {
            code.append(RANDOM.nextInt(10));
        }
        smsCodes.put(number, new String[] {code.toString(), String.valueOf(System.currentTimeMillis())});
        log("SMS to " + number + ": verify code " + code);
        return ok(new JsonObject());
    }

    private JsonObject mobileLogin(Req r) {
        String number = mobileNumber(r);
        if (number == null) {
            return fail(1, "bad mobile number");
        }
        String[] sms = smsCodes.get(number);
        if (sms == null) {
            return fail(5, "no verify code requested");
        }
        if (System.currentTimeMillis() - Long.parseLong(sms[1]) > SMS_CODE_LIFE_MS) {
            smsCodes.remove(number);
            return fail(4, "verify code timed out");
        }
        if (!sms[0].equals(r.param("verifyCode"))) {
            return fail(2, "wrong verify code");
        }
        smsCodes.remove(number);
        User user = usersByLogin.get("mobile:" + number);
        boolean first = user == null;
        if (first) {
            user = newUser("mobile:" + number);
            user.phone = number;
        }
        if (user.locked) {
            return fail(3, "account locked");
        }
        return login(r, user, first);
    }

    /** mobileNum arrives URL-encoded twice (the sign-in screen and the protocol each encode it). */
    private static String mobileNumber(Req r) {
        String number = r.param("mobileNum");
        number = number == null ? null : decode(number);
        return number != null && number.matches("\\+?[0-9]{6,16}") ? number : null;
    }

    private JsonObject emailLogin(Req r) {
        String email = r.param("email");
        String password = r.param("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(1, "bad email");
        }
        email = email.toLowerCase();
        User user = usersByLogin.get("email:" + email);
        if ("1".equals(r.param("type"))) {
            if (user != null) {
                return fail(4, "email already used");
            }
            if (password == null || password.isEmpty() || "null".equals(password)) {
                return fail(2, "bad password");
            }
            user = newUser("email:" + email);
            user.email = email;
            user.password = password;
            user.nickname = r.param("nickname") == null ? "" : r.param("nickname");
            user.sex = parseInt(r.param("sex"), 0);
            user.isSetSex = 1;
            return login(r, user, true);
        }
        if (user == null) {
            return fail(5, "email not registered");
        }
        if (user.locked) {
            return fail(3, "account locked");
        }
        if (!user.password.equals(password)) {
            if (++user.passwordFailures >= MAX_PASSWORD_FAILURES) {
                user.locked = true;
            }
            return fail(2, "wrong password");
        }
        user.passwordFailures = 0;
        return login(r, user, false);
    }

    private JsonObject openLogin(Req r) {
        int openType = parseInt(r.param("openType"), -1);
        if (openType != 0 && (openType < 2 || openType > 5)) {
            return fail(1, "open type not supported");
        }
        String token = r.param("accessToken");
        String openId = r.param("openID");
        if (token == null || token.isEmpty() || "null".equals(token)) {
            return fail(2, "access token expired");
        }
        if (openType == 2) {
            String expected = md5(md5(openId + "&" + r.param("timestamp") + "&" + r.param("peerID"))
                    + md5("YOUR_TWITTER_KEY_SALT"));
            if (!expected.equalsIgnoreCase(r.param("twitterKey"))) {
                return fail(2, "access token expired");
            }
        }
        if (openType == 3 && (weixinTokens.get(token) == null || !weixinTokens.get(token).equals(openId))) {
            return fail(2, "access token expired");
        }
        // Without an openID (Facebook sends only its token) the token names the account.
        String login = "open:" + openType + ":" + (openId == null || "null".equals(openId) ? token : openId);
        User user = usersByLogin.get(login);
        boolean first = user == null;
        if (first) {
            user = newUser(login);
        }
        if (user.locked) {
            return fail(3, "account locked");
        }
        return login(r, user, first);
    }

    private User newUser(String login) {
        User user = new User();
        user.userID = String.valueOf(nextUserId++);
        users.put(user.userID, user);
        usersByLogin.put(login, user);
        return user;
    }

    /** Opens a session for the user; a session the user had elsewhere is kicked. */
    private JsonObject login(Req r, User user, boolean first) {
        for (Session old : new ArrayList<>(sessions.values())) {
            if (old.userId.equals(user.userID)) {
                sessions.remove(old.id);
                kickedSessions.add(old.id);
                log("session " + old.id + " of user " + user.userID + " kicked");
            }
        }
        Session session = new Session();
        session.id = randomHex(16);
        session.token = randomHex(16);
        session.salt = randomHex(8);
        session.userId = user.userID;
        session.device = r.device();
        session.lastSeen = System.currentTimeMillis();
        sessions.put(session.id, session);
        r.user = user;
        log("login user=" + user.userID + " via " + r.path + (first ? " (new user)" : ""));
        JsonObject data = new JsonObject();
        data.addProperty("isIntegrated", 0);
        data.addProperty("firstLogin", first ? 1 : 0);
        data.addProperty("sessionID", session.id);
        data.addProperty("salt", session.salt);
        data.addProperty("sessionToken", session.token);
        data.add("userInfo", GSON.toJsonTree(user));
        return ok(data);
    }

    /** The app sends no session with it, so the session opened from this device ends. */
    private JsonObject logoutAccount(Req r) {
        String device = r.device();
        for (Session session : new ArrayList<>(sessions.values())) {
            if (session.device.equals(device)) {
                sessions.remove(session.id);
                users.get(session.userId).online = false;
                log("logout user=" + session.userId);
            }
        }
        return ok(null);
    }

    // ---- user

    private JsonObject getUserInfo(Req r) {
        User target = users.get(r.param("targetUID"));
        if (target == null) {
            return fail(1, "no such user");
        }
        JsonObject data = new JsonObject();
        data.add("userInfo", GSON.toJsonTree(target));
        return ok(data);
    }

    private JsonObject modifyAccount(Req r) {
        User user = r.user;
        JsonObject c = r.content;
        if (c.has("nickname")) {
            user.nickname = c.get("nickname").getAsString();
        }
        if (c.has("headUrl")) {
            user.headUrl = c.get("headUrl").getAsString();
            user.thumbUrl = user.headUrl;
        }
        if (c.has("signature")) {
            user.signature = c.get("signature").getAsString();
        }
        if (c.has("birthday")) {
            user.birthday = c.get("birthday").getAsInt();
        }
        if (c.has("videoCardUrl")) {
            user.videoCardUrl = c.get("videoCardUrl").getAsString();
        }
        if (c.has("sex")) {
            user.sex = c.get("sex").getAsInt();
            user.isSetSex = 1;
        }
        return ok(new JsonObject());
    }

    private JsonObject uploadFeedback(Req r) {
        feedback.add(r.param("userID") + ": " + r.param("content"));
        log("feedback from " + r.param("userID") + ": " + r.param("content"));
        return ok(null);
    }

    private JsonObject notifyState(Req r, boolean online, String what) {
        r.user.online = online;
        r.user.activeTime = System.currentTimeMillis();
        log(what + " user=" + r.user.userID);
        return ok(new JsonObject());
    }

    /** Other users with a video card, newest first; gender 1 male (sex 0), 2 female (sex 1), 0 all. */
    private JsonObject lookLookList(Req r) {
        int gender = parseInt(r.param("gender"), -1);
        int base = parseInt(r.param("baseSortValue"), -1);
        int count = parseInt(r.param("requestCnt"), 0);
        if (gender < 0 || gender > 2 || base < 0 || count <= 0) {
            return fail(1, "bad request");
        }
        List<User> found = new ArrayList<>();
        for (User user : users.values()) {
            int id = Integer.parseInt(user.userID);
            if (user != r.user && !user.locked && !user.videoCardUrl.isEmpty()
                    && (gender == 0 || user.sex == gender - 1) && (base == 0 || id < base)) {
                found.add(0, user);
            }
        }
        JsonArray list = new JsonArray();
        for (User user : found.subList(0, Math.min(count, found.size()))) {
            list.add(GSON.toJsonTree(user));
        }
        JsonObject data = new JsonObject();
        data.addProperty("sortValue", list.size() == 0 ? base : Integer.parseInt(found.get(list.size() - 1).userID));
        data.addProperty("isEnd", found.size() <= count ? 1 : 0);
        data.add("userInfoList", list);
        return ok(data);
    }

    /** The user's own code, made on the first request. */
    private JsonObject getUserInviteCode(Req r) {
        if (r.user.inviteCode == null) {
            String code;
            do {
                code = randomHex(4).toUpperCase();
            } while (userByInviteCode(code) != null);
            r.user.inviteCode = code;
        }
        JsonObject data = new JsonObject();
        data.addProperty("inviteCode", r.user.inviteCode);
        return ok(data);
    }

    private User userByInviteCode(String code) {
        for (User user : users.values()) {
            if (code.equals(user.inviteCode)) {
                return user;
            }
        }
        return null;
    }

    // ---- messages

    private Message addMessage(int msgType, String fromUserId, String toUserId, String content) {
        if (!users.containsKey(fromUserId) || !users.containsKey(toUserId)) {
            throw new IllegalArgumentException("no such user");
        }
        Message message = new Message();
        message.id = nextMessageId++;
        message.msgType = msgType;
        message.time = System.currentTimeMillis();
        message.fromUserId = fromUserId;
        message.toUserId = toUserId;
        message.content = content;
        messages.add(message);
        log("message " + message.id + " type=" + msgType + " from " + fromUserId + " to " + toUserId);
        return message;
    }

    /** The user's unread messages of the type, newest first. */
    private List<Message> unread(User user, int msgType) {
        List<Message> found = new ArrayList<>();
        for (Message message : messages) {
            if (!message.read && message.msgType == msgType && message.toUserId.equals(user.userID)) {
                found.add(0, message);
            }
        }
        return found;
    }

    private JsonObject getMessageUnReadCnt(Req r) {
        int msgType = parseInt(r.param("msgType"), -1);
        if (msgType != MSG_FRIEND_REQUEST && msgType != MSG_PRIVATE && msgType != MSG_SYSTEM) {
            return fail(1, "bad msgType");
        }
        JsonObject data = new JsonObject();
        data.addProperty("messageCnt", unread(r.user, msgType).size());
        return ok(data);
    }

    /**
     * One page of unread messages, newest first, older than baseSortValue (a msgID; 0 = newest).
     * setReadStartValue..setReadEndValue is the page's msgID range for readUserMessage.
     */
    private JsonObject getUserMessage(Req r) {
        int msgType = parseInt(r.param("msgType"), -1);
        long base = parseLong(r.param("baseSortValue"), -1);
        int count = parseInt(r.param("requestCnt"), 0);
        if ((msgType != MSG_FRIEND_REQUEST && msgType != MSG_PRIVATE) || base < 0 || count <= 0) {
            return fail(1, "bad request");
        }
        List<Message> found = unread(r.user, msgType);
        found.removeIf(m -> base > 0 && m.id >= base);
        List<Message> page = found.subList(0, Math.min(count, found.size()));
        JsonArray list = new JsonArray();
        for (Message message : page) {
            JsonElement sender = GSON.toJsonTree(users.get(message.fromUserId));
            JsonObject info = new JsonObject();
            info.addProperty("msgID", String.valueOf(message.id));
            info.addProperty("msgTime", message.time);
            info.addProperty("msgType", message.msgType);
            info.add("userInfo", sender);
            if (message.msgType == MSG_PRIVATE) {
                JsonObject chat = new JsonObject();
                chat.addProperty("msgId", String.valueOf(message.id));
                chat.addProperty("msgTime", message.time);
                chat.addProperty("type", 1);
                chat.addProperty("content", message.content);
                chat.add("userInfo", sender);
                info.add("privateMsgInfo", chat);
            }
            list.add(info);
        }
        JsonObject data = new JsonObject();
        data.add("msgInfoList", list);
        data.addProperty("sortValue", page.isEmpty() ? base : page.get(page.size() - 1).id);
        data.addProperty("isEnd", found.size() <= count ? 1 : 0);
        data.addProperty("setReadStartValue", page.isEmpty() ? 0 : page.get(page.size() - 1).id);
        data.addProperty("setReadEndValue", page.isEmpty() ? 0 : page.get(0).id);
        return ok(data);
    }

    /** Marks the user's messages of the type with msgIDs from start to end read. */
    private JsonObject readUserMessage(Req r) {
        int msgType = parseInt(r.param("msgType"), -1);
        int start = parseInt(r.param("setReadStartValue"), 0);
        int end = parseInt(r.param("setReadEndValue"), 0);
        int marked = 0;
        for (Message message : unread(r.user, msgType)) {
            if (message.id >= Math.min(start, end) && message.id <= Math.max(start, end)) {
                message.read = true;
                marked++;
            }
        }
        log("read user=" + r.user.userID + " type=" + msgType + " " + start + ".." + end + ": " + marked);
        return ok(new JsonObject());
    }

    // ---- posts and masks

    /**
     * The posts of targetUserID (the caller when empty) of rokkType (999 all), newest first, older
     * than baseSortValue (a rokkID; "0" or empty = newest).
     */
    private JsonObject listRokk(Req r) {
        String target = r.param("targetUserID");
        String owner = target == null || target.isEmpty() || "null".equals(target) ? r.user.userID : target;
        int rokkType = parseInt(r.param("rokkType"), ROKK_TYPE_ALL);
        String baseText = r.param("baseSortValue");
        long base = baseText == null || baseText.isEmpty() || "null".equals(baseText) ? 0 : parseLong(baseText, -1);
        int count = parseInt(r.param("requestCnt"), 0);
        if (!users.containsKey(owner)) {
            return fail(1, "no such user");
        }
        if (base < 0 || count <= 0) {
            return fail(1, "bad request");
        }
        List<Rokk> found = new ArrayList<>();
        for (Rokk rokk : rokks) {
            if (rokk.userId.equals(owner) && (rokkType == ROKK_TYPE_ALL || rokk.type == rokkType)
                    && (base == 0 || Long.parseLong(rokk.rokkID) < base)) {
                found.add(0, rokk);
            }
        }
        List<Rokk> page = found.subList(0, Math.min(count, found.size()));
        JsonArray list = new JsonArray();
        for (Rokk rokk : page) {
            JsonObject info = GSON.toJsonTree(rokk).getAsJsonObject();
            info.add("userInfo", GSON.toJsonTree(users.get(owner)));
            list.add(info);
        }
        JsonObject data = new JsonObject();
        data.add("rokkInfoList", list);
        data.addProperty("sortValue", page.isEmpty() ? String.valueOf(base) : page.get(page.size() - 1).rokkID);
        data.addProperty("isEnd", found.size() <= count ? 1 : 0);
        return ok(data);
    }

    /** The masks of categoryID; with isHot=1 only the recommended ones. */
    private JsonObject listMask(Req r) {
        String category = r.param("categoryID");
        boolean hot = "1".equals(r.param("isHot"));
        JsonArray list = new JsonArray();
        for (JsonObject mask : masks) {
            if (mask.get("categoryID").getAsString().equals(category)
                    && (!hot || mask.get("isRecommend").getAsInt() == 1)) {
                list.add(mask);
            }
        }
        JsonObject data = new JsonObject();
        data.add("maskInfoList", list);
        return ok(data);
    }

    // ---- mask categories and placeholder masks, their files kept as S3 objects

    private JsonObject listMaskCategory(Req r) {
        JsonArray list = new JsonArray();
        maskCategories.values().forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("categoryInfoList", list);
        return ok(data);
    }

    /** "10000" (the hot masks, listed first): Ears (with sound), Glasses; "20000" (new): Crown; "40000": Hat. */
    private synchronized void addPlaceholderMasks() {
        addMaskCategory("10000", "hot");
        addMaskCategory("20000", "new");
        addMaskCategory("40000", "fun");
        addMask("10000", "Ears", 2, true);
        addMask("10000", "Glasses", 1, false);
        addMask("20000", "Crown", 1, false);
        addMask("40000", "Hat", 1, false);
    }

    private void addMaskCategory(String categoryID, String title) {
        JsonObject category = new JsonObject();
        category.addProperty("categoryID", categoryID);
        category.addProperty("title", title);
        category.addProperty("iconUrl", putMaskObject("cate" + categoryID + ".png", placeholderPng(0xff5c6bc0)));
        category.addProperty("version", 1);
        maskCategories.put(categoryID, category);
    }

    /**
     * An operator's new mask in the category, whose version goes up: a sticker of imageCount
     * solid images that follows the face (animations.json, name1.png..), with a silent
     * default.mp3 when it has sound, zipped; the list gives the zip's MD5. Returns its maskID.
     */
    public synchronized String addMask(String categoryID, String name, int imageCount, boolean sound) {
        String maskID = String.valueOf(nextMaskId++);
        String image = name.toLowerCase();
        JsonObject animation = new JsonObject();
        animation.addProperty("animID", "1");
        animation.addProperty("imageName", image);
        animation.addProperty("imageCount", imageCount);
        animation.addProperty("type", 1);
        JsonArray animations = new JsonArray();
        animations.add(animation);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            putZipEntry(out, "animations.json", GSON.toJson(animations).getBytes(StandardCharsets.UTF_8));
            for (int i = 1; i <= imageCount; i++) {
                putZipEntry(out, image + i + ".png", placeholderPng(0xfff06292));
            }
            if (sound) {
                // MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes) of silence
                byte[] mp3 = new byte[417 * 20];
                for (int at = 0; at < mp3.length; at += 417) {
                    mp3[at] = (byte) 0xff;
                    mp3[at + 1] = (byte) 0xfb;
                    mp3[at + 2] = (byte) 0x90;
                }
                putZipEntry(out, "default.mp3", mp3);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject mask = new JsonObject();
        mask.addProperty("maskID", maskID);
        mask.addProperty("categoryID", categoryID);
        mask.addProperty("name", name);
        mask.addProperty("thumbnialUrl", putMaskObject("m" + maskID + ".png", placeholderPng(0xfff06292)));
        mask.addProperty("resUrl", putMaskObject("m" + maskID + ".zip", zip.toByteArray()));
        mask.addProperty("hashCode", md5Hex(zip.toByteArray()));
        mask.addProperty("tips", "");
        mask.addProperty("filterType", 0);
        mask.addProperty("hasSound", sound ? 1 : 0);
        mask.addProperty("isRecommend", 1);
        masks.add(mask);
        JsonObject category = maskCategories.get(categoryID);
        category.addProperty("version", category.get("version").getAsInt() + 1);
        log("mask " + maskID + " " + name + " in category " + categoryID);
        return maskID;
    }

    /** The mask's zip is changed on the server, so it no longer matches the MD5 the list gives. */
    public synchronized void damageMaskFile(String maskID) {
        objects.get(maskObjectPath(maskID))[0] ^= 1;
    }

    /** The mask's zip is gone from the server (a download gets 404). */
    public synchronized void removeMaskFile(String maskID) {
        objects.remove(maskObjectPath(maskID));
    }

    private String maskObjectPath(String maskID) {
        return "/" + S3_BUCKET + "/mask/m" + maskID + ".zip";
    }

    /** Keeps the bytes as an S3 object under mask/; returns its URL. */
    private String putMaskObject(String name, byte[] data) {
        String path = "/" + S3_BUCKET + "/mask/" + name;
        objects.put(path, data);
        objectTypes.put(path, name.endsWith(".png") ? "image/png" : "application/zip");
        return baseUrl() + path;
    }

    private static void putZipEntry(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    /** A 64 x 64 PNG of one colour. */
    private static byte[] placeholderPng(int argb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    // ---- client config and push

    private JsonObject getConfig(Req r) {
        JsonObject mqtt = new JsonObject();
        mqtt.addProperty("host", "tcp://127.0.0.1:" + mqttPort);
        // The app builds its own client id from its device id and userID (MqttManager.prepareConfigs).
        mqtt.addProperty("clientID", r.user.userID);
        JsonArray topics = new JsonArray();
        topics.add(userTopic(r.user.userID));
        mqtt.add("subscribeList", topics);
        mqtt.addProperty("type", 0);
        JsonArray mqttConfig = new JsonArray();
        mqttConfig.add(mqtt);
        JsonObject push = new JsonObject();
        push.addProperty("isRcvPrivateMsg", r.user.isRcvPrivateMsg);
        push.addProperty("isRcvFriendMsg", r.user.isRcvFriendMsg);
        JsonObject client = new JsonObject();
        client.addProperty("isChatMatch", 1);
        JsonObject activity = new JsonObject();
        activity.addProperty("activityUrl", "");
        activity.addProperty("thumbUrl", "");
        JsonObject data = new JsonObject();
        data.add("mqttConfig", mqttConfig);
        data.add("pushConfig", push);
        data.add("clientConfig", client);
        data.add("activityConfig", activity);
        log("config fetched user=" + r.user.userID + " mqtt=" + mqtt.get("host").getAsString());
        return ok(data);
    }

    private JsonObject setPushConfig(Req r) {
        JsonElement config = r.content.get("pushConfigInfo");
        if (config == null || !config.isJsonObject()) {
            return fail(1, "no pushConfigInfo");
        }
        JsonObject c = config.getAsJsonObject();
        r.user.isRcvPrivateMsg = c.has("isRcvPrivateMsg") ? c.get("isRcvPrivateMsg").getAsInt() : 1;
        r.user.isRcvFriendMsg = c.has("isRcvFriendMsg") ? c.get("isRcvFriendMsg").getAsInt() : 1;
        return ok(new JsonObject());
    }

    private JsonObject postDeviceToken(Req r) {
        String token = r.param("deviceToken");
        if (token == null || token.isEmpty()) {
            return fail(1, "no device token");
        }
        if (r.user != null) {
            r.user.pushType = parseInt(r.param("pushType"), 0);
            r.user.deviceToken = token;
        }
        log("push token user=" + (r.user == null ? "-" : r.user.userID) + " type=" + r.param("pushType") + " token=" + token);
        return ok(new JsonObject());
    }

    private JsonObject getBootFlash(Req r) {
        JsonObject data = new JsonObject();
        if (bootFlash != null && bootFlash.get("endTime").getAsLong() > System.currentTimeMillis()) {
            data.add("bootFlashInfo", bootFlash);
        }
        return ok(data);
    }

    /** The first card newer than the one the app saw last (pushCardID). */
    private JsonObject getPushCardInfo(Req r) {
        int seen = parseInt(r.param("pushCardID"), 0);
        JsonObject data = new JsonObject();
        for (JsonObject card : pushCards) {
            if (card.get("pushCardID").getAsInt() > seen) {
                data.add("pushCardInfo", card);
                break;
            }
        }
        return ok(data);
    }

    private JsonObject getS3Sign(Req r) {
        JsonObject data = new JsonObject();
        data.addProperty("asscessKey", s3AccessKey);
        data.addProperty("secretKey", s3SecretKey);
        data.addProperty("region", "us-east-1");
        return ok(data);
    }

    // ---- helpers

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String md5(String text) {
        return sign(text, "");
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return hex.toString();
    }

    /** The raw text of a top-level member of a JSON object, or null. */
    static String rawMember(String json, String name) {
        int[] at = {skipSpace(json, 0)};
        if (at[0] >= json.length() || json.charAt(at[0]) != '{') {
            return null;
        }
        at[0]++;
        while (true) {
            at[0] = skipSpace(json, at[0]);
            if (at[0] >= json.length() || json.charAt(at[0]) != '"') {
                return null;
            }
            int keyStart = at[0];
            skipValue(json, at);
            String key = JsonParser.parseString(json.substring(keyStart, at[0])).getAsString();
            at[0] = skipSpace(json, at[0]) + 1;
            int valueStart = skipSpace(json, at[0]);
            at[0] = valueStart;
            skipValue(json, at);
            if (key.equals(name)) {
                return json.substring(valueStart, at[0]);
            }
            at[0] = skipSpace(json, at[0]);
            if (at[0] >= json.length() || json.charAt(at[0]) != ',') {
                return null;
            }
            at[0]++;
        }
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    /** Moves at[0] past one JSON value: a string, an object or array, or a bare literal. */
    private static void skipValue(String s, int[] at) {
        int i = at[0];
        int depth = 0;
        boolean inString = false;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                    if (depth == 0) {
                        i++;
                        break;
                    }
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (depth == 0) {
                    break;
                }
                if (--depth == 0) {
                    i++;
                    break;
                }
            } else if (depth == 0 && (c == ',' || Character.isWhitespace(c))) {
                break;
            }
        }
        at[0] = i;
    }
}
