// Stand-in for the app's server: the otc area of the replacement server.
package com.renbetec.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

/**
 * OTC ads of the seeded merchants and, for each signed-in user (Ledger.user of the request), an
 * OTC trader with its own wallet, orders with their states and timers, chat messages per order,
 * pay methods and wallet records; a new trader starts with the seed's user and wallet (seed "otc").
 * <p>
 * An order is 0 created, 1 paid, 2 cancelled, 3 released, 4 appealed. The buyer pays or cancels
 * (unpaid orders cancel themselves after payTerm minutes); the seller releases with the fund
 * password, which moves the coin from the seller's frozen balance to the buyer's wallet (a merchant's
 * OTC wallet is seeded, its sell ads' stock frozen there); an appeal opens 5
 * minutes after payment and its cancel returns the order to paid. When the user sells, the
 * user's coin is frozen at the order and the merchant pays at once; when the user buys, the
 * merchant releases releaseSeconds after the payment. Errors answer the OTC envelope's codes:
 * 10000 wrong state, 10012 wrong fund password, 10014 amount outside the ad's limits or balance,
 * 10015 ticket not valid, 10016 more than 10 pay methods; 401 without a signed-in user (on the
 * hadax host the pro error login-required). Uploaded
 * pictures are kept and served by the server (/image); the merchants' QR codes at /otc/img, each
 * as one plain placeholder picture. Wallet records are typed 2 sell, 3 buy, 5 in from the exchange,
 * 6 out to the exchange.
 */
public class OtcArea implements StubServer.Area {
    static final long APPEAL_WAIT_MS = 5 * 60 * 1000L;
    static final int MAX_PAY_METHODS = 10;
    private static final byte[] IMAGE = java.util.Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGOQm/AfK2IYWhIAr+9rQUHkcqkAAAAASUVORK5CYII=");

    /** One user's OTC side: profile (uid, name, fund password ...), wallet by coin id, pay methods, wallet records. */
    private static class Trader {
        String key;
        JSONObject user;
        final Map<Integer, JSONObject> wallet = new LinkedHashMap<>();
        final List<JSONObject> payMethods = new ArrayList<>();
        final List<JSONObject> finances = new ArrayList<>();
    }

    private interface TraderHandler {
        MockResponse handle(StubServer.Req req, Trader trader) throws Exception;
    }

    private JSONObject seed;
    private final Map<String, Trader> traders = new HashMap<>();
    private final Map<String, JSONObject> ads = new LinkedHashMap<>();
    private final Map<Long, JSONObject> merchants = new HashMap<>();
    /** merchant uid -> its OTC wallet by coin id */
    private final Map<Long, Map<Integer, JSONObject>> merchantWallets = new HashMap<>();
    /** order id -> order, with the key of its trader as "user" */
    private final Map<Long, JSONObject> orders = new LinkedHashMap<>();
    private final Map<Long, List<JSONObject>> chats = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    private long nextId = 1;

    /** The trader of a user key: made from the seed's user and wallet on first use, its uid the user's own. */
    private synchronized Trader trader(String key) {
        return traders.computeIfAbsent(key, k -> {
            Trader t = new Trader();
            t.key = k;
            t.user = seed.getJSONObject("user").clone();
            t.user.put("uid", k.matches("\\d{1,18}") ? Long.parseLong(k) : 100000L + traders.size());
            t.user.put("userName", t.user.getString("userName") + t.user.get("uid"));
            for (Object o : seed.getJSONArray("wallet")) {
                t.wallet.put(((JSONObject) o).getInteger("coinId"), ((JSONObject) o).clone());
            }
            return t;
        });
    }

    /**
     * A handler for the request's trader; without a signed-in user 401, or on the hadax host the
     * pro error its error check reads (login-required: it fetches a pro token and sends the call again).
     */
    private StubServer.Handler signedIn(TraderHandler handler) {
        return req -> {
            String key = Ledger.user(req);
            if (key == null) {
                return req.path.startsWith("/-/x/hdx/") ? FinanceArea.error("login-required", "Please log in") : error(401, "Please log in");
            }
            Trader trader = trader(key);
            synchronized (this) {
                return handler.handle(req, trader);
            }
        };
    }

