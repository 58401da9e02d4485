// Stand-in for the app's server: the trade area of the replacement server.
package com.renbetec.server;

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
 * The signed-in user's orders and cloud locks. Placing an order checks and freezes the balance in
 * the Ledger; a limit (or stop-limit) order stays open until it is cancelled, which releases what
 * is left frozen; a market order fills at once at the symbol's current price (MarketState). Open
 * and past orders, fills and balances follow from that state. Locks move a balance out of the
 * spot account into a lock order of one of the seeded lock activities, and unlocking moves it back.
 */
public class TradeArea implements StubServer.Area {

    static final BigDecimal FEE_RATE = new BigDecimal("0.002");
    static final String[] TYPES = {"buy-limit", "sell-limit", "buy-market", "sell-market", "buy-stop-limit", "sell-stop-limit"};

    private final List<JSONObject> orders = new ArrayList<>();
    /** The fills of every user (the invite rebates of UserArea are their fees' share). */
    final List<JSONObject> fills = new ArrayList<>();
    private final List<JSONObject> locks = new ArrayList<>();
    private final Map<Integer, BigDecimal> locked = new HashMap<>();
    private long nextId = 5000;
    private StubServer server;

    interface UserHandler {
        MockResponse handle(StubServer.Req req, String user) throws Exception;
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.post("v1/order/orders/place", pro(this::place));
        server.post("v1/hadax/order/orders/place", pro(this::place));
        server.post("v1/order/orders/{id}/submitcancel", pro((req, user) -> {
            JSONObject order = find(user, pathId(req));
            if (order == null || !open(order)) {
                return error("order-orderstate-error", "the order can not be cancelled");
            }
            cancel(user, order);
            return StubServer.stringStatus(order.getString("id"));
        }));
        server.get("v1/order/orders", pro((req, user) -> StubServer.stringStatus(list(req, user))));
        server.get("v1/order/history", pro((req, user) -> {
            JSONArray history = new JSONArray();
            for (Object o : list(req, user)) {
                history.add(history((JSONObject) o));
            }
            return StubServer.stringStatus(history);
        }));
        server.get("v1/order/orders/{id}/matchresults", pro((req, user) -> {
            long id = pathId(req);
            JSONArray data = new JSONArray();
            for (JSONObject fill : fills) {
                if (fill.getLongValue("orderId") == id && user.equals(fill.getString("user"))) {
                    JSONObject row = (JSONObject) fill.clone();
                    row.remove("user");
                    data.add(row);
                }
            }
            return StubServer.stringStatus(data);
        }));
        // depth merge steps of each symbol: step k merges prices to 10^(k - price precision)
        server.get("market/depth/info", req -> {
            JSONObject data = new JSONObject(true);
            for (MarketState.Symbol symbol : server.market.symbols()) {
                JSONObject steps = new JSONObject(true);
                for (int k = 0; k < 4; k++) {
                    steps.put("step" + k, new String[]{BigDecimal.ONE.scaleByPowerOfTen(k - symbol.scale).toPlainString()});
                }
                JSONObject info = new JSONObject(true);
                info.put("depthSteps", steps);
                data.put(symbol.name, info);
            }
            return StubServer.stringStatus(data);
        });
        server.get("v1/hadax/users/allow-access", pro((req, user) -> StubServer.stringStatus(hadax(user))));
        server.post("v1/hadax/users/allow-access", pro((req, user) -> {
            server.ledger.add(user, "hadax", "terms", "accepted", BigDecimal.ONE);
            return StubServer.stringStatus(hadax(user));
        }));

