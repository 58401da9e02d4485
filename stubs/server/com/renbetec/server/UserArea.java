// Stand-in for the app's server: the user area of the replacement server.
package com.renbetec.server;

import com.alibaba.fastjson.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;

/**
 * The user center (envelope {code, message, data}, code 200 = success): accounts with password
 * hashes as the app sends them, image captchas, one-time codes for register, login and password
 * reset, second factors, sessions (the ticket of a login, sent back as HB-UC-TOKEN; an unknown
 * one answers 512) and what the signed-in user keeps there: the questionnaire, points and their
 * transfers, the invitees and the rebates of their trades.
 */
public class UserArea implements StubServer.Area {

    /** An account; verifyType is its second factor at login (0 none, 2 SMS, 3 email). */
    public static class User {
        public String uid, email, phone, password;
        public int verifyType;
        public int failedLogins;
        public final List<Integer> authTypes = new ArrayList<>();
        public final Set<String> pairs = new LinkedHashSet<>();
        public final Set<String> licenses = new LinkedHashSet<>();
        /** points held; a new account starts with a grant to spend and transfer */
        public long points = 1000;
        /** questionnaire group -> the option values answered; accepted: the risks were accepted */
        public final Map<Integer, List<String>> answers = new HashMap<>();
        public boolean accepted;
        public User invitedBy;
        public long registeredAt = System.currentTimeMillis();
        /** feature switches set for this account (QUICK_WITHDRAW "Y": a quick-withdraw user); none on a new one */
        public final Map<String, Object> switches = new HashMap<>();
    }

    /** A points transfer: from one account to another at a USDT price per point; "submitted" until answered. */
    public static class Order {
        public long id, points, createdAt;
        public String price, state = "submitted";
        public User from, to;
    }

    /** The share of an invitee's trade fees that the inviter gets back. */
    static final BigDecimal REBATE_RATE = new BigDecimal("0.2");

    public final List<Order> orders = new ArrayList<>();
    /** pro token -> user (fetched with a ticket) */
    private final Map<String, User> proSessions = new HashMap<>();
    /** cloud (hbc) token -> user (fetched with a ticket) */
    private final Map<String, User> hbcSessions = new HashMap<>();
    /** The surveys: group 0 risk, group 1 professional; two single-choice questions each. */
    private static final String[][] SURVEY = {{"Your investment experience", "How much of a loss could you bear"},
            {"Years trading derivatives", "Your financial qualification"}};

    private final SecureRandom random = new SecureRandom();
    public final Map<String, User> users = new HashMap<>();
    /** session token -> user (logins, and the tokens of second-factor and reset steps) */
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, User> pending = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    /** "use|channel|who" -> the code last sent there */
    public final Map<String, String> codes = new HashMap<>();
    /** token of a passed security sheet -> "use|uid" it proves */
    private final Map<String, String> verified = new HashMap<>();
    public String lastCaptcha;
    private StubServer server;

    public User addUser(String account, String passwordHash, int verifyType) {
        User user = new User();
        user.uid = String.valueOf(10000 + users.size());
        if (account.contains("@")) user.email = account; else user.phone = account;
        user.password = passwordHash;
        user.verifyType = verifyType;
        users.put(account, user);
        return user;
    }

    /** The code last sent for a use ("LOGIN", "REGISTER", "RESET_PASSWORD") to an account. */
    public String codeFor(String use, String account) {
        User user = users.get(account);
        String who = user == null ? account : user.uid;
        String code = codes.get(use + "|sms|" + who);
        return code != null ? code : codes.get(use + "|email|" + who);
    }

    private static MockResponse uc(int code, String message, Object data) {
        JSONObject body = new JSONObject(true);
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        return StubServer.json(body);
    }

