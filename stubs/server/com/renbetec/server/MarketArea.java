// Stand-in for the app's server: the market of the replacement server.
package com.renbetec.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Symbol and currency lists and the server time over REST; over the websocket the market
 * overview, k-lines, depth, trade detail and day detail channels, all from {@link MarketState}.
 */
public class MarketArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        MarketState market = server.market;
        server.get("v2/beta/common/symbols", req -> {
            JSONArray data = new JSONArray();
            for (MarketState.Symbol s : market.symbols()) {
                JSONObject seed = s.seed;
                data.add(new JSONObject(true)
                        .fluentPut("symbol", s.name)
                        .fluentPut("base-currency", seed.getString("base"))
                        .fluentPut("quote-currency", seed.getString("quote"))
                        .fluentPut("price-precision", s.scale)
                        .fluentPut("amount-precision", seed.getIntValue("amountPrecision"))
                        .fluentPut("symbol-partition", seed.getString("partition"))
                        .fluentPut("trade_price_precision", String.valueOf(s.scale))
                        .fluentPut("trade_amount_precision", seed.getString("amountPrecision"))
                        .fluentPut("trade_total_precision", String.valueOf(s.scale + seed.getIntValue("amountPrecision")))
                        .fluentPut("fee_precision", "8")
                        .fluentPut("trade_enabled", true));
            }
            return StubServer.stringStatus(data);
        });
        server.get("v2/beta/common/currencies", req -> {
            JSONArray data = new JSONArray();
            for (Object o : server.seed.getJSONArray("currencies")) {
                JSONObject c = (JSONObject) o;
                data.add(new JSONObject(true)
                        .fluentPut("name", c.getString("name"))
                        .fluentPut("display-name", c.getString("display-name"))
                        .fluentPut("withdraw-precision", c.getIntValue("precision"))
                        .fluentPut("currency-partition", "all")
                        .fluentPut("visible", true)
                        .fluentPut("deposit-enabled", true)
                        .fluentPut("withdraw-enabled", true));
            }
            return StubServer.stringStatus(data);
        });
        server.get("api/v1/common/timestamp", req -> StubServer.stringStatus(System.currentTimeMillis()));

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
}