        server.get("activity/v1/lockPosition/activityInfos", req -> {
            // pages count from 0, as the app sends them
            int page = Integer.parseInt(req.param("page", "0"));
            int count = Integer.parseInt(req.param("count", "10"));
            String tag = req.param("tag", "");
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject activity : activities()) {
                boolean ongoing = activity.getLongValue("subscribeEndTime") > activity.getLongValue("systemTime");
                if (ongoing == !"finished".equals(req.param("status", "ongoing")) && (tag.isEmpty() || tag.equals(activity.getString("tag")))) {
                    all.add(activity);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("current", page);
            data.put("total", all.size());
            data.put("list", all.subList(Math.min(all.size(), page * count), Math.min(all.size(), (page + 1) * count)));
            return StubServer.intStatus(data);
        });
        server.get("activity/v1/lockPosition/activityInfo", req -> {
            JSONObject activity = activity(Integer.parseInt(req.param("activityId", "0")));
            return activity == null ? lockError(404, "no such activity") : StubServer.intStatus(activity);
        });
        // prime sales: a fixed issue price, a quota per user from the level of the average position
        server.get("activity/v1/list", req -> StubServer.intStatus(primes(null)));
        server.get("activity/v1/info", req -> {
            List<JSONObject> list = primes(req.param("symbolCode", null));
            return list.isEmpty() ? lockError(404, "no such activity") : StubServer.intStatus(list.get(0));
        });
        server.get("activity/v1/quotaConf", req -> {
            JSONObject prime = prime(req);
            JSONArray levels = new JSONArray();
            for (Object o : prime.getJSONArray("levels")) {
                JSONObject level = new JSONObject(true);
                level.putAll((JSONObject) o);
                level.put("positionCurrency", prime.getString("positionCurrency"));
                level.put("quoteCurrency", prime.getString("quoteCurrency"));
                levels.add(level);
            }
            return StubServer.intStatus(levels);
        });
        server.get("activity/v1/quota/averagePosition", pro((req, user) -> {
            JSONObject prime = prime(req);
            JSONObject level = level(prime, user);
            JSONObject data = new JSONObject(true);
            data.put("averagePosition", position(prime, user).intValue());
            data.put("days", 7);
            data.put("level", level == null ? 0 : level.getIntValue("level"));
            data.put("positionCurrency", prime.getString("positionCurrency"));
            data.put("qualify", level != null);
            return StubServer.intStatus(data);
        }));
        server.get("activity/v1/quota/position/list", pro((req, user) -> {
            JSONObject prime = prime(req);
            JSONArray days = new JSONArray();
            for (int i = 6; i >= 0; i--) {
                JSONObject day = new JSONObject(true);
                day.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - i * 86400000L)));
                day.put("amount", position(prime, user).intValue());
                day.put("positionCurrency", prime.getString("positionCurrency"));
                day.put("quoteCurrency", prime.getString("quoteCurrency"));
                days.add(day);
            }
            return StubServer.intStatus(days);
        }));
        server.get("activity/v1/quota/user/limit", pro((req, user) -> {
            JSONObject data = new JSONObject(true);
            data.put("limit", quotaLeft(prime(req), user));
            return StubServer.intStatus(data);
        }));
        server.post("activity/v1/prorate/order/place", pro((req, user) -> {
            JSONObject prime = prime(req);
            BigDecimal amount = new BigDecimal(req.param("amount", "0"));
            long now = System.currentTimeMillis();
            if (now < prime.getLongValue("beginTime") || now > prime.getLongValue("endTime")) {
                return lockError(400, "the sale is not open");
            }
            if (amount.signum() <= 0 || amount.compareTo(quotaLeft(prime, user)) > 0) {
                return lockError(400, "the amount is beyond your quota");
            }
            BigDecimal cost = amount.multiply(prime.getBigDecimal("issuePrice"));
            if (!server.ledger.move(user, "spot", prime.getString("quoteCurrency"), "trade", "frozen", cost)) {
                return lockError(400, "insufficient balance");
            }
            JSONObject order = new JSONObject(true);
            order.put("id", ++nextId);
            order.put("user", user);
            order.put("account", "spot");
            order.put("symbol", prime.getString("symbolCode"));
            order.put("type", "prime-buy-limit");
            order.put("source", "spot-app");
            order.put("state", "submitted");
            order.put("price", prime.getString("issuePrice"));
            order.put("amount", amount.toPlainString());
            order.put("frozen", cost);
            order.put("field-amount", "0");
            order.put("field-cash-amount", "0");
            order.put("field-fees", "0");
            order.put("created-at", now);
            orders.add(order);
            return StubServer.intStatus(order.getString("id"));
        }));
        server.get("activity/v1/prorate/order/list", pro((req, user) -> {
            JSONArray data = new JSONArray();
            for (JSONObject order : orders) {
                if (user.equals(order.getString("user")) && "prime-buy-limit".equals(order.getString("type"))
                        && order.getString("symbol").equals(req.param("symbolCode", ""))) {
                    JSONObject row = new JSONObject(true);
                    row.put("id", order.getLongValue("id"));
                    row.put("symbolCode", order.getString("symbol"));
                    row.put("state", order.getString("state"));
                    row.put("amount", order.getString("amount"));
                    row.put("quotaAmount", order.getString("amount"));
                    row.put("price", order.getString("price"));
                    row.put("filledCashAmount", order.getString("field-cash-amount"));
                    row.put("createdAt", order.getLongValue("created-at"));
                    data.add(row);
                }
            }
            return StubServer.intStatus(data);
        }));
        server.post("activity/v1/prorate/order/cancel", pro((req, user) -> {
            JSONObject order = find(user, Long.parseLong(req.param("orderId", "0")));
            if (order == null || !open(order)) {
                return lockError(400, "the order can not be cancelled");
            }
            cancel(user, order);
            return StubServer.intStatus(order.getString("id"));
        }));
        server.post("activity/v1/order/sell", pro((req, user) -> {
            JSONObject prime = prime(req);
            if (System.currentTimeMillis() < prime.getLongValue("openTradeTime")) {
                return lockError(400, "trading has not opened");
            }
            if (new BigDecimal(req.param("price", "0")).compareTo(prime.getBigDecimal("sellLimitPrice")) > 0) {
                return lockError(400, "the price is above the sell limit");
            }
            req.params.put("symbol", prime.getString("symbolCode"));
            req.params.put("type", "sell-limit");
            return place(req, user);
        }));

        // the description page of a lock activity, by its contentId
        server.get("v1/public/tenant/page/content/detail", req -> {
            for (JSONObject a : activities()) {
                if (a.getString("contentId").equals(req.param("contentId", ""))) {
                    JSONObject page = new JSONObject(true);
                    page.put("id", a.getIntValue("contentId"));
                    page.put("title", a.getString("name"));
                    page.put("content", "<p>" + a.getString("describe") + "</p>");
                    return StubServer.intStatus(page);
                }
            }
            return lockError(404, "no such content");
        });
        server.get("activity/v1/lockPosition/orderAsset", pro((req, user) -> {
            Map<String, BigDecimal> sums = new java.util.TreeMap<>();
            for (JSONObject lock : userLocks(user)) {
                if ("locking".equals(lock.getString("state"))) {
                    sums.merge(lock.getString("currency"), lock.getBigDecimal("amount"), BigDecimal::add);
                }
            }
            JSONArray data = new JSONArray();
            for (Map.Entry<String, BigDecimal> e : sums.entrySet()) {
                JSONObject row = new JSONObject(true);
                row.put("currency", e.getKey());
                row.put("amount", e.getValue());
                data.add(row);
            }
            return StubServer.intStatus(data);
        }));
        server.get("activity/v1/lockPosition/orders", pro((req, user) -> {
            List<String> states = req.list("states");
            String unlockType = req.param("unlockType", "");
            long start = Long.parseLong(req.param("start", "0"));
            JSONArray data = new JSONArray();
            List<JSONObject> mine = userLocks(user);
            for (int i = mine.size() - 1; i >= 0 && data.size() < Integer.parseInt(req.param("count", "10")); i--) {
                JSONObject lock = mine.get(i);
                if (states.contains(lock.getString("state")) && (unlockType.isEmpty() || unlockType.equals(lock.getString("unlockType")))
                        && (start <= 0 || lock.getLongValue("id") < start)) {
                    JSONObject row = (JSONObject) lock.clone();
                    row.remove("user");
                    data.add(row);
                }
            }
            return StubServer.intStatus(data);
        }));
        server.post("activity/v1/lockPosition/lock", pro(this::lock));
        server.post("activity/v1/lockPosition/unlock", pro((req, user) -> {
            for (JSONObject lock : userLocks(user)) {
                if (lock.getLongValue("id") == Long.parseLong(req.param("orderId", "0")) && "locking".equals(lock.getString("state"))
                        && "manual-auto-unlock".equals(lock.getString("unlockType"))) {
                    lock.put("state", "manual-unlocked");
                    lock.put("unlockTime", System.currentTimeMillis());
                    lock.put("updatedAt", System.currentTimeMillis());
                    locked.merge(lock.getIntValue("activityId"), lock.getBigDecimal("amount").negate(), BigDecimal::add);
                    server.ledger.move(user, "spot", lock.getString("currency"), "lock", "trade", lock.getBigDecimal("amount"));
                    return StubServer.intStatus(lock.getLongValue("id"));
                }
            }
            return lockError(400, "the order can not be unlocked");
        }));
    }

    private StubServer.Handler pro(UserHandler handler) {
        return req -> {
            // the pro host's token and the cloud (hbc) host's "token" name the same user
            String user = Ledger.user(req);
            if (user == null) {
                return req.path.contains("activity/") ? lockError(401, "login-required") : error("login-required", "Please log in again");
            }
            synchronized (this) {
                return handler.handle(req, user);
            }
        };
    }

    /** The path segment before the action: ".../{id}/submitcancel" gives id. */
    private static long pathId(StubServer.Req req) {
        String[] parts = req.path.split("/");
        return Long.parseLong(parts[parts.length - 2]);
    }

    static MockResponse error(String code, String message) {
        JSONObject body = new JSONObject(true);
        body.put("status", "error");
        body.put("err-code", code);
        body.put("err-msg", message);
        return StubServer.json(body);
    }

    static MockResponse lockError(int code, String message) {
        JSONObject body = new JSONObject(true);
        body.put("status", code);
        body.put("code", code);
        body.put("message", message);
        return StubServer.json(body);
    }

    private MockResponse place(StubServer.Req req, String user) {
        MarketState.Symbol symbol = server.market.symbol(req.param("symbol", ""));
        String type = req.param("type", "");
        int typeCode = java.util.Arrays.asList(TYPES).indexOf(type) + 1;
        if (symbol == null || typeCode == 0) {
            return error("invalid-parameter", "unknown symbol or order type");
        }
        BigDecimal amount = new BigDecimal(req.param("amount", "0"));
        boolean market = type.endsWith("market");
        BigDecimal price = market ? symbol.round(symbol.close) : new BigDecimal(req.param("price", "0"));
        if (amount.signum() <= 0 || price.signum() <= 0) {
            return error("order-value-min-error", "amount and price must be positive");
        }
        boolean buy = type.startsWith("buy");
        String account = "margin-app".equals(req.param("source", "")) ? symbol.name : "spot";
        String base = symbol.seed.getString("base");
        String quote = symbol.seed.getString("quote");
        // a market buy is entered as a quote total
        BigDecimal frozen = !buy || market ? amount : price.multiply(amount);
        if (!server.ledger.move(user, account, buy ? quote : base, "trade", "frozen", frozen)) {
            return error("account-frozen-balance-insufficient-error", "insufficient balance");
        }
        JSONObject order = new JSONObject(true);
        order.put("id", ++nextId);
        order.put("user", user);
        order.put("account", account);
        order.put("symbol", symbol.name);
        order.put("type", type);
        order.put("typeCode", typeCode);
        order.put("source", req.param("source", "spot-app"));
        // Limit and stop-limit orders only freeze their balance here and stay open until
        // cancelled. Nothing in this stub matches them against other orders or watches a stop
        // price, so they never become partial-filled or filled. On a live exchange they fill once
        // the market reaches their price.
        order.put("state", type.endsWith("stop-limit") ? "created" : "submitted");
        order.put("price", market ? "0" : price.toPlainString());
        order.put("amount", amount.toPlainString());
        order.put("frozen", frozen);
        order.put("field-amount", "0");
        order.put("field-cash-amount", "0");
        order.put("field-fees", "0");
        order.put("created-at", System.currentTimeMillis());
        order.put("stop-price", req.param("stop-price", ""));
        order.put("operator", req.param("operator", ""));
        orders.add(order);
        if (market) {
            // A market order fills whole at once at the symbol's rounded close price, with no
            // order book, depth or slippage, unlike a live exchange, which fills against resting
            // orders, possibly at several prices. For example, a market buy of 100 quote at a
            // close of 20 gives 100 / 20 = 5 base; the fixed rate takes a 0.01 fee, so 4.99 base
            // is credited.
            BigDecimal filled = buy ? amount.divide(price, 8, RoundingMode.DOWN) : amount;
            fill(user, order, price, filled, buy, buy ? quote : base, buy ? base : quote);
        }
        return StubServer.stringStatus(order.getString("id"));
    }

    /** Fills an order whole at price: the frozen side is spent, the other side credited less fees. */
    private void fill(String user, JSONObject order, BigDecimal price, BigDecimal filled, boolean buy, String paid, String got) {
        String account = order.getString("account");
        BigDecimal spent = order.getBigDecimal("frozen");
        BigDecimal received = buy ? filled : filled.multiply(price);
        BigDecimal fee = received.multiply(FEE_RATE).setScale(8, RoundingMode.UP);
        server.ledger.add(user, account, paid, "frozen", spent.negate());
        server.ledger.add(user, account, got, "trade", received.subtract(fee));
        order.put("state", "filled");
        order.put("frozen", BigDecimal.ZERO);
        order.put("field-amount", filled.toPlainString());
        order.put("field-cash-amount", filled.multiply(price).toPlainString());
        order.put("field-fees", fee.toPlainString());
        JSONObject fill = new JSONObject(true);
        fill.put("id", ++nextId);
        fill.put("user", user);
        fill.put("orderId", order.getLongValue("id"));
        fill.put("createdAt", System.currentTimeMillis());
        fill.put("symbol", order.getString("symbol"));
        fill.put("type", order.getString("type"));
        fill.put("price", price.toPlainString());
        fill.put("filledAmount", filled.toPlainString());
        fill.put("filledFees", fee.toPlainString());
        fill.put("filledPoints", "0");
        fills.add(fill);
    }

    private void cancel(String user, JSONObject order) {
        String symbol = order.getString("symbol");
        MarketState.Symbol s = server.market.symbol(symbol);
        String currency = order.getString("type").startsWith("buy") ? s.seed.getString("quote") : s.seed.getString("base");
        server.ledger.move(user, order.getString("account"), currency, "frozen", "trade", order.getBigDecimal("frozen"));
        order.put("frozen", BigDecimal.ZERO);
        order.put("state", "canceled");
        order.put("canceled-at", System.currentTimeMillis());
    }

    private static boolean open(JSONObject order) {
        return "submitted,partial-filled,created".contains(order.getString("state"));
    }

    private JSONObject find(String user, long id) {
        for (JSONObject order : orders) {
            if (order.getLongValue("id") == id && user.equals(order.getString("user"))) {
                return order;
            }
        }
        return null;
    }

    /** The user's orders of the asked symbols, states and types, newest first: size, and from (an id). */
    private JSONArray list(StubServer.Req req, String user) {
        List<String> symbols = req.list("symbol");
        List<String> states = req.list("states");
        List<String> types = req.list("types");
        int size = Integer.parseInt(req.param("size", "20"));
        long from = Long.parseLong(req.param("from", String.valueOf(Long.MAX_VALUE)));
        JSONArray data = new JSONArray();
        for (int i = orders.size() - 1; i >= 0 && data.size() < size; i--) {
            JSONObject order = orders.get(i);
            if (user.equals(order.getString("user")) && order.getLongValue("id") < from
                    && (symbols.isEmpty() || symbols.contains(order.getString("symbol")))
                    && (states.isEmpty() || states.contains(order.getString("state")))
                    && (types.isEmpty() || types.contains(order.getString("type")))) {
                JSONObject row = (JSONObject) order.clone();
                row.remove("user");
                row.remove("frozen");
                data.add(row);
            }
        }
        return data;
    }

    /** An order in the fields of the finished-order list: type as its number 1..6, totals. */
    private static JSONObject history(JSONObject order) {
        JSONObject row = new JSONObject(true);
        BigDecimal filled = order.getBigDecimal("field-amount");
        row.put("id", order.getLongValue("id"));
        row.put("symbolId", order.getString("symbol"));
        row.put("type", order.getString("typeCode"));
        row.put("source", order.getString("source"));
        row.put("state", order.getString("state"));
        row.put("operator", order.getString("operator"));
        row.put("stopPrice", order.getString("stop-price"));
        row.put("price", order.getString("price"));
        row.put("amount", order.getString("amount"));
        row.put("tamount", filled.toPlainString());
        row.put("tprice", order.getString("field-cash-amount"));
        row.put("aprice", filled.signum() == 0 ? "0" : order.getBigDecimal("field-cash-amount").divide(filled, 8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        row.put("fees", order.getString("field-fees"));
        row.put("totalPoints", "0");
        row.put("createdAt", order.getLongValue("created-at"));
        return row;
    }

    private JSONObject hadax(String user) {
        JSONObject data = new JSONObject(true);
        data.put("allowEntryHadax", server.ledger.get(user, "hadax", "terms", "accepted").signum() > 0 ? 0 : 1);
        return data;
    }

    private MockResponse lock(StubServer.Req req, String user) {
        JSONObject activity = activity(Integer.parseInt(req.param("activityId", "0")));
        BigDecimal amount = new BigDecimal(req.param("amount", "0"));
        if (activity == null || activity.getLongValue("subscribeEndTime") <= activity.getLongValue("systemTime")) {
            return lockError(400, "the activity is not open");
        }
        BigDecimal mine = BigDecimal.ZERO;
        for (JSONObject lock : userLocks(user)) {
            if (lock.getIntValue("activityId") == activity.getIntValue("activityId") && "locking".equals(lock.getString("state"))) {
                mine = mine.add(lock.getBigDecimal("amount"));
            }
        }
        if (amount.compareTo(activity.getBigDecimal("minPerUser")) < 0 || mine.add(amount).compareTo(activity.getBigDecimal("maxPerUser")) > 0
                || amount.compareTo(activity.getBigDecimal("leftover")) > 0) {
            return lockError(400, "the amount is out of the activity's limits");
        }
        String currency = activity.getString("currency");
        if (!server.ledger.move(user, "spot", currency, "trade", "lock", amount)) {
            return lockError(400, "insufficient balance");
        }
        locked.merge(activity.getIntValue("activityId"), amount, BigDecimal::add);
        long now = System.currentTimeMillis();
        JSONObject lock = new JSONObject(true);
        lock.put("id", ++nextId);
        lock.put("user", user);
        lock.put("orderId", String.valueOf(nextId));
        lock.put("activityId", activity.getIntValue("activityId"));
        lock.put("activityName", activity.getString("name"));
        lock.put("activityTag", activity.getString("tag"));
        lock.put("activityType", activity.getString("type"));
        lock.put("amount", amount.toPlainString());
        lock.put("currency", currency);
        lock.put("returnCurrency", activity.getString("returnCurrency"));
        lock.put("lockDays", activity.getIntValue("lockDays"));
        lock.put("minRate", activity.getString("minRate"));
        lock.put("maxRate", activity.getString("maxRate"));
        lock.put("revenueStartTime", activity.getLongValue("revenueStartTime"));
        lock.put("revenueEndTime", activity.getLongValue("revenueEndTime"));
        lock.put("expirationTime", activity.getLongValue("expirationTime"));
        lock.put("unlockType", activity.getString("type"));
        lock.put("state", "locking");
        lock.put("createdAt", now);
        lock.put("updatedAt", now);
        locks.add(lock);
        return StubServer.intStatus(lock.getLongValue("id"));
    }

    private List<JSONObject> userLocks(String user) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject lock : locks) {
            if (user.equals(lock.getString("user"))) {
                mine.add(lock);
            }
        }
        return mine;
    }

    /**
     * The seeded lock activities ("lockActivities"), with times placed around now from their day
     * offsets and the leftover of the total limit after every user's locks.
     */
    private synchronized List<JSONObject> activities() {
        long now = System.currentTimeMillis();
        long day = 86400000L;
        List<JSONObject> list = new ArrayList<>();
        JSONArray seeded = server.seed.getJSONArray("lockActivities");
        for (int i = 0; i < seeded.size(); i++) {
            JSONObject a = new JSONObject(true);
            a.putAll(seeded.getJSONObject(i));
            int id = a.getIntValue("activityId");
            long start = now + a.getLongValue("startDay") * day;
            a.put("id", id);
            a.put("systemTime", now);
            a.put("subscribeStartTime", start);
            a.put("subscribeEndTime", start + a.getLongValue("subscribeDays") * day);
            a.put("revenueStartTime", start + a.getLongValue("subscribeDays") * day);
            a.put("revenueEndTime", start + (a.getLongValue("subscribeDays") + a.getLongValue("lockDays")) * day);
            a.put("expirationTime", a.getLongValue("revenueEndTime"));
            BigDecimal used = locked.containsKey(id) ? locked.get(id) : BigDecimal.ZERO;
            a.put("leftover", a.getBigDecimal("totalLimit").subtract(used).toPlainString());
            a.put("status", a.getLongValue("subscribeEndTime") > now ? "ongoing" : "finished");
            list.add(a);
        }
        return list;
    }

    /**
     * The seeded prime sales ("prime"), all or the one of a symbol, with begin, end and trade-open
     * times placed around now from their hour offsets.
     */
    private List<JSONObject> primes(String symbol) {
        long now = System.currentTimeMillis();
        List<JSONObject> list = new ArrayList<>();
        JSONArray seeded = server.seed.getJSONArray("prime");
        for (int i = 0; i < seeded.size(); i++) {
            JSONObject p = new JSONObject(true);
            p.putAll(seeded.getJSONObject(i));
            if (symbol != null && !symbol.equals(p.getString("symbolCode"))) {
                continue;
            }
            p.put("currentTime", now);
            p.put("beginTime", now + p.getLongValue("beginHour") * 3600000L);
            p.put("endTime", now + p.getLongValue("endHour") * 3600000L);
            p.put("openTradeTime", now + p.getLongValue("openHour") * 3600000L);
            list.add(p);
        }
        return list;
    }

    private JSONObject prime(StubServer.Req req) {
        List<JSONObject> list = primes(req.param("symbolCode", ""));
        if (list.isEmpty()) {
            throw new IllegalArgumentException("no prime sale for " + req.param("symbolCode", ""));
        }
        return list.get(0);
    }

    /** The user's balance of the position currency, which stands for the average of the last days. */
    private BigDecimal position(JSONObject prime, String user) {
        return server.ledger.get(user, "spot", prime.getString("positionCurrency"), "trade");
    }

    /** The highest level whose average position the user holds, or null. */
    private JSONObject level(JSONObject prime, String user) {
        JSONObject best = null;
        for (Object o : prime.getJSONArray("levels")) {
            JSONObject level = (JSONObject) o;
            if (position(prime, user).compareTo(level.getBigDecimal("avgPosition")) >= 0) {
                best = level;
            }
        }
        return best;
    }

    /** The quota of the user's level less what the user's open and filled prime orders take. */
    private BigDecimal quotaLeft(JSONObject prime, String user) {
        JSONObject level = level(prime, user);
        BigDecimal left = level == null ? BigDecimal.ZERO : level.getBigDecimal("baseQuota");
        for (JSONObject order : orders) {
            if (user.equals(order.getString("user")) && "prime-buy-limit".equals(order.getString("type"))
                    && order.getString("symbol").equals(prime.getString("symbolCode")) && !"canceled".equals(order.getString("state"))) {
                left = left.subtract(order.getBigDecimal("amount"));
            }
        }
        return left.max(BigDecimal.ZERO);
    }

    private JSONObject activity(int activityId) {
        for (JSONObject a : activities()) {
            if (a.getIntValue("activityId") == activityId) {
                return a;
            }
        }
        return null;
    }
}
