// Stand-in for the app's server: identity check and fiat money of the replacement server.
package com.renbetec.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * The fiat side (CloudAuthService, DepositWithdrawService, CloudUserInfoConfirmService): each
 * user's identity check (state, submitted data and photos), the fiat currencies with their
 * channels and banks (a bank's picture at /bank/icon), the user's pay methods, fiat deposits and
 * withdrawals with their states.
 * A user is Ledger.user of the request. Every action checks the state and the input and answers
 * an error code (message) when one does not hold. The money is the user's exchange ("spot")
 * balance of the fiat currency: a paid deposit is credited once its channel settles it
 * (SETTLE_MS after the payment: the transfer proof, or the channel's pay page opened); a
 * withdrawal is checked against and frozen from the balance, and taken from it once paid out
 * (REVIEW_MS after it was made, unless cancelled first), at the user's next request to any area.
 */
public class KycArea implements StubServer.Area {

    /** Deposit states (DepositStatus) and withdraw states (WithdrawStatus). */
    static final int D_CANCELED = 1, D_WAITING = 2, D_PAYED = 3, D_SUCCEED = 4, D_PAYING = 8;
    static final int W_WAITING = 1, W_SUCCEED = 3, W_CANCELED = 5;
    static final long SETTLE_MS = 2000, REVIEW_MS = 30000;
    static final int MAX_PAY_METHODS = 3;
    static final int KYC_COUNTRY_HAND_CARD = 172;

    /** One user's fiat state. */
    static class User {
        final String key;
        final JSONObject auth = new JSONObject(true);
        JSONObject submitted;
        final List<String> photos = new ArrayList<>();
        final List<JSONObject> payMethods = new ArrayList<>();
        final Map<Long, JSONObject> deposits = new HashMap<>();
        final Map<Long, JSONObject> withdrawals = new HashMap<>();
        JSONObject confirmInfo;

        User(String key) {
            this.key = key;
            auth.put("applyLevel", 0);
            auth.put("applyState", 0);
            auth.put("authLevel", 0);
            auth.put("authType", 0);
        }

        boolean passed() {
            int type = auth.getIntValue("authType");
            int level = auth.getIntValue("authLevel");
            return type == 2 ? level == 1 : type == 1 && level > 1;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, JSONObject> currencies = new HashMap<>();
    private final Map<String, List<JSONObject>> depositChannels = new HashMap<>();
    private final Map<String, List<JSONObject>> withdrawChannels = new HashMap<>();
    private final List<JSONObject> payForms = new ArrayList<>();
    private final Map<String, List<JSONObject>> cascade = new HashMap<>();
    private long nextId = 1000;
    private UserArea userCenter;
    private StubServer server;

    public KycArea() {
        currencies.put("thb", currency("thb", "100", "100", "0.001", "10", "500", "500000", "2000000", "50000000"));
        currencies.put("ars", currency("ars", "1000", "1000", "0.002", "50", "-1", "1000000", "3000000", "60000000"));
        form("thb_bank", "Thai bank account", "2", bank("Bangkok Bank", "BBL"), bank("Kasikorn Bank", "KBANK"));
        form("thb_branch", "Thai bank branch account", "3", bank("Krungthai Bank", "KTB"));
        form("intl_swift", "SWIFT account", "4", bank("Siam Commercial Bank", "SCB"));
        form("ars_cbu", "CBU account", "5", bank("Banco de la Nacion", "BNA"), bank("Banco Galicia", "GAL"));
        // a channel's form code "1": paid from a bank account of the user's (the bank row), "0": none
        depositChannels.put("thb", list(channel("thb_bank", "Bank transfer", "1", "1", 0),
                channel("thb_online", "Online banking", "2", "0", 1), channel("thb_qr", "QR payment", "2", "0", 4)));
        withdrawChannels.put("thb", list(channel("thb_bank", "Bank transfer", "1", "1", 0)));
        depositChannels.put("ars", list(channel("ars_cbu", "CBU transfer", "1", "1", 0)));
        withdrawChannels.put("ars", list(channel("ars_cbu", "CBU transfer", "1", "1", 0)));
        cascade.put("thai_personal", list(item("employed", "Employed"), item("unit_148", "Other")));
        cascade.put("employed", list(item("finance", "Finance"), item("it", "Information technology")));
        cascade.put("unit_148", list(item("unit_148", "Other")));
        cascade.put("finance", list(item("bank_clerk", "Bank clerk")));
        cascade.put("it", list(item("developer", "Developer")));
    }

    // ---- fixed data

    private static JSONObject currency(String name, String minDeposit, String minWithdraw, String fee, String minFee,
                                       String maxFee, String single, String daily, String yearly) {
        JSONObject c = new JSONObject(true);
        c.put("currency", name);
        c.put("currencyDisplayName", name.toUpperCase());
        c.put("currencyDepositPrecision", "2");
        c.put("currencyShowPrecision", "2");
        c.put("withdrawPrecision", "2");
        c.put("depositEnabled", true);
        c.put("withdrawEnabled", true);
        c.put("depositMinAmount", minDeposit);
        c.put("withdrawMinAmount", minWithdraw);
        c.put("feeType", "proportion");
        c.put("defaultFee", fee);
        c.put("minFee", minFee);
        c.put("maxFee", maxFee);
        c.put("limit", single);
        c.put("dailyTotal", daily);
        c.put("yearlyTotal", yearly);
        return c;
    }

    private void form(String code, String name, String formCode, JSONObject... banks) {
        JSONObject f = new JSONObject(true);
        f.put("code", code);
        f.put("name", name);
        f.put("formCode", formCode);
        JSONArray list = new JSONArray();
        for (JSONObject b : banks) {
            b.put("channelNames", code);
            list.add(b);
        }
        f.put("bankList", list);
        payForms.add(f);
    }

    private static JSONObject bank(String name, String code) {
        JSONObject b = new JSONObject(true);
        b.put("bankName", name);
        b.put("bankCode", code);
        // a path of this server: the answers give it at the server's address (withIcons)
        b.put("bankIcon", "/bank/icon?code=" + code);
        return b;
    }

    private static JSONObject channel(String channel, String name, String type, String formCode, int payType) {
        JSONObject c = new JSONObject(true);
        c.put("channel", channel);
        c.put("displayName", name);
        c.put("type", type);
        c.put("formCode", formCode);
        c.put("condition", 0);
        c.put("payType", payType);
        return c;
    }

    private static JSONObject item(String id, String name) {
        JSONObject i = new JSONObject(true);
        i.put("id", id);
        i.put("name", name);
        return i;
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        List<T> l = new ArrayList<>();
        java.util.Collections.addAll(l, items);
        return l;
    }

    /** Data with each bank's icon at the server's address as the request reached it. */
    private static Object withIcons(Object data, StubServer.Req req) {
        return JSON.parse(JSON.toJSONString(data).replace("\"bankIcon\":\"/", "\"bankIcon\":\"" + req.origin() + "/"));
    }

    // ---- state helpers

    synchronized User user(StubServer.Req req) {
        String key = Ledger.user(req);
        return users.computeIfAbsent(key == null ? "" : key, User::new);
    }

    /**
     * The channel settles the user's paid deposits, and the withdrawals not cancelled are paid out,
     * once their time has come: Ledger.user runs it for each request of the user, whichever area.
     */
    synchronized void settle(String key) {
        User u = users.get(key);
        if (u == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (JSONObject d : u.deposits.values()) {
            if (d.getIntValue("state") == D_PAYED && now >= d.getLongValue("paidAt") + SETTLE_MS) {
                d.put("state", D_SUCCEED);
                server.ledger.add(u.key, "spot", d.getString("currency"), "trade", d.getBigDecimal("amount"));
                server.finance.record(u.key, "deposit-fiat", d.getString("currency"), d.getBigDecimal("amount"));
            }
        }
        for (JSONObject w : u.withdrawals.values()) {
            if (w.getIntValue("state") == W_WAITING && now >= w.getLongValue("createAt") + REVIEW_MS) {
                w.put("state", W_SUCCEED);
                server.ledger.add(u.key, "spot", w.getString("currency"), "frozen", w.getBigDecimal("amount").negate());
                server.finance.record(u.key, "withdraw-fiat", w.getString("currency"), w.getBigDecimal("amount"));
            }
        }
    }

    /**
     * The reviewer's decision on a submitted check (of the user a token names): passed gives the
     * applied level, otherwise the check is rejected with the reason.
     */
    public synchronized void review(String token, boolean passed, String reason) {
        User u = users.computeIfAbsent(userCenter.key(token), User::new);
        if (passed) {
            u.auth.put("authLevel", u.auth.getIntValue("applyLevel") + 1);
            u.auth.put("applyState", 2);
        } else {
            u.auth.put("applyState", 3);
            u.auth.put("content", reason);
        }
    }

    static MockResponse error(int code, String message) {
        JSONObject body = new JSONObject(true);
        body.put("code", code);
        body.put("success", false);
        body.put("message", message);
        return StubServer.json(body);
    }

    private static BigDecimal decimal(String value) {
        try {
            return new BigDecimal(value);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JSONObject form(String code) {
        for (JSONObject f : payForms) {
            if (f.getString("code").equals(code)) {
                return f;
            }
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (String.valueOf(o.get(key)).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The currency setting with what is left of the user's withdraw limits. */
    private JSONObject setting(User u, String currency) {
        JSONObject c = (JSONObject) currencies.get(currency).clone();
        BigDecimal withdrawn = BigDecimal.ZERO;
        for (JSONObject w : u.withdrawals.values()) {
            if (w.getString("currency").equals(currency) && w.getIntValue("state") != W_CANCELED) {
                withdrawn = withdrawn.add(w.getBigDecimal("amount"));
            }
        }
        c.put("singleLeft", c.getString("limit"));
        c.put("dailyTotal", new BigDecimal(c.getString("dailyTotal")).subtract(withdrawn).max(BigDecimal.ZERO).toPlainString());
        c.put("yearlyTotal", new BigDecimal(c.getString("yearlyTotal")).subtract(withdrawn).max(BigDecimal.ZERO).toPlainString());
        return c;
    }

    /** The channels of a currency with the user's pay methods of each. */
    private JSONArray channels(User u, List<JSONObject> list) {
        JSONArray out = new JSONArray();
        for (JSONObject c : list) {
            JSONObject copy = (JSONObject) c.clone();
            JSONArray set = new JSONArray();
            for (JSONObject m : u.payMethods) {
                if (m.getString("payChannelCode").equals(c.getString("channel"))) {
                    set.add(m);
                }
            }
            copy.put("payMethodSet", set);
            out.add(copy);
        }
        return out;
    }

    static boolean validCbu(String cbu) {
        return cbu != null && cbu.matches("\\d{22}") && cbuBlock(cbu.substring(0, 8)) && cbuBlock(cbu.substring(8));
    }

    private static boolean cbuBlock(String block) {
        int[] weights = {3, 1, 7, 9};
        int sum = 0;
        int last = block.length() - 1;
        for (int i = 0; i < last; i++) {
            sum += (block.charAt(last - 1 - i) - '0') * weights[i % 4];
        }
        return (10 - sum % 10) % 10 == block.charAt(last) - '0';
    }

    static boolean validCuit(String cuit) {
        String d = cuit == null ? "" : cuit.replace("-", "");
        if (!d.matches("\\d{11}")) {
            return false;
        }
        int[] weights = {5, 4, 3, 2, 7, 6, 5, 4, 3, 2};
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            sum += (d.charAt(i) - '0') * weights[i];
        }
        int check = 11 - sum % 11;
        check = check == 11 ? 0 : check;
        return check != 10 && check == d.charAt(10) - '0';
    }

    // ---- endpoints

    @Override
    public void register(StubServer server) {
        userCenter = server.user;
        this.server = server;
        // identity check
        server.get("v1/kyc/auth/info", req -> StubServer.intStatus(user(req).auth));
        server.get("v1/kyc/auth/state", req -> {
            JSONObject auth = user(req).auth;
            JSONObject state = new JSONObject(true);
            state.put("authLevel", auth.get("authLevel"));
            state.put("authType", auth.get("authType"));
            return StubServer.intStatus(state);
        });
        // the identity check as the secondary host gives it (KycService): the user-center user's
        // contacts, passed (status 2, advanced level 2) once the user's cloud check is
        server.get("p/api/kyc/info", req -> {
            UserArea.User uc = userCenter.signedIn(req);
            if (uc == null) {
                JSONObject body = new JSONObject(true);
                body.put("status", "error");
                body.put("err-code", "login-required");
                body.put("err-msg", "Please log in again");
                return StubServer.json(body);
            }
            boolean passed;
            synchronized (this) {
                passed = users.containsKey(uc.uid) && users.get(uc.uid).passed();
            }
            JSONObject auth = new JSONObject(true);
            auth.put("pro_status", passed ? 2 : 0);
            JSONObject info = new JSONObject(true);
            info.put("phone", uc.phone);
            info.put("email", uc.email);
            info.put("auth_level", passed ? 2 : 0);
            JSONObject data = new JSONObject(true);
            data.put("auth_info", auth);
            data.put("user_info", info);
            return StubServer.stringStatus(data);
        });
        server.post("v1/image/upload", req -> {
            String url = server.keepImage(req);
            if (url == null) {
                return error(400, "no image");
            }
            User u = user(req);
            synchronized (this) {
                u.photos.add(url);
                return StubServer.intStatus(url);
            }
        });
        server.post("v1/kyc/data/save", req -> saveAuth(user(req), JSON.parseObject(req.body)));
        server.get("v1/kyc/privileges", req -> {
            boolean passed = user(req).passed();
            JSONObject p = new JSONObject(true);
            p.put("legalDeposit", passed);
            p.put("legalWithdraw", passed);
            p.put("chargeCoin", true);
            p.put("extractCoin", passed);
            p.put("otcTransaction", passed);
            return StubServer.intStatus(p);
        });
        server.get("v1/kyc/level/authorities", req -> {
            JSONArray levels = new JSONArray();
            for (int level = 0; level <= 2; level++) {
                JSONObject l = new JSONObject(true);
                l.put("level", level);
                l.put("chargeCoin", true);
                l.put("extractCoin", level > 0);
                l.put("otcTransaction", level > 1);
                l.put("legalDeposit", level > 1);
                l.put("legalWithdraw", level > 1);
                levels.add(l);
            }
            return StubServer.intStatus(levels);
        });
        // user-info confirm
        server.get("v1/user/confirm/info/currency", req -> StubServer.intStatus(user(req).confirmInfo == null));
        server.post("v1/user/confirm/info/save", req -> {
            User u = user(req);
            String phone = req.param("phone", "");
            if (!phone.matches("\\d{5,15}")) {
                return error(400, "phone must have 5 to 15 digits");
            }
            for (String key : new String[]{"firstName", "lastName", "positionType", "position", "address", "dealType", "certificatesUrl"}) {
                if (req.param(key, "").isEmpty()) {
                    return error(400, key + " is required");
                }
            }
            if (!u.photos.contains(req.param("certificatesUrl", ""))) {
                return error(400, "unknown photo");
            }
            synchronized (this) {
                u.confirmInfo = new JSONObject(new java.util.LinkedHashMap<>(req.params));
                u.confirmInfo.put("id", nextId++);
            }
            return StubServer.intStatus(u.confirmInfo.getLongValue("id"));
        });
        server.get("v1/exchange/cascade/list", req -> {
            List<JSONObject> children = cascade.get(req.param("parentCode", ""));
            return StubServer.intStatus(children == null ? new JSONArray() : children);
        });
        // currencies, pay forms, banks
        server.get("v1/currency/list", req -> StubServer.intStatus(new ArrayList<>(currencies.keySet())));
        server.get("v1/currency/setting", req -> {
            String currency = req.param("currency", "").toLowerCase();
            JSONArray out = new JSONArray();
            if (currencies.containsKey(currency)) {
                out.add(setting(user(req), currency));
            }
            return StubServer.intStatus(out);
        });
        server.get("v1/legal/pay/channel/list", req -> StubServer.intStatus(withIcons(payForms, req)));
        server.get("v1/bank/list", req -> {
            JSONArray banks = new JSONArray();
            for (JSONObject f : payForms) {
                banks.addAll(f.getJSONArray("bankList"));
            }
            return StubServer.intStatus(withIcons(banks, req));
        });
        server.get("/bank/icon", req -> new MockResponse().setHeader("Content-Type", "image/png").setBody(CloudArea.png(0x3A7BD5)));
        for (String currency : currencies.keySet()) {
            server.get("v1/legal/deposit/channel/list/" + currency, req -> StubServer.intStatus(channels(user(req), depositChannels.get(currency))));
            server.get("v1/legal/withdraw/channel/list/" + currency, req -> StubServer.intStatus(channels(user(req), withdrawChannels.get(currency))));
        }
        // pay methods
        server.get("v1/pay/method/list", req -> {
            String channel = req.param("channel", "");
            JSONArray out = new JSONArray();
            for (JSONObject m : user(req).payMethods) {
                if (channel.isEmpty() || m.getString("payChannelCode").equals(channel)) {
                    out.add(m);
                }
            }
            return StubServer.intStatus(out);
        });
        server.post("v1/pay/method/save", req -> savePayMethod(user(req), req));
        server.post("v1/pay/method/del", req -> {
            User u = user(req);
            JSONObject m = find(u.payMethods, "id", req.param("id", ""));
            if (m == null) {
                return error(404, "no such pay method");
            }
            u.payMethods.remove(m);
            return StubServer.intStatus("success");
        });
        // deposits
        server.post("v1/legal/deposit/save", req -> saveDeposit(user(req), req));
        server.get("v1/legal/deposit/detail", req -> {
            JSONObject d = user(req).deposits.get(Long.valueOf(req.param("id", "0")));
            return d == null ? error(404, "no such deposit") : StubServer.intStatus(d);
        });
        server.get("v1/legal/deposit/pay/url", req -> {
            JSONObject d = user(req).deposits.get(Long.valueOf(req.param("id", "0")));
            return d == null ? error(404, "no such deposit") : StubServer.intStatus(payUrl(d));
        });
        server.post("v1/legal/deposit/confirm", req -> {
            JSONObject d = user(req).deposits.get(Long.valueOf(req.param("id", "0")));
            if (d == null) {
                return error(404, "no such deposit");
            }
            if (d.getIntValue("state") != D_WAITING) {
                return error(400, "the deposit is not waiting for payment");
            }
            String image = req.param("imageUrl", "");
            if ("2".equals(d.getString("type"))) {
                d.put("state", D_PAYING);
            } else if (!user(req).photos.contains(image)) {
                return error(400, "upload the transfer proof first");
            } else {
                d.put("imageUrl", image);
                d.put("state", D_PAYED);
                d.put("paidAt", System.currentTimeMillis());
            }
            return StubServer.intStatus(payUrl(d));
        });
        // the online channel's pay page (the pay address and QR code of a deposit): opening it pays the deposit
        server.get("/pay/{id}", req -> {
            String id = req.path.substring(req.path.lastIndexOf('/') + 1);
            synchronized (this) {
                for (User u : users.values()) {
                    JSONObject d = u.deposits.get(Long.valueOf(id));
                    if (d != null && d.getIntValue("state") == D_PAYING) {
                        d.put("state", D_PAYED);
                        d.put("paidAt", System.currentTimeMillis());
                        return page("Paid " + d.getString("amount") + " " + d.getString("currency").toUpperCase());
                    }
                }
            }
            return page("This payment is not open");
        });
        server.post("v1/legal/deposit/pay/finish", req -> {
            JSONObject d = user(req).deposits.get(Long.valueOf(req.param("id", "0")));
            if (d == null) {
                return error(404, "no such deposit");
            }
            JSONObject status = new JSONObject(true);
            status.put("id", d.getLongValue("id"));
            status.put("state", d.getIntValue("state"));
            return StubServer.intStatus(status);
        });
        server.post("v1/legal/deposit/cancel", req -> {
            JSONObject d = user(req).deposits.get(Long.valueOf(req.param("id", "0")));
            if (d == null) {
                return error(404, "no such deposit");
            }
            if (d.getIntValue("state") != D_WAITING && d.getIntValue("state") != D_PAYING) {
                return error(400, "the deposit can no longer be canceled");
            }
            d.put("state", D_CANCELED);
            d.put("timeLeft", 0);
            return StubServer.intStatus(d.getLongValue("id"));
        });
        // withdrawals
        server.post("v1/legal/withdraw/save", req -> saveWithdraw(user(req), req));
        server.get("v1/legal/withdraw/detail", req -> {
            JSONObject w = user(req).withdrawals.get(Long.valueOf(req.param("id", "0")));
            return w == null ? error(404, "no such withdrawal") : StubServer.intStatus(w);
        });
        server.post("v1/legal/withdraw/cancel", req -> {
            JSONObject w = user(req).withdrawals.get(Long.valueOf(req.param("id", "0")));
            if (w == null) {
                return error(404, "no such withdrawal");
            }
            if (w.getIntValue("state") != W_WAITING) {
                return error(400, "the withdrawal can no longer be canceled");
            }
            server.ledger.move(user(req).key, "spot", w.getString("currency"), "frozen", "trade", w.getBigDecimal("amount"));
            w.put("state", W_CANCELED);
            return StubServer.intStatus(null);
        });
    }

    private synchronized MockResponse saveAuth(User u, JSONObject info) {
        if (u.passed()) {
            return error(400, "the identity is already verified");
        }
        if (u.auth.getIntValue("applyState") == 1) {
            return error(400, "the identity check is under review");
        }
        for (String key : new String[]{"firstName", "lastName", "cardNo", "phone", "cardPictureUrl"}) {
            if (info.getString(key) == null || info.getString(key).trim().isEmpty()) {
                return error(400, key + " is required");
            }
        }
        if (info.getString("cardNo").trim().length() < 5 || info.getString("phone").trim().length() < 5) {
            return error(400, "card number and phone need at least 5 characters");
        }
        if (!info.getBooleanValue("protocol")) {
            return error(400, "the agreement must be accepted");
        }
        if (!u.photos.contains(info.getString("cardPictureUrl"))) {
            return error(400, "unknown card photo");
        }
        boolean handCard = info.getIntValue("countryId") == KYC_COUNTRY_HAND_CARD;
        if (handCard && (info.getIntValue("cardType") != 1 || !u.photos.contains(info.getString("handCardPictureUrl")))) {
            return error(400, "a hand-held card photo is required");
        }
        if (handCard && (info.getString("localFirstName") == null || info.getString("currentAddress") == null)) {
            return error(400, "local name and current address are required");
        }
        u.submitted = info;
        u.auth.put("authType", info.getIntValue("authType"));
        u.auth.put("applyLevel", info.getIntValue("authLevel"));
        u.auth.put("applyState", 1);
        u.auth.put("firstName", info.getString("firstName"));
        u.auth.put("lastName", info.getString("lastName"));
        u.auth.put("cardNo", info.getString("cardNo"));
        u.auth.put("phone", info.getString("phone"));
        u.auth.put("country", info.getString("countryId"));
        u.auth.remove("content");
        return StubServer.intStatus("success");
    }

    private synchronized MockResponse savePayMethod(User u, StubServer.Req req) {
        if (!u.passed()) {
            return error(1000, "verify your identity first");
        }
        if (!userCenter.verifiedFor(req, "VERIFY_SETTING_POLICY_WITHDRAW_ADD_BANK")) {
            return error(400, "security verification required");
        }
        if (u.payMethods.size() >= MAX_PAY_METHODS) {
            return error(400, "at most " + MAX_PAY_METHODS + " pay methods");
        }
        JSONObject form = form(req.param("payChannelCode", ""));
        if (form == null) {
            return error(400, "unknown pay channel");
        }
        JSONObject bank = find(form.getJSONArray("bankList").toJavaList(JSONObject.class), "bankCode", req.param("bankCode", ""));
        if (bank == null) {
            return error(400, "unknown bank");
        }
        String account = req.param("accountNumber", "");
        String formCode = form.getString("formCode");
        if (account.length() < 5) {
            return error(400, "account number too short");
        }
        if ("3".equals(formCode) && (req.param("branchId", "").length() != 4 || !u.photos.contains(req.param("bankCertificatesUrl", "")))) {
            return error(400, "branch number and bank certificate are required");
        }
        if ("5".equals(formCode) && (!validCbu(account) || !validCuit(req.param("cuil", "")))) {
            return error(400, "invalid CBU or CUIT");
        }
        for (JSONObject m : u.payMethods) {
            if (m.getString("accountNumber").equals(account) && m.getString("bankCode").equals(bank.getString("bankCode"))) {
                return error(400, "this account is already added");
            }
        }
        JSONObject m = new JSONObject(true);
        m.put("id", nextId++);
        m.put("payChannel", Integer.parseInt(req.param("payChannel", "1")));
        m.put("payChannelCode", form.getString("code"));
        m.put("payChannelName", form.getString("name"));
        m.put("accountNumber", account);
        m.put("accountName", (u.auth.getString("firstName") + " " + u.auth.getString("lastName")).trim());
        m.put("bankCode", bank.getString("bankCode"));
        m.put("bankName", bank.getString("bankName"));
        m.put("bankIcon", req.origin() + bank.getString("bankIcon"));
        m.put("branchId", req.param("branchId", null));
        m.put("bankCertificatesUrl", req.param("bankCertificatesUrl", null));
        m.put("cuil", req.param("cuil", null));
        u.payMethods.add(m);
        return StubServer.intStatus("success");
    }

    private synchronized MockResponse saveDeposit(User u, StubServer.Req req) {
        if (!u.passed()) {
            return error(1000, "verify your identity first");
        }
        String currency = req.param("currency", "").toLowerCase();
        JSONObject setting = currencies.get(currency);
        if (setting == null || !setting.getBooleanValue("depositEnabled")) {
            return error(400, "deposits of this currency are closed");
        }
        JSONObject channel = find(depositChannels.get(currency), "channel", req.param("channel", ""));
        if (channel == null) {
            return error(400, "unknown channel");
        }
        BigDecimal amount = decimal(req.param("amount", ""));
        if (amount == null || amount.compareTo(new BigDecimal(setting.getString("depositMinAmount"))) < 0) {
            return error(400, "the amount is below the minimum of " + setting.getString("depositMinAmount"));
        }
        JSONObject method = null;
        if ("1".equals(channel.getString("type"))) {
            method = find(u.payMethods, "id", req.param("payMethodId", ""));
            if (method == null || !method.getString("payChannelCode").equals(channel.getString("channel"))) {
                return error(30035, "bind a bank card of this channel first");
            }
        }
        long id = nextId++;
        JSONObject d = new JSONObject(true);
        d.put("id", id);
        d.put("orderCode", "D" + id);
        d.put("amount", amount.toPlainString());
        d.put("state", D_WAITING);
        d.put("currency", currency);
        d.put("channel", channel.getString("channel"));
        d.put("displayName", channel.getString("displayName"));
        d.put("type", channel.getString("type"));
        d.put("payType", channel.getIntValue("payType"));
        d.put("createAt", System.currentTimeMillis());
        d.put("timeLeft", 30 * 60 * 1000L);
        d.put("beneficiaryBankName", "Bangkok Bank");
        d.put("beneficiaryAccountName", "Exchange client funds");
        d.put("beneficiaryAccountId", "1234567890");
        d.put("extra", new JSONArray());
        if (method != null) {
            d.put("remittanceBankName", method.getString("bankName"));
            d.put("remittanceAccountName", method.getString("accountName"));
            d.put("remittanceAccountId", method.getString("accountNumber"));
        } else {
            d.put("payUrl", req.origin() + "/pay/" + id);
            // an online payment names the user's email (CloudDepositInfo.userEmail)
            UserArea.User account = server.user.byUid(u.key);
            if (account != null) {
                d.put("userEmail", account.email);
            }
        }
        if (channel.getIntValue("payType") == 4) {
            JSONObject payload = new JSONObject(true);
            payload.put("qrValue", req.origin() + "/pay/" + id);
            d.put("payload", payload);
        }
        u.deposits.put(id, d);
        JSONObject idBean = new JSONObject(true);
        idBean.put("id", id);
        return StubServer.intStatus(idBean);
    }

    private static MockResponse page(String text) {
        return new MockResponse().setHeader("Content-Type", "text/html;charset=UTF-8")
                .setBody("<html><body><h1>" + text + "</h1></body></html>");
    }

    private static JSONObject payUrl(JSONObject d) {
        JSONObject url = new JSONObject(true);
        url.put("id", d.getLongValue("id"));
        url.put("payUrl", d.getString("payUrl"));
        url.put("type", d.getString("type"));
        url.put("payType", d.getIntValue("payType"));
        url.put("payload", d.get("payload"));
        return url;
    }

    /** fee = amount x rate, at least minFee and at most maxFee (-1: none), rounded up. */
    static BigDecimal fee(JSONObject setting, BigDecimal amount) {
        BigDecimal fee = amount.multiply(new BigDecimal(setting.getString("defaultFee")));
        BigDecimal min = new BigDecimal(setting.getString("minFee"));
        BigDecimal max = new BigDecimal(setting.getString("maxFee"));
        if (min.signum() >= 0 && fee.compareTo(min) < 0) {
            fee = min;
        }
        if (max.signum() >= 0 && fee.compareTo(max) > 0) {
            fee = max;
        }
        return fee.setScale(Integer.parseInt(setting.getString("withdrawPrecision")), RoundingMode.UP);
    }

    private synchronized MockResponse saveWithdraw(User u, StubServer.Req req) {
        if (!u.passed()) {
            return error(1000, "verify your identity first");
        }
        if (!userCenter.verifiedFor(req, "VERIFY_SETTING_POLICY_WITHDRAW")) {
            return error(400, "security verification required");
        }
        String currency = req.param("currency", "").toLowerCase();
        if (!currencies.containsKey(currency) || !currencies.get(currency).getBooleanValue("withdrawEnabled")) {
            return error(400, "withdrawals of this currency are closed");
        }
        JSONObject setting = setting(u, currency);
        JSONObject channel = find(withdrawChannels.get(currency), "channel", req.param("channel", ""));
        if (channel == null) {
            return error(400, "unknown channel");
        }
        JSONObject method = find(u.payMethods, "id", req.param("payMethodId", ""));
        if (method == null) {
            return error(30035, "bind a bank card first");
        }
        BigDecimal amount = decimal(req.param("amount", ""));
        if (amount == null || amount.compareTo(new BigDecimal(setting.getString("withdrawMinAmount"))) < 0) {
            return error(400, "the amount is below the minimum of " + setting.getString("withdrawMinAmount"));
        }
        BigDecimal max = new BigDecimal(setting.getString("singleLeft")).min(new BigDecimal(setting.getString("dailyTotal")))
                .min(new BigDecimal(setting.getString("yearlyTotal")));
        if (amount.compareTo(max) > 0) {
            return error(400, "the amount is above the limit of " + max.toPlainString());
        }
        if (!server.ledger.move(u.key, "spot", currency, "trade", "frozen", amount)) {
            return error(400, "insufficient balance");
        }
        BigDecimal fee = fee(setting, amount);
        long id = nextId++;
        JSONObject w = new JSONObject(true);
        w.put("id", id);
        w.put("orderCode", "W" + id);
        w.put("currency", currency);
        w.put("amount", amount.toPlainString());
        w.put("fee", fee.toPlainString());
        w.put("realAmount", amount.subtract(fee).max(BigDecimal.ZERO).toPlainString());
        w.put("state", W_WAITING);
        w.put("createAt", System.currentTimeMillis());
        w.put("displayName", channel.getString("displayName"));
        w.put("bankCode", method.getString("bankCode"));
        w.put("bankName", method.getString("bankName"));
        w.put("accountNumber", method.getString("accountNumber"));
        w.put("accountName", method.getString("accountName"));
        u.withdrawals.put(id, w);
        return StubServer.intStatus(id);
    }
}
