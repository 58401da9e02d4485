// Stand-in for the app's server: the market of the replacement server.
package com.renbetec.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Symbol, margin symbol, currency and chain lists, exchange rates, estimates, tickers, index and
 * ETF figures, coin introductions, the home page's banners, notices, operation cards and invite
 * switch, ETF purchase and redemption over REST; over the websocket the market overview,
 * k-lines, depth, trade detail and day detail channels, all from {@link MarketState} and the seed.
 */
public class MarketArea implements StubServer.Area {

    /** Each user's ETF purchases and redemptions (user -> records, newest first). */
    private final Map<String, List<JSONObject>> etfRecords = new HashMap<>();
    private long etfRecordId;

    @Override
    public void register(StubServer server) {
        MarketState market = server.market;
        JSONObject seed = server.seed;
        server.get("v2/beta/common/symbols", req -> StubServer.stringStatus(symbols(market, false)));
        server.get("v1/margin/symbols", req -> StubServer.stringStatus(symbols(market, true)));
        server.get("v2/beta/common/currencies", req -> {
            JSONArray data = new JSONArray();
            JSONArray list = seed.getJSONArray("currencies");
            for (int i = 0; i < list.size(); i++) {
                JSONObject c = list.getJSONObject(i);
                data.add(new JSONObject(true)
                        .fluentPut("name", c.getString("name"))
                        .fluentPut("weight", String.valueOf((list.size() - i) * 10))
                        .fluentPut("precision", c.getString("precision"))
                        .fluentPut("deposit_min_amount", "0.001")
                        .fluentPut("visible", true)
                        .fluentPut("deposit_enabled", !Boolean.FALSE.equals(c.getBoolean("deposit_enabled")))
                        .fluentPut("withdraw_enabled", true)
                        .fluentPut("chains", chains(seed, c.getString("name"))));
            }
            return StubServer.stringStatus(data);
        });
        server.get("v1/settings/chains", req -> StubServer.stringStatus(chains(seed, req.param("currency", null))));
        server.get("v1/common/exchange-info", req -> StubServer.stringStatus(new JSONObject().fluentPut("isMarginEnable", true)));
        server.get("api/v1/common/timestamp", req -> StubServer.stringStatus(System.currentTimeMillis()));
        server.get("market/overview", req -> StubServer.stringStatus(market.overview()));
        // usd_x for each pricing currency, and usdt_cny from the usdt price in usd (1)
        server.get("/-/x/general/exchange_rate/list", req -> {
            JSONObject rates = seed.getJSONObject("usdRates");
            JSONArray data = new JSONArray();
            for (String fiat : rates.keySet()) {
                data.add(new JSONObject(true).fluentPut("name", "usd_" + fiat).fluentPut("rate", rates.getBigDecimal(fiat)));
            }
            data.add(new JSONObject(true).fluentPut("name", "usdt_cny").fluentPut("rate", rates.getBigDecimal("cny")));
            return StubServer.intStatus(data);
        });
        // the content query: each field asked, with the fields asked of it: estimateByCodes(codes:["btc",..])
        // (usdt price and btc value per code), termByType(type:..) of the seeded terms, and the
        // seeded footerLinks and switches
        server.post("/-/x/g", req -> {
            String query = req.param("query", "");
            JSONObject bff = seed.getJSONObject("bff");
            JSONObject data = new JSONObject(true);
            for (Field field : fields(query, new int[]{query.indexOf('{')})) {
                Object value = bff.get(field.name);
                if (field.name.equals("estimateByCodes")) {
                    Matcher m = Pattern.compile("codes:(\\[[^\\]]*\\])").matcher(field.args);
                    JSONArray estimates = new JSONArray();
                    double btc = usdtPrice(market, "btc");
                    for (Object code : m.find() ? JSONArray.parseArray(m.group(1)) : new JSONArray()) {
                        double close = usdtPrice(market, String.valueOf(code));
                        estimates.add(new JSONObject(true).fluentPut("code", code).fluentPut("close", close)
                                .fluentPut("btc", btc == 0 ? 0 : close / btc));
                    }
                    value = estimates;
                } else if (field.name.equals("termByType")) {
                    value = null;
                    for (Object term : bff.getJSONArray("terms")) {
                        if (field.args.equals("type:" + ((JSONObject) term).getString("type"))) value = term;
                    }
                }
                data.put(field.name, select(value, field.fields));
            }
            return StubServer.intStatus(data);
        });

        // an index's k-lines, newest first: an ETF's net value (its coins per share at their usdt
        // prices) or, for the app's one index (a symbol that is no pair), the seeded index (its
        // pairs equally weighted)
        server.get("v1/index/kline", req -> {
            Map<MarketState.Symbol, Double> parts = new HashMap<>();
            double cash = 0;
            JSONObject etf = etf(seed, req.param("symbol", ""));
            if (etf != null) {
                for (Object o : etf.getJSONArray("unit_price")) {
                    JSONObject unit = (JSONObject) o;
                    MarketState.Symbol s = market.symbol(unit.getString("currency") + "usdt");
                    if (s != null) parts.put(s, unit.getDoubleValue("amount"));
                    else if ("usdt".equals(unit.getString("currency"))) cash += unit.getDoubleValue("amount");
                }
            } else if (market.symbol(req.param("symbol", "")) == null) {
                List<MarketState.Symbol> pairs = indexParts(market, seed);
                for (MarketState.Symbol s : pairs) parts.put(s, 1.0 / pairs.size());
            } else {
                return error(404, "no such index");
            }
            JSONArray data = new JSONArray();
            int size = Integer.parseInt(req.param("size", "300"));
            for (Map.Entry<MarketState.Symbol, Double> part : parts.entrySet()) {
                JSONArray k = market.klines(part.getKey(), req.param("period", "1day"), 0, 0);
                for (int j = 0; j < Math.min(size, k.size()); j++) {
                    JSONObject bar = k.getJSONObject(k.size() - 1 - j);
                    if (data.size() <= j) {
                        data.add(new JSONObject(true).fluentPut("id", bar.getLong("id")).fluentPut("open", cash)
                                .fluentPut("close", cash).fluentPut("high", cash).fluentPut("low", cash));
                    }
                    JSONObject sum = data.getJSONObject(j);
                    for (String f : new String[]{"open", "close", "high", "low", "amount", "vol"}) {
                        sum.put(f, sum.getDoubleValue(f) + bar.getDoubleValue(f) * part.getValue());
                    }
                }
            }
            // the sums at the seeded precisions: prices as the ETF's own pair (or the index's
            // parts) are priced, amounts as the k-lines give them
            MarketState.Symbol priced = market.symbol(req.param("symbol", "") + "usdt");
            if (priced == null && !parts.isEmpty()) priced = parts.keySet().iterator().next();
            for (Object o : data) {
                JSONObject sum = (JSONObject) o;
                for (String f : new String[]{"open", "close", "high", "low", "vol"}) sum.put(f, priced.round(sum.getDoubleValue(f)));
                sum.put("amount", BigDecimal.valueOf(sum.getDoubleValue("amount")).setScale(4, RoundingMode.HALF_UP));
            }
            return StubServer.intStatus(data);
        });
        server.get("v1/index/ingredient", req -> {
            List<MarketState.Symbol> parts = indexParts(market, seed);
            JSONArray ingredients = new JSONArray();
            for (MarketState.Symbol s : parts) {
                JSONObject d = market.detail(s);
                ingredients.add(new JSONObject(true).fluentPut("symbol", s.name)
                        .fluentPut("name", s.seed.getString("base").toUpperCase())
                        .fluentPut("open", d.getDoubleValue("open")).fluentPut("close", d.getDoubleValue("close"))
                        .fluentPut("rise_percent", (d.getDoubleValue("close") / d.getDoubleValue("open") - 1) * 100)
                        .fluentPut("weight", 1.0 / parts.size()));
            }
            return StubServer.intStatus(new JSONObject().fluentPut("ingredients", ingredients));
        });
        server.get("v1/etf/ingredient", req -> {
            JSONObject etf = etf(seed, req.param("etf_name", ""));
            return etf == null ? error(404, "no such ETF") : StubServer.intStatus(etf.getJSONArray("unit_price"));
        });
        server.get("v1/etf/info", req -> {
            JSONObject etf = etf(seed, req.param("etf_name", ""));
            if (etf == null) return error(404, "no such ETF");
            double amount = etf.getDoubleValue("amount");
            synchronized (etfRecords) {
                for (List<JSONObject> records : etfRecords.values()) {
                    for (JSONObject r : records) {
                        if (!etf.getString("name").equals(r.getString("currency"))) continue;
                        amount += (r.getIntValue("type") == 1 ? 1 : -1) * r.getDoubleValue("amount");
                    }
                }
            }
            return StubServer.intStatus(new JSONObject(true).fluentPut("setup_day", etf.getLongValue("setupAt"))
                    .fluentPut("real_time_etf_amount", amount));
        });
        // the seeded introduction of a coin (one text whatever "lang" asks)
        server.get("v1/currency/intro", req -> {
            JSONObject intro = seed.getJSONObject("intros").getJSONObject(req.param("currency", ""));
            return intro == null ? error(404, "no introduction") : StubServer.intStatus(intro);
        });

        // the home page
        server.get("v1/public/tenant/content/banner/list", req -> StubServer.intStatus(seed.getJSONArray("banners")));
        server.get("v1/public/tenant/content/notice/list", req -> {
            JSONArray items = new JSONArray();
            for (Object o : seed.getJSONArray("notices")) {
                JSONObject n = (JSONObject) o;
                if (n.getString("language").equalsIgnoreCase(req.param("language", "en-US"))) items.add(n);
            }
            return StubServer.json(new JSONObject().fluentPut("items", items.isEmpty() ? seed.getJSONArray("notices") : items));
        });
        server.get("v1/public/tenant/app/switch/get", req -> StubServer.json(seed.getJSONObject("switch")));
        server.get("v1/public/operation/content/list", req -> {
            JSONArray data = new JSONArray();
            long now = System.currentTimeMillis();
            for (Object o : seed.getJSONArray("operations")) {
                JSONObject op = (JSONObject) o;
                if (op.getString("position").equals(req.param("position", "")) && op.getLongValue("endAt") > now) data.add(op);
            }
            return StubServer.intStatus(data);
        });

        // ETF purchase and redemption: the status and limits of the seed, the records saved here
        server.get("open/login", req -> StubServer.intStatus(new JSONObject().fluentPut("token", "etf-" + req.param("ticket", ""))));
        server.get("open/purchase_redemption/config/info", req -> {
            JSONObject etf = etf(seed, req.param("etf_name", ""));
            return etf == null ? error(404, "no such ETF") : StubServer.intStatus(etf);
        });
        // the signed-in user's records of one ETF
        server.get("open/purchase_redemption/list", req -> {
            int offset = Integer.parseInt(req.param("offset", "0"));
            int limit = Integer.parseInt(req.param("limit", "20"));
            if (Ledger.user(req) == null) return loginRequired();
            List<JSONObject> records = new ArrayList<>();
            synchronized (etfRecords) {
                for (JSONObject r : etfRecords.getOrDefault(Ledger.user(req), new ArrayList<>())) {
                    if (r.getString("currency").equals(req.param("etf_name", r.getString("currency")))) records.add(r);
                }
            }
            return StubServer.intStatus(records.subList(Math.min(offset, records.size()), Math.min(offset + limit, records.size())));
        });
        server.post("open/purchase_redemption/purchase/save", req -> saveEtf(server, req, 1));
        server.post("open/purchase_redemption/redemption/save", req -> saveEtf(server, req, 2));

        SocketHub socket = server.socket;
        socket.channel("market\\.overview", "data", (m, msg) -> market.overview());
        socket.channel("market\\.(\\w+)\\.detail", "tick", (m, msg) -> {
            MarketState.Symbol s = market.symbol(m.group(1));
            return s == null ? null : market.detail(s);
        });
        socket.channel("market\\.(\\w+)\\.detail\\.ex", "tick", (m, msg) -> {
            MarketState.Symbol s = market.symbol(m.group(1));
            return s == null ? null : new JSONObject().fluentPut("amount", s.round(s.close).toPlainString());
        });
        socket.channel("market\\.(\\w+)\\.depth\\.((step|percent)\\d+)", "tick", (m, msg) -> {
            MarketState.Symbol s = market.symbol(m.group(1));
            return s == null ? null : market.depth(s, m.group(2));
        });
        socket.channel("market\\.(\\w+)\\.kline\\.(\\w+)", "tick", (m, msg) -> {
            MarketState.Symbol s = market.symbol(m.group(1));
            return s == null ? null : market.lastKline(s, m.group(2));
        });
        socket.channel("market\\.(\\w+)\\.trade\\.detail", "tick", (m, msg) -> {
            MarketState.Symbol s = market.symbol(m.group(1));
            return s == null ? null : new JSONObject(true).fluentPut("id", s.count)
                    .fluentPut("ts", System.currentTimeMillis()).fluentPut("data", market.trades(s, 1));
        });
        socket.request("market\\.(\\w+)\\.kline\\.(\\w+)", (m, msg) -> {
            MarketState.Symbol s = market.symbol(m.group(1));
            return s == null ? null : market.klines(s, m.group(2), msg.getLongValue("from"), msg.getLongValue("to"));
        });
        socket.request("market\\.(\\w+)\\.trade\\.detail", (m, msg) -> {
            MarketState.Symbol s = market.symbol(m.group(1));
            return s == null ? null : market.trades(s, msg.containsKey("size") ? msg.getIntValue("size") : 30);
        });
    }

