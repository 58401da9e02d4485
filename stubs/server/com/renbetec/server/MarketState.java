// Stand-in for the app's server: market prices of the replacement server.
package com.renbetec.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * In-memory market of the seeded symbols: each tick moves every price a little (a seeded random
 * walk) and records one trade; day figures, depth, trades and k-lines are computed from it.
 */
public class MarketState {

    /** Seconds per k-line period name. */
    public static final Map<String, Long> PERIODS = new LinkedHashMap<>();

    static {
        PERIODS.put("1min", 60L);
        PERIODS.put("5min", 300L);
        PERIODS.put("15min", 900L);
        PERIODS.put("30min", 1800L);
        PERIODS.put("60min", 3600L);
        PERIODS.put("4hour", 14400L);
        PERIODS.put("1day", 86400L);
        PERIODS.put("1week", 604800L);
        PERIODS.put("1mon", 2592000L);
        PERIODS.put("1year", 31536000L);
    }

    public static class Symbol {
        public final JSONObject seed;
        public final String name;
        public final int scale;
        public double open, high, low, close, amount, vol;
        public int count;
        public final LinkedList<JSONObject> trades = new LinkedList<>();

        Symbol(JSONObject seed) {
            this.seed = seed;
            name = seed.getString("symbol");
            scale = seed.getIntValue("pricePrecision");
            open = high = low = close = seed.getDoubleValue("price");
        }

        public BigDecimal round(double v) {
            return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP);
        }
    }

    private final Map<String, Symbol> symbols = new LinkedHashMap<>();
    private final Random random = new Random(20001);
    private long tradeId = 100000;

    public MarketState(JSONObject seed) {
        JSONArray list = seed.getJSONArray("symbols");
        for (int i = 0; i < list.size(); i++) {
            Symbol s = new Symbol(list.getJSONObject(i));
            symbols.put(s.name, s);
        }
    }

    public synchronized List<Symbol> symbols() {
        return new ArrayList<>(symbols.values());
    }

    public synchronized Symbol symbol(String name) {
        return symbols.get(name);
    }

    /** Moves every price by up to 0.2 % and records one trade per symbol. */
    public synchronized void tick() {
        long now = System.currentTimeMillis();
        for (Symbol s : symbols.values()) {
            s.close = s.close * (1 + (random.nextDouble() - 0.5) * 0.004);
            s.high = Math.max(s.high, s.close);
            s.low = Math.min(s.low, s.close);
            double qty = 0.01 + random.nextDouble();
            s.amount += qty;
            s.vol += qty * s.close;
            s.count++;
            JSONObject trade = new JSONObject(true);
            trade.put("id", ++tradeId);
            trade.put("tradeId", tradeId);
            trade.put("price", s.round(s.close));
            trade.put("amount", BigDecimal.valueOf(qty).setScale(4, RoundingMode.HALF_UP));
            trade.put("direction", random.nextBoolean() ? "buy" : "sell");
            trade.put("ts", now);
            s.trades.addFirst(trade);
            if (s.trades.size() > 60) {
                s.trades.removeLast();
            }
        }
    }

    /** The day figures of one symbol, as the detail and overview channels carry them. */
    public synchronized JSONObject detail(Symbol s) {
        JSONObject tick = new JSONObject(true);
        tick.put("id", System.currentTimeMillis() / 1000);
        tick.put("symbol", s.name);
        tick.put("open", s.round(s.open));
        tick.put("close", s.round(s.close));
        tick.put("high", s.round(s.high));
        tick.put("low", s.round(s.low));
        tick.put("amount", BigDecimal.valueOf(s.amount).setScale(4, RoundingMode.HALF_UP));
        tick.put("vol", BigDecimal.valueOf(s.vol).setScale(4, RoundingMode.HALF_UP));
        tick.put("count", s.count);
        tick.put("ts", System.currentTimeMillis());
        return tick;
    }

    public synchronized JSONArray overview() {
        JSONArray data = new JSONArray();
        for (Symbol s : symbols.values()) {
            data.add(detail(s));
        }
        return data;
    }

    /**
     * Twenty levels a side around the last price. "stepN" widens the level gap by ten per N,
     * "percentN" spreads the levels over N percent.
     */
    public synchronized JSONObject depth(Symbol s, String type) {
        double gap = s.close * 0.0005;
        if (type.startsWith("step")) {
            gap *= Math.pow(10, Integer.parseInt(type.substring(4)));
        } else if (type.startsWith("percent")) {
            gap = s.close * Integer.parseInt(type.substring(7)) / 100.0 / 20;
        }
        JSONArray bids = new JSONArray();
        JSONArray asks = new JSONArray();
        for (int i = 1; i <= 20; i++) {
            bids.add(level(s, s.close - gap * i, i));
            asks.add(level(s, s.close + gap * i, -i));
        }
        JSONObject tick = new JSONObject(true);
        tick.put("bids", bids);
        tick.put("asks", asks);
        tick.put("version", s.count);
        tick.put("ts", System.currentTimeMillis());
        return tick;
    }

    private JSONArray level(Symbol s, double price, int i) {
        JSONArray level = new JSONArray();
        level.add(s.round(price));
        // the amount changes with every trade count, so pushed depth moves
        level.add(BigDecimal.valueOf(((s.count * 31 + i * 17) & 0xff) / 10.0 + 0.1).setScale(4, RoundingMode.HALF_UP));
        return level;
    }

    /** The newest trades first, at most {@code size}. */
    public synchronized JSONArray trades(Symbol s, int size) {
        JSONArray data = new JSONArray();
        for (JSONObject t : s.trades) {
            if (data.size() >= size) break;
            data.add(t);
        }
        return data;
    }

    /**
     * K-lines of one period from {@code from} to {@code to} (seconds; 0 is now), at most 300, oldest
     * first. The last one ends at the current price; earlier ones follow a wave from it.
     */
    public synchronized JSONArray klines(Symbol s, String period, long from, long to) {
        long step = PERIODS.containsKey(period) ? PERIODS.get(period) : 60L;
        long now = System.currentTimeMillis() / 1000;
        long end = (to <= 0 || to > now ? now : to) / step * step;
        long start = Math.max(from / step * step, end - 299 * step);
        JSONArray data = new JSONArray();
        for (long t = start; t <= end; t += step) {
            data.add(kline(s, t, step, end));
        }
        return data;
    }

    public synchronized JSONObject lastKline(Symbol s, String period) {
        long step = PERIODS.containsKey(period) ? PERIODS.get(period) : 60L;
        long end = System.currentTimeMillis() / 1000 / step * step;
        return kline(s, end, step, end);
    }

    private JSONObject kline(Symbol s, long t, long step, long end) {
        long n = (end - t) / step;
        double close = n == 0 ? s.close : s.close * (1 + 0.03 * Math.sin(n / 7.0) - 0.01 * Math.cos(n / 3.0));
        double open = s.close * (1 + 0.03 * Math.sin((n + 1) / 7.0) - 0.01 * Math.cos((n + 1) / 3.0));
        double swing = Math.abs(Math.sin(n * 1.3)) * 0.004 * s.close;
        JSONObject k = new JSONObject(true);
        k.put("id", t);
        k.put("open", s.round(open));
        k.put("close", s.round(close));
        k.put("high", s.round(Math.max(open, close) + swing));
        k.put("low", s.round(Math.min(open, close) - swing));
        k.put("amount", BigDecimal.valueOf(10 + (n * 37 % 90)).setScale(4, RoundingMode.HALF_UP));
        k.put("vol", s.round((10 + (n * 37 % 90)) * close));
        k.put("count", 20 + n % 50);
        return k;
    }
}
