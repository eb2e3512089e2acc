// Stand-in for the app's API server (not the real one): a small JDK HttpServer on loopback that answers
// every endpoint of shared/API.md from the request and its in-memory state, seeded from stubs/server/seed.json.
// Start: ApiServer.start(port) (0 = free port), url(), stop(); or run main [port] (default 8080).
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pellerel.spintoearn.services.EnclosedData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    static class User {
        int id;
        String googleId, name, email, mobile, country, token, code, parentCode, fcm;
        boolean verified;
        int balance;
        LocalDate checkIn, spinDay, taskDone;
        int spinsUsed;
        Map<String, Integer> gamesUsed = new HashMap<String, Integer>();
        LocalDate gameDay;
        Set<String> installs = new HashSet<String>();
    }

    static class Req {
        String token = "";
        Map<String, String> fields = new HashMap<String, String>();
        Map<String, String> fileNames = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();

        /** A request value, decrypted when it is EnclosedData hex, as sent otherwise. */
        String p(String name) {
            return dec(fields.get(name));
        }
    }

    static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final JsonObject seed;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final List<User> users = new ArrayList<User>();
    private final List<JsonObject> redemptions = new ArrayList<JsonObject>();   // each with "_user"
    private final List<JsonObject> queries = new ArrayList<JsonObject>();       // each with "_user", "id"
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int nextUserId = 1, nextQueryId = 1, nextRedeemId = 1;
    private JsonObject task;

    private ApiServer(int port) throws IOException {
        String path = System.getProperty("spintoearn.seed", "stubs/server/seed.json");
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        task = seed.getAsJsonObject("task");
        if (seed.has("uploads")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("uploads").entrySet()) {
                uploads.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
            }
        }
        if (seed.has("users")) {
            for (JsonElement el : seed.getAsJsonArray("users")) {
                JsonObject o = el.getAsJsonObject();
                User u = newUser(s(o, "google_id"), s(o, "user_name"), s(o, "email_id"), s(o, "mobile_no"), s(o, "country"));
                if (o.has("token")) u.token = s(o, "token");
                if (o.has("referral_code")) u.code = s(o, "referral_code");
                if (o.has("parent_code")) u.parentCode = s(o, "parent_code");
                u.verified = o.has("verify_status") && o.get("verify_status").getAsBoolean();
                u.balance = o.has("balance") ? o.get("balance").getAsInt() : 0;
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException("ApiServer could not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in API server listening at " + s.url());
    }

    // ---- helpers for tests in the same JVM ----

    /** Answers the user's latest help query, as the admin of the real server would; false when there is none. */
    public synchronized boolean answer(String token, String text) {
        User u = byToken(token);
        for (int i = queries.size() - 1; i >= 0; i--) {
            JsonObject q = queries.get(i);
            if (q.get("_user").getAsInt() == u.id) {
                q.addProperty("status", 1);
                q.addProperty("ans_date", today().toString());
                q.addProperty("answer_text", text);
                return true;
            }
        }
        return false;
    }

    /** Replaces today's task ("click" or "download"); null type = no task today. */
    public synchronized void setTask(String type, String spin) {
        if (type == null) {
            task = null;
        } else {
            task = new JsonObject();
            task.addProperty("type", type);
            task.addProperty("spin", spin);
        }
    }

    /** Decides the user's latest redemption, as the real server's admin would: "reject" (with a remark) or "completed". */
    public synchronized void review(String token, String status, String remark) {
        User u = byToken(token);
        for (int i = redemptions.size() - 1; i >= 0; i--) {
            if (redemptions.get(i).get("_user").getAsInt() == u.id) {
                redemptions.get(i).addProperty("status", status);
                redemptions.get(i).addProperty("remark", remark);
                return;
            }
        }
    }

    /** Publishes a new app version (the package block of GetUserData / Android_Login). */
    public synchronized void setPackage(boolean hardUpdate, int versionCode) {
        JsonObject p = seed.getAsJsonObject("package");
        p.addProperty("hard_update", hardUpdate);
        p.addProperty("version_code", versionCode);
    }

    /** Stored balance of the user with this token, or null. */
    public synchronized Integer balance(String token) {
        User u = byToken(token);
        return u == null ? null : u.balance;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                byte[] img;
                synchronized (this) {
                    img = uploads.get(path.substring("/uploads/".length()));
                }
                if (img == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg", img);
                }
                return;
            }
            Req r = parse(ex);
            JsonObject answer;
            synchronized (this) {
                answer = route(path.substring(1), r);
            }
            send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                    OUT.toJson(answer == null ? fail("Unknown endpoint " + path) : answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", OUT.toJson(fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private JsonObject route(String name, Req r) {
        if (name.equals("Android_Login")) return login(r);
        User u = byToken(r.token);
        switch (name) {
            case "GetUserData": case "DailyCheckIn": case "GetSpin": case "CreditSpin": case "FunrewardWiseCoin":
            case "FunrewardWiseCredit": case "GetRedeemPlan": case "RedeemReq": case "UserRedeemHistory": case "VerifyReferralCode":
            case "GetMyTeam": case "GetNotifications": case "GetQueryType": case "HelpSupportRequest": case "AnswerHelpSupport":
            case "Get_Task": case "AdvertiseView":
                if (u == null) return fail("Invalid user");
                break;
            default:
                return null;
        }
        switch (name) {
            case "GetUserData": return ok("Success", userData(u));
            case "DailyCheckIn": return checkIn(u);
            case "GetSpin": return spin(u, null);
            case "CreditSpin": return spin(u, r.p("coin"));
            case "FunrewardWiseCoin": return game(u, r.p("game"), false);
            case "FunrewardWiseCredit": return game(u, r.p("game"), true);
            case "GetRedeemPlan": return list(seed.getAsJsonArray("plans"), "No redeem plan found");
            case "RedeemReq": return redeem(u, r.p("mobile_email"), r.p("plan_id"));
            case "UserRedeemHistory": return rows(redemptions, u, "No redeem history found");
            case "VerifyReferralCode": return verifyCode(u, r.p("referral_code"));
            case "GetMyTeam": return team(u);
            case "GetNotifications": return list(seed.getAsJsonArray("notifications"), "No notification found");
            case "GetQueryType": return list(seed.getAsJsonArray("query_types"), "No query type found");
            case "HelpSupportRequest": return helpRequest(u, r);
            case "AnswerHelpSupport": return rows(queries, u, "No query found");
            case "Get_Task": return getTask(u);
            default: return advertise(u, r.p("action"), r.p("package_name"));
        }
    }

    // ---- endpoints ----

    private JsonObject login(Req r) {
        String gid = r.p("google_id");
        User u = byToken(r.token);
        if (u == null && !gid.isEmpty()) {
            for (User x : users) if (gid.equals(x.googleId)) u = x;
        }
        if (u == null) {
            if (gid.isEmpty()) return code(fail("Google sign-in is required"), 1);
            String mobile = r.p("mobile_no");
            if (mobile.isEmpty()) return code(fail("Please verify your mobile number"), 2);
            String ref = r.p("referral_code");
            User owner = ref.isEmpty() ? null : byCode(ref);
            if (!ref.isEmpty() && owner == null) return code(fail("Invalid referral code"), 1);
            u = newUser(gid, r.p("user_name"), r.p("email_id"), mobile, r.p("country"));
            if (owner != null) {
                u.parentCode = owner.code;
                u.verified = true;
                u.balance += seedInt("referral_coin");
            }
        }
        String fcm = r.p("fcm_token");
        if (!fcm.isEmpty()) u.fcm = fcm;
        JsonObject data = userData(u);
        data.addProperty("token", u.token);
        return ok("Login successfully", data);
    }

    private JsonObject checkIn(User u) {
        if (today().equals(u.checkIn)) return fail("Your today's daily check in is already completed");
        u.checkIn = today();
        int coin = seedInt("checkin_coin");
        u.balance += coin;
        JsonObject d = new JsonObject();
        d.addProperty("final_balance", u.balance);
        d.addProperty("coin", coin);
        return ok("You got " + coin + " coins for your daily check in", d);
    }

    /** GetSpin (coin == null) or CreditSpin. */
    private JsonObject spin(User u, String coin) {
        if (!today().equals(u.spinDay)) {
            u.spinDay = today();
            u.spinsUsed = 0;
        }
        int total = seedInt("spins_per_day");
        String message = u.spinsUsed >= total ? "Your today's spins are completed. Please come back tomorrow" : "Spin the wheel";
        if (coin != null) {
            int c;
            try {
                c = Integer.parseInt(coin.trim());
            } catch (NumberFormatException e) {
                return fail("Invalid coin");
            }
            if (c < 0) return fail("Invalid coin");
            if (u.spinsUsed >= total) return fail(message);
            u.spinsUsed++;
            u.balance += c;
            message = "You won " + c + " coins";
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_spin", total);
        d.addProperty("complete_spin", u.spinsUsed);
        d.addProperty("remaining_spin", total - u.spinsUsed);
        if (coin != null) d.addProperty("final_balance", u.balance);
        return ok(message, d);
    }

    private JsonObject game(User u, String game, boolean credit) {
        if (!game.equals("match_color") && !game.equals("find_odd")) return fail("Invalid game");
        if (!today().equals(u.gameDay)) {
            u.gameDay = today();
            u.gamesUsed.clear();
        }
        int used = u.gamesUsed.containsKey(game) ? u.gamesUsed.get(game) : 0;
        int total = seedInt("games_per_day");
        int coin = seedInt("game_coin");
        if (credit) {
            if (used >= total) return fail("Your today's game rewards are completed. Please come back tomorrow");
            used++;
            u.gamesUsed.put(game, used);
            u.balance += coin;
        }
        JsonObject d = new JsonObject();
        d.addProperty("count_game", "" + used);
        d.addProperty("funreward_remaining", "" + (total - used));
        if (credit) {
            d.addProperty("final_balance", "" + u.balance);
            d.addProperty("coin", "" + coin);
        }
        return ok(credit ? "You won " + coin + " coins" : "Success", d);
    }

    private JsonObject redeem(User u, String to, String planId) {
        if (to.isEmpty()) return fail("Please enter mobile number or email id");
        JsonObject plan = null;
        for (JsonElement el : seed.getAsJsonArray("plans")) {
            if (s(el.getAsJsonObject(), "plan_id").equals(planId)) plan = el.getAsJsonObject();
        }
        if (plan == null) return fail("Invalid plan");
        int coin = Integer.parseInt(s(plan, "coin"));
        if (u.balance < coin) return fail("You don't have enough coins for this plan");
        u.balance -= coin;
        JsonObject row = new JsonObject();
        row.addProperty("_user", u.id);
        row.addProperty("id", nextRedeemId++);
        row.addProperty("status", "pending");
        row.add("remark", null);
        row.addProperty("req_date", today().toString());
        row.addProperty("coin", s(plan, "coin"));
        row.addProperty("country", s(plan, "country"));
        row.addProperty("email_id", to.contains("@") ? to : "");
        row.addProperty("mobile_no", to.contains("@") ? "" : to);
        row.addProperty("amount", s(plan, "amount"));
        row.addProperty("plan_type", s(plan, "type"));
        row.addProperty("plan_id", planId);
        redemptions.add(row);
        JsonObject d = new JsonObject();
        d.addProperty("final_balance", u.balance);
        return ok("Your redeem request has been sent", d);
    }

    private JsonObject verifyCode(User u, String code) {
        if (u.verified || u.parentCode != null) return fail("You have already verified a referral code");
        if (code.equalsIgnoreCase(u.code)) return fail("You can not use your own referral code");
        User owner = byCode(code);
        if (owner == null) return fail("Invalid referral code");
        int coin = seedInt("referral_coin");
        u.parentCode = owner.code;
        u.verified = true;
        u.balance += coin;
        JsonObject d = new JsonObject();
        d.addProperty("final_balance", u.balance);
        d.addProperty("coin", "" + coin);
        return ok("Referral code verified", d);
    }

    private JsonObject team(User u) {
        JsonArray a = new JsonArray();
        for (User x : users) {
            if (u.code.equals(x.parentCode)) {
                JsonObject o = new JsonObject();
                o.addProperty("user_name", x.name);
                o.addProperty("email_id", x.email);
                a.add(o);
            }
        }
        return list(a, "No member found in your network");
    }

    private JsonObject helpRequest(User u, Req r) {
        String typeId = r.fields.containsKey("type_id") ? r.fields.get("type_id") : "";
        String message = r.fields.containsKey("message") ? r.fields.get("message").trim() : "";
        String typeName = null;
        for (JsonElement el : seed.getAsJsonArray("query_types")) {
            if (s(el.getAsJsonObject(), "id").equals(typeId.trim())) typeName = s(el.getAsJsonObject(), "name");
        }
        if (typeName == null) return fail("Please select query type");
        if (message.isEmpty()) return fail("Please enter your message");
        int id = nextQueryId++;
        JsonObject q = new JsonObject();
        q.addProperty("_user", u.id);
        q.addProperty("id", id);
        q.addProperty("req_date", today().toString());
        q.addProperty("question_type", typeName);
        q.addProperty("question", message);
        q.addProperty("img1", (String) null);
        q.addProperty("img2", (String) null);
        int n = 1;
        for (String slot : new String[]{"image1", "image2"}) {
            byte[] b = r.files.get(slot);
            if (b != null && b.length > 0) {
                String fn = r.fileNames.get(slot);
                int dot = fn == null ? -1 : fn.lastIndexOf('.');
                String file = "q" + id + "_" + n + (dot >= 0 ? fn.substring(dot).toLowerCase() : ".png");
                uploads.put(file, b);
                q.addProperty("img" + n, "uploads/" + file);
                n++;
            }
        }
        q.addProperty("status", 0);
        q.add("ans_date", null);
        q.add("answer_text", null);
        q.add("answer_img", null);
        queries.add(q);
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        return ok("Your query has been submitted", d);
    }

    private JsonObject getTask(User u) {
        if (task == null) return fail("No task for today. Please visit tomorrow");
        if (today().equals(u.taskDone)) return fail("Your today's \"Offer\" task completed! \nPlease visit tomorrow to get more offer and get more coin");
        return ok("Success", task);
    }

    private JsonObject advertise(User u, String action, String pkg) {
        if (!action.equals("download") && !action.equals("click")) return fail("Invalid action");
        if (pkg.isEmpty()) return fail("Invalid package name");
        if (u.installs.contains(pkg)) return fail("Coins for this app are already credited");
        int coin = seedInt("install_coin");
        u.installs.add(pkg);
        u.taskDone = today();
        u.balance += coin;
        JsonObject d = new JsonObject();
        d.addProperty("final_balance", "" + u.balance);
        d.addProperty("coin", "" + coin);
        return ok("You got " + coin + " coins", d);
    }

    // ---- state helpers ----

    private User newUser(String gid, String name, String email, String mobile, String country) {
        User u = new User();
        u.id = nextUserId++;
        u.googleId = gid;
        u.name = name;
        u.email = email;
        u.mobile = mobile == null || mobile.isEmpty() ? null : mobile;
        u.country = country;
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.code = "SE" + (1000 + u.id);
        users.add(u);
        return u;
    }

    private User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users) if (token.equals(u.token)) return u;
        return null;
    }

    private User byCode(String code) {
        for (User u : users) if (u.code.equalsIgnoreCase(code)) return u;
        return null;
    }

    private JsonObject userData(User u) {
        JsonObject user = new JsonObject();
        user.addProperty("id", u.id);
        user.addProperty("user_name", u.name);
        user.addProperty("email_id", u.email);
        user.addProperty("mobile_no", u.mobile);
        user.addProperty("country", u.country);
        user.addProperty("referral_code", u.code);
        user.addProperty("parent_code", u.parentCode);
        user.addProperty("verify_status", u.verified);
        user.addProperty("final_balance", u.balance);
        for (String k : new String[]{"telegram_url", "telegram_coin", "youtube_url", "youtube_coin", "rs", "doller"}) {
            user.add(k, seed.get(k));
        }
        JsonObject data = new JsonObject();
        data.add("user", user);
        for (String k : new String[]{"google_app_id", "g_banner", "g_interstitial", "g_video", "g_native", "package"}) {
            data.add(k, seed.get(k));
        }
        return data;
    }

    /** The rows of one user (without the private "_user" key); none -> flag false. */
    private JsonObject rows(List<JsonObject> all, User u, String none) {
        JsonArray a = new JsonArray();
        for (JsonObject o : all) {
            if (o.get("_user").getAsInt() == u.id) {
                JsonObject c = o.deepCopy();
                c.remove("_user");
                a.add(c);
            }
        }
        return list(a, none);
    }

    private LocalDate today() {
        return LocalDate.now();
    }

    private int seedInt(String k) {
        return seed.get(k).getAsInt();
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static JsonObject list(JsonArray a, String none) {
        return a == null || a.size() == 0 ? fail(none) : ok("Success", a);
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", true);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", false);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject code(JsonObject o, int code) {
        o.addProperty("code", code);
        return o;
    }

    // ---- request parsing and the cipher ----

    /** Hex of EnclosedData's AES/CBC/PKCS5Padding -> text; anything else (plain, "", not decryptable) is returned as sent. */
    static String dec(String v) {
        if (v == null) return "";
        if (v.isEmpty() || v.length() % 32 != 0 || !v.matches("[0-9a-fA-F]+")) return v;
        try {
            byte[] b = new byte[v.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(v.substring(2 * i, 2 * i + 2), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(EnclosedData.SecretKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(EnclosedData.iv.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(b), StandardCharsets.UTF_8).replaceAll("\u0000+$", "");
        } catch (Exception e) {
            return v;
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String t = ex.getRequestHeaders().getFirst("token");
        r.token = t == null ? "" : t.trim();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(r, query);
        if (body.length == 0) return r;
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) multipart(r, body, m.group(1));
        } else if (text.trim().startsWith("{")) {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                r.fields.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            form(r, text);
        }
        return r;
    }

    private static void form(Req r, String s) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            r.fields.put(k.replaceAll("\\[[^\\]]*\\]$", ""), v);
        }
    }

    /** multipart/form-data as android-async-http writes it: text parts -> fields, parts with a filename -> files. */
    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePat = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        Pattern filePat = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int from = headEnd + 4, to = Math.max(from, next - 2);   // the CRLF before the next delimiter
            byte[] data = new byte[to - from];
            System.arraycopy(body, from, data, 0, data.length);
            Matcher nm = namePat.matcher(headers);
            if (nm.find()) {
                String name = nm.group(1).replaceAll("\\[[^\\]]*\\]$", "");
                Matcher fm = filePat.matcher(headers);
                if (fm.find()) {
                    r.files.put(name, data);
                    r.fileNames.put(name, fm.group(1));
                } else {
                    r.fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