    /** The pairs in the SymbolInfo form; the margin list holds the pairs seeded with "margin". */
    private static JSONArray symbols(MarketState market, boolean margin) {
        JSONArray data = new JSONArray();
        List<MarketState.Symbol> all = market.symbols();
        for (int i = 0; i < all.size(); i++) {
            MarketState.Symbol s = all.get(i);
            JSONObject seed = s.seed;
            if (margin && !seed.getBooleanValue("margin")) continue;
            int amountScale = seed.getIntValue("amountPrecision");
            data.add(new JSONObject(true)
                    .fluentPut("symbol", s.name)
                    .fluentPut("symbol_name", (seed.getString("base") + "/" + seed.getString("quote")).toUpperCase())
                    .fluentPut("base_currency", seed.getString("base"))
                    .fluentPut("quote_currency", seed.getString("quote"))
                    .fluentPut("state", seed.containsKey("state") ? seed.getString("state") : "online")
                    .fluentPut("prime_cloud_tag", seed.getBooleanValue("primeCloudTag"))
                    .fluentPut("weight", String.valueOf((all.size() - i) * 10))
                    .fluentPut("symbol_partition", seed.getString("partition"))
                    .fluentPut("trade_price_precision", String.valueOf(s.scale))
                    .fluentPut("trade_amount_precision", String.valueOf(amountScale))
                    .fluentPut("trade_total_precision", String.valueOf(s.scale + amountScale))
                    .fluentPut("fee_precision", "8")
                    .fluentPut("trade_enabled", true));
        }
        return data;
    }

