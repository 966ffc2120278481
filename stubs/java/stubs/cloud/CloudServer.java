// Stand-in for the cloud API server that ApiUrls' hosts name: answers the app's form POSTs over HTTP on loopback and keeps accounts, sessions, devices, events, shares, chats, plans, orders and redeem codes in memory.
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every request is a form POST (fields urlencoded, the signed-in account's "session_id" among
 * them) to the path of an ApiUrls field; every reply is HTTP 200 with
 * {"resultCode": 0, "msg": "success", "content": ...}, or a non-zero resultCode with a "msg".
 * The codes are the ones the screens check: 10002 account exists, 10004 unknown account or
 * e-mail, 10005 wrong password, 10006 no session, 10010 malformed e-mail, 10016 account not
 * activated, 10017 wrong code, 10024 share limit, 10031 already shared or owned, 10033 already
 * activated, 10080 wrong password when closing the account, 10081 account still holds devices,
 * 10082 QR key used or unknown, 99 new device not registered yet.
 * GET serves the web pages (simple HTML), GET /activate?email=&code= is the link of the
 * activation mail, GET /_stub/mail?email= the last mail sent there (its code and link).
 * A TCP socket (the address webim/index and the device list's chat_servers give) takes the
 * app's newline-separated JSON frames (login, heartbeat, screen_say, screen_read_msg, say), answers
 * them, and pushes {"cmd":"account-activate"} when an account activates and {"cmd":"message"}
 * when the support side writes (postSupportMessage).
 * Device side: POST /device_bind with qrkey, device_sn and name registers a new doorbell (the
 * command socket, doorbell.socketHost/socketPort, is then sent web-register-device for the app);
 * POST /device_update_property with device_sn and properties keeps what the doorbell is set, and
 * with rcode and err_no answers that Wi-Fi change (device_wifi_register_result_v2); POST
 * /device_update_version_v2 with device_sn, firmware_ver and mcu_ver keeps the versions it runs
 * after an upgrade. GET /_stub/devices?email= lists the serials of the account's devices for the command
 * socket stand-in.
 * Run: java stubs.cloud.CloudServer [port]; the other stand-ins it names come from the
 * doorbell.socketHost/socketPort and doorbell.relayHost/relayPort properties.
 */
public class CloudServer {

    /** A reply with a non-zero resultCode. */
    static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Route {
        Object answer(Request r) throws Exception;
    }

    static class Request {
        final Map<String, String> form;
        Account account;

        Request(Map<String, String> form) {
            this.form = form;
        }

        String str(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        List<String> list(String key) {
            List<String> out = new ArrayList<>();
            for (String s : str(key).split(",")) {
                if (!s.trim().isEmpty()) out.add(s.trim());
            }
            return out;
        }
    }

    static class Account {
        String email, password, code, pushToken = "", appName = "";
        int uid;
        boolean active;
        long muteUntil;
        int muteTgMsg;
        /** The cloud settings its device list brings (config): the mall tab, the device's web service page, the chat service. */
        int showMall, webChatEnabled, chatServiceEnabled = 1;
    }

    static class Device {
        String sn, name, owner, timezone = "GMT+00:00";
        int id, order, notification = 3;
        final Map<String, String> shares = new LinkedHashMap<>();
        final JSONObject properties = new JSONObject();
        final JSONObject fields = new JSONObject();
        JSONObject record = new JSONObject();
    }

    public static class Mail {
        public final String to, code, link;

        Mail(String to, String code, String link) {
            this.to = to;
            this.code = code;
            this.link = link;
        }
    }

    static final Set<String> PUBLIC = Set.of("login_v2", "register_v4", "email_resend_account_activate",
            "mail_verify", "verify_code", "send_mail_pwd", "reset_password_v2", "app_upgrade/v3", "webim/index",
            "chat/sup_unread_count", "chat/sup_chat_list", "chat/sup_chat_publish", "chat/sup_read_message",
            "device_bind", "device_update_property", "device_update_version_v2", "ad/screen_ad_v2", "cfg/project_v5");
    static final int SHARE_LIMIT = 10;
    static final String SENDER = "no-reply@doorbell.example";

    private final HttpServer http;
    private final ServerSocket pushSocket;
    private final List<Socket> pushClients = new CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> sessions = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    /** Events with their "day" (yyyyMMdd) next to the fields the history screens read. */
    final List<JSONObject> events = new ArrayList<>();
    /** qrKey to {"share", sn} or {"register", email, name, sn once the doorbell has come}, a Wi-Fi change's rcode to {"wifi", sn, err_no}. */
    final Map<String, String[]> qrKeys = new HashMap<>();
    public final List<Mail> mails = new CopyOnWriteArrayList<>();
    /** Support messages before sign-in, by app id; questions' talks; feedback texts. */
    final Map<String, List<JSONObject>> supportChats = new HashMap<>();
    final Map<Integer, List<JSONObject>> talks = new HashMap<>();
    /** Each device's customer service chat (all screens). */
    final Map<String, List<JSONObject>> deviceChats = new HashMap<>();
    /** When each support message that runs out (an offer, a request to agree) ends, by msg_id; its expiry_time is the seconds left. */
    final Map<Long, Long> deadlines = new HashMap<>();
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
    /** Cloud plans offered to every device, redeem codes to plan ids, each device's plan. */
    public final List<JSONObject> plans = new ArrayList<>();
    final Map<String, String> redeemCodes = new HashMap<>();
    /** Every redeem code given out, used or not, to its plan id. */
    final Map<String, String> issuedCodes = new HashMap<>();
    final Map<String, JSONObject> services = new HashMap<>();
    final List<JSONObject> orders = new ArrayList<>();
    /** The newest app: version "x.y.z@build", content, is_toast, is_force. */
    public final JSONObject appVersion = new JSONObject();
    /** Whether app_score asks the app to request a store review. */
    public volatile boolean askForReview;
    /** The kinds of device the add-device menu offers: groups with their child_note lists. */
    public final JSONArray deviceKinds = new JSONArray();
    /** Each oem's features that the device list brings as project_attribute: oem, pir, card, ring, cloud_storage, motion {type, level, value}. */
    public final JSONArray projectAttributes = new JSONArray();
    /** The object store that events' endpoint names: their clips (fileName) and covers (fileName with .jpg). */
    public final ObjectStore store = new ObjectStore(0);
    /** Each serial's model as the factory registered it (oem, firmware_ver ...): the record that a doorbell binding starts with. */
    public final Map<String, JSONObject> models = new HashMap<>();

    public CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        pushSocket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        try {
            appVersion.put("version", "1.0.0@1").put("content", "").put("is_toast", 0).put("is_force", 0);
            deviceKinds.put(new JSONObject().put("name", "Doorbell").put("selected_img", "").put("default_img", "")
                    .put("child_note", new JSONArray().put(new JSONObject().put("name", "Video doorbell").put("menu_img", "")
                            .put("static_img", "").put("gif_img", "").put("is_redled_display", 1).put("is_reset", 0).put("bluetooth", 1))));
            addPlan("basic_30", "Cloud Basic", "30 days of recordings", "2.99", 30);
            addPlan("plus_365", "Cloud Plus", "365 days of recordings", "29.99", 365);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        routes();
        http.start();
        Thread t = new Thread(this::acceptPush, "cloud-push");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("cloud stand-in on " + server.baseUrl() + ", object store on " + server.store.endpoint());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** What doorbell.apiHost (and doorbell.legacyApiHost) is set to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void close() {
        http.stop(0);
        store.close();
        try {
            pushSocket.close();
        } catch (IOException ignored) {
        }
    }

    // ------------------------------------------------------------ what tests and other stand-ins call

    /** The last mail sent to this address, or null. */
    public Mail lastMail(String email) {
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i).to.equalsIgnoreCase(email)) return mails.get(i);
        }
        return null;
    }

    /** The push token and app name that the account's app last sent (set_app_token), or null. */
    public synchronized String[] appToken(String email) {
        Account a = accounts.get(email);
        return a == null ? null : new String[]{a.pushToken, a.appName};
    }

    /** Whether the account's notifications are muted now (mute, increment_mute). */
    public synchronized boolean muted(String email) {
        Account a = accounts.get(email);
        return a != null && a.muteUntil > System.currentTimeMillis();
    }

    /** An account that has registered and activated. */
    public synchronized void addAccount(String email, String password) {
        Account a = newAccount(email, password);
        a.active = true;
    }

    /**
     * A device owned by the account; record holds more list fields (state, product_id ...). What
     * every server record has is filled in where record lacks it: the model (oem) and the object
     * store that the doorbell's card recordings go to (endpoint, bucket, ossFromId).
     */
    public synchronized void addDevice(String ownerEmail, String sn, String name, JSONObject record) {
        Device d = new Device();
        d.sn = sn;
        d.name = name;
        d.owner = ownerEmail.toLowerCase(Locale.US);
        d.id = ids.incrementAndGet();
        d.order = devices.size();
        if (record != null) d.record = record;
        try {
            if (!d.record.has("oem")) d.record.put("oem", "db-std");
            if (!d.record.has("endpoint")) d.record.put("endpoint", store.endpoint()).put("bucket", "doorbell").put("ossFromId", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        devices.put(sn, d);
    }

    /** An event of the device on day (yyyyMMdd); event holds fileName, type, length, mark ...; the lists answer is_vip from the device's plan. */
    public synchronized void addEvent(String sn, String day, JSONObject event) throws JSONException {
        Device d = devices.get(sn);
        event.put("deviceSn", sn).put("day", day);
        if (!event.has("deviceName") && d != null) event.put("deviceName", d.name);
        if (!event.has("endpoint")) event.put("endpoint", store.endpoint()).put("bucket", "doorbell").put("ossFromId", 1);
        events.add(event);
    }

    /** An event whose clip and cover the object store holds; the cover's key is the clip's with its video suffix made .jpg. */
    public synchronized void addEvent(String sn, String day, JSONObject event, byte[] clip, byte[] cover) throws JSONException {
        String name = event.getString("fileName");
        store.put(name, clip);
        store.put(name.substring(0, name.lastIndexOf('.')) + ".jpg", cover);
        addEvent(sn, day, event);
    }

    public synchronized void addPlan(String id, String title, String info, String price, int days) throws JSONException {
        plans.add(new JSONObject().put("cloud_product_id", id).put("title", title).put("info", info)
                .put("price", price).put("price2", price).put("cycle_days", days).put("service_days", days)
                .put("trial_days", 0).put("is_subscribe", 0).put("group", 0).put("hot", 0).put("discount", 0)
                .put("os_pay_id", id).put("service_duration", days).put("level", 0));
    }

    public synchronized void addRedeemCode(String code, String planId) {
        redeemCodes.put(code.toUpperCase(Locale.US), planId);
        issuedCodes.put(code.toUpperCase(Locale.US), planId);
    }

    /** The account's cloud settings: the mall tab shown, the device's web service page instead of its chat, the chat service on (off: feedback by form). */
    public synchronized void setSettings(String email, boolean mall, boolean webChat, boolean chatService) {
        Account a = accounts.get(email.toLowerCase(Locale.US));
        a.showMall = mall ? 1 : 0;
        a.webChatEnabled = webChat ? 1 : 0;
        a.chatServiceEnabled = chatService ? 1 : 0;
    }

    /** A question the account asked, its text being the first talk; returns its id. */
    public synchronized int addQuestion(String email, String text) throws JSONException {
        int id = ids.incrementAndGet();
        talks.put(id, new ArrayList<>(List.of(talk(id, email.toLowerCase(Locale.US), 0, text))));
        return id;
    }

    /** The properties the app last stored for the device (app_update_property). */
    public synchronized JSONObject deviceProperties(String sn) {
        Device d = devices.get(sn);
        return d == null ? new JSONObject() : d.properties;
    }

    /** The serials of the account's devices, owned or shared. */
    public synchronized JSONArray deviceSerials(String email) {
        JSONArray out = new JSONArray();
        Account a = accounts.get(email.toLowerCase(Locale.US));
        if (a != null) for (Device d : mine(a)) out.put(d.sn);
        return out;
    }

    /** The fields the app last stored for the device (detection_area). */
    public synchronized JSONObject deviceFields(String sn) {
        Device d = devices.get(sn);
        return d == null ? new JSONObject() : d.fields;
    }

    /** A reply of the support side to the question's chat, or to the feedback chat (the account's uid as its question id). */
    public synchronized void postReply(int questionId, String text) throws JSONException {
        List<JSONObject> asked = talks.computeIfAbsent(questionId, k -> new ArrayList<>());
        // in the feedback chat (feedback talks) the reply is a feedback talk too
        JSONObject t = talk(questionId, asked.stream().anyMatch(x -> x.has("feedback")) ? "feedback" : "service", "service", 1, text);
        asked.add(t);
        push(new JSONObject(t.toString()).put("cmd", "message").put("chat_id", t.getInt("id")).toString());
    }

    /** A message of the support side in the device's chat, pushed to the connected app. */
    public synchronized void postSupportMessage(String sn, int screen, String text) throws JSONException {
        postSupport(sn, screen, new JSONObject().put("txt", text), false, 0);
    }

    /** A picture of the support side in the device's chat that asks the user to agree (show_button), open for secondsLeft. */
    public synchronized void postSupportRequest(String sn, int screen, String pictureAddress, int secondsLeft) throws JSONException {
        postSupport(sn, screen, new JSONObject().put("txt", "img[" + pictureAddress + "]"), true, secondsLeft);
    }

    /** One of the cloud's plans offered in the device's chat (cloud_storage_txt, the card that opens the purchase screen), open for secondsLeft. */
    public synchronized void postPlanOffer(String sn, int screen, String planId, int secondsLeft) throws JSONException {
        JSONObject p;
        try {
            p = plan(planId);
        } catch (Refused e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        // price is "original|discounted"
        postSupport(sn, screen, new JSONObject().put("cloud_storage_txt", new JSONObject().put("cycle_days", p.getInt("cycle_days"))
                .put("service_days", p.getInt("service_days")).put("trial_days", p.getInt("trial_days"))
                .put("is_trial", p.getInt("trial_days") > 0 ? 1 : 0).put("os_pay_id", p.getString("os_pay_id"))
                .put("price", p.getString("price") + "|" + p.getString("price2"))), false, secondsLeft);
    }

    /** A reply of the support side in the chat of an app that is not signed in (by its app id). */
    public synchronized void postReplyBeforeSignIn(String appId, String text) throws JSONException {
        supportChats.computeIfAbsent(appId, k -> new ArrayList<>()).add(supportMessage(appId, 1, text));
    }

    /** The doorbell came back with the key the app gave it; the command socket tells the app (web-register-device). */
    public synchronized boolean bindDevice(String qrKey, String sn, String name) {
        String[] key = qrKeys.get(qrKey);
        if (key == null || !"register".equals(key[0])) return false;
        if (!devices.containsKey(sn)) addDevice(key[1], sn, name == null || name.isEmpty() ? key[2] : name, models.get(sn));
        qrKeys.put(qrKey, new String[]{"register", key[1], key[2], sn});
        registered(key[1], sn);
        return true;
    }

    // ------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                if ("_stub/mail".equals(path)) {
                    Mail m = lastMail(query.getOrDefault("email", ""));
                    out = (m == null ? "{}" : new JSONObject().put("to", m.to).put("code", m.code).put("link", m.link).toString())
                            .getBytes(StandardCharsets.UTF_8);
                } else if ("_stub/devices".equals(path)) {
                    out = deviceSerials(query.getOrDefault("email", "")).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    out = page(path, query).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                }
            } else {
                Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                form.putAll(query);
                out = answer(path, new Request(form)).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            out = ("{\"resultCode\":-1,\"msg\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    synchronized JSONObject answer(String path, Request r) throws JSONException {
        JSONObject reply = new JSONObject();
        try {
            Route route = routes.get(path);
            if (route == null) throw new Refused(10001, "no such api: " + path);
            r.account = sessions.get(r.str("session_id"));
            if (r.account == null && !PUBLIC.contains(path)) throw new Refused(10006, "session expired");
            Object content = route.answer(r);
            JSONObject more = new JSONObject();
            if (content instanceof Whole) {
                more = ((Whole) content).reply;
                content = ((Whole) content).content;
            }
            reply.put("resultCode", 0).put("msg", "success").put("content", content == null ? new JSONObject() : content);
            for (String k : keys(more)) reply.put(k, more.get(k));
        } catch (Refused e) {
            reply.put("resultCode", e.code).put("msg", e.getMessage());
            if (e instanceof RefusedWith) reply.put("content", ((RefusedWith) e).content);
        } catch (Exception e) {
            reply.put("resultCode", -1).put("msg", String.valueOf(e));
        }
        return reply;
    }

    /** Content that brings more top-level fields of the reply. */
    static class Whole {
        final JSONObject reply;
        final Object content;

        Whole(Object content, JSONObject reply) {
            this.content = content;
            this.reply = reply;
        }
    }

    static class RefusedWith extends Refused {
        final Object content;

        RefusedWith(int code, String msg, Object content) {
            super(code, msg);
            this.content = content;
        }
    }

    // ------------------------------------------------------------ the API

    private void routes() {
        // account
        routes.put("register_v4", r -> {
            String email = r.str("email").toLowerCase(Locale.US);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refused(10010, "illegal e-mail");
            if (accounts.containsKey(email)) throw new Refused(10002, "account exists");
            mailCode(newAccount(email, r.str("password")));
            return null;
        });
        routes.put("email_resend_account_activate", r -> {
            Account a = known(r.str("email"));
            if (a.active) throw new RefusedWith(10033, "already activated", new JSONObject());
            mailCode(a);
            return new JSONObject().put("emails", new JSONArray().put(SENDER));
        });
        routes.put("mail_verify", r -> {
            mailCode(known(r.str("email")));
            return null;
        });
        routes.put("verify_code", r -> {
            Account a = known(r.str("email"));
            if (!a.active && !r.str("code").equals(a.code)) throw new Refused(10017, "wrong code");
            activate(a);
            return null;
        });
        routes.put("login_v2", r -> {
            Account a = accounts.get(r.str("email").toLowerCase(Locale.US));
            if (a == null) throw new Refused(10004, "account does not exist");
            if (!a.password.equals(r.str("password"))) throw new Refused(10005, "wrong password");
            if (!a.active) throw new Refused(10016, "account not activated");
            String session = UUID.randomUUID().toString().replace("-", "");
            sessions.put(session, a);
            return new JSONObject().put("session_id", session).put("username", a.email).put("uid", a.uid)
                    .put("master", 1).put("chat_role", 0);
        });
        routes.put("logout", r -> {
            sessions.remove(r.str("session_id"));
            return null;
        });
        routes.put("send_mail_pwd", r -> {
            mailCode(known(r.str("email")));
            return null;
        });
        routes.put("reset_password_v2", r -> {
            Account a = known(r.str("email"));
            if (!r.str("code").equals(a.code)) throw new Refused(10017, "wrong code");
            a.password = r.str("password");
            return null;
        });
        routes.put("modify_pwd_v2", r -> {
            if (!r.account.password.equals(r.str("old_password"))) throw new Refused(10005, "wrong password");
            r.account.password = r.str("password");
            sessions.values().removeIf(a -> a == r.account);
            return null;
        });
        routes.put("account_cancel_v2", r -> {
            if (!r.account.password.equals(r.str("password"))) throw new Refused(10080, "wrong password");
            if (!mine(r.account).isEmpty()) throw new Refused(10081, "account still holds devices");
            accounts.remove(r.account.email);
            sessions.values().removeIf(a -> a == r.account);
            return null;
        });
        routes.put("app_score", r -> new JSONObject().put("is_show", askForReview ? 1 : 0));
        routes.put("set_app_token", r -> {
            r.account.pushToken = r.str("token");
            r.account.appName = r.str("app_name");
            return null;
        });
        routes.put("app_upgrade/v3", r -> new JSONObject(appVersion.toString()));
        routes.put("cfg/project_v5", r -> new JSONArray(deviceKinds.toString()));
        routes.put("webim/index", r -> new JSONObject().put("ip", "127.0.0.1").put("port", pushSocket.getLocalPort()));
        routes.put("get_mute", r -> mute(r.account));
        routes.put("mute", r -> {
            r.account.muteUntil = r.num("minutes", 0) > 0 ? System.currentTimeMillis() + r.num("minutes", 0) * 60000L : 0;
            return mute(r.account);
        });
        routes.put("increment_mute", r -> {
            r.account.muteUntil = Math.max(r.account.muteUntil, System.currentTimeMillis()) + r.num("minutes", 0) * 60000L;
            return mute(r.account);
        });
        routes.put("mute_tgmsg", r -> {
            r.account.muteTgMsg = r.num("mute", 0);
            return null;
        });
        routes.put("ad/screen_ad_v2", r -> null);
        for (String done : new String[]{"close_family", "close_device_welcome", "unread_events_clean",
                "ota_flag_upgrading", "google_subscribe_replenish_log"}) {
            routes.put(done, r -> null);
        }

        // support before sign-in, by app id
        routes.put("chat/sup_unread_count", r -> {
            int count = 0;
            for (JSONObject m : support(r)) if (m.getInt("role") == 1 && m.getInt("is_read") == 0) count++;
            return new JSONObject().put("count", count);
        });
        routes.put("chat/sup_chat_list", r -> new JSONArray(support(r)));
        routes.put("chat/sup_chat_publish", r -> {
            JSONObject m = supportMessage(r.str("app_id"), 0, r.str("content"));
            support(r).add(m);
            return m;
        });
        routes.put("chat/sup_read_message", r -> {
            // ids is {"msg_id":[...]}
            JSONArray read = new JSONObject(r.str("ids")).getJSONArray("msg_id");
            for (JSONObject m : support(r)) {
                for (int i = 0; i < read.length(); i++) if (m.getLong("msg_id") == read.getLong(i)) m.put("is_read", 1);
            }
            return null;
        });

        // devices
        routes.put("list_v6", r -> {
            JSONArray list = new JSONArray();
            for (Device d : mine(r.account)) list.put(listEntry(d, r.account));
            return new JSONObject().put("list", list).put("config", config(r.account)).put("project_attribute", projectAttributes);
        });
        routes.put("device_edit", r -> {
            Device d = r.form.containsKey("device_id") ? byId(r.account, r.num("device_id", -1)) : device(r);
            if (r.form.containsKey("name")) d.name = r.str("name");
            if (r.form.containsKey("timezone")) d.timezone = r.str("timezone");
            return null;
        });
        routes.put("device_set_order", r -> {
            JSONArray order = new JSONArray(r.str("order_list"));
            for (int i = 0; i < order.length(); i++) {
                byId(r.account, order.getJSONObject(i).getInt("deviceId")).order = order.getJSONObject(i).getInt("order");
            }
            return null;
        });
        Route remove = r -> {
            Device d = device(r);
            if (d.owner.equals(r.account.email)) {
                devices.remove(d.sn);
                if ("1".equals(r.str("retain_files"))) return null;
                events.removeIf(e -> d.sn.equals(e.optString("deviceSn")));
            } else {
                d.shares.remove(r.account.email);
            }
            return null;
        };
        routes.put("device_remove_v2", remove);
        routes.put("device_remove_v3", remove);
        routes.put("device_property", r -> new JSONObject().put("properties", device(r).properties));
        // the doorbell reports what it is set; rcode with err_no is its answer to a Wi-Fi change (0 when it joined)
        routes.put("device_update_property", r -> {
            Device d = devices.get(r.str("device_sn"));
            if (d == null) throw new Refused(10004, "no such device");
            JSONObject p = new JSONObject(r.form.getOrDefault("properties", "{}"));
            for (String k : keys(p)) d.properties.put(k, p.get(k));
            if (r.form.containsKey("rcode")) qrKeys.put(r.str("rcode"), new String[]{"wifi", d.sn, String.valueOf(r.num("err_no", 0))});
            return null;
        });
        routes.put("app_update_property", r -> {
            Device d = device(r);
            JSONObject p = new JSONObject(r.str("properties"));
            for (String k : keys(p)) d.properties.put(k, p.get(k));
            return null;
        });
        routes.put("detection_area", r -> {
            Device d = device(r);
            for (String k : r.form.keySet()) {
                if (!k.equals("session_id") && !k.equals("device_sn")) d.fields.put(k, parse(r.str(k)));
            }
            return null;
        });
        routes.put("get_detection_area", r -> device(r).fields);
        routes.put("set_notification_v2", r -> {
            device(r).notification = r.num("notification", 3);
            return null;
        });
        routes.put("set_led_time", r -> {
            device(r).properties.put("led_open_time", r.num("time", 0));
            return null;
        });
        routes.put("ota_upgrade_v2", r -> {
            JSONArray out = new JSONArray();
            for (String sn : r.list("device_sns")) {
                Device d = devices.get(sn);
                JSONObject ota = d == null ? null : upgrade(d);
                if (ota != null) out.put(new JSONObject(ota.toString()).put("device_sn", sn));
            }
            return out;
        });
        routes.put("check_upgrade", r -> upgrade(device(r)));
        // the doorbell reports the versions it runs after an upgrade, by its serial; the app's own report (with its session) brings none
        routes.put("device_update_version_v2", r -> {
            Device d = r.account != null ? device(r) : devices.get(r.str("device_sn"));
            if (d == null) throw new Refused(10004, "no such device");
            for (String k : new String[]{"firmware_ver", "mcu_ver"}) if (r.form.containsKey(k)) d.record.put(k, r.str(k));
            return null;
        });
        routes.put("ota_get_state", r -> new JSONObject().put("state", device(r).record.optInt("ota_state", 0)));
        routes.put("device_apply_upgrade_cloud", r -> {
            Device d = device(r);
            return d.record.has("cloud_upgrade") ? d.record.getJSONObject("cloud_upgrade") : null;
        });

        // adding devices
        routes.put("device_register", r -> {
            String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            qrKeys.put(key, new String[]{"register", r.account.email, r.str("name")});
            return new JSONObject().put("qrKey", key);
        });
        routes.put("device_wifi_register_result_v2", r -> {
            String[] key = qrKeys.get(r.str("qrkey"));
            if (key != null && "wifi".equals(key[0])) {
                if (!"0".equals(key[2])) throw new Refused(Integer.parseInt(key[2]), "the device could not join the network");
                return new JSONObject().put("device_sn", key[1]);
            }
            if (key == null || !"register".equals(key[0])) throw new Refused(10082, "unknown key");
            if (key.length < 4) throw new Refused(99, "device not registered yet");
            return new JSONObject().put("device_sn", key[3]);
        });
        routes.put("device_bind", r -> {
            // A doorbell set up over its hotspot brings the app's session and the app's rcode as its key.
            if (r.account != null && !qrKeys.containsKey(r.str("qrkey"))) qrKeys.put(r.str("qrkey"), new String[]{"register", r.account.email, r.str("name")});
            if (!bindDevice(r.str("qrkey"), r.str("device_sn"), r.str("name"))) throw new Refused(10082, "unknown key");
            return null;
        });

        // sharing
        routes.put("share_record", r -> {
            Device d = owned(r);
            if (d.shares.size() >= SHARE_LIMIT) throw new Refused(10024, "share limit");
            String key = UUID.randomUUID().toString().replace("-", "");
            qrKeys.put(key, new String[]{"share", d.sn});
            return new JSONObject().put("qrKey", key);
        });
        routes.put("device_share_replenish", r -> {
            String[] key = qrKeys.remove(r.str("qrkey"));
            if (key == null || !"share".equals(key[0]) || !devices.containsKey(key[1])) throw new Refused(10082, "QR code used");
            share(devices.get(key[1]), r.account.email);
            return null;
        });
        routes.put("email_device_share", r -> {
            Device d = owned(r);
            Account to = accounts.get(r.str("email").toLowerCase(Locale.US));
            if (to == null) throw new Refused(10004, "no account with this e-mail");
            share(d, to.email);
            return null;
        });
        routes.put("email_share_list", r -> {
            JSONArray out = new JSONArray();
            for (Map.Entry<String, String> s : owned(r).shares.entrySet()) {
                Account a = accounts.get(s.getKey());
                out.put(new JSONObject().put("email", s.getKey()).put("day", s.getValue()).put("uid", a == null ? 0 : a.uid));
            }
            return out;
        });
        routes.put("email_share_del", r -> {
            Device d = owned(r);
            for (String email : r.list("emails")) d.shares.remove(email.toLowerCase(Locale.US));
            return null;
        });
        routes.put("device_transfer_v2", r -> {
            Device d = owned(r);
            Account to = accounts.get(r.str("email").toLowerCase(Locale.US));
            if (to == null) throw new Refused(10004, "no account with this e-mail");
            d.shares.remove(to.email);
            d.owner = to.email;
            return null;
        });

        // events
        // a page of the day's events of one kind: visitors' lists leave out deliveries, delivered lists hold only them
        java.util.function.Function<java.util.function.Predicate<JSONObject>, Route> page = kind -> r -> {
            List<JSONObject> found = events(r, r.str("date"));
            found.removeIf(kind.negate());
            int page1 = Math.max(1, r.num("page", 1)), size = 30;
            JSONArray items = new JSONArray();
            for (int i = (page1 - 1) * size; i < Math.min(found.size(), page1 * size); i++) items.put(listed(found.get(i)));
            return new JSONObject().put("item_count", found.size()).put("item_date", digits(r.str("date")))
                    .put("item_max_page", (found.size() + size - 1) / size).put("items", items).put("need_purchase", 0);
        };
        for (String p : new String[]{"oss_get_files_v8_android", "oss_get_files_v9"}) {
            routes.put(p, page.apply(e -> true));
        }
        routes.put("oss_get_files_visitors", page.apply(e -> !delivery(e)));
        routes.put("oss_get_files_delivered", page.apply(CloudServer::delivery));
        Route month = r -> {
            JSONArray normal = new JSONArray();
            for (JSONObject e : events(r, r.str("date"))) {
                if (!contains(normal, e.getString("day"))) normal.put(e.getString("day"));
            }
            return new JSONObject().put("normal", normal).put("exp", new JSONArray());
        };
        for (String p : new String[]{"oss_month_has_dates_v3", "oss_month_has_dates_v4"}) {
            routes.put(p, month);
        }
        // v2 answers each day of the month that has events as [yyyyMMdd, count]
        routes.put("oss_month_has_dates_v2", r -> {
            Map<String, Integer> counts = new TreeMap<>();
            for (JSONObject e : events(r, r.str("date"))) counts.merge(e.getString("day"), 1, Integer::sum);
            JSONArray out = new JSONArray();
            for (Map.Entry<String, Integer> c : counts.entrySet()) out.put(new JSONArray().put(Integer.parseInt(c.getKey())).put(c.getValue()));
            return out;
        });
        Route lastDays = r -> {
            JSONArray out = new JSONArray();
            SimpleDateFormat day = utc("yyyyMMdd");
            for (int i = r.num("days", 7) - 1; i >= 0; i--) {
                Date d = new Date(System.currentTimeMillis() - i * 86400000L);
                r.form.put("device_sns", r.str("device_sn"));
                out.put("[" + day.format(d) + "," + events(r, day.format(d)).size() + ",0]");
            }
            return out;
        };
        routes.put("oss_last_v2", lastDays);
        routes.put("oss_last_v3", lastDays);
        routes.put("oss_find", r -> {
            for (JSONObject e : events) if (e.getString("fileName").equals(r.str("file_name"))) return listed(e);
            throw new Refused(10004, "no such event");
        });
        routes.put("oss_del_file", r -> {
            List<String> names = r.list("file_names");
            events.removeIf(e -> names.contains(e.optString("fileName")) && mine(r.account).contains(devices.get(e.optString("deviceSn"))));
            return null;
        });
        routes.put("oss_get_files_v10", r -> new JSONObject().put("oss_config", new JSONObject().put("ossFromId", 1)
                .put("endpoint", System.getProperty("doorbell.ossEndpoint", store.endpoint())).put("bucket", "doorbell")));
        Route sts = r -> new JSONObject().put("AccessKeyId", "stand-in").put("AccessKeySecret", "stand-in")
                .put("SecurityToken", UUID.randomUUID().toString())
                .put("Expiration", utc("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(System.currentTimeMillis() + 3600000L)));
        routes.put("sts/token", sts);
        routes.put("sts/token_with_guest", sts);

        // cloud storage, orders, redeem codes
        routes.put("pay/cloud_product_list_v4", r -> new Whole(new JSONArray(plans), new JSONObject().put("curr_service", service(device(r)))));
        routes.put("pay/cloud_product_list_v3", r -> new Whole(new JSONArray(plans), new JSONObject().put("curr_service", service(device(r))).put("purchase", new JSONArray(plans))
                .put("queue", service(device(r)).getJSONArray("queue"))));
        routes.put("pay/cloud_product_subscribe_list_v2", r -> new Whole(new JSONObject().put("cloud_storage", new JSONArray(plans))
                .put("popup_config", new JSONObject().put("total", 0).put("interval", 0)), new JSONObject().put("curr_service", service(device(r)))));
        routes.put("expand_item_click_event", r -> new Whole(new JSONArray(plans), new JSONObject().put("curr_service", service(device(r)))));
        routes.put("pay/cloud_product_subscribe_with_cond_v2", r -> new JSONArray(plans));
        routes.put("get_cur_cloud_storage", r -> service(device(r)));
        routes.put("pay/cloud_storage_order_sta", r -> service(device(r)));
        Route order = r -> {
            orders.add(new JSONObject(r.form).put("time", now()));
            return null;
        };
        routes.put("pay/google_verify_receipt_v2", order);
        routes.put("subscribepay/google_reported_order", order);
        routes.put("check_order", r -> {
            for (JSONObject o : orders) {
                if (o.optString("purchase_token").equals(r.str("purchase_token")) || o.optString("sku").equals(r.str("sku"))) {
                    return new JSONObject().put("status", 0);
                }
            }
            return new JSONObject().put("status", 1);
        });
        routes.put("pay/redeem_code", r -> {
            String planId = redeemCodes.remove(r.str("code").toUpperCase(Locale.US));
            if (planId == null) throw new Refused(10082, "unknown or used code");
            grant(device(r), plan(planId));
            return null;
        });
        routes.put("chat/code_sn_info", r -> {
            // the app sends the code as device_sn; export_status 2 is a redeemed code
            String code = r.str("device_sn").toUpperCase(Locale.US);
            String planId = issuedCodes.get(code);
            if (planId == null) throw new Refused(10082, "unknown code");
            JSONObject plan = plan(planId);
            return new JSONObject().put("title", plan.getString("title")).put("product_name", plan.getString("info"))
                    .put("export_status", redeemCodes.containsKey(code) ? 1 : 2);
        });

        // customer service and feedback
        routes.put("question_create", r -> {
            int id = ids.incrementAndGet();
            talks.put(id, new ArrayList<>(List.of(talk(id, r.account.email, 0, r.str("title") + "\n" + r.str("content")))));
            return new JSONObject().put("question_id", id).put("device_sn", r.str("device_sn")).put("title", r.str("title"));
        });
        routes.put("chat_list", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : talks.getOrDefault(r.num("question_id", 0), List.of())) {
                if (t.getInt("id") > r.num("latest_id", 0)) out.put(t);
            }
            return out;
        });
        routes.put("remove_record", r -> {
            List<String> gone = r.list("ids");
            talks.getOrDefault(r.num("question_id", 0), new ArrayList<>()).removeIf(t -> gone.contains(String.valueOf(t.optInt("id"))));
            return null;
        });
        routes.put("app_feedback", r -> {
            if (r.str("content").trim().isEmpty()) throw new Refused(10030, "empty feedback");
            feedback.add(new JSONObject().put("email", r.account.email).put("content", r.str("content")).put("ctime", now()));
            return null;
        });
        routes.put("chat_for_question_count_v4", r -> {
            JSONArray out = new JSONArray();
            for (String sn : r.list("device_sns")) {
                int[] badge = new int[4];
                for (JSONObject m : deviceChats.getOrDefault(sn, List.of())) {
                    if (m.getInt("role") == 1 && m.getInt("is_read") == 0 && m.getInt("screen") < 4) badge[m.getInt("screen")]++;
                }
                out.put(new JSONObject().put("device_sn", sn).put("badge", new JSONArray(badge)));
            }
            return out;
        });
        routes.put("chat/list_with_screen_v4", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject m : deviceChats.getOrDefault(device(r).sn, List.of())) if (m.getInt("screen") == r.num("screen", 0)) list.put(withTimeLeft(m));
            return new JSONObject().put("list", list).put("service_satisfaction_survey_enable", 0);
        });
        routes.put("chat/publish_message_v2", r -> {
            JSONObject frame = new JSONObject(r.str("content"));
            JSONObject agreed = agreeAnswer(frame);
            if (agreed != null) return new JSONObject().put("from", r.account.email).put("role", 0).put("ctime", now()).put("content", agreed);
            JSONObject m = say(frame.getString("device_sn"), frame.optInt("screen"), r.account.email, 0, frame.getJSONObject("content").optString("txt"));
            return new JSONObject().put("from", r.account.email).put("role", 0).put("ctime", m.getString("ctime"))
                    .put("content", new JSONObject().put("msg_id", m.getLong("msg_id")).put("screen", m.getInt("screen")).put("txt", m.getJSONObject("content").getString("txt")));
        });
        routes.put("chat/read_message_v2", r -> {
            read(new JSONObject(r.str("content")));
            return null;
        });
        routes.put("chat_for_feedback_count", r -> new JSONObject().put("count", 0));
        routes.put("chat/chat_home_ad", r -> {
            // the device's activity messages (screen 2), the last page_size of them
            List<JSONObject> ads = new ArrayList<>();
            for (JSONObject m : deviceChats.getOrDefault(device(r).sn, List.of())) if (m.getInt("screen") == 2) ads.add(withTimeLeft(m));
            return new JSONArray(ads.subList(Math.max(0, ads.size() - r.num("page_size", 20)), ads.size()));
        });
    }

    // ------------------------------------------------------------ helpers of the routes

    /** The upgrade stored for the device (its record's ota), offered only when newer than the firmware or MCU it runs. */
    private static JSONObject upgrade(Device d) {
        JSONObject ota = d.record.optJSONObject("ota");
        boolean newer = ota != null && (newer(ota.optString("firmware_ver"), d.record.optString("firmware_ver"))
                || newer(ota.optString("mcu_ver"), d.record.optString("mcu_ver")));
        return newer ? ota : null;
    }

    /** Whether dotted version a is later than b (an unknown b is older than any). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt("0" + digits(x[i])) : 0, q = i < y.length ? Integer.parseInt("0" + digits(y[i])) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    /** Hands web-register-device to the command socket that the config names, which passes it on to the apps connected there. */
    private void registered(String email, String sn) {
        String host = System.getProperty("doorbell.socketHost", "127.0.0.1");
        try (Socket s = new Socket(host, Integer.getInteger("doorbell.socketPort", 9003))) {
            JSONObject result = new JSONObject().put("cmd", "web-register-device").put("username", email).put("dev_id", sn).put("err_no", 0);
            s.getOutputStream().write(result.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // no command socket there
        }
    }

    private Account newAccount(String email, String password) {
        Account a = new Account();
        a.email = email.toLowerCase(Locale.US);
        a.password = password;
        a.uid = ids.incrementAndGet();
        accounts.put(a.email, a);
        return a;
    }

    private Account known(String email) throws Refused {
        Account a = accounts.get(email.toLowerCase(Locale.US));
        if (a == null) throw new Refused(10004, "account does not exist");
        return a;
    }

    /** Sends a new six-digit code; the mail's link activates the account as the code does. */
    private void mailCode(Account a) {
        a.code = String.format(Locale.US, "%06d", (int) (Math.random() * 1000000));
        mails.add(new Mail(a.email, a.code, baseUrl() + "/activate?email=" + a.email + "&code=" + a.code));
    }

    private void activate(Account a) {
        a.active = true;
        push("{\"cmd\":\"account-activate\",\"resultCode\":0,\"username\":\"" + a.email + "\"}");
    }

    private JSONObject say(String sn, int screen, String from, int role, String text) throws JSONException {
        return say(sn, screen, from, role, new JSONObject().put("txt", text));
    }

    private JSONObject say(String sn, int screen, String from, int role, JSONObject content) throws JSONException {
        JSONObject m = new JSONObject().put("msg_id", ids.incrementAndGet()).put("question_id", 0).put("ctime", now())
                .put("role", role).put("is_read", role == 0 ? 1 : 0).put("screen", screen).put("msg_type", 0)
                .put("from_name", from).put("content", content);
        deviceChats.computeIfAbsent(sn, k -> new ArrayList<>()).add(m);
        return m;
    }

    /** Support's message in the device's chat, pushed to the connected app; askAgree shows the agree buttons, secondsLeft > 0 counts down to its end. */
    private void postSupport(String sn, int screen, JSONObject content, boolean askAgree, int secondsLeft) throws JSONException {
        JSONObject m = say(sn, screen, "service", 1, content);
        if (askAgree) m.put("show_button", 1);
        if (secondsLeft > 0) deadlines.put(m.getLong("msg_id"), System.currentTimeMillis() + secondsLeft * 1000L);
        push(new JSONObject(withTimeLeft(m).toString()).put("cmd", "message").put("device_sn", sn).put("from", "service").toString());
    }

    /**
     * The message as the chat answers it: one that runs out carries the seconds it has left (expiry_time); a request to
     * agree that is answered or whose time is up comes without its buttons (show_button 0).
     */
    private JSONObject withTimeLeft(JSONObject m) throws JSONException {
        Long end = deadlines.get(m.getLong("msg_id"));
        JSONObject out = new JSONObject(m.toString());
        if (end != null) out.put("expiry_time", Math.max(0, (end - System.currentTimeMillis()) / 1000));
        if (m.has("show_button") && !open(m)) out.put("show_button", 0);
        return out;
    }

    /** Whether support's request to agree still waits for the user: not answered (agree) and its time not up. */
    private boolean open(JSONObject m) throws JSONException {
        Long end = deadlines.get(m.getLong("msg_id"));
        return m.optInt("show_button") == 1 && !m.has("agree") && (end == null || end > System.currentTimeMillis());
    }

    /**
     * A screen_say whose txt is the user's answer to a request to agree ({"msg_id", "agree"}): the choice is kept on that
     * request while it is open, and the send is answered with msg_id, screen and agree (no txt: no message shows).
     * Null when the txt is no such answer.
     */
    private JSONObject agreeAnswer(JSONObject frame) throws JSONException {
        JSONObject content = frame.optJSONObject("content");
        JSONObject answer = content == null ? null : content.optJSONObject("txt");
        if (answer == null || !answer.has("msg_id") || !answer.has("agree")) return null;
        for (JSONObject m : deviceChats.getOrDefault(frame.optString("device_sn"), List.of())) {
            if (m.getLong("msg_id") == answer.getLong("msg_id") && open(m)) m.put("agree", answer.getInt("agree"));
        }
        return new JSONObject().put("msg_id", answer.getLong("msg_id")).put("screen", frame.optInt("screen")).put("agree", answer.getInt("agree"));
    }

    /** Marks the listed msg_id of a screen_read_msg frame read. */
    private void read(JSONObject frame) throws JSONException {
        JSONArray ids = frame.optJSONArray("msg_id");
        for (JSONObject m : deviceChats.getOrDefault(frame.optString("device_sn"), List.of())) {
            for (int i = 0; ids != null && i < ids.length(); i++) if (m.getLong("msg_id") == ids.getLong(i)) m.put("is_read", 1);
        }
    }

    private void push(String line) {
        for (Socket s : pushClients) {
            try {
                s.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
                s.getOutputStream().flush();
            } catch (IOException e) {
                pushClients.remove(s);
            }
        }
    }

    private List<Device> mine(Account a) {
        List<Device> out = new ArrayList<>();
        for (Device d : devices.values()) if (d.owner.equals(a.email) || d.shares.containsKey(a.email)) out.add(d);
        out.sort((x, y) -> Integer.compare(x.order, y.order));
        return out;
    }

    private Device device(Request r) throws Refused {
        Device d = devices.get(r.str("device_sn"));
        if (d == null || !mine(r.account).contains(d)) throw new Refused(10004, "no such device");
        return d;
    }

    private Device owned(Request r) throws Refused {
        Device d = device(r);
        if (!d.owner.equals(r.account.email)) throw new Refused(10004, "not the owner");
        return d;
    }

    private Device byId(Account a, int id) throws Refused {
        for (Device d : mine(a)) if (d.id == id) return d;
        throw new Refused(10004, "no such device");
    }

    private void share(Device d, String email) throws Refused {
        if (d.owner.equals(email) || d.shares.containsKey(email)) throw new Refused(10031, "already shared");
        if (d.shares.size() >= SHARE_LIMIT) throw new Refused(10024, "share limit");
        d.shares.put(email, utc("yyyy-MM-dd").format(new Date()));
    }

    private JSONObject listEntry(Device d, Account a) throws JSONException {
        JSONObject e = new JSONObject(d.record.toString());
        e.put("device_id", d.id).put("device_sn", d.sn).put("name", d.name).put("device_cname", d.sn)
                .put("timezone", d.timezone).put("order", d.order).put("notice_type", d.notification)
                .put("role", d.owner.equals(a.email) ? "owner" : "share");
        if (d.properties.has("ring_volume")) e.put("ring_volume", Integer.parseInt(String.valueOf(d.properties.get("ring_volume"))));
        if (d.properties.has("led_open_time")) e.put("led_open_time", d.properties.getInt("led_open_time"));
        // the motion setting the device reported, which the list keeps for the motion pages
        for (String k : new String[]{"PIR", "pir_duration", "nn_sens"}) if (d.properties.has(k)) e.put(k, d.properties.get(k));
        // a stored upgrade newer than what it runs: the list then asks ota_upgrade_v2 for it
        e.put("latest", upgrade(d) != null ? 1 : 0);
        // today's events (the device's day) as its visitors' and delivered lists tell them apart
        SimpleDateFormat day = utc("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone(d.timezone));
        String today = day.format(new Date());
        int visitors = 0, delivered = 0;
        for (JSONObject ev : events) {
            if (d.sn.equals(ev.optString("deviceSn")) && today.equals(ev.optString("day"))) {
                if (delivery(ev)) delivered++;
                else visitors++;
            }
        }
        return e.put("visitors", visitors).put("delivered", delivered);
    }

    /** The addresses of the other stand-ins, from the same properties that point the app at them. */
    private JSONObject config(Account a) throws JSONException {
        String socketHost = System.getProperty("doorbell.socketHost", "127.0.0.1");
        int socketPort = Integer.getInteger("doorbell.socketPort", 9003);
        String relayHost = System.getProperty("doorbell.relayHost", "127.0.0.1");
        int relayPort = Integer.getInteger("doorbell.relayPort", 17051);
        JSONObject m = mute(a);
        return new JSONObject()
                .put("cmd_servers", new JSONArray().put(new JSONObject().put("ip", socketHost).put("port", socketPort)))
                .put("p2p_servers", new JSONArray().put(new JSONObject().put("ip", relayHost).put("port", relayPort)))
                .put("stun_servers", new JSONArray().put(new JSONObject().put("ip", relayHost).put("port", relayPort)))
                .put("chat_servers", new JSONArray().put(new JSONObject().put("ip", "127.0.0.1").put("port", pushSocket.getLocalPort())))
                .put("push_server", new JSONObject().put("host", socketHost).put("port", socketPort))
                .put("uid", a.uid).put("chat_service_enabled", a.chatServiceEnabled).put("mute_tgmsg", a.muteTgMsg)
                .put("show_mall", a.showMall).put("web_chat_enabled", a.webChatEnabled)
                .put("mute", m.getInt("mute_time_diff") > 0 ? 1 : 0).put("mute_time_diff", m.getInt("mute_time_diff"));
    }

    private JSONObject mute(Account a) throws JSONException {
        long left = Math.max(0, a.muteUntil - System.currentTimeMillis()) / 1000;
        return new JSONObject().put("mute_time_diff", left);
    }

    private List<JSONObject> support(Request r) {
        return supportChats.computeIfAbsent(r.str("app_id"), k -> new ArrayList<>());
    }

    /** A message of the chat before sign-in: role 0 the app's (read), 1 the support side's (unread). */
    private JSONObject supportMessage(String appId, int role, String text) throws JSONException {
        int id = ids.incrementAndGet();
        return new JSONObject().put("msg_id", id).put("app_id", appId).put("ctime", now()).put("role", role)
                .put("is_read", role == 0 ? 1 : 0).put("content", new JSONObject().put("msg_id", id).put("txt", text)).put("msg_type", 0);
    }

    private JSONObject talk(int questionId, String from, int role, String text) throws JSONException {
        return talk(questionId, "service", from, role, text);
    }

    /** kind is service, develop or feedback: the key the app reads the text under. */
    private JSONObject talk(int questionId, String kind, String from, int role, String text) throws JSONException {
        JSONObject content = new JSONObject().put("txt", text);
        return new JSONObject().put("id", ids.incrementAndGet()).put("question_id", questionId).put("from", from)
                .put("role", role).put("ctime", now()).put("content", content).put("msg_type", 0)
                .put(kind, new JSONObject().put("content", content));
    }

    /** The signed-in account's events of the listed devices on a day (yyyyMMdd) or in a month (yyyyMM). */
    private List<JSONObject> events(Request r, String date) {
        String prefix = digits(date);
        List<String> sns = r.list("device_sns");
        List<Device> mine = mine(r.account);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : events) {
            Device d = devices.get(e.optString("deviceSn"));
            if (d != null && mine.contains(d) && (sns.isEmpty() || sns.contains(d.sn)) && e.optString("day").startsWith(prefix)) out.add(e);
        }
        Collections.reverse(out);
        return out;
    }

    /** A delivery: an event whose marks (what the doorbell saw) hold a package (2) or a courier delivering (7). */
    static boolean delivery(JSONObject e) {
        JSONArray mark = e.optJSONArray("mark");
        for (int i = 0; mark != null && i < mark.length(); i++) if (mark.optInt(i) == 2 || mark.optInt(i) == 7) return true;
        return false;
    }

    /** The event as the lists answer it: is_vip follows its device's cloud plan (days left), not what the event was stored with. */
    private JSONObject listed(JSONObject e) throws JSONException {
        Device d = devices.get(e.optString("deviceSn"));
        return new JSONObject(e.toString()).put("is_vip", d != null && service(d).getInt("left_days") > 0);
    }

    private JSONObject plan(String id) throws JSONException, Refused {
        for (JSONObject p : plans) if (p.getString("cloud_product_id").equals(id)) return p;
        throw new Refused(10004, "no such plan");
    }

    private void grant(Device d, JSONObject plan) throws JSONException {
        int days = plan.getInt("service_days") + service(d).getInt("left_days");
        services.put(d.sn, new JSONObject().put("info", plan.getString("title")).put("is_free", 0).put("left_days", days)
                .put("cycle_days", plan.getInt("cycle_days")).put("service_days", days).put("is_family", 0)
                .put("exp_date", utc("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L)))
                .put("queue", new JSONArray()));
    }

    /** The device's plan; a device without one has no days left. */
    private JSONObject service(Device d) throws JSONException {
        JSONObject s = services.get(d.sn);
        if (s != null) return s;
        return new JSONObject().put("info", "").put("is_free", 1).put("left_days", 0).put("cycle_days", 0)
                .put("service_days", 0).put("is_family", 0).put("exp_date", "").put("queue", new JSONArray());
    }

    // ------------------------------------------------------------ pages and the push socket

    static final Map<String, String> PAGES = Map.of(
            "install_agreement", "Terms of Service",
            "install_agreement_v2", "Terms of Service",
            "privacy_agreement", "Privacy Policy",
            "help_v2", "Help",
            "qa", "Help",
            "h5", "Device service",
            "activate", "Account activation");

    private String page(String path, Map<String, String> query) {
        String name = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
        String body = "This page is served by the cloud stand-in.";
        if ("activate".equals(name)) {
            synchronized (this) {
                Account a = accounts.get(query.getOrDefault("email", "").toLowerCase(Locale.US));
                boolean ok = a != null && a.code != null && a.code.equals(query.get("code"));
                if (ok) activate(a);
                body = ok ? "Your account is activated. You can sign in now." : "This activation link is not valid.";
            }
        }
        String title = PAGES.getOrDefault(name, name.isEmpty() ? "Home" : name);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
    }

    private void acceptPush() {
        while (!pushSocket.isClosed()) {
            try {
                Socket s = pushSocket.accept();
                pushClients.add(s);
                Thread reader = new Thread(() -> {
                    try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                        for (String line; (line = in.readLine()) != null; ) {
                            if (line.trim().startsWith("{")) chat(s, new JSONObject(line.trim()));
                        }
                    } catch (IOException | JSONException ignored) {
                    }
                    pushClients.remove(s);
                }, "cloud-push-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One frame of the app on the chat socket: login is answered, screen_say kept (an answer to agree on its request) and answered, screen_read_msg marks read. */
    private synchronized void chat(Socket s, JSONObject frame) throws JSONException, IOException {
        String cmd = frame.optString("cmd");
        JSONObject answer = null;
        JSONObject agreed = "screen_say".equals(cmd) ? agreeAnswer(frame) : null;
        if ("login".equals(cmd)) {
            answer = new JSONObject().put("cmd", "login").put("resultCode", 0);
        } else if (agreed != null) {
            answer = new JSONObject().put("cmd", "screen_say").put("resultCode", 0).put("role", 0).put("ctime", now()).put("content", agreed);
        } else if ("screen_say".equals(cmd)) {
            JSONObject txt = frame.optJSONObject("content");
            JSONObject m = say(frame.optString("device_sn"), frame.optInt("screen"), frame.optString("from"), 0, txt == null ? "" : txt.optString("txt"));
            answer = new JSONObject().put("cmd", "screen_say").put("resultCode", 0).put("role", 0).put("ctime", m.getString("ctime"))
                    .put("content", new JSONObject().put("msg_id", m.getLong("msg_id")).put("screen", m.getInt("screen")).put("txt", m.getJSONObject("content").getString("txt")));
        } else if ("screen_read_msg".equals(cmd)) {
            read(frame);
        } else if ("say".equals(cmd)) {
            // a question's or the feedback's talk: kept under its question id, answered with its chat id
            String kind = frame.has("feedback") ? "feedback" : frame.has("develop") ? "develop" : "service";
            int q = frame.optInt("question_id");
            JSONObject t = talk(q, kind, frame.optString("from"), 0, frame.getJSONObject(kind).getJSONObject("content").optString("txt"));
            talks.computeIfAbsent(q, k -> new ArrayList<>()).add(t);
            answer = new JSONObject().put("cmd", "say").put("resultCode", 0).put("ctime", t.getString("ctime"))
                    .put("content", new JSONObject().put("chat_id", t.getInt("id")));
        }
        if (answer != null) {
            s.getOutputStream().write((answer + "\n").getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
        }
    }

    // ------------------------------------------------------------ plain helpers

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        o.keys().forEachRemaining(out::add);
        return out;
    }

    private static Object parse(String text) {
        try {
            return text.trim().startsWith("[") ? new JSONArray(text) : text.trim().startsWith("{") ? new JSONObject(text) : text;
        } catch (JSONException e) {
            return text;
        }
    }

    private static boolean contains(JSONArray a, String s) {
        for (int i = 0; i < a.length(); i++) if (s.equals(a.optString(i))) return true;
        return false;
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String now() {
        return utc("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