    private static MockResponse ok(Object data) {
        return uc(200, "success", data);
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    User signedIn(StubServer.Req req) {
        String token = req.raw.getHeader("HB-UC-TOKEN");
        return token == null ? null : sessions.get(token);
    }

    /** The user of a uid (the key the other areas keep), or null. */
    User byUid(String uid) {
        return users.values().stream().filter(u -> u.uid.equals(uid)).findFirst().orElse(null);
    }

    /** The user of a pro, cloud or user-center (OTC) session token, or null. */
    User session(String token) {
        User user = proSessions.get(token);
        user = user != null ? user : hbcSessions.get(token);
        return user != null ? user : sessions.get(token);
    }

    /** The user a token names: its pro, cloud or user-center (OTC) session, or the account of that name. */
    User owner(String token) {
        User user = session(token);
        return user != null ? user : users.get(token);
    }

    /** The key the other areas keep a user's state under: its uid; a key of no user (a uid) stands for itself. */
    public String key(String token) {
        User user = owner(token);
        return user == null ? token : user.uid;
    }

    private interface UserHandler {
        MockResponse handle(StubServer.Req req, User user) throws Exception;
    }

    private static MockResponse proError(String code, String message) {
        JSONObject body = new JSONObject(true);
        body.put("status", "error");
        body.put("err-code", code);
        body.put("err-msg", message);
        return StubServer.json(body);
    }

    private StubServer.Handler pro(UserHandler handler) {
        return req -> {
            String token = req.raw.getHeader("HB-PRO-TOKEN");
            User user = token == null ? null : proSessions.get(token);
            return user == null ? proError("login-required", "Please log in again") : handler.handle(req, user);
        };
    }

    private Order order(StubServer.Req req) {
        String[] parts = req.relativePath.split("/");
        long id = Long.parseLong(parts[3]);
        return id >= 1 && id <= orders.size() ? orders.get((int) id - 1) : null;
    }

    private StubServer.Handler hbc(UserHandler handler) {
        return req -> {
            String token = req.raw.getHeader("token");
            User user = token == null ? null : hbcSessions.get(token);
            // 403: the cloud backend's expired token, which the app renews with a user center ticket
            return user == null ? uc(403, "Token expired", null) : handler.handle(req, user);
        };
    }

    /** A group's result: each answer scores its option (A 1, B 2, C 3) out of 3 per question. */
    private static JSONObject result(int group, List<String> values) {
        int score = 0;
        for (String v : values) {
            for (String code : v.split(",")) score += code.isEmpty() ? 0 : code.charAt(0) - 'A' + 1;
        }
        int total = SURVEY[group].length * 3;
        JSONObject r = new JSONObject(true);
        r.put("group", group);
        r.put("title", group == 0 ? "Risk tolerance" : "Professional investor");
        r.put("score", score);
        r.put("totalScore", total);
        r.put("content", score * 2 > total ? "Suited to higher-risk products" : "Suited to lower-risk products");
        r.put("instruction", "");
        r.put("hint", "");
        return r;
    }

    /** The answered groups' results, the professional one first and the risk one second, as the result screen reads them. */
    private List<JSONObject> results(User user) {
        List<JSONObject> list = new ArrayList<>();
        for (int g = SURVEY.length - 1; g >= 0; g--) {
            if (user.answers.containsKey(g)) list.add(result(g, user.answers.get(g)));
        }
        return list;
    }

    /** An order as the viewer sees it: "transfer-in" or "transfer-out", the other party's uid and account. */
    private JSONObject orderJson(Order o, User viewer) {
        User other = o.to == viewer ? o.from : o.to;
        JSONObject j = new JSONObject(true);
        j.put("id", o.id);
        j.put("state", o.state);
        j.put("type", o.to == viewer ? "transfer-in" : "transfer-out");
        j.put("uid", other.uid);
        j.put("account", other.email != null ? other.email : other.phone);
        j.put("total-points", String.valueOf(o.points));
        j.put("price", o.price);
        j.put("total-amount", new java.math.BigDecimal(o.price).multiply(java.math.BigDecimal.valueOf(o.points)).toPlainString());
        j.put("created-at", o.createdAt);
        return j;
    }

    private static String account(User user) {
        return user.email != null ? user.email : user.phone;
    }

    /** The user of a pro token (the Ledger's user), or null. */
    User proUser(String token) {
        return token == null ? null : proSessions.get(token);
    }

    /** Points sent in transfers still waiting for the receiver. */
    long frozenPoints(User user) {
        return orders.stream().filter(o -> o.from == user && "submitted".equals(o.state)).mapToLong(o -> o.points).sum();
    }

    /**
     * The inviter's rebates until a time, newest first: one per fill of an invitee, the rebate
     * rate of its fee (in the currency received) valued in USDT at the current price, and of the
     * points it paid.
     */
    private List<JSONObject> rebates(User inviter, long until) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject fill : new ArrayList<>(server.trade.fills)) {
            // a fill is kept under its user's uid (TradeArea)
            User invitee = byUid(fill.getString("user"));
            MarketState.Symbol symbol = server.market.symbol(fill.getString("symbol"));
            if (invitee == null || invitee.invitedBy != inviter || symbol == null || fill.getLongValue("createdAt") > until) continue;
            String feeCurrency = symbol.seed.getString(fill.getString("type").contains("buy") ? "base" : "quote");
            BigDecimal usdt = BigDecimal.valueOf(MarketArea.usdtPrice(server.market, feeCurrency));
            JSONObject r = new JSONObject(true);
            r.put("account", account(invitee));
            r.put("state", "finished");
            r.put("date", fill.getLongValue("createdAt"));
            r.put("brokeragePoint", fill.getBigDecimal("filledPoints").multiply(REBATE_RATE));
            r.put("brokerageAmount", fill.getBigDecimal("filledFees").multiply(usdt).multiply(REBATE_RATE).setScale(8, RoundingMode.DOWN));
            list.add(0, r);
        }
        return list;
    }

    /** The sum of a field of rebates. */
    private static BigDecimal sum(List<JSONObject> rebates, String field) {
        return rebates.stream().map(r -> r.getBigDecimal(field)).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private StubServer.Handler session(UserHandler handler) {
        return req -> {
            User user = signedIn(req);
            return user == null ? uc(512, "Please log in again", null) : handler.handle(req, user);
        };
    }

    /** Checks and uses up the captcha the request names; no captcha named is false. */
    private boolean captchaOk(StubServer.Req req) {
        String key = req.param("captcha_key", "");
        String expected = captchas.remove(key);
        return expected != null && expected.equalsIgnoreCase(req.param("captcha_code", ""));
    }

    /** Checks the codes a second-factor step sends against those sent for the use. */
    private boolean codesOk(StubServer.Req req, String use, User user, boolean sms, boolean email) {
        return (!sms || req.param("sms_code", "").equals(codes.remove(use + "|sms|" + user.uid)))
                && (!email || req.param("email_code", "").equals(codes.remove(use + "|email|" + user.uid)));
    }

    /**
     * Checks and uses up the codes of the security sheet (use VERIFY_SETTING_POLICY) in a pro
     * request's AuthData header: those the strategy asks of the token's user (its pro session, or
     * the account the token names); a token of no account has no phone or email to verify.
     */
    public boolean policyCodesOk(StubServer.Req req) {
        String token = req.raw.getHeader("HB-PRO-TOKEN");
        User user = token == null ? null : owner(token);
        JSONObject auth = com.alibaba.fastjson.JSON.parseObject(req.raw.getHeader("AuthData"));
        return user == null || auth != null
                && (user.phone == null || String.valueOf(auth.getString("sms_code")).equals(codes.remove("VERIFY_SETTING_POLICY|sms|" + user.uid)))
                && (user.email == null || String.valueOf(auth.getString("email_code")).equals(codes.remove("VERIFY_SETTING_POLICY|email|" + user.uid)));
    }

    /** Uses up a security sheet's token: true when it proves the use for the cloud token's user. */
    public boolean verifiedFor(StubServer.Req req, String use) {
        User user = hbcSessions.get(req.raw.getHeader("token"));
        return user != null && (use + "|" + user.uid).equals(verified.remove(req.param("authToken", "")));
    }

    private String newSession(User user) {
        String ticket = UUID.randomUUID().toString();
        sessions.put(ticket, user);
        return ticket;
    }

    /** A login's ticket, also set as the session cookie of the site (the app's web pages get it). */
    private MockResponse loggedIn(User user) {
        String ticket = newSession(user);
        JSONObject data = new JSONObject();
        data.put("ticket", ticket);
        return ok(data).addHeader("Set-Cookie", "HB-UC-TOKEN=" + ticket + "; Path=/; Secure; HttpOnly");
    }

    private MockResponse sendCode(StubServer.Req req, String channel) {
        String use = req.param("use_type", "");
        String token = req.param("token", "");
        User user = pending.get(token);
        // no target named: the signed-in user's own (the security sheet of an account change)
        if (user == null && req.param("phone", "").isEmpty() && req.param("email", "").isEmpty()) user = signedIn(req);
        String who;
        if (user != null) {
            who = user.uid;
        } else {
            who = "sms".equals(channel) ? req.param("phone", "") : req.param("email", "");
            if (who.isEmpty()) return uc(1010, "No " + channel + " target", null);
            if ("REGISTER".equals(use) && users.containsKey(who)) return uc(1011, "Account already registered", null);
        }
        codes.put(use + "|" + channel + "|" + who, digits(6));
        return ok(null);
    }

    private String registerTarget(StubServer.Req req) {
        String email = req.param("email", "");
        return email.isEmpty() ? req.param("phone", "") : email;
    }

    private static String image(String text) throws IOException {
        BufferedImage img = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.fillRect(0, 0, 100, 36);
        g.setColor(java.awt.Color.DARK_GRAY);
        g.drawString(text, 20, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        System.setProperty("java.awt.headless", "true");
        // a captcha once the account has a failed login
        server.get("uc/open/risk/get", req -> {
            User user = users.get(req.param("account_name", ""));
            JSONObject data = new JSONObject();
            data.put("risk", user != null && user.failedLogins > 0 ? 1 : 0);
            data.put("captcha_type", 0);
            return ok(data);
        });
        server.get("uc/open/captcha/get", req -> {
            String key = UUID.randomUUID().toString();
            lastCaptcha = digits(5);
            captchas.put(key, lastCaptcha);
            JSONObject data = new JSONObject();
            data.put("key", key);
            data.put("image", image(lastCaptcha));
            return ok(data);
        });
        server.post("uc/open/verify_code/sms/send", req -> sendCode(req, "sms"));
        server.post("uc/open/verify_code/email/send", req -> sendCode(req, "email"));
        server.post("uc/open/register/verify_code/check", req -> {
            String who = registerTarget(req);
            String channel = req.param("email", "").isEmpty() ? "sms" : "email";
            boolean good = req.param("auth_code", "").equals(codes.get("REGISTER|" + channel + "|" + who));
            return good ? ok(null) : uc(1012, "Wrong verification code", null);
        });
        server.post("uc/open/register", req -> {
            String who = registerTarget(req);
            String channel = req.param("email", "").isEmpty() ? "sms" : "email";
            if (!req.param("verify_code", "").equals(codes.remove("REGISTER|" + channel + "|" + who))) {
                return uc(1012, "Wrong verification code", null);
            }
            if (users.containsKey(who)) return uc(1011, "Account already registered", null);
            User user = addUser(who, req.param("password", ""), 0);
            for (User u : users.values()) {
                if (("I" + u.uid).equals(req.param("invite_code", ""))) user.invitedBy = u;
            }
            return ok(null);
        });
        server.post("uc/open/login", req -> {
            User user = users.get(req.param("login_name", ""));
            if (user != null && user.failedLogins > 0 && !captchaOk(req)) {
                return uc(1003, "Wrong captcha", null);
            }
            if (user == null || !user.password.equals(req.param("password", ""))) {
                if (user != null) user.failedLogins++;
                return uc(1002, "Wrong account or password", null);
            }
            user.failedLogins = 0;
            if (user.verifyType == 0) {
                return loggedIn(user);
            }
            String token = UUID.randomUUID().toString();
            pending.put(token, user);
            JSONObject data = new JSONObject();
            data.put("token", token);
            data.put("verify_type", user.verifyType);
            data.put("account", user.verifyType == 2 ? user.phone : user.email);
            return ok(data);
        });
        server.post("uc/open/login/verify", req -> {
            User user = pending.get(req.param("token", ""));
            if (user == null) return uc(1013, "Login step expired", null);
            if (!codesOk(req, "LOGIN", user, user.verifyType == 2, user.verifyType == 3)) {
                return uc(1012, "Wrong verification code", null);
            }
            pending.remove(req.param("token", ""));
            return loggedIn(user);
        });
        server.post("uc/open/password/account/verify", req -> {
            User user = users.get(req.param("account_name", ""));
            if (!req.param("captcha_key", "").isEmpty() && !captchaOk(req)) return uc(1003, "Wrong captcha", null);
            if (user == null) return uc(1001, "No such account", null);
            String token = UUID.randomUUID().toString();
            pending.put(token, user);
            JSONObject data = new JSONObject();
            data.put("token", token);
            data.put("phone", user.phone);
            data.put("email", user.email);
            data.put("verify_phone", user.phone != null);
            data.put("verify_email", user.email != null);
            data.put("verify_ga", false);
            return ok(data);
        });
        server.post("uc/open/password/security/verify", req -> {
            User user = pending.remove(req.param("token", ""));
            if (user == null || !codesOk(req, "RESET_PASSWORD", user, user.phone != null, user.email != null)) {
                return uc(1012, "Wrong verification code", null);
            }
            String reset = UUID.randomUUID().toString();
            pending.put(reset, user);
            JSONObject data = new JSONObject();
            data.put("token", reset);
            return ok(data);
        });
        server.post("uc/open/password/reset", req -> {
            User user = pending.remove(req.param("reset_token", ""));
            if (user == null) return uc(1013, "Reset expired", null);
            user.password = req.param("password", "");
            sessions.values().removeIf(u -> u == user);
            return ok(null);
        });
        server.get("uc/open/countries", req -> {
            List<JSONObject> list = new ArrayList<>();
            String[][] rows = {{"1", "+1", "United States"}, {"44", "+44", "United Kingdom"}, {"86", "+86", "China"}};
            for (String[] row : rows) {
                JSONObject c = new JSONObject();
                c.put("country_id", Integer.valueOf(row[0]));
                c.put("area_code", row[1]);
                c.put("name_en", row[2]);
                c.put("name_cn", row[2]);
                list.add(c);
            }
            return ok(list);
        });
        server.get("uc/user/profile", session((req, user) -> {
            JSONObject data = new JSONObject();
            data.put("uid", user.uid);
            data.put("email", user.email);
            data.put("phone", user.phone);
            data.put("fullname", "");
            data.put("auth_types", user.authTypes);
            return ok(data);
        }));
        server.get("uc/user/security/info", session((req, user) -> {
            JSONObject data = new JSONObject();
            data.put("phone", user.phone);
            data.put("email", user.email);
            return ok(data);
        }));
        // the second factors asked: the bound phone and email, no GA
        server.get("uc/user/security/strategy", session((req, user) -> {
            JSONObject setting = new JSONObject();
            setting.put("verify_phone", user.phone != null);
            setting.put("verify_email", user.email != null);
            setting.put("verify_ga", false);
            JSONObject data = new JSONObject();
            data.put("setting", setting);
            return ok(data);
        }));
        // the codes the strategy asks, sent for the use; the token proves them once (KycArea)
        server.post("uc/user/security/strategy/verify", session((req, user) -> {
            String use = req.param("use_type", "");
            if (!codesOk(req, use, user, user.phone != null, user.email != null)) {
                return uc(1012, "Wrong verification code", null);
            }
            String token = UUID.randomUUID().toString();
            verified.put(token, use + "|" + user.uid);
            JSONObject data = new JSONObject();
            data.put("token", token);
            return ok(data);
        }));
        // binds a phone or email whose code (sent with use BIND_PHONE / BIND_EMAIL) matches
        server.post("uc/user/security/bind", session((req, user) -> {
            boolean phone = "phone".equals(req.param("type", ""));
            String target = req.param(phone ? "phone" : "email", "");
            String code = codes.remove((phone ? "BIND_PHONE|sms|" : "BIND_EMAIL|email|") + target);
            if (target.isEmpty() || code == null || !code.equals(req.param(phone ? "sms_code" : "email_code", ""))) {
                return uc(1012, "Wrong verification code", null);
            }
            if (phone) user.phone = target; else user.email = target;
            users.put(target, user);
            return ok(null);
        }));
        server.get("uc/user/callback/get", session((req, user) -> ok(new JSONObject())));
        // the user's own feature switches (QUICK_WITHDRAW ...)
        server.get("uc/user/switches", session((req, user) -> ok(user.switches)));
        server.post("uc/user/ticket/get", session((req, user) -> {
            JSONObject data = new JSONObject();
            data.put("ticket", newSession(user));
            return ok(data);
        }));
        server.get("uc/user/license/state", session((req, user) -> {
            JSONObject data = new JSONObject();
            data.put("state", user.licenses.contains(req.param("type", "")) ? "1" : "0");
            return ok(data);
        }));
        server.post("uc/user/license/agree", session((req, user) -> {
            user.licenses.add(req.param("type", ""));
            return ok(null);
        }));
        server.get("uc/user/trading_pair/get", session((req, user) -> ok(new ArrayList<>(user.pairs))));
        server.post("uc/user/trading_pair/add", session((req, user) -> ok(user.pairs.add(req.param("trading_pair", "")))));
        server.post("uc/user/trading_pair/cancel", session((req, user) -> ok(user.pairs.remove(req.param("trading_pair", "")))));
        // the favourites become the pairs sent, in their order
        server.post("uc/user/trading_pair/edit", session((req, user) -> {
            user.pairs.clear();
            user.pairs.addAll(com.alibaba.fastjson.JSON.parseArray(req.param("sort_pairs", "[]"), String.class));
            return ok(null);
        }));
        server.post("v1/users/ticket/login", req -> {
            User user = sessions.get(req.param("ticket", ""));
            if (user == null) return proError("login-failed", "Unknown ticket");
            String token = UUID.randomUUID().toString();
            proSessions.put(token, user);
            JSONObject data = new JSONObject();
            data.put("token", token);
            return StubServer.stringStatus(data);
        });
        server.get("v1/points/balance", pro((req, user) -> StubServer.stringStatus(user.points)));
        // the seeded packs after "from" (ids count from 1), "size" of them: "pending" until they
        // open, "sold-out" without stock, else "opening"; the gift is paid in the asked currency
        long started = System.currentTimeMillis();
        server.get("v1/points/packs", pro((req, user) -> {
            com.alibaba.fastjson.JSONArray seeded = server.seed.getJSONObject("points").getJSONArray("packs");
            List<JSONObject> packs = new ArrayList<>();
            int size = Integer.parseInt(req.param("size", "20"));
            for (int i = Integer.parseInt(req.param("from", "0")); i < seeded.size() && packs.size() < size; i++) {
                JSONObject seed = seeded.getJSONObject(i);
                boolean open = System.currentTimeMillis() >= started + seed.getLongValue("startsInMinutes") * 60000;
                JSONObject p = new JSONObject(true);
                p.put("id", i + 1L);
                p.put("state", !open ? "pending" : seed.getLongValue("stock") > 0 ? "opening" : "sold-out");
                p.put("name", seed.getString("name"));
                p.put("points", seed.getLongValue("points"));
                p.put("price", seed.getString("price"));
                p.put("limit", seed.getLongValue("limit"));
                p.put("gift-amount", seed.getString("gift"));
                p.put("gift-currency", req.param("currency", "usdt"));
                packs.add(p);
            }
            return StubServer.stringStatus(packs);
        }));
        // the user's points movements (its transfers out and in), newest first
        server.get("v1/points/actions", pro((req, user) -> {
            List<JSONObject> list = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order o = orders.get(i);
                if (o.from != user && o.to != user) continue;
                JSONObject a = new JSONObject(true);
                a.put("id", o.id);
                a.put("order-id", String.valueOf(o.id));
                a.put("direction", o.from == user ? "out" : "in");
                a.put("type", "transfer");
                a.put("points", String.valueOf(o.points));
                a.put("created-at", o.createdAt);
                list.add(a);
            }
            return StubServer.stringStatus(list.subList(0, Math.min(list.size(), Integer.parseInt(req.param("size", "20")))));
        }));
        // the transfers the user made ("transfer-out") or gets ("transfer-in"), newest first
        server.get("v1/points/orders", pro((req, user) -> {
            boolean in = req.param("type", "").contains("in");
            long from = Long.parseLong(req.param("from", String.valueOf(Long.MAX_VALUE)));
            List<String> states = req.list("states");
            List<JSONObject> list = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order o = orders.get(i);
                if ((in ? o.to : o.from) == user && o.id < from && (states.isEmpty() || states.contains(o.state))) {
                    list.add(orderJson(o, user));
                }
            }
            return StubServer.stringStatus(list.subList(0, Math.min(list.size(), Integer.parseInt(req.param("size", "20")))));
        }));
        server.post("v1/points/orders", pro((req, user) -> {
            User to = users.get(req.param("account", ""));
            long points = Long.parseLong(req.param("points", "0"));
            if (to == null || to == user) return proError("points-account-invalid", "No such receiver");
            if (points <= 0 || points > user.points) return proError("points-insufficient", "Not enough points");
            Order o = new Order();
            o.id = orders.size() + 1;
            o.points = points;
            o.price = req.param("price", "0");
            o.from = user;
            o.to = to;
            o.createdAt = System.currentTimeMillis();
            user.points -= points;
            orders.add(o);
            return StubServer.stringStatus(o.id);
        }));
        // the sender's submit cancels an open transfer, the receiver's accepts it
        server.get("v1/points/orders/{id}", pro((req, user) -> {
            Order o = order(req);
            return o == null || (o.from != user && o.to != user) ? proError("points-order-invalid", "No such order")
                    : StubServer.stringStatus(orderJson(o, user));
        }));
        server.post("v1/points/orders/{id}/submit", pro((req, user) -> {
            Order o = order(req);
            if (o == null || !"submitted".equals(o.state) || (o.from != user && o.to != user)) {
                return proError("points-order-invalid", "The order is closed");
            }
            o.state = o.from == user ? "canceled" : "finished";
            (o.from == user ? o.from : o.to).points += o.points;
            return StubServer.stringStatus(null);
        }));
        server.post("uc/open/hbc/token", req -> {
            User user = sessions.get(req.param("ticket", ""));
            if (user == null) return uc(512, "Unknown ticket", null);
            String token = UUID.randomUUID().toString();
            hbcSessions.put(token, user);
            JSONObject data = new JSONObject();
            data.put("token", token);
            return ok(data);
        });
        server.get("v1/question/answered", hbc((req, user) -> {
            JSONObject data = new JSONObject();
            data.put("answered", user.answers.size() == SURVEY.length);
            data.put("accept", user.accepted);
            return ok(data);
        }));
        server.get("v1/question/survey", hbc((req, user) -> {
            List<JSONObject> groups = new ArrayList<>();
            for (int g = 0; g < SURVEY.length; g++) {
                List<JSONObject> items = new ArrayList<>();
                for (int q = 0; q < SURVEY[g].length; q++) {
                    List<JSONObject> options = new ArrayList<>();
                    for (String code : new String[]{"A", "B", "C"}) {
                        JSONObject o = new JSONObject(true);
                        o.put("name", "Option " + code);
                        o.put("value", code);
                        options.add(o);
                    }
                    JSONObject item = new JSONObject(true);
                    item.put("title", SURVEY[g][q]);
                    item.put("code", g * 10 + q + 1);
                    item.put("type", 1);
                    item.put("uncommon", "");
                    item.put("options", options);
                    items.add(item);
                }
                JSONObject group = new JSONObject(true);
                group.put("group", g);
                group.put("questionnaire", items);
                groups.add(group);
            }
            return ok(groups);
        }));
        server.get("v1/question/survey/result", hbc((req, user) -> ok(results(user))));
        // every question of a group needs an answer among its options
        server.post("v1/question/commit", hbc((req, user) -> {
            com.alibaba.fastjson.JSONArray groups = com.alibaba.fastjson.JSON.parseArray(req.body);
            for (int i = 0; i < groups.size(); i++) {
                JSONObject group = groups.getJSONObject(i);
                int g = group.getIntValue("group");
                List<String> values = new ArrayList<>();
                for (Object a : group.getJSONArray("answers")) values.add(String.valueOf(((JSONObject) a).get("value")));
                if (g < 0 || g >= SURVEY.length || values.size() != SURVEY[g].length
                        || values.stream().anyMatch(v -> !v.matches("[ABC](,[ABC])*"))) {
                    return uc(1020, "Please answer every question", null);
                }
                user.answers.put(g, values);
            }
            return ok(results(user));
        }));
        server.post("v1/question/accept", hbc((req, user) -> {
            user.accepted = user.answers.size() == SURVEY.length;
            return ok(user.accepted);
        }));
        // a user's invite code is "I" and the uid; the accounts registered with it are the invitees
        server.get("uc/open/invite/inviter/get", session((req, user) -> {
            JSONObject data = new JSONObject();
            data.put("invite_code", "I" + user.uid);
            data.put("total", users.values().stream().filter(u -> u.invitedBy == user).count());
            data.put("usdt_rate", REBATE_RATE.toPlainString());
            return ok(data);
        }));
        server.get("v1/invite/return/records", pro((req, user) -> {
            List<JSONObject> list = rebates(user, Long.MAX_VALUE);
            return StubServer.stringStatus(list.subList(0, Math.min(list.size(), Integer.parseInt(req.param("size", "20")))));
        }));
        server.get("v1/invite/return/sum", pro((req, user) -> {
            List<JSONObject> list = rebates(user, Long.MAX_VALUE);
            BigDecimal btc = BigDecimal.valueOf(MarketArea.usdtPrice(server.market, "btc"));
            JSONObject data = new JSONObject(true);
            data.put("brokerage-cloud-currency", "BTC");
            data.put("brokerage-amount", sum(list, "brokerageAmount"));
            data.put("brokerage-point", sum(list, "brokeragePoint"));
            data.put("brokerage-cloud-btc", btc.signum() == 0 ? BigDecimal.ZERO : sum(list, "brokerageAmount").divide(btc, 8, RoundingMode.DOWN));
            return StubServer.stringStatus(data);
        }));
        // the inviters by their rebates (USDT) until the end of "end-date", the first "size" of them
        server.get("v1/invite/return/rank", pro((req, user) -> {
            String end = req.param("end-date", "");
            long until = end.isEmpty() ? Long.MAX_VALUE
                    : LocalDate.parse(end).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
            List<JSONObject> rank = new ArrayList<>();
            for (User inviter : new LinkedHashSet<>(users.values())) {
                List<JSONObject> list = rebates(inviter, until);
                if (list.isEmpty()) continue;
                JSONObject detail = new JSONObject(true);
                detail.put("account", account(inviter));
                detail.put("amountSum", sum(list, "brokerageAmount"));
                detail.put("pointSum", sum(list, "brokeragePoint"));
                rank.add(detail);
            }
            rank.sort((a, b) -> b.getBigDecimal("amountSum").compareTo(a.getBigDecimal("amountSum")));
            JSONObject data = new JSONObject(true);
            data.put("rankList", rank.subList(0, Math.min(rank.size(), Integer.parseInt(req.param("size", "30")))));
            return StubServer.stringStatus(data);
        }));
        // the invite posters of the tenant's invite settings
        server.get("p/api/contents/invitePicturesWithLang", req ->
                StubServer.intStatus(server.seed.getJSONObject("switch").getJSONObject("invite").getJSONArray("poster_list")));
        server.get("uc/open/invite/invitee/list", session((req, user) -> {
            List<JSONObject> list = new ArrayList<>();
            for (User u : users.values()) {
                int state = u.authTypes.isEmpty() ? 1 : 2;
                int wanted = Integer.parseInt(req.param("state", "0"));
                if (u.invitedBy != user || (wanted != 0 && wanted != state)) continue;
                JSONObject item = new JSONObject(true);
                item.put("accountName", account(u));
                item.put("registerTime", u.registeredAt);
                item.put("state", state);
                list.add(item);
            }
            int offset = Integer.parseInt(req.param("offset", "0"));
            int limit = Integer.parseInt(req.param("limit", "20"));
            return ok(list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size())));
        }));
    }
}