    /** One chain per currency, named after it, and those the seed adds; null currency gives all. */
    static JSONArray chains(JSONObject seed, String currency) {
        JSONArray data = new JSONArray();
        for (Object o : seed.getJSONArray("currencies")) {
            JSONObject c = (JSONObject) o;
            if (currency != null && !currency.equals(c.getString("name"))) continue;
            JSONObject main = new JSONObject(true).fluentPut("chain", c.getString("name"))
                    .fluentPut("currency", c.getString("name"))
                    .fluentPut("display_name", c.getString("display-name"))
                    .fluentPut("deposit_min_amount", "0.001").fluentPut("withdraw_min_amount", "0.01")
                    .fluentPut("withdraw_desc", "Send only to a " + c.getString("display-name") + " address.")
                    .fluentPut("withdraw_precision", c.getIntValue("precision"))
                    .fluentPut("default_chain", true).fluentPut("deposit_enable", true).fluentPut("withdraw_enable", true);
            data.add(main);
            // further chains the seed names for a currency: the fields of its own chain, the seed's in their place
            for (Object chain : c.containsKey("chains") ? c.getJSONArray("chains") : new JSONArray()) {
                data.add(new JSONObject(true).fluentPutAll(main).fluentPut("default_chain", false).fluentPutAll((JSONObject) chain));
            }
        }
        return data;
    }

