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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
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
        String uuID;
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
        /** The numbers of the address book the user uploaded last. */
        transient List<String> addressBook = new ArrayList<>();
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
        /** A friend request accepted or declined. */
        boolean handled;
        /** A private message as its sender wrote it (the app's ChatMsgInfo), if sent by the app. */
        JsonObject body;
    }

    /** A post, fields named as the app's RokkInfo. */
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
        JsonObject videoInfo;
        transient String userId;
    }

    /** A video chat of two users (leaveTime 0 while it runs); each can clear it from their own history. */
    public static class Chat {
        public int id;
        public String userA;
        public String userB;
        public long enterTime;
        public long leaveTime;
        Set<String> clearedBy = new HashSet<>();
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
    /** Friendships, both ways: user id -> friends' ids, oldest first; and since when ("a:b", a < b). */
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, Long> friendTimes = new HashMap<>();
    /** The video chats the server recorded, oldest first. */
    private final List<Chat> chats = new ArrayList<>();
    private int nextChatId = 1;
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
    private int nextRokkId = 1;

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
        endpoints.put("POST /message/sendUserMessage", new Endpoint(true, this::sendUserMessage));
        endpoints.put("GET /media/listRokk", new Endpoint(true, this::listRokk));
        endpoints.put("POST /media/postRokk", new Endpoint(true, this::postRokk));
        endpoints.put("GET /mask/listMask", new Endpoint(false, this::listMask));
        endpoints.put("GET /friend/applyFriend", new Endpoint(true, this::applyFriend));
        endpoints.put("GET /user/searchUser", new Endpoint(true, this::searchUser));
        endpoints.put("POST /user/uploadReportInfo", new Endpoint(true, this::uploadReport));
        endpoints.put("POST /user/uploadAddressBook", new Endpoint(true, this::uploadAddressBook));
        endpoints.put("GET /user/getAddressBookFriendList", new Endpoint(true, this::addressBookFriends));
        endpoints.put("GET /friend/listFriend", new Endpoint(true, this::listFriend));
        endpoints.put("GET /friend/handleApplyFriend", new Endpoint(true, this::handleApplyFriend));
        endpoints.put("GET /friend/delFriend", new Endpoint(true, this::delFriend));
        endpoints.put("GET /chat/listChatHistory", new Endpoint(true, this::listChatHistory));
        endpoints.put("GET /chat/clearChatHistory", new Endpoint(true, this::clearChatHistory));
        putMusicEndpoints();
        putChatEndpoints();
        endpoints.put("GET /mask/listMaskCategory", new Endpoint(false, this::listMaskCategory));
        putMeEndpoints();
        putPublishEndpoints();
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

    /** A video chat of two users that has ended, as the server records it; returns its chatID. */
    public synchronized String addChat(String userA, String userB, long enterTime, long leaveTime) {
        return String.valueOf(recordChat(userA, userB, enterTime, leaveTime).id);
    }

    private Chat recordChat(String userA, String userB, long enterTime, long leaveTime) {
        Chat chat = new Chat();
        chat.id = nextChatId++;
        chat.userA = userA;
        chat.userB = userB;
        chat.enterTime = enterTime;
        chat.leaveTime = leaveTime;
        chats.add(chat);
        return chat;
    }

    /** True while the two users are friends. */
    public synchronized boolean areFriends(String userA, String userB) {
        return friends.getOrDefault(userA, Set.of()).contains(userB);
    }

    /** A friend request from one user to another, not handled yet; returns its msgID. */
    public synchronized String addFriendRequest(String fromUserId, String toUserId) {
        return String.valueOf(addMessage(MSG_FRIEND_REQUEST, fromUserId, toUserId, null).id);
    }

    /** An object another device uploaded to the bucket; returns its URL. */
    public synchronized String putObject(String name, byte[] data, String contentType) {
        String path = "/" + S3_BUCKET + "/" + name;
        objects.put(path, data);
        objectTypes.put(path, contentType);
        return baseUrl() + path;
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
            if (path.startsWith("/payPage/") && reply.has("data")) {
                bytes = reply.getAsJsonObject("data").get("html").getAsString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            }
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
            status = s3Down ? 503 : auth == null || !auth.contains(s3AccessKey) ? 403 : 200;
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
        user.uuID = user.userID;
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
        user.activeTime = System.currentTimeMillis();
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
        data.add("userInfo", userJson(target, r.user));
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
            list.add(userJson(user, r.user));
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
        // strictly increasing with every MQTT message: the app drops a second message of the same time
        lastMqttTime = Math.max(System.currentTimeMillis(), lastMqttTime + 1);
        message.time = lastMqttTime;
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
            JsonElement sender = userJson(users.get(message.fromUserId), r.user);
            JsonObject info = new JsonObject();
            info.addProperty("msgID", String.valueOf(message.id));
            info.addProperty("msgTime", message.time);
            info.addProperty("msgType", message.msgType);
            info.add("userInfo", sender);
            if (message.msgType == MSG_PRIVATE) {
                info.add("privateMsgInfo", privateMessage(message, r.user));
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

    /** A private message as the app's ChatMsgInfo, with its sender as the receiver sees them. */
    private JsonObject privateMessage(Message message, User viewer) {
        JsonObject chat = message.body == null ? new JsonObject() : message.body.deepCopy();
        chat.remove("needRetry");
        chat.addProperty("msgId", String.valueOf(message.id));
        chat.addProperty("msgTime", message.time);
        if (!chat.has("type")) {
            chat.addProperty("type", 1);
        }
        chat.addProperty("content", message.content);
        chat.add("userInfo", userJson(users.get(message.fromUserId), viewer));
        return chat;
    }

    /**
     * A private message (msgType 3) to toUserID: kept unread for that user and published on the
     * user's topic as the app parses it (MqttMsgInfo type 6 with privateMsgInfo).
     */
    private JsonObject sendUserMessage(Req r) {
        User to = users.get(r.param("toUserID"));
        JsonElement body = r.content.get("msgBody");
        if (!"3".equals(r.param("msgType")) || to == null || to == r.user || body == null || !body.isJsonObject()) {
            return fail(1, "bad message");
        }
        JsonObject chat = body.getAsJsonObject();
        Message message = addMessage(MSG_PRIVATE, r.user.userID, to.userID, chat.has("content") ? chat.get("content").getAsString() : "");
        message.body = chat;
        JsonObject mqtt = new JsonObject();
        mqtt.addProperty("msgID", String.valueOf(message.id));
        mqtt.addProperty("msgTime", message.time);
        mqtt.addProperty("msgType", 6);
        mqtt.add("privateMsgInfo", privateMessage(message, to));
        publish(to.userID, GSON.toJson(mqtt));
        pushMessage(r.user, to, 6, message.content, mqtt.getAsJsonObject("privateMsgInfo"));
        return ok(new JsonObject());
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

    // ---- friends, search, reports, address book

    /** The user as the viewer sees it: friendFlag 3 friends, 1 the viewer asked, 2 the user asked. */
    private JsonObject userJson(User user, User viewer) {
        JsonObject json = GSON.toJsonTree(user).getAsJsonObject();
        int flag = 0;
        if (viewer != null && friends.getOrDefault(viewer.userID, Set.of()).contains(user.userID)) {
            flag = 3;
        } else if (viewer != null && pendingRequest(viewer, user) != null) {
            flag = 1;
        } else if (viewer != null && pendingRequest(user, viewer) != null) {
            flag = 2;
        }
        json.addProperty("friendFlag", flag);
        json.addProperty("onlineTime", String.valueOf(user.activeTime));
        return json;
    }

    private Message pendingRequest(User from, User to) {
        for (Message message : messages) {
            if (message.msgType == MSG_FRIEND_REQUEST && !message.handled
                    && message.fromUserId.equals(from.userID) && message.toUserId.equals(to.userID)) {
                return message;
            }
        }
        return null;
    }

    private void makeFriends(User a, User b) {
        friends.computeIfAbsent(a.userID, k -> new LinkedHashSet<>()).add(b.userID);
        friends.computeIfAbsent(b.userID, k -> new LinkedHashSet<>()).add(a.userID);
        friendTimes.put(pair(a, b), System.currentTimeMillis());
        log("friends " + a.userID + " and " + b.userID);
    }

    private static String pair(User a, User b) {
        return a.userID.compareTo(b.userID) < 0 ? a.userID + ":" + b.userID : b.userID + ":" + a.userID;
    }

    /** The user's friends, newest friendship first, a page from baseSortValue (a count) on. */
    private JsonObject listFriend(Req r) {
        long base = parseLong(r.param("baseSortValue"), -1);
        int count = parseInt(r.param("requestCnt"), 0);
        if (base < 0 || count <= 0) {
            return fail(1, "bad request");
        }
        List<String> ids = new ArrayList<>(friends.getOrDefault(r.user.userID, Set.of()));
        Collections.reverse(ids);
        List<String> page = ids.subList((int) Math.min(base, ids.size()), (int) Math.min(base + count, ids.size()));
        JsonArray list = new JsonArray();
        for (String id : page) {
            JsonObject friend = userJson(users.get(id), r.user);
            friend.addProperty("friendTime", friendTimes.get(pair(r.user, users.get(id))));
            list.add(friend);
        }
        JsonObject data = new JsonObject();
        data.add("userInfoList", list);
        data.addProperty("sortValue", base + page.size());
        data.addProperty("isEnd", base + count >= ids.size() ? 1 : 0);
        return ok(data);
    }

    /** Accepts (isAccept 1: friends) or declines a request to the user; rtn 2 when already handled. */
    private JsonObject handleApplyFriend(Req r) {
        Message request = null;
        for (Message message : messages) {
            if (message.msgType == MSG_FRIEND_REQUEST && String.valueOf(message.id).equals(r.param("friendMsgID"))
                    && message.toUserId.equals(r.user.userID)) {
                request = message;
            }
        }
        if (request == null) {
            return fail(1, "no such request");
        }
        if (request.handled) {
            return fail(2, "request already handled");
        }
        request.handled = true;
        request.read = true;
        boolean accept = "1".equals(r.param("isAccept"));
        if (accept) {
            makeFriends(r.user, users.get(request.fromUserId));
        }
        log("request " + request.id + (accept ? " accepted" : " declined") + " by " + r.user.userID);
        return ok(new JsonObject());
    }

    /** Ends a friendship, for both. */
    private JsonObject delFriend(Req r) {
        User other = users.get(r.param("targetUserID"));
        if (other == null || !friends.getOrDefault(r.user.userID, Set.of()).contains(other.userID)) {
            return fail(1, "not friends");
        }
        friends.get(r.user.userID).remove(other.userID);
        friends.get(other.userID).remove(r.user.userID);
        friendTimes.remove(pair(r.user, other));
        log("friends " + r.user.userID + " and " + other.userID + " no more");
        return ok(new JsonObject());
    }

    /** The user's finished video chats not cleared, newest first, older than baseSortValue (a chatID; 0 newest). */
    private JsonObject listChatHistory(Req r) {
        long base = parseLong(r.param("baseSortValue"), -1);
        int count = parseInt(r.param("requestCnt"), 0);
        if (base < 0 || count <= 0) {
            return fail(1, "bad request");
        }
        List<Chat> found = new ArrayList<>();
        for (Chat chat : chats) {
            boolean mine = chat.userA.equals(r.user.userID) || chat.userB.equals(r.user.userID);
            if (mine && chat.leaveTime > 0 && !chat.clearedBy.contains(r.user.userID) && (base == 0 || chat.id < base)) {
                found.add(0, chat);
            }
        }
        List<Chat> page = found.subList(0, Math.min(count, found.size()));
        JsonArray list = new JsonArray();
        for (Chat chat : page) {
            JsonObject info = new JsonObject();
            info.addProperty("chatID", String.valueOf(chat.id));
            info.addProperty("enterTime", chat.enterTime);
            info.addProperty("leaveTime", chat.leaveTime);
            info.add("targetUserInfo", userJson(users.get(chat.userA.equals(r.user.userID) ? chat.userB : chat.userA), r.user));
            list.add(info);
        }
        JsonObject data = new JsonObject();
        data.add("chatInfoList", list);
        data.addProperty("isEnd", found.size() <= count ? 1 : 0);
        data.addProperty("sortValue", page.isEmpty() ? base : page.get(page.size() - 1).id);
        return ok(data);
    }

    /** Clears the user's chats up to chatID (the newest the user saw) from the user's history. */
    private JsonObject clearChatHistory(Req r) {
        int upTo = parseInt(r.param("chatID"), 0);
        int cleared = 0;
        for (Chat chat : chats) {
            boolean mine = chat.userA.equals(r.user.userID) || chat.userB.equals(r.user.userID);
            if (mine && chat.id <= upTo && chat.clearedBy.add(r.user.userID)) {
                cleared++;
            }
        }
        log("chat history of " + r.user.userID + " cleared up to " + upTo + ": " + cleared);
        return ok(new JsonObject());
    }

    /**
     * A friend request to targetUserID, stored for that user; when that user had asked first, the
     * two become friends (isFriend 1). rtn 6 already friends, 7 already asked.
     */
    private JsonObject applyFriend(Req r) {
        User target = users.get(r.param("targetUserID"));
        if (target == null || target == r.user) {
            return fail(1, "no such user");
        }
        if (friends.getOrDefault(r.user.userID, Set.of()).contains(target.userID)) {
            return fail(6, "already friends");
        }
        if (pendingRequest(r.user, target) != null) {
            return fail(7, "already asked");
        }
        JsonObject data = new JsonObject();
        Message theirs = pendingRequest(target, r.user);
        if (theirs != null) {
            theirs.handled = true;
            theirs.read = true;
            makeFriends(r.user, target);
            data.addProperty("isFriend", 1);
        } else {
            addMessage(MSG_FRIEND_REQUEST, r.user.userID, target.userID, r.param("sourceType"));
            data.addProperty("isFriend", 0);
            pushMessage(r.user, target, 5, "wants to be your friend", null);
        }
        publishFriendMsg(r.user, target, theirs == null ? 1 : 2);
        return ok(data);
    }

    /** Users whose id is the keyword or whose nickname holds it, a page from baseSortValue on. */
    private JsonObject searchUser(Req r) {
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim().toLowerCase();
        int base = parseInt(r.param("baseSortValue"), -1);
        int count = parseInt(r.param("requestCnt"), 0);
        if (keyword.isEmpty() || base < 0 || count <= 0) {
            return fail(1, "bad request");
        }
        List<User> found = new ArrayList<>();
        for (User user : users.values()) {
            if (!user.locked && (user.uuID.equals(keyword) || user.nickname.toLowerCase().contains(keyword))) {
                found.add(user);
            }
        }
        JsonArray list = new JsonArray();
        for (User user : found.subList(Math.min(base, found.size()), Math.min(base + count, found.size()))) {
            list.add(userJson(user, r.user));
        }
        JsonObject data = new JsonObject();
        data.addProperty("sortValue", base + list.size());
        data.addProperty("isEnd", base + count >= found.size() ? 1 : 0);
        data.add("searchUserInfoList", list);
        return ok(data);
    }

    private JsonObject uploadReport(Req r) {
        User reported = users.get(r.param("reportUserID"));
        if (reported == null) {
            return fail(1, "no such user");
        }
        log("report from " + r.user.userID + " about " + reported.userID + ": " + r.param("content"));
        return ok(null);
    }

    /** type 1 replaces the user's address book with mobileNumStr (numbers split by ","), 2 adds to it. */
    private JsonObject uploadAddressBook(Req r) {
        int type = parseInt(r.param("type"), 0);
        if (type != 1 && type != 2) {
            return fail(1, "bad type");
        }
        if (type == 1) {
            r.user.addressBook.clear();
        }
        for (String number : String.valueOf(r.param("mobileNumStr")).split(",")) {
            if (!number.trim().isEmpty() && !r.user.addressBook.contains(number.trim())) {
                r.user.addressBook.add(number.trim());
            }
        }
        log("address book user=" + r.user.userID + ": " + r.user.addressBook.size() + " numbers");
        return ok(null);
    }

    /** The numbers of the user's address book that belong to other users: number -> userID. */
    private JsonObject addressBookFriends(Req r) {
        JsonObject numbers = new JsonObject();
        for (String number : r.user.addressBook) {
            String digits = number.replaceAll("\\D", "").replaceFirst("^0+", "");
            for (User user : users.values()) {
                if (user != r.user && user.phone != null && !digits.isEmpty() && user.phone.replaceAll("\\D", "").endsWith(digits)) {
                    numbers.addProperty(number, user.userID);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("mobileNumList", numbers);
        return ok(data);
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
            info.add("userInfo", userJson(users.get(owner), r.user));
            list.add(info);
        }
        JsonObject data = new JsonObject();
        data.add("rokkInfoList", list);
        data.addProperty("sortValue", page.isEmpty() ? String.valueOf(base) : page.get(page.size() - 1).rokkID);
        data.addProperty("isEnd", found.size() <= count ? 1 : 0);
        return ok(data);
    }

    /** A post of the user: type 0 video (videoInfo), 1 picture and 2 GIF (pictureUrl). */
    private JsonObject postRokk(Req r) {
        Rokk rokk = new Rokk();
        rokk.rokkID = String.valueOf(nextRokkId++);
        rokk.userId = r.user.userID;
        rokk.type = parseInt(r.param("type"), -1);
        rokk.content = r.param("content") == null ? "" : r.param("content");
        rokk.pictureUrl = r.param("pictureUrl") == null ? "" : r.param("pictureUrl");
        rokk.thumbUrl = rokk.pictureUrl;
        rokk.visible = parseInt(r.param("visible"), 1);
        rokk.videoInfo = r.content.has("videoInfo") ? r.content.getAsJsonObject("videoInfo") : null;
        if (rokk.type < 0 || rokk.type > 3 || (rokk.type == 0 ? rokk.videoInfo == null : rokk.pictureUrl.isEmpty())) {
            return fail(1, "bad post");
        }
        rokk.pubTime = System.currentTimeMillis();
        rokks.add(rokk);
        r.user.rokkCnt++;
        log("post " + rokk.rokkID + " type=" + rokk.type + " by " + r.user.userID);
        JsonObject data = new JsonObject();
        data.addProperty("rokkID", rokk.rokkID);
        data.addProperty("pubTime", rokk.pubTime);
        data.addProperty("rokkShareUrl", baseUrl() + "/share?rokk=" + rokk.rokkID);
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
        log("push config user=" + r.user.userID + " private=" + r.user.isRcvPrivateMsg + " friend=" + r.user.isRcvFriendMsg);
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

    // ---- music (the sound pages)

    /** A track, fields named as the app's MusicInfo; its file is an object of the media bucket. */
    static class Music {
        String musicID;
        String name;
        String artist;
        String coverPage = "";
        String resUrl;
        int length;
        int isNew;
        transient String categoryID;
    }

    /** MusicCategoryInfo JSON: categoryID, name, coverPage. */
    private final List<JsonObject> musicCategories = new ArrayList<>();
    private final List<Music> music = new ArrayList<>();
    /** The musicIDs each user collected, in the order collected. */
    private final Map<String, List<String>> collectedMusic = new HashMap<>();
    private int musicBtnHidden;
    private int nextMusicId = 1;

    private void putMusicEndpoints() {
        endpoints.put("GET /media/listMusicCategory", new Endpoint(false, this::listMusicCategory));
        endpoints.put("GET /media/listMusic", new Endpoint(false, this::listMusic));
        endpoints.put("GET /media/listFavMusic", new Endpoint(true, r -> musicPage(r, collectedTracks(r.user.userID))));
        endpoints.put("GET /media/collectMusic", new Endpoint(true, this::collectMusic));
        endpoints.put("GET /client/getMusicBtnHideState", new Endpoint(false, r -> {
            JsonObject data = new JsonObject();
            data.addProperty("isHidden", musicBtnHidden);
            return ok(data);
        }));
    }

    /** The operator adds a music category; returns its categoryID. */
    public synchronized String addMusicCategory(String name) {
        JsonObject category = new JsonObject();
        category.addProperty("categoryID", "c" + nextMusicId++);
        category.addProperty("name", name);
        category.addProperty("coverPage", "");
        musicCategories.add(category);
        return category.get("categoryID").getAsString();
    }

    /** The operator adds a track of a few seconds (a WAV file in the media bucket); returns its musicID. */
    public synchronized String addMusic(String categoryId, String name, String artist, int seconds) {
        Music track = new Music();
        track.musicID = String.valueOf(nextMusicId++);
        track.name = name;
        track.artist = artist;
        track.length = seconds;
        track.categoryID = categoryId;
        String path = "/" + S3_BUCKET + "/music/" + track.musicID + ".wav";
        track.resUrl = baseUrl() + path;
        objects.put(path, wav(seconds));
        objectTypes.put(path, "audio/wav");
        music.add(track);
        return track.musicID;
    }

    /** The operator deletes a track's file (the track stays listed). */
    public synchronized void removeMusicFile(String musicId) {
        objects.remove("/" + S3_BUCKET + "/music/" + musicId + ".wav");
    }

    public synchronized void setMusicBtnHidden(boolean hidden) {
        musicBtnHidden = hidden ? 1 : 0;
    }

    /** The musicIDs the user collected, in the order collected. */
    public synchronized List<String> collectedMusic(String userId) {
        return new ArrayList<>(collectedMusic.getOrDefault(userId, new ArrayList<>()));
    }

    private JsonObject listMusicCategory(Req r) {
        JsonArray list = new JsonArray();
        musicCategories.forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("musicCategoryList", list);
        data.addProperty("sortValue", String.valueOf(list.size()));
        data.addProperty("isEnd", 1);
        return ok(data);
    }

    private JsonObject listMusic(Req r) {
        String category = r.param("categoryID");
        if (musicCategories.stream().noneMatch(c -> c.get("categoryID").getAsString().equals(category))) {
            return fail(1, "no such category");
        }
        List<Music> tracks = new ArrayList<>();
        for (Music track : music) {
            if (track.categoryID.equals(category)) {
                tracks.add(track);
            }
        }
        return musicPage(r, tracks);
    }

    private List<Music> collectedTracks(String userId) {
        List<Music> tracks = new ArrayList<>();
        for (String id : collectedMusic(userId)) {
            music.stream().filter(m -> m.musicID.equals(id)).forEach(tracks::add);
        }
        return tracks;
    }

    /**
     * A page of the tracks, newest first (order 1: oldest first): baseSortValue is the number
     * listed before it ("0" for the first); isFav for the signed-in user.
     */
    private JsonObject musicPage(Req r, List<Music> tracks) {
        int from = parseInt(r.param("baseSortValue"), -1);
        int count = parseInt(r.param("requestCnt"), 0);
        if (from < 0 || count <= 0) {
            return fail(1, "bad request");
        }
        List<Music> ordered = new ArrayList<>(tracks);
        if (!"1".equals(r.param("order"))) {
            java.util.Collections.reverse(ordered);
        }
        List<String> collected = r.user == null ? new ArrayList<>() : collectedMusic(r.user.userID);
        JsonArray list = new JsonArray();
        for (Music track : ordered.subList(Math.min(from, ordered.size()), Math.min(from + count, ordered.size()))) {
            JsonObject info = GSON.toJsonTree(track).getAsJsonObject();
            info.addProperty("isFav", collected.contains(track.musicID) ? 1 : 0);
            list.add(info);
        }
        JsonObject data = new JsonObject();
        data.add("musicInfoList", list);
        data.addProperty("sortValue", String.valueOf(from + list.size()));
        data.addProperty("isEnd", from + count >= ordered.size() ? 1 : 0);
        return ok(data);
    }

    /** type 0 collects the track (again: it becomes the newest), 1 uncollects it. */
    private JsonObject collectMusic(Req r) {
        String id = r.param("musicID");
        int type = parseInt(r.param("type"), -1);
        if (music.stream().noneMatch(m -> m.musicID.equals(id))) {
            return fail(1, "no such music");
        }
        if (type != 0 && type != 1) {
            return fail(1, "bad type");
        }
        List<String> collected = collectedMusic.computeIfAbsent(r.user.userID, k -> new ArrayList<>());
        collected.remove(id);
        if (type == 0) {
            collected.add(id);
        }
        log("music " + (type == 0 ? "collected" : "uncollected") + " user=" + r.user.userID + " music=" + id);
        return ok(new JsonObject());
    }

    /** A WAV file (8 kHz, 8 bit, mono) of a 440 Hz tone. */
    private static byte[] wav(int seconds) {
        int samples = 8000 * seconds;
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples);
        out.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        out.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        out.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            out.put((byte) (i * 440 / 8000 % 2 == 0 ? 0xa0 : 0x60));
        }
        return out.array();
    }

    // ---- match, video chat and friend calls

    /**
     * What a match filtered by gender costs, the price the match page's gender popup shows; a free
     * match is used instead when the app asks for one (payType 1) and the user has one left.
     */
    private static final int MATCH_GOLD = 5;
    /** msgType of the MqttMsgInfo the app parses (backstage.MqttMsgInfo). */
    private static final int MQTT_FRIEND_ROOM = 0;
    private static final int MQTT_RANDOM_ROOM = 1;
    private static final int MQTT_CHAT_ACCEPT = 2;
    private static final int MQTT_CHAT_LIKE = 3;
    private static final int MQTT_FRIEND_MSG = 5;

    /** A user in the match queue: the gender asked for (0 all, 1 male, 2 female) and payType. */
    static class Waiting {
        User user;
        int gender;
        int payType;
    }

    /**
     * Two users brought together, by the match queue (both accept) or by a friend call from a to b
     * (b answers). roomID names the video channel both join; connected once both are in.
     */
    static class Room {
        String roomID = "room" + randomHex(8);
        Waiting[] sides;
        boolean friend;
        boolean connected;
        final Set<String> accepted = new HashSet<>();
        /** The chat recorded when the first of the two enters it. */
        Chat chat;

        User a() {
            return sides[0].user;
        }

        User b() {
            return sides[1].user;
        }

        User other(User user) {
            return a() == user ? b() : a();
        }
    }

    private final List<Waiting> matchQueue = new ArrayList<>();
    private final List<Room> rooms = new ArrayList<>();
    private long lastMqttTime;

    private void putChatEndpoints() {
        endpoints.put("GET /chat/enMatch", new Endpoint(true, this::enMatch));
        endpoints.put("GET /chat/deMatch", new Endpoint(true, r -> {
            matchQueue.removeIf(w -> w.user == r.user);
            log("match left user=" + r.user.userID);
            return ok(new JsonObject());
        }));
        endpoints.put("GET /chat/handleChatRequest", new Endpoint(true, r -> answerRoom(r, false)));
        endpoints.put("GET /chat/callFriend", new Endpoint(true, this::callFriend));
        endpoints.put("GET /chat/handleFriendChatRequest", new Endpoint(true, r -> answerRoom(r, true)));
        endpoints.put("GET /chat/enChat", new Endpoint(true, this::enChat));
        endpoints.put("GET /chat/notifyAlive", new Endpoint(true, r -> chatStep(r, "alive")));
        endpoints.put("GET /chat/likeChat", new Endpoint(true, r -> chatStep(r, "like")));
        endpoints.put("GET /chat/deChat", new Endpoint(true, this::deChat));
    }

    /** The video chats recorded so far, oldest first. */
    public synchronized List<Chat> chats() {
        return new ArrayList<>(chats);
    }

    /**
     * Queues the user for a match of choiceGender; a filtered one needs a free match (payType 1)
     * or the gold (rtn 5). Two waiting users of the sex the other asked for get a room each (MQTT
     * msgType 1). rtn 4: already queued.
     */
    private JsonObject enMatch(Req r) {
        Waiting me = new Waiting();
        me.user = r.user;
        me.gender = parseInt(r.param("choiceGender"), -1);
        me.payType = parseInt(r.param("payType"), 0);
        if (me.gender < 0 || me.gender > 2) {
            return fail(1, "bad choiceGender");
        }
        if (me.gender != 0 && !(me.payType == 1 && r.user.freeMatchCnt > 0) && r.user.gold < MATCH_GOLD) {
            return fail(5, "not enough gold");
        }
        if (matchQueue.stream().anyMatch(w -> w.user == r.user)) {
            return fail(4, "already matching");
        }
        log("match queued user=" + r.user.userID + " gender=" + me.gender);
        for (Waiting other : matchQueue) {
            if (wants(me, other.user) && wants(other, me.user)) {
                matchQueue.remove(other);
                Room room = new Room();
                room.sides = new Waiting[] {other, me};
                rooms.add(room);
                log("match room " + room.roomID + ": " + other.user.userID + " and " + me.user.userID);
                publishRoom(room, other.user, MQTT_RANDOM_ROOM);
                publishRoom(room, me.user, MQTT_RANDOM_ROOM);
                return ok(new JsonObject());
            }
        }
        matchQueue.add(me);
        return ok(new JsonObject());
    }

    private static boolean wants(Waiting asker, User user) {
        return asker.user != user && !user.locked && (asker.gender == 0 || user.sex == asker.gender - 1);
    }

    /**
     * A friend call to targetUserID (rtn 5 not friends): the callee gets the room (MQTT msgType 0,
     * the caller as targetUserInfo) and answers it, busy or not; the caller hears on the answer.
     */
    private JsonObject callFriend(Req r) {
        User target = users.get(r.param("targetUserID"));
        if (target == null || target == r.user) {
            return fail(1, "no such user");
        }
        if (!friends.getOrDefault(r.user.userID, Set.of()).contains(target.userID)) {
            return fail(5, "not friends");
        }
        Room room = new Room();
        room.friend = true;
        room.sides = new Waiting[] {new Waiting(), new Waiting()};
        room.sides[0].user = r.user;
        room.sides[1].user = target;
        rooms.add(room);
        log("call " + room.roomID + " from " + r.user.userID + " to " + target.userID);
        publishRoom(room, target, MQTT_FRIEND_ROOM);
        return ok(new JsonObject());
    }

    /**
     * The user's answer (isAccept) to the room shared with targetUserID (MQTT msgType 2 to the
     * other side). A no ends the room. A match connects once both said yes, and the gender filter
     * is paid then; a call connects on the callee's yes (the caller gets the room with it), and a
     * caller's no cancels it.
     */
    private JsonObject answerRoom(Req r, boolean friend) {
        Room room = room(r, friend, false);
        if (room == null) {
            return fail(1, "no such room");
        }
        User other = room.other(r.user);
        boolean yes = "1".equals(r.param("isAccept"));
        log((friend ? "call " : "match ") + room.roomID + " answer from " + r.user.userID + ": " + (yes ? "accept" : "decline"));
        if (!yes) {
            rooms.remove(room);
            publishAccept(other, r.user, 0, null);
            return ok(new JsonObject());
        }
        room.accepted.add(r.user.userID);
        if (friend && r.user == room.b()) {
            room.connected = true;
            publishAccept(room.a(), room.b(), 1, roomInfo(room, room.a()));
            publishAccept(room.b(), room.a(), 1, null);
        } else if (!friend && room.accepted.size() == 2) {
            room.connected = true;
            for (Waiting side : room.sides) {
                if (side.gender != 0 && side.payType == 1 && side.user.freeMatchCnt > 0) {
                    side.user.freeMatchCnt--;
                } else if (side.gender != 0) {
                    side.user.gold = Math.max(0, side.user.gold - MATCH_GOLD);
                }
            }
            publishAccept(room.a(), room.b(), 1, null);
            publishAccept(room.b(), room.a(), 1, null);
        }
        return ok(new JsonObject());
    }

    /** The user enters the chat of a connected room with targetUserID; the first entry records the chat. */
    private JsonObject enChat(Req r) {
        Room room = room(r, null, true);
        if (room == null) {
            return fail(1, "no chat with that user");
        }
        if (room.chat == null) {
            room.chat = recordChat(room.a().userID, room.b().userID, System.currentTimeMillis(), 0);
            log("chat " + room.roomID + " started: " + room.a().userID + " and " + room.b().userID);
        }
        JsonObject data = new JsonObject();
        data.addProperty("gold", r.user.gold);
        return ok(data);
    }

    /** The keep-alive of a chat, or a like (isLike) told to the other side (MQTT msgType 3). */
    private JsonObject chatStep(Req r, String step) {
        Room room = room(r, null, true);
        if (room == null) {
            return fail(1, "no chat with that user");
        }
        if ("like".equals(step)) {
            JsonObject like = new JsonObject();
            like.addProperty("isLike", parseInt(r.param("isLike"), 0));
            like.addProperty("targetUserID", r.user.userID);
            publishMqtt(room.other(r.user), MQTT_CHAT_LIKE, "chatLikeInfo", like);
        }
        log("chat " + room.roomID + " " + step + " from " + r.user.userID);
        return ok(new JsonObject());
    }

    /** The first of the two to leave ends the chat (its leave time) and the room. */
    private JsonObject deChat(Req r) {
        Room room = room(r, null, true);
        if (room != null) {
            rooms.remove(room);
            if (room.chat != null) {
                room.chat.leaveTime = System.currentTimeMillis();
            }
            log("chat " + room.roomID + " ended by " + r.user.userID);
        }
        return ok(new JsonObject());
    }

    /** The room of the user and targetUserID: friend or match (null: either), connected or not. */
    private Room room(Req r, Boolean friend, boolean connected) {
        User other = users.get(r.param("targetUserID"));
        for (Room room : rooms) {
            if ((room.a() == r.user && room.b() == other || room.b() == r.user && room.a() == other)
                    && (friend == null || room.friend == friend) && room.connected == connected) {
                return room;
            }
        }
        return null;
    }

    /** RoomInfo as the user sees it: the channel and the other user. */
    private JsonObject roomInfo(Room room, User user) {
        JsonObject info = new JsonObject();
        info.addProperty("roomID", room.roomID);
        info.addProperty("isFriend", room.friend);
        info.add("targetUserInfo", userJson(room.other(user), user));
        return info;
    }

    private void publishRoom(Room room, User to, int msgType) {
        publishMqtt(to, msgType, "roomInfo", roomInfo(room, to));
    }

    private void publishAccept(User to, User from, int isAccept, JsonObject roomInfo) {
        JsonObject accept = new JsonObject();
        accept.addProperty("targetUserID", from.userID);
        accept.addProperty("isAccept", isAccept);
        if (roomInfo != null) {
            accept.add("roomInfo", roomInfo);
        }
        publishMqtt(to, MQTT_CHAT_ACCEPT, "chatAcceptInfo", accept);
    }

    /** A friend request (type 1) or the request it answered (2) told to the other user (MQTT msgType 5). */
    private void publishFriendMsg(User from, User to, int type) {
        Message request = type == 1 ? pendingRequest(from, to) : null;
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("optTime", System.currentTimeMillis());
        info.addProperty("friendMsgID", request == null ? "" : String.valueOf(request.id));
        info.add("optUserInfo", userJson(from, to));
        publishMqtt(to, MQTT_FRIEND_MSG, "friendMsgInfo", info);
    }

    /** An MqttMsgInfo to the user's topic; msgTime rises with each message (the app drops repeats of one). */
    private void publishMqtt(User to, int msgType, String member, JsonObject body) {
        lastMqttTime = Math.max(System.currentTimeMillis(), lastMqttTime + 1);
        JsonObject msg = new JsonObject();
        msg.addProperty("msgID", String.valueOf(lastMqttTime));
        msg.addProperty("msgTime", lastMqttTime);
        msg.addProperty("msgType", msgType);
        msg.add(member, body);
        publish(to.userID, GSON.toJson(msg));
    }

    // ---- the Me tab: location, block list, pay pages and payments

    /** A block of one user by another; seq orders the block list, newest first. */
    static class Block {
        int seq;
        String userId;
        String blockedId;
    }

    /** The gold each product of the wallet page buys. */
    private static final Map<String, Integer> PRODUCTS = Map.of("rokk_coin_90", 90, "rokk_coin_300", 300);
    private final List<Block> blocks = new ArrayList<>();
    private int nextBlockSeq = 1;

    private void putMeEndpoints() {
        endpoints.put("POST /user/reportLocation", new Endpoint(true, this::reportLocation));
        endpoints.put("GET /user/handleUserBlock", new Endpoint(true, this::handleUserBlock));
        endpoints.put("GET /user/getUserBlockList", new Endpoint(true, this::getUserBlockList));
        endpoints.put("GET /payPage/wallet", new Endpoint(true, this::walletPage));
        endpoints.put("GET /payPage/transaction", new Endpoint(true, r -> page("Transactions",
                "<p>No transactions yet.</p>")));
        endpoints.put("GET /payPage/systemMessage", new Endpoint(true, r -> page("Messages",
                "<p>" + unread(r.user, MSG_SYSTEM).size() + " new messages.</p>")));
        endpoints.put("POST /pay/getPayInfo", new Endpoint(true, this::getPayInfo));
        endpoints.put("POST /pay/queryPayResult", new Endpoint(true, this::queryPayResult));
    }

    private JsonObject reportLocation(Req r) {
        JsonElement loc = r.content.get("locInfo");
        if (loc == null || !loc.isJsonObject()) {
            return fail(1, "no locInfo");
        }
        r.user.locInfo = loc.getAsJsonObject();
        log("location user=" + r.user.userID + " " + loc);
        return ok(new JsonObject());
    }

    /** type 0 blocks blockUserID (once), type 1 unblocks. */
    private JsonObject handleUserBlock(Req r) {
        String target = r.param("blockUserID");
        int type = parseInt(r.param("type"), -1);
        if (!users.containsKey(target) || target.equals(r.user.userID) || (type != 0 && type != 1)) {
            return fail(1, "bad request");
        }
        blocks.removeIf(b -> b.userId.equals(r.user.userID) && b.blockedId.equals(target));
        if (type == 0) {
            Block block = new Block();
            block.seq = nextBlockSeq++;
            block.userId = r.user.userID;
            block.blockedId = target;
            blocks.add(block);
        }
        log((type == 0 ? "block" : "unblock") + " user=" + r.user.userID + " target=" + target);
        return ok(new JsonObject());
    }

    /** The users the caller blocked, newest first, blocked before baseSortValue (0 = newest). */
    private JsonObject getUserBlockList(Req r) {
        int base = parseInt(r.param("baseSortValue"), -1);
        int count = parseInt(r.param("requestCnt"), 0);
        if (base < 0 || count <= 0) {
            return fail(1, "bad request");
        }
        List<Block> found = new ArrayList<>();
        for (Block block : blocks) {
            if (block.userId.equals(r.user.userID) && (base == 0 || block.seq < base)) {
                found.add(0, block);
            }
        }
        List<Block> page = found.subList(0, Math.min(count, found.size()));
        JsonArray list = new JsonArray();
        for (Block block : page) {
            list.add(userJson(users.get(block.blockedId), r.user));
        }
        JsonObject data = new JsonObject();
        data.add("userInfoList", list);
        data.addProperty("sortValue", page.isEmpty() ? base : page.get(page.size() - 1).seq);
        data.addProperty("isEnd", found.size() <= count ? 1 : 0);
        return ok(data);
    }

    /**
     * The wallet: the user's gold and a buy button per product, which asks the app's rokk_js
     * bridge to buy it in the user's session; the app answers with orderState(product, order,
     * state), state 0 paid.
     */
    private JsonObject walletPage(Req r) {
        StringBuilder body = new StringBuilder("<p id=\"gold\">Gold: " + r.user.gold + "</p>");
        for (Map.Entry<String, Integer> product : new java.util.TreeMap<>(PRODUCTS).entrySet()) {
            body.append("<button onclick=\"rokk_js.buyProduct('").append(r.session.id).append("', '")
                    .append(product.getKey()).append("')\">").append(product.getValue()).append(" gold</button>");
        }
        body.append("<p id=\"state\"></p><script>function handleBack() { return '0'; }\n"
                + "function reload() { location.reload(); }\n"
                + "function orderState(product, order, state) { document.getElementById('state').textContent ="
                + " state == '0' ? 'Paid' : 'Not paid'; reload(); }</script>");
        return page("Wallet", body.toString());
    }

    private static JsonObject page(String title, String body) {
        JsonObject data = new JsonObject();
        data.addProperty("html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>");
        return ok(data);
    }

    /**
     * A Google Play purchase is credited only once Google Play confirms its token, which the
     * stand-in cannot ask: every purchase is refused (rtn 3) and no gold is added.
     */
    private JsonObject getPayInfo(Req r) {
        JsonElement info = r.content.get("googlePayInfo");
        String product = info != null && info.isJsonObject() && info.getAsJsonObject().has("productId")
                ? info.getAsJsonObject().get("productId").getAsString() : null;
        if (!PRODUCTS.containsKey(product)) {
            return fail(1, "no such product");
        }
        log("purchase not verified user=" + r.user.userID + " product=" + product);
        return fail(3, "purchase not verified");
    }

    /** No purchase was ever verified, so there is no result to give. */
    private JsonObject queryPayResult(Req r) {
        return fail(1, "no verified purchase");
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

    // ---- pushes to a user's device: to the token the user's app uploaded, through the stand-in
    // SDK of that token's type (standin.PushDelivery, an in-process hand-off: the app runs in this
    // JVM), as Getui's or FCM's servers would reach the device

    /**
     * An operator's push to the user's device, data keyed as the app reads it (msgType, msgTitle,
     * msgDesc, msgDisplay); false when no device takes it.
     */
    public boolean sendPush(String userId, Map<String, String> data) {
        User user;
        synchronized (this) {
            user = users.get(userId);
        }
        return user != null && push(user, data);
    }

    private boolean push(User to, Map<String, String> data) {
        String channel = to.pushType == 1 ? standin.PushDelivery.FCM : to.pushType == 2 ? standin.PushDelivery.GETUI : null;
        boolean sent = channel != null && to.deviceToken != null
                && standin.PushDelivery.deliver(channel, to.deviceToken, data.get("msgTitle"), data.get("msgDesc"), data);
        log("push user=" + to.userID + " type=" + data.get("msgType") + (sent ? " sent" : " not sent"));
        return sent;
    }

    /** A private message (msgType 6) or a friend request (5) pushed, as the user's push settings allow. */
    private void pushMessage(User from, User to, int msgType, String text, JsonObject privateMsgInfo) {
        if ((msgType == 6 ? to.isRcvPrivateMsg : to.isRcvFriendMsg) != 1) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("msgType", String.valueOf(msgType));
        data.put("msgDisplay", "1");
        data.put("msgTitle", from.nickname == null || from.nickname.isEmpty() ? from.userID : from.nickname);
        data.put("msgDesc", text);
        if (privateMsgInfo != null) {
            data.put("privateMsgInfo", GSON.toJson(privateMsgInfo));
        }
        push(to, data);
    }

    // ---- publishing: deleting a post, the upload speed report; S3 out of service

    private boolean s3Down;

    /** While down, S3 refuses uploads (503), as when its operator takes it out of service. */
    public synchronized void setS3Down(boolean down) {
        s3Down = down;
    }

    private void putPublishEndpoints() {
        endpoints.put("POST /media/delRokk", new Endpoint(true, this::delRokk));
        endpoints.put("GET /user/networkSpeedStatistics", new Endpoint(true, this::networkSpeed));
    }

    /** Deletes one of the caller's own posts. */
    private JsonObject delRokk(Req r) {
        String id = r.param("rokkID");
        if (!rokks.removeIf(rokk -> rokk.rokkID.equals(id) && rokk.userId.equals(r.user.userID))) {
            return fail(1, "no such post");
        }
        r.user.rokkCnt--;
        log("delete post " + id + " by " + r.user.userID);
        return ok(new JsonObject());
    }

    /** How long an upload of size KB took the app, for the post targetID. */
    private JsonObject networkSpeed(Req r) {
        log("speed target=" + r.param("targetID") + " type=" + r.param("type") + " size=" + r.param("size")
                + " second=" + r.param("second"));
        return ok(new JsonObject());
    }
}