    @Override
    public void register(StubServer server) {
        seed = server.seed.getJSONObject("otc");
        for (Object o : seed.getJSONArray("merchants")) {
            merchants.put(((JSONObject) o).getLong("uid"), (JSONObject) o);
            Map<Integer, JSONObject> wallet = new LinkedHashMap<>();
            for (Object w : ((JSONObject) o).getJSONArray("wallet")) {
                wallet.put(((JSONObject) w).getInteger("coinId"), ((JSONObject) w).clone());
            }
            merchantWallets.put(((JSONObject) o).getLong("uid"), wallet);
        }
        for (Object o : seed.getJSONArray("ads")) {
            ads.put(((JSONObject) o).getString("id"), ((JSONObject) o).clone());
        }

        // a trader's wallet is the user's "otc" account in the ledger: transfers with the exchange move it
        server.ledger.stores.put("otc", new Ledger.Store() {
            @Override
            public BigDecimal get(String user, String currency, String type) {
                JSONObject w = trader(user).wallet.get(coinId(currency));
                return w == null ? BigDecimal.ZERO : w.getBigDecimal("trade".equals(type) ? "available" : type);
            }

            @Override
            public void add(String user, String currency, String type, BigDecimal amount) {
                Trader trader = trader(user);
                synchronized (OtcArea.this) {
                    JSONObject w = wallet(trader.wallet, coinId(currency));
                    String key = "trade".equals(type) ? "available" : type;
                    w.put(key, w.getBigDecimal(key).add(amount).toPlainString());
                    if ("trade".equals(type)) {
                        finance(trader, coinId(currency), amount.signum() > 0 ? 5 : 6, amount.abs());
                    }
                }
            }
        });
        server.post("v1/otc/login", req -> ok(UUID.randomUUID().toString()));
        server.get("v1/otc/user", signedIn((req, t) -> ok(new JSONObject(true).fluentPut("uid", t.user.get("uid"))
                .fluentPut("userName", t.user.get("userName")).fluentPut("merchantLevel", t.user.get("merchantLevel"))
                .fluentPut("realBind", t.user.get("realBind")).fluentPut("isTradeBind", t.user.get("isTradeBind")))));
        server.get("v1/otc/config/filter", req -> ok(filterConfig()));
        server.get("v1/otc/config/paymethod", req -> ok(new JSONObject().fluentPut("payMethod", seed.get("payMethods"))));
        server.get("v1/otc/market/coin", req -> ok(new JSONObject().fluentPut("coinList", seed.get("coins"))));
        server.get("v1/otc/market/price", req -> {
            JSONArray prices = new JSONArray();
            for (JSONObject ad : ads.values()) {
                prices.add(new JSONObject(true).fluentPut("coinId", ad.get("coinId"))
                        .fluentPut("currency", ad.get("currency")).fluentPut("price", ad.get("price")));
            }
            return ok(new JSONObject().fluentPut("priceList", prices));
        });

        server.get("v1/otc/trade/list/public", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject ad : ads.values()) {
                JSONObject m = merchants.get(ad.getLong("uid"));
                if (ad.getIntValue("coinId") == Integer.parseInt(req.param("coinId", "0"))
                        && ad.getString("tradeType").equals(req.param("tradeType", "sell"))
                        && matches(req.params.get("currency"), ad.getString("currency"))
                        && (req.params.get("payMethod") == null || ad.getJSONArray("payMethod").contains(req.params.get("payMethod")))
                        && (!"3".equals(req.params.get("blockType")) || m.getIntValue("merchantLevel") == 3)
                        && (req.params.get("amount") == null || inLimits(ad, new BigDecimal(req.params.get("amount"))))) {
                    list.add(adJson(ad));
                }
            }
            list.sort((a, b) -> "asc".equals(req.param("orderByPrice", "asc"))
                    ? a.getBigDecimal("price").compareTo(b.getBigDecimal("price"))
                    : b.getBigDecimal("price").compareTo(a.getBigDecimal("price")));
            return ok(page(list, req));
        });
        server.get("v1/otc/trade/list/merchant", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject ad : ads.values()) {
                if (ad.getString("uid").equals(req.param("uid", "")) && ad.getString("tradeType").equals(req.param("tradeType", "sell"))) {
                    list.add(adJson(ad));
                }
            }
            return ok(page(list, req));
        });
        server.get("v1/otc/merchant", req -> {
            JSONObject m = merchants.get(Long.parseLong(req.param("uid", "0")));
            if (m == null) {
                return error(10000, "no such merchant");
            }
            JSONObject info = m.clone();
            info.remove("bankInfo");
            info.remove("wallet");
            return ok(info);
        });
        server.get("v1/otc/trade/ticket", req -> {
            JSONObject ad = ads.get(req.param("advId", ""));
            if (ad == null) {
                return error(10015, "no such ad");
            }
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, ad.getString("id"));
            // The user sells to a buy ad, which takes the fund password.
            return ok(new JSONObject(true).fluentPut("ticket", ticket).fluentPut("price", ad.get("price"))
                    .fluentPut("feeRate", 0).fluentPut("needPassword", "buy".equals(ad.getString("tradeType"))));
        });
        server.post("v1/otc/order/place", signedIn((req, t) -> placeOrder(t, req.param("tradeId", ""), req.param("ticket", ""),
                new BigDecimal(req.param("amount", "0")), req.params.get("tradePass"))));

        server.get("v1/otc/order/list", signedIn((req, t) -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject order : orders.values()) {
                if (!order.getString("user").equals(t.key)) {
                    continue;
                }
                advance(order);
                String side = order.getBooleanValue("seller") ? "sell" : "buy";
                JSONObject m = merchants.get(order.getLong("tradeUid"));
                if (matches(req.params.get("tradeType"), side)
                        && (!"3".equals(req.params.get("blockType")) || m.getIntValue("merchantLevel") == 3)) {
                    list.add(0, orderJson(order));
                }
            }
            return ok(page(list, req));
        }));
        server.get("v1/otc/order", signedIn((req, t) -> {
            JSONObject order = order(req);
            return order == null ? error(10000, "no such order") : ok(detail(t, order, req));
        }));
        server.post("v1/otc/order/pay", signedIn((req, t) -> action(req, 0, false, order -> {
            order.put("status", 1);
            system(order, "The buyer has paid");
        })));
        server.post("v1/otc/order/cancel", signedIn((req, t) -> action(req, 0, false, order -> cancel(order, "The buyer cancelled the order"))));
        server.post("v1/otc/order/release", signedIn((req, t) -> {
            JSONObject order = order(req);
            if (order != null && !fundPassword(t).equals(req.params.get("tradePass"))) {
                return error(10012, "wrong fund password");
            }
            return action(req, 1, true, this::release);
        }));
        server.get("v1/otc/order/appeal/type", req -> ok(new JSONObject().fluentPut("appeal", seed.get("appeals"))));
        server.post("v1/otc/order/appeal", signedIn((req, t) -> {
            JSONObject order = order(req);
            if (order != null && System.currentTimeMillis() < order.getLongValue("gmtModified") + APPEAL_WAIT_MS) {
                return error(10000, "appeal opens 5 minutes after payment");
            }
            // "cancle": the user's own appeal, which the user may cancel
            return action(req, 1, null, o -> {
                o.put("status", 4);
                o.put("appeal", new JSONObject(true).fluentPut("appealCode", "A" + o.get("id"))
                        .fluentPut("type", order.getBooleanValue("seller") ? 2 : 1).fluentPut("cancle", true)
                        .fluentPut("reason", req.param("appealId", "")).fluentPut("comment", req.param("comment", "")));
                system(o, "An appeal was filed");
            });
        }));
        server.post("v1/otc/order/appeal/cancel", signedIn((req, t) -> action(req, 4, null, order -> {
            order.put("status", 1);
            order.getJSONObject("appeal").put("cancle", false);
            system(order, "The appeal was cancelled");
        })));
        server.get("v1/otc/order/phone", signedIn((req, t) -> {
            JSONObject order = order(req);
            return order == null ? error(10000, "no such order") : ok(order.get("phone"));
        }));
        server.post("v1/otc/order/phone", signedIn((req, t) -> {
            JSONObject order = order(req);
            if (order == null || req.param("verifyCode", "").isEmpty()) {
                return error(10000, "code required");
            }
            order.put("phone", new JSONObject(true).fluentPut("phone", req.param("phoneNum", t.user.getString("phone")))
                    .fluentPut("secretNo", "170" + String.format("%08d", order.getLongValue("id"))));
            return ok(order.get("phone"));
        }));

        server.get("v1/otc/chat", signedIn((req, t) -> {
            JSONObject order = order(req);
            if (order == null) {
                return error(10000, "no such order");
            }
            long lastId = Long.parseLong(req.param("lastId", "0"));
            List<JSONObject> all = chats.get(order.getLong("id"));
            List<JSONObject> older = new ArrayList<>();
            for (JSONObject m : all) {
                m.put("read", true);
                if (lastId == 0 || m.getLongValue("id") < lastId) {
                    older.add(m);
                }
            }
            return ok(older.subList(Math.max(0, older.size() - 20), older.size()));
        }));
        server.post("v1/otc/chat", signedIn((req, t) -> {
            JSONObject order = order(req);
            if (order == null) {
                return error(10000, "no such order");
            }
            JSONObject message = message(order, 1, req.param("chatContentType", "Text"), req.param("chatContent", ""),
                    t.user.getLongValue("uid"), t.user.getString("userName"));
            message.put("read", true);
            return ok(message);
        }));
        server.get("v1/otc/chat/unread", signedIn((req, t) -> {
            JSONArray list = new JSONArray();
            for (String id : req.list("orderIds")) {
                int unread = 0;
                for (JSONObject m : chats.getOrDefault(Long.parseLong(id), new ArrayList<>())) {
                    unread += m.getBooleanValue("read") ? 0 : 1;
                }
                list.add(new JSONObject(true).fluentPut("orderId", Long.parseLong(id)).fluentPut("unread", unread));
            }
            return ok(list);
        }));

        server.get("v1/otc/wallet", signedIn((req, t) -> {
            JSONArray list = new JSONArray();
            for (JSONObject w : t.wallet.values()) {
                list.add(walletJson(w));
            }
            return ok(list);
        }));
        server.get("v1/otc/wallet/coin", signedIn((req, t) -> {
            JSONObject w = t.wallet.get(Integer.parseInt(req.param("coinId", "0")));
            return w == null ? error(10000, "no such coin") : ok(walletJson(w));
        }));
        // the wallet records, newest first: of a coin ("coinId") and a type when asked
        server.get("v1/otc/wallet/finance", signedIn((req, t) -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject record : t.finances) {
                if (matches(req.params.get("coinId"), record.getString("coinId")) && matches(req.params.get("type"), record.getString("type"))) {
                    list.add(0, record);
                }
            }
            return ok(page(list, req));
        }));

        server.get("v1/otc/paymethod/list", signedIn((req, t) -> ok(t.payMethods)));
        server.post("v1/otc/paymethod/save", signedIn((req, t) -> {
            if (!fundPassword(t).equals(req.params.get("password"))) {
                return error(10012, "wrong fund password");
            }
            if (t.payMethods.size() >= MAX_PAY_METHODS) {
                return error(10016, "at most 10 pay methods");
            }
            int type = Integer.parseInt(req.param("payMethod", "1"));
            JSONObject method = new JSONObject(true).fluentPut("id", nextId++).fluentPut("bankType", type)
                    .fluentPut("bankName", req.param("bankName", payMethodName(type)))
                    .fluentPut("bankNumber", req.param("account", "")).fluentPut("bankAddress", req.param("bankAddress", ""))
                    .fluentPut("qrCode", req.param("qrCode", "")).fluentPut("userName", req.param("userName", t.user.getString("userName")))
                    .fluentPut("isShow", 1);
            t.payMethods.add(method);
            return ok(method.getString("id"));
        }));
        server.post("v1/otc/paymethod/remove", signedIn((req, t) -> {
            if (!fundPassword(t).equals(req.params.get("password"))) {
                return error(10012, "wrong fund password");
            }
            return t.payMethods.removeIf(m -> m.getString("id").equals(req.param("id", ""))) ? ok(true) : error(10000, "no such pay method");
        }));
        server.post("v1/otc/paymethod/state", signedIn((req, t) -> {
            for (JSONObject m : t.payMethods) {
                if (m.getString("id").equals(req.param("id", ""))) {
                    m.put("isShow", "open".equals(req.param("state", "")) ? 1 : 0);
                    return ok(true);
                }
            }
            return error(10000, "no such pay method");
        }));
        server.post("v1/otc/upload", req -> {
            String url = server.keepImage(req);
            return url == null ? error(10000, "no picture") : ok(url);
        });
        server.get("/otc/img", req -> new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer().write(IMAGE)));
    }

    private interface Action {
        void apply(JSONObject order);
    }

    /**
     * Runs the action when the order is in the given state and, when seller is set, the user is
     * on that side (true: the user sells).
     */
    private MockResponse action(StubServer.Req req, int state, Boolean seller, Action action) {
        JSONObject order = order(req);
        if (order == null || order.getIntValue("status") != state
                || (seller != null && order.getBooleanValue("seller") != seller)) {
            return error(10000, "the order is not in a state for this");
        }
        action.apply(order);
        order.put("gmtModified", System.currentTimeMillis());
        return ok(null);
    }

    private MockResponse placeOrder(Trader trader, String advId, String ticket, BigDecimal amount, String tradePass) {
        JSONObject ad = ads.get(advId);
        if (ad == null || !advId.equals(tickets.remove(ticket))) {
            return error(10015, "the ticket is not valid");
        }
        boolean userSells = "buy".equals(ad.getString("tradeType"));
        if (userSells && !fundPassword(trader).equals(tradePass)) {
            tickets.put(ticket, advId);
            return error(10012, "wrong fund password");
        }
        BigDecimal price = ad.getBigDecimal("price");
        BigDecimal quantity = amount.divide(price, 8, RoundingMode.DOWN);
        JSONObject w = trader.wallet.get(ad.getInteger("coinId"));
        if (!inLimits(ad, amount) || quantity.compareTo(ad.getBigDecimal("tradeCount")) > 0
                || (userSells && (w == null || quantity.compareTo(w.getBigDecimal("available")) > 0))) {
            return error(10014, "the amount is outside the ad's limits or the balance");
        }
        ad.put("tradeCount", ad.getBigDecimal("tradeCount").subtract(quantity));
        if (userSells) {
            move(w, "available", "frozen", quantity);
        }
        JSONObject merchant = merchants.get(ad.getLong("uid"));
        long now = System.currentTimeMillis();
        long id = nextId++;
        JSONObject order = new JSONObject(true).fluentPut("id", id).fluentPut("user", trader.key).fluentPut("orderNo", String.valueOf(1000000 + id))
                .fluentPut("advId", advId).fluentPut("coinId", ad.get("coinId")).fluentPut("amount", amount)
                .fluentPut("quantity", quantity).fluentPut("price", price).fluentPut("currency", ad.get("currency"))
                .fluentPut("status", 0).fluentPut("payTerm", seed.getIntValue("payTerm"))
                .fluentPut("payCode", String.valueOf(100000 + id * 7919 % 900000)).fluentPut("gmtCreate", now)
                .fluentPut("gmtModified", now).fluentPut("gmtResetCancel", 0).fluentPut("tradeUid", merchant.get("uid"))
                .fluentPut("tradeUserName", merchant.get("userName")).fluentPut("seller", userSells);
        orders.put(id, order);
        chats.put(id, new ArrayList<>());
        system(order, "The order was placed");
        if (userSells) {
            order.put("status", 1);
            system(order, "The buyer has paid");
        }
        return ok(String.valueOf(id));
    }

    /**
     * The timers: an unpaid order past its pay term is cancelled; a merchant releases the
     * user's paid buy order after releaseSeconds.
     */
    private void advance(JSONObject order) {
        long now = System.currentTimeMillis();
        int status = order.getIntValue("status");
        if (status == 0 && now > order.getLongValue("gmtCreate") + order.getIntValue("payTerm") * 60000L) {
            cancel(order, "The order was cancelled: not paid in time");
            order.put("gmtModified", now);
        } else if (status == 1 && !order.getBooleanValue("seller")
                && now >= order.getLongValue("gmtModified") + seed.getIntValue("releaseSeconds") * 1000L) {
            release(order);
            order.put("gmtModified", now);
        }
    }

    private void cancel(JSONObject order, String text) {
        order.put("status", 2);
        JSONObject ad = ads.get(order.getString("advId"));
        ad.put("tradeCount", ad.getBigDecimal("tradeCount").add(order.getBigDecimal("quantity")));
        if (order.getBooleanValue("seller")) {
            move(trader(order.getString("user")).wallet.get(order.getInteger("coinId")), "frozen", "available", order.getBigDecimal("quantity"));
        }
        system(order, text);
    }

    /** The coin leaves the seller's frozen balance (the user's or the merchant's) for the buyer's available one. */
    private void release(JSONObject order) {
        Trader trader = trader(order.getString("user"));
        Map<Integer, JSONObject> merchant = merchantWallets.get(order.getLong("tradeUid"));
        boolean userSells = order.getBooleanValue("seller");
        JSONObject from = wallet(userSells ? trader.wallet : merchant, order.getIntValue("coinId"));
        JSONObject to = wallet(userSells ? merchant : trader.wallet, order.getIntValue("coinId"));
        BigDecimal quantity = order.getBigDecimal("quantity");
        from.put("frozen", from.getBigDecimal("frozen").subtract(quantity).toPlainString());
        to.put("available", to.getBigDecimal("available").add(quantity).toPlainString());
        finance(trader, order.getIntValue("coinId"), order.getBooleanValue("seller") ? 2 : 3, quantity);
        order.put("status", 3);
        system(order, "The coin was released");
    }

    /** The wallet of a coin among a trader's or merchant's wallets; an empty one is added. */
    private static JSONObject wallet(Map<Integer, JSONObject> wallets, int coinId) {
        return wallets.computeIfAbsent(coinId, id -> new JSONObject(true).fluentPut("coinId", id).fluentPut("available", "0").fluentPut("frozen", "0"));
    }

    private static void move(JSONObject w, String from, String to, BigDecimal quantity) {
        w.put(from, w.getBigDecimal(from).subtract(quantity).toPlainString());
        w.put(to, w.getBigDecimal(to).add(quantity).toPlainString());
    }

    /** The order the request names, when it is the request's user's. */
    private JSONObject order(StubServer.Req req) {
        String id = req.param("orderId", req.param("id", ""));
        JSONObject order = id.matches("\\d+") ? orders.get(Long.parseLong(id)) : null;
        if (order != null && !order.getString("user").equals(Ledger.user(req))) {
            return null;
        }
        if (order != null) {
            advance(order);
        }
        return order;
    }

    private JSONObject orderJson(JSONObject order) {
        JSONObject json = order.clone();
        json.put("coinName", coinName(order.getIntValue("coinId")));
        json.put("now", System.currentTimeMillis());
        json.remove("appeal");
        json.remove("phone");
        json.remove("user");
        return json;
    }

    private JSONObject detail(Trader trader, JSONObject order, StubServer.Req req) {
        JSONObject merchant = merchants.get(order.getLong("tradeUid"));
        JSONArray bankInfo = new JSONArray();
        if (order.getBooleanValue("seller")) {
            for (JSONObject m : trader.payMethods) {
                if (m.getIntValue("isShow") == 1) {
                    bankInfo.add(m);
                }
            }
        } else {
            for (Object o : merchant.getJSONArray("bankInfo")) {
                JSONObject bank = ((JSONObject) o).clone();
                if (bank.containsKey("qrCode")) {
                    bank.put("qrCode", req.origin() + bank.getString("qrCode"));
                }
                bankInfo.add(bank);
            }
        }
        long now = System.currentTimeMillis();
        return new JSONObject(true).fluentPut("otcOrder", orderJson(order))
                .fluentPut("otherInfo", new JSONObject(true).fluentPut("uid", merchant.get("uid"))
                        .fluentPut("userName", merchant.get("userName")).fluentPut("merchantLevel", merchant.get("merchantLevel")))
                .fluentPut("orderFee", new JSONObject(true).fluentPut("coinFee", "0").fluentPut("coinFeeName", coinName(order.getIntValue("coinId"))))
                .fluentPut("otcAppeal", order.get("appeal")).fluentPut("bankInfo", bankInfo)
                .fluentPut("isSoonLock", order.getIntValue("status") == 0
                        && now > order.getLongValue("gmtCreate") + (order.getIntValue("payTerm") - 1) * 60000L);
    }

    private JSONObject message(JSONObject order, int chatType, String contentType, String content, long uid, String name) {
        JSONObject message = new JSONObject(true).fluentPut("id", nextId++).fluentPut("orderId", order.get("id"))
                .fluentPut("chatType", chatType).fluentPut("chatContentType", contentType).fluentPut("chatContent", content)
                .fluentPut("gmtCreate", System.currentTimeMillis()).fluentPut("sendUid", uid).fluentPut("sendUserName", name);
        chats.get(order.getLong("id")).add(message);
        return message;
    }

    private void system(JSONObject order, String text) {
        message(order, 2, "Text", text, 0, "");
    }

    private JSONObject adJson(JSONObject ad) {
        JSONObject m = merchants.get(ad.getLong("uid"));
        return ad.clone().fluentPut("userName", m.get("userName")).fluentPut("merchantLevel", m.get("merchantLevel"))
                .fluentPut("online", m.get("online")).fluentPut("tradeMonthTimes", m.get("tradeMonthCount"))
                .fluentPut("orderCompleteRate", m.get("orderCompleteRate")).fluentPut("takerLimit", 0).fluentPut("enablePay", true);
    }

    private JSONObject filterConfig() {
        return new JSONObject(true).fluentPut("version", System.currentTimeMillis()).fluentPut("country", seed.get("countries"))
                .fluentPut("currency", seed.get("currencies")).fluentPut("payMethod", seed.get("payMethods")).fluentPut("coin", seed.get("coins"));
    }

    private JSONObject walletJson(JSONObject w) {
        return new JSONObject(true).fluentPut("coin_id", w.get("coinId")).fluentPut("available", w.get("available"))
                .fluentPut("frozen", w.get("frozen")).fluentPut("borrow", "0");
    }

    /** Adds a wallet record: type 2 sell, 3 buy, 5 in from the exchange, 6 out to it. */
    private void finance(Trader trader, int coinId, int type, BigDecimal amount) {
        trader.finances.add(new JSONObject(true).fluentPut("id", nextId++).fluentPut("coinId", coinId).fluentPut("type", type)
                .fluentPut("cashFreeFlow", amount.stripTrailingZeros().toPlainString()).fluentPut("gmtCreate", System.currentTimeMillis()));
    }

    private static boolean inLimits(JSONObject ad, BigDecimal amount) {
        return amount.compareTo(ad.getBigDecimal("minTradeLimit")) >= 0 && amount.compareTo(ad.getBigDecimal("maxTradeLimit")) <= 0;
    }

    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals(value);
    }

    private static List<JSONObject> page(List<JSONObject> list, StubServer.Req req) {
        int size = Integer.parseInt(req.param("pageSize", "10"));
        int from = Math.min(list.size(), (Integer.parseInt(req.param("currPage", "1")) - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private int coinId(String currency) {
        for (Object o : seed.getJSONArray("coins")) {
            if (((JSONObject) o).getString("shortName").equalsIgnoreCase(currency)) {
                return ((JSONObject) o).getIntValue("coinId");
            }
        }
        return 0;
    }

    private String coinName(int coinId) {
        for (Object o : seed.getJSONArray("coins")) {
            if (((JSONObject) o).getIntValue("coinId") == coinId) {
                return ((JSONObject) o).getString("shortName");
            }
        }
        return "";
    }

    private String payMethodName(int type) {
        for (Object o : seed.getJSONArray("payMethods")) {
            if (((JSONObject) o).getIntValue("payMethodId") == type) {
                return ((JSONObject) o).getString("name");
            }
        }
        return "";
    }

    /** The trader's fund password as the app sends it: md5 hex of the password and the app's salt suffix. */
    private static String fundPassword(Trader trader) throws RuntimeException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((trader.user.getString("fundPassword") + "<SIGN_SALT_2>").getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse ok(Object data) {
        return StubServer.intStatus(data);
    }

    private static MockResponse error(int code, String message) {
        return StubServer.json(new JSONObject(true).fluentPut("code", code).fluentPut("message", message));
    }
}