    /** A currency's price in usdt: 1 for usdt, through its usdt pair, else through btc. */
    static double usdtPrice(MarketState market, String code) {
        if ("usdt".equals(code)) return 1;
        MarketState.Symbol s = market.symbol(code + "usdt");
        if (s != null) return s.round(s.close).doubleValue();
        MarketState.Symbol viaBtc = market.symbol(code + "btc");
        return viaBtc == null ? 0 : viaBtc.round(viaBtc.close).doubleValue() * usdtPrice(market, "btc");
    }

    /** A field of a content query: its name, the text of its arguments and the fields asked of it. */
    private static final class Field {
        String name;
        String args = "";
        List<Field> fields = new ArrayList<>();
    }

    /** The fields between the "{" at pos[0] and its "}", e.g. of "{switches{readThroughAgreement}}". */
    private static List<Field> fields(String query, int[] pos) {
        List<Field> list = new ArrayList<>();
        for (pos[0]++; pos[0] < query.length(); ) {
            char c = query.charAt(pos[0]);
            if (c == '}') {
                pos[0]++;
                break;
            } else if (c == '{' && !list.isEmpty()) {
                list.get(list.size() - 1).fields = fields(query, pos);
            } else if (c == '(' && !list.isEmpty()) {
                int end = query.indexOf(')', pos[0]);
                list.get(list.size() - 1).args = query.substring(pos[0] + 1, end < 0 ? query.length() : end);
                pos[0] = end < 0 ? query.length() : end + 1;
            } else if (Character.isLetterOrDigit(c)) {
                Field field = new Field();
                int start = pos[0];
                while (pos[0] < query.length() && Character.isLetterOrDigit(query.charAt(pos[0]))) pos[0]++;
                field.name = query.substring(start, pos[0]);
                list.add(field);
            } else {
                pos[0]++;
            }
        }
        return list;
    }

    /** The fields asked of a value: of an object, of each object of an array, or the value itself when none are asked. */
    private static Object select(Object value, List<Field> fields) {
        if (fields.isEmpty() || value == null) return value;
        if (value instanceof JSONArray) {
            JSONArray out = new JSONArray();
            for (Object o : (JSONArray) value) out.add(select(o, fields));
            return out;
        }
        JSONObject in = (JSONObject) value, out = new JSONObject(true);
        for (Field field : fields) out.put(field.name, select(in.get(field.name), field.fields));
        return out;
    }

    /** The pairs of the seeded index. */
    private static List<MarketState.Symbol> indexParts(MarketState market, JSONObject seed) {
        List<MarketState.Symbol> parts = new ArrayList<>();
        for (Object name : seed.getJSONObject("index").getJSONArray("parts")) {
            parts.add(market.symbol(String.valueOf(name)));
        }
        return parts;
    }

    /** The seeded ETF of this name, or null. */
    private static JSONObject etf(JSONObject seed, String name) {
        JSONObject etf = seed.getJSONObject("etf");
        return etf.getString("name").equals(name) ? etf : null;
    }

    /**
     * The ETF calls go out without the pro token: this error (the old site's form) makes the app's
     * error check fetch a pro token and send the call again with it.
     */
    private static okhttp3.mockwebserver.MockResponse loginRequired() {
        return StubServer.json(new JSONObject(true).fluentPut("status", "error").fluentPut("code", 401)
                .fluentPut("err-code", "login-required").fluentPut("err-msg", "Please log in again"));
    }

    /** An int-status answer that the app's transformers take as an error. */
    private static okhttp3.mockwebserver.MockResponse error(int code, String message) {
        return StubServer.json(new JSONObject(true).fluentPut("status", code).fluentPut("code", code)
                .fluentPut("success", false).fluentPut("message", message));
    }

    /**
     * A purchase (type 1) or redemption (type 2) of "amount" units of the ETF "etf_name" by the
     * signed-in user. A purchase takes the coins of one unit times the amount from the user's spot
     * balances and credits the amount less the fee in the ETF; a redemption takes the amount of
     * the ETF and credits the coins of the amount less the fee. Refused with code 400 outside the
     * seeded limits or when the status stops it (2, 3 and 4 stop purchases; 2, 3 and 5
     * redemptions), with 13403 when a balance is short.
     */
    private okhttp3.mockwebserver.MockResponse saveEtf(StubServer server, StubServer.Req req, int type) {
        String user = Ledger.user(req);
        JSONObject etf = etf(server.seed, req.param("etf_name", ""));
        if (user == null || etf == null) {
            return user == null ? loginRequired() : error(404, "no such ETF");
        }
        int status = etf.getIntValue("etf_status");
        BigDecimal amount = new BigDecimal(req.param("amount", "0"));
        String kind = type == 1 ? "purchase" : "redemption";
        boolean stopped = status == 2 || status == 3 || status == (type == 1 ? 4 : 5);
        if (stopped || amount.compareTo(etf.getBigDecimal(kind + "_min_amount")) < 0
                || amount.compareTo(etf.getBigDecimal(kind + "_max_amount")) > 0) {
            return error(400, stopped ? kind + " stopped" : "amount out of limits");
        }
        BigDecimal rate = etf.getBigDecimal(kind + "_fee_rate");
        BigDecimal fee = amount.multiply(rate).setScale(8, RoundingMode.UP).stripTrailingZeros();
        JSONArray units = new JSONArray();
        JSONArray coins = new JSONArray();
        for (Object o : etf.getJSONArray("unit_price")) {
            JSONObject unit = (JSONObject) o;
            coins.add(new JSONObject(true).fluentPut("currency", unit.getString("currency")).fluentPut("type", type)
                    .fluentPut("amount", unit.getBigDecimal("amount").multiply(type == 1 ? amount : amount.subtract(fee))
                            .setScale(8, RoundingMode.DOWN).stripTrailingZeros().toPlainString()));
        }
        units.add(new JSONObject(true).fluentPut("currency", etf.getString("name")).fluentPut("type", type)
                .fluentPut("amount", (type == 1 ? amount.subtract(fee) : amount).toPlainString()));
        JSONArray used = type == 1 ? coins : units;
        JSONArray obtained = type == 1 ? units : coins;
        synchronized (etfRecords) {
            for (Object o : used) {
                JSONObject c = (JSONObject) o;
                if (server.ledger.get(user, "spot", c.getString("currency"), "trade").compareTo(c.getBigDecimal("amount")) < 0) {
                    return error(13403, "balance not enough");
                }
            }
            for (Object o : used) {
                JSONObject c = (JSONObject) o;
                server.ledger.add(user, "spot", c.getString("currency"), "trade", c.getBigDecimal("amount").negate());
            }
            for (Object o : obtained) {
                JSONObject c = (JSONObject) o;
                server.ledger.add(user, "spot", c.getString("currency"), "trade", c.getBigDecimal("amount"));
            }
            JSONObject record = new JSONObject(true);
            record.put("id", ++etfRecordId);
            record.put("gmt_created", System.currentTimeMillis());
            record.put("currency", etf.getString("name"));
            record.put("amount", amount.toPlainString());
            record.put("type", type);
            record.put("status", 2);
            record.put("detail", new JSONObject(true).fluentPut("rate", rate.toPlainString()).fluentPut("fee", fee.toPlainString())
                    .fluentPut("used_currency_list", used).fluentPut("obtain_currency_list", obtained));
            etfRecords.computeIfAbsent(user, u -> new ArrayList<>()).add(0, record);
            return StubServer.intStatus(record);
        }
    }
}
