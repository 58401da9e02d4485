// Stand-in for the app's server: the finance area of the replacement server.
package com.renbetec.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.mockwebserver.MockResponse;

/**
 * The signed-in user's accounts (exchange "spot", margin per pair, OTC) with balances per
 * currency, deposit addresses per chain, one-off addresses, the withdraw address book,
 * withdrawals and their states, finance records, transfers and margin loans. The user is
 * Ledger.user of the request; the balances are the server's Ledger, which trades move too.
 */
public class FinanceArea implements StubServer.Area {

    static final int SPOT_ID = 1;
    static final int OTC_ID = 2;
    /** The points account: the points the user center keeps for the user (UserArea), "hbpoint". */
    static final int POINT_ID = 3;
    static final BigDecimal WITHDRAW_FEE = new BigDecimal("0.001");
    static final BigDecimal DAY_LIMIT = new BigDecimal("100");
    static final BigDecimal LOAN_MAX = new BigDecimal("1000");
    /** The risk rate (value over loans) under which the system liquidates a margin account. */
    static final BigDecimal LIQUIDATION_RATE = new BigDecimal("1.1");
    /** Withdraw fees: type, default (a rate for "proportion"), min, max (-1: none); other currencies a fixed fee. */
    static final Map<String, String[]> FEES = new HashMap<>();

    static {
        FEES.put("eth", new String[]{"proportion", "0.002", "0.01", "0.05"});
        FEES.put("ltc", new String[]{"range", "0.005", "0.001", "0.01"});
    }

    /** The accounts and records of one user. */
    static class Wallet {
        /** account -> currency -> type (trade, frozen, loan) -> amount: the user's balances in the Ledger */
        final Map<String, Map<String, Map<String, BigDecimal>>> accounts;
        final List<JSONObject> records = new ArrayList<>();
        final Map<String, String> depositAddresses = new HashMap<>();
        /** currency|chain -> the tag handed out with its address */
        final Map<String, String> depositTags = new HashMap<>();
        final List<JSONObject> oneOff = new ArrayList<>();
        final List<JSONObject> book = new ArrayList<>();
        final List<JSONObject> loans = new ArrayList<>();
        private final Ledger ledger;
        private final String user;

        Wallet(Ledger ledger, String user) {
            this.ledger = ledger;
            this.user = user;
            accounts = ledger.accounts(user);
        }

        BigDecimal get(String account, String currency, String type) {
            return ledger.get(user, account, currency, type);
        }

        void add(String account, String currency, String type, BigDecimal amount) {
            ledger.add(user, account, currency, type, amount);
        }

        JSONObject record(String type, String currency, BigDecimal amount, String state) {
            JSONObject record = new JSONObject(true);
            record.put("id", records.size() + 1L);
            record.put("transaction-id", records.size() + 1L);
            record.put("type", type);
            record.put("currency", currency);
            record.put("amount", amount.toPlainString());
            record.put("state", state);
            record.put("created-at", System.currentTimeMillis());
            record.put("updated-at", System.currentTimeMillis());
            records.add(record);
            return record;
        }
    }

    interface WalletHandler {
        MockResponse handle(StubServer.Req req, Wallet wallet) throws Exception;
    }

    private final Map<String, Wallet> wallets = new HashMap<>();
    /** Recharge campaigns: a currency to deposit between begin and end, its target and the users counted before this server. */
    private final List<JSONObject> campaigns = new ArrayList<>();
    private Ledger ledger;
    private MarketState market;

    /** The wallet of the request's user; none without a token. */
    synchronized Wallet wallet(StubServer.Req req) {
        String user = Ledger.user(req);
        return user == null ? null : wallet(user);
    }

    private synchronized Wallet wallet(String user) {
        return wallets.computeIfAbsent(user, u -> new Wallet(ledger, u));
    }

    /** Records a movement of the user's exchange account that another area made (a fiat deposit or withdrawal). */
    public void record(String user, String type, String currency, BigDecimal amount) {
        Wallet wallet = wallet(user);
        synchronized (wallet) {
            wallet.record(type, currency, amount, "confirmed");
        }
    }

    /** The users with a deposit of the campaign's currency in its time, besides those counted before. */
    private synchronized int userCount(JSONObject campaign) {
        int count = campaign.getIntValue("currentUserCount");
        for (Wallet wallet : wallets.values()) {
            synchronized (wallet) {
                count += wallet.records.stream().anyMatch(r -> r.getString("type").startsWith("deposit")
                        && r.getString("currency").equals(campaign.getString("currencyCode"))
                        && r.getLongValue("created-at") >= campaign.getLongValue("beginAt")
                        && r.getLongValue("created-at") <= campaign.getLongValue("endAt")) ? 1 : 0;
            }
        }
        return count;
    }

    private StubServer.Handler pro(WalletHandler handler) {
        return req -> {
            Wallet wallet = wallet(req);
            if (wallet == null) {
                return error("login-required", "Please log in again");
            }
            synchronized (wallet) {
                return handler.handle(req, wallet);
            }
        };
    }

    static MockResponse error(String code, String message) {
        JSONObject body = new JSONObject(true);
        body.put("status", "error");
        body.put("err-code", code);
        body.put("err-msg", message);
        return StubServer.json(body);
    }

    private static BigDecimal amount(StubServer.Req req) {
        return new BigDecimal(req.param("amount", "0"));
    }

    /** The last path segment before the action: ".../{id}/cancel" gives id. */
    private static String pathId(StubServer.Req req) {
        String[] parts = req.relativePath.split("/");
        return parts[parts.length - 2];
    }

    /** Pages a list newest first: size, and "from" (an id) for the page after that id. */
    private static List<JSONObject> page(List<JSONObject> all, StubServer.Req req) {
        List<JSONObject> result = new ArrayList<>();
        int size = Integer.parseInt(req.param("size", "10"));
        long from = Long.parseLong(req.param("from", String.valueOf(Long.MAX_VALUE)));
        for (int i = all.size() - 1; i >= 0 && result.size() < size; i--) {
            if (all.get(i).getLongValue("id") < from) {
                result.add(all.get(i));
            }
        }
        return result;
    }

    private static JSONArray balanceList(Map<String, Map<String, BigDecimal>> account) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Map<String, BigDecimal>> currency : account.entrySet()) {
            for (String type : new String[]{"trade", "frozen", "loan", "interest"}) {
                BigDecimal value = currency.getValue().get(type);
                if (value != null || type.equals("trade") || type.equals("frozen")) {
                    JSONObject row = new JSONObject(true);
                    row.put("currency", currency.getKey());
                    row.put("type", type);
                    row.put("balance", (value == null ? BigDecimal.ZERO : value).toPlainString());
                    list.add(row);
                }
            }
        }
        return list;
    }

    private JSONObject marginAccount(Wallet wallet, String symbol) {
        JSONObject account = new JSONObject(true);
        account.put("id", 1000 + new ArrayList<>(wallet.accounts.keySet()).indexOf(symbol));
        account.put("type", "margin");
        account.put("symbol", symbol);
        // risk rate: the account's value over its loans at the pair's close; under 1.1 the system liquidates
        String[] pair = split(symbol);
        BigDecimal assets = BigDecimal.ZERO, debts = BigDecimal.ZERO;
        for (String currency : pair) {
            BigDecimal price = currency.equals(pair[0]) ? BigDecimal.valueOf(market.symbol(symbol).close) : BigDecimal.ONE;
            assets = assets.add(wallet.get(symbol, currency, "trade").add(wallet.get(symbol, currency, "frozen")).multiply(price));
            debts = debts.subtract(wallet.get(symbol, currency, "loan").add(wallet.get(symbol, currency, "interest")).multiply(price));
        }
        BigDecimal risk = debts.signum() > 0 ? assets.divide(debts, 4, java.math.RoundingMode.DOWN) : BigDecimal.TEN;
        account.put("state", risk.compareTo(LIQUIDATION_RATE) < 0 ? "fl-sys" : "working");
        account.put("risk-rate", risk.toPlainString());
        account.put("fl-price", flPrice(wallet, symbol, pair).toPlainString());
        JSONArray list = balanceList(wallet.accounts.get(symbol));
        // what may go back to the exchange: the trade balance less what is loaned
        for (String currency : wallet.accounts.get(symbol).keySet()) {
            BigDecimal out = wallet.get(symbol, currency, "trade").add(wallet.get(symbol, currency, "loan")).max(BigDecimal.ZERO);
            list.add(new JSONObject(true).fluentPut("currency", currency).fluentPut("type", "transfer-out-available").fluentPut("balance", out.toPlainString()));
        }
        account.put("list", list);
        return account;
    }

    @Override
    public void register(StubServer server) {
        ledger = server.ledger;
        market = server.market;
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000;
        campaigns.add(JSON.parseObject("{\"id\":1,\"currencyCode\":\"eth\",\"fullName\":\"Ethereum\",\"targetUserCount\":100,\"currentUserCount\":12,"
                + "\"beginAt\":" + (now - day) + ",\"endAt\":" + (now + 7 * day) + "}"));
        campaigns.add(JSON.parseObject("{\"id\":2,\"currencyCode\":\"btc\",\"fullName\":\"Bitcoin\",\"targetUserCount\":50,\"currentUserCount\":50,"
                + "\"beginAt\":" + (now - 9 * day) + ",\"endAt\":" + (now - 2 * day) + "}"));
        // recharge campaigns (user center): ongoing ones (isFinished=0) until their end, then ended (1)
        server.get("v1/public/recharge/project/list", req -> {
            boolean finished = req.param("isFinished", "0").equals("1");
            JSONArray list = new JSONArray();
            for (JSONObject campaign : campaigns) {
                if (campaign.getLongValue("endAt") < System.currentTimeMillis() == finished) {
                    JSONObject row = new JSONObject(campaign);
                    row.put("currentUserCount", userCount(campaign));
                    row.put("currentTime", System.currentTimeMillis());
                    list.add(row);
                }
            }
            JSONObject body = new JSONObject(true);
            body.put("code", 200);
            body.put("message", "success");
            body.put("data", list);
            return StubServer.json(body);
        });
        // accounts and balances
        server.get("v1/account/accounts", pro((req, wallet) -> {
            JSONArray accounts = new JSONArray();
            accounts.add(JSON.parseObject("{\"id\":" + SPOT_ID + ",\"type\":\"spot\",\"state\":\"working\"}"));
            accounts.add(JSON.parseObject("{\"id\":" + OTC_ID + ",\"type\":\"otc\",\"state\":\"working\"}"));
            accounts.add(JSON.parseObject("{\"id\":" + POINT_ID + ",\"type\":\"point\",\"state\":\"working\"}"));
            return StubServer.stringStatus(accounts);
        }));
        server.get("v1/account/accounts/{id}/balance", pro((req, wallet) -> {
            String account = pathId(req).equals(String.valueOf(OTC_ID)) ? "otc" : pathId(req).equals(String.valueOf(POINT_ID)) ? "point" : "spot";
            JSONObject data = new JSONObject(true);
            data.put("id", pathId(req));
            data.put("type", account);
            data.put("state", "working");
            if (account.equals("point")) {
                UserArea.User user = server.user.proUser(req.raw.getHeader("HB-PRO-TOKEN"));
                Map<String, BigDecimal> points = new TreeMap<>();
                points.put("trade", BigDecimal.valueOf(user == null ? 0 : user.points));
                points.put("frozen", BigDecimal.valueOf(user == null ? 0 : server.user.frozenPoints(user)));
                data.put("list", balanceList(java.util.Collections.singletonMap("hbpoint", points)));
            } else {
                data.put("list", balanceList(wallet.accounts.computeIfAbsent(account, a -> new TreeMap<>())));
            }
            return StubServer.stringStatus(data);
        }));
        server.get("v1/margin/accounts", pro((req, wallet) -> {
            JSONArray accounts = new JSONArray();
            for (String name : wallet.accounts.keySet()) {
                if (!name.equals("spot") && !name.equals("otc")) {
                    accounts.add(marginAccount(wallet, name));
                }
            }
            return StubServer.stringStatus(accounts);
        }));
        server.get("v1/margin/accounts/balance", pro((req, wallet) -> {
            JSONArray accounts = new JSONArray();
            List<String> symbols = req.list("symbols");
            symbols.addAll(req.list("symbol"));
            for (String name : wallet.accounts.keySet()) {
                if (!name.equals("spot") && !name.equals("otc") && (symbols.isEmpty() || symbols.contains(name))) {
                    accounts.add(marginAccount(wallet, name));
                }
            }
            return StubServer.stringStatus(accounts);
        }));

        // exchange <-> OTC: from/to name the accounts ("spot" or "otc")
        server.post("v1/account/transfer", pro((req, wallet) -> {
            String currency = req.param("currency", "").toLowerCase();
            BigDecimal amount = amount(req);
            String from = req.param("from", "spot").equals("otc") ? "otc" : "spot";
            String to = from.equals("otc") ? "spot" : "otc";
            if (amount.signum() <= 0 || wallet.get(from, currency, "trade").compareTo(amount) < 0) {
                JSONObject body = new JSONObject(true);
                body.put("code", 1002);
                body.put("success", false);
                body.put("message", "insufficient balance");
                return StubServer.json(body);
            }
            wallet.add(from, currency, "trade", amount.negate());
            wallet.add(to, currency, "trade", amount);
            wallet.record(from.equals("spot") ? "pro-to-otc" : "otc-to-pro", currency, amount, "confirmed");
            return StubServer.intStatus(wallet.records.size());
        }));

        // deposits: one address per currency and chain, kept; one-off addresses handed out anew
        server.get("v1/dw/deposit-virtual/addresses", pro((req, wallet) ->
                StubServer.stringStatus(depositAddress(wallet, req))));
        server.get("v1/dw/deposit-virtual/addresses-with-tag", pro((req, wallet) -> {
            JSONObject data = new JSONObject(true);
            data.put("address", depositAddress(wallet, req));
            data.put("tag", wallet.depositTags.computeIfAbsent(req.param("currency", "") + "|" + req.param("chain", req.param("currency", "")),
                    k -> String.valueOf(100000 + wallet.depositTags.size())));
            return StubServer.stringStatus(data);
        }));
        server.get("v1/dw/deposit-virtual/oneoff-addresses", pro((req, wallet) -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject address : wallet.oneOff) {
                if (address.getString("currency").equals(req.param("currency", ""))) {
                    mine.add(address);
                }
            }
            return StubServer.stringStatus(page(mine, req));
        }));
        server.post("v1/dw/deposit-virtual/oneoff-addresses/assign", pro((req, wallet) -> {
            JSONObject address = new JSONObject(true);
            address.put("id", wallet.oneOff.size() + 1L);
            address.put("currency", req.param("currency", ""));
            // One-off addresses are likewise only the prefix, the currency and a zero-padded
            // counter, not addresses assigned on a chain as a real exchange hands out.
            address.put("address", String.format("oneoff%s%034d", req.param("currency", ""), wallet.oneOff.size() + 1));
            address.put("assigned-at", System.currentTimeMillis());
            wallet.oneOff.add(address);
            return StubServer.stringStatus(address);
        }));

        // the withdraw address book
        server.get("v1/dw/withdraw-virtual/addresses", pro((req, wallet) -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject address : wallet.book) {
                if (address.getString("currency").equals(req.param("currency", ""))) {
                    mine.add(address);
                }
            }
            return StubServer.stringStatus(mine);
        }));
        server.post("v1/dw/withdraw-virtual/addresses/create", pro((req, wallet) -> {
            if (req.param("address", "").isEmpty()) {
                return error("invalid-address", "The address is empty");
            }
            if (!server.user.policyCodesOk(req)) {
                return error("verify-code-error", "Wrong verification code");
            }
            JSONObject address = new JSONObject(true);
            address.put("id", wallet.book.size() + 1L);
            for (String key : new String[]{"currency", "address", "addr-tag", "note", "chain"}) {
                address.put(key, req.param(key, ""));
            }
            wallet.book.add(address);
            return StubServer.stringStatus(String.valueOf(address.getLongValue("id")));
        }));
        server.get("v1/dw/withdraw-virtual/addresses/count", pro((req, wallet) -> {
            Map<String, Integer> counts = new TreeMap<>();
            for (JSONObject address : wallet.book) {
                counts.merge(address.getString("currency"), 1, Integer::sum);
            }
            return StubServer.stringStatus(counts);
        }));
        server.get("v1/dw/withdraw-virtual/inner-addresses", pro((req, wallet) -> StubServer.stringStatus(new JSONArray())));

        // withdrawals: the fee, the limits left today, then submitted -> canceled or reviewed
        server.get("v1/dw/withdraw-virtual/pre-withdraw", pro((req, wallet) -> {
            BigDecimal left = DAY_LIMIT.subtract(withdrawnToday(wallet, req.param("currency", ""))).max(BigDecimal.ZERO);
            JSONObject limits = new JSONObject(true);
            for (String period : new String[]{"single", "day", "year", "total"}) {
                limits.put(period + "-limit", DAY_LIMIT.toPlainString());
                limits.put(period + "-available", period.equals("single") ? DAY_LIMIT.toPlainString() : left.toPlainString());
            }
            JSONObject data = new JSONObject(true);
            data.put("user-type", "normal");
            String[] fee = feeRule(req.param("currency", ""));
            data.put("fee-type", fee[0]);
            data.put("default-fee", fee[1]);
            data.put("min-fee", fee[2]);
            data.put("max-fee", fee[3]);
            data.put("limit-amount", left.toPlainString());
            data.put("dynamic-switch", 0);
            data.put("limit-details", limits);
            return StubServer.stringStatus(data);
        }));
        server.post("v1/dw/withdraw-virtual/create", pro((req, wallet) -> {
            String currency = req.param("currency", "");
            BigDecimal amount = amount(req);
            BigDecimal fee = new BigDecimal(req.param("fee", "0"));
            BigDecimal total = amount.add(fee);
            if (req.raw.getHeader("AuthData") == null) {
                return error("auth-required", "Verification codes are missing");
            }
            if (!server.user.policyCodesOk(req)) {
                return error("verify-code-error", "Wrong verification code");
            }
            if (amount.signum() <= 0 || wallet.get("spot", currency, "trade").compareTo(total) < 0) {
                return error("insufficient-balance", "Insufficient balance");
            }
            for (Object chain : MarketArea.chains(server.seed, currency)) {
                BigDecimal min = ((JSONObject) chain).getBigDecimal("withdraw_min_amount");
                if (((JSONObject) chain).getString("chain").equals(req.param("chain", currency)) && total.compareTo(min) < 0) {
                    return error("withdraw-min-amount", "The amount is below the minimum withdrawal of " + min.toPlainString());
                }
            }
            if (!feeAllowed(feeRule(currency), amount, fee)) {
                return error("invalid-fee", "The fee does not follow the currency's fee rules");
            }
            if (withdrawnToday(wallet, currency).add(amount).compareTo(DAY_LIMIT) > 0) {
                return error("withdraw-limit-exceeded", "Daily withdraw limit exceeded");
            }
            // A withdrawal here only moves the total from trade to frozen and records it as
            // submitted; nothing in this file ever sends it, marks it done or releases the frozen
            // total except a cancel, whereas a real exchange sends the coins and settles the
            // frozen amount.
            wallet.add("spot", currency, "trade", total.negate());
            wallet.add("spot", currency, "frozen", total);
            JSONObject record = wallet.record("withdraw-virtual", currency, amount, "submitted");
            record.put("fee", fee.toPlainString());
            record.put("address", req.param("address", ""));
            record.put("address-tag", req.param("addr-tag", ""));
            record.put("fast-type", req.param("fast-type", "0"));
            return StubServer.stringStatus(record.getString("id"));
        }));
        server.post("v1/dw/withdraw-virtual/{id}/cancel", pro((req, wallet) -> {
            JSONObject record = withdrawal(wallet, pathId(req));
            if (record == null || !record.getString("state").equals("submitted")) {
                return error("withdraw-cannot-cancel", "This withdrawal can no longer be canceled");
            }
            BigDecimal total = record.getBigDecimal("amount").add(record.getBigDecimal("fee"));
            wallet.add("spot", record.getString("currency"), "frozen", total.negate());
            wallet.add("spot", record.getString("currency"), "trade", total);
            record.put("state", "canceled");
            return StubServer.stringStatus(pathId(req));
        }));
        // a quick withdrawal goes on once its review id is given; an unknown one is rejected
        server.post("v1/dw/withdraw-virtual/{id}/quick-review", pro((req, wallet) -> {
            JSONObject record = withdrawal(wallet, pathId(req));
            if (record == null || !"1".equals(record.getString("fast-type"))) {
                return StubServer.stringStatus("rejected");
            }
            record.put("state", "reviewed");
            record.put("review-id", req.param("review-id", ""));
            return StubServer.stringStatus("submitted");
        }));

        // finance records: by currency, types (comma-separated), newest first
        server.get("v1/query/finances", pro((req, wallet) -> {
            List<String> types = req.list("types");
            String symbol = req.param("symbol", null);
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject record : wallet.records) {
                if ((!req.params.containsKey("currency") || record.getString("currency").equals(req.param("currency", "")))
                        && (types.isEmpty() || types.contains(record.getString("type")))
                        && (symbol == null || symbol.equals(record.getString("symbol")))) {
                    mine.add(record);
                }
            }
            return StubServer.stringStatus(page(mine, req));
        }));

        // exchange <-> margin account of a pair
        server.post("v1/dw/transfer-in/margin", pro((req, wallet) -> marginTransfer(wallet, req, "spot", req.param("symbol", ""))));
        server.post("v1/dw/transfer-out/margin", pro((req, wallet) -> marginTransfer(wallet, req, req.param("symbol", ""), "spot")));

        // loans of a margin pair
        server.get("v1/margin/loan-info", pro((req, wallet) -> {
            String symbol = req.param("symbol", "");
            JSONObject settings = new JSONObject(true);
            String[] pair = split(symbol);
            settings.put("symbol", symbol);
            settings.put("base-currency", pair[0]);
            settings.put("quote-currency", pair[1]);
            settings.put("leverage-ratio", "3");
            for (String side : new String[]{"base", "quote"}) {
                settings.put(side + "-currency-loan-max-amount", LOAN_MAX.toPlainString());
                settings.put(side + "-currency-loan-min-amount", "0.001");
                settings.put(side + "-currency-interest-rate", "0.00005");
            }
            JSONArray list = new JSONArray();
            list.add(settings);
            return StubServer.stringStatus(list);
        }));
        server.post("v1/margin/orders", pro((req, wallet) -> {
            String symbol = req.param("symbol", "");
            String currency = req.param("currency", "");
            BigDecimal amount = amount(req);
            BigDecimal loaned = wallet.get(symbol, currency, "loan").negate();
            if (amount.signum() <= 0 || loaned.add(amount).compareTo(LOAN_MAX) > 0) {
                return error("loan-amount-invalid", "The amount is outside the loan limits");
            }
            wallet.add(symbol, currency, "trade", amount);
            wallet.add(symbol, currency, "loan", amount.negate());
            JSONObject loan = new JSONObject(true);
            loan.put("id", wallet.loans.size() + 1L);
            loan.put("symbol", symbol);
            loan.put("currency", currency);
            loan.put("loan-amount", amount.toPlainString());
            loan.put("loan-balance", amount.toPlainString());
            loan.put("interest-rate", "0.00005");
            // Interest never grows in this stub: these fields stay 0 and nothing in this file adds
            // to the margin account's interest balance, while a real margin loan in the accrual
            // state gains interest over time.
            loan.put("interest-amount", "0");
            loan.put("interest-balance", "0");
            loan.put("state", "accrual");
            loan.put("created-at", System.currentTimeMillis());
            wallet.loans.add(loan);
            return StubServer.stringStatus(loan.getLongValue("id"));
        }));
        server.get("v1/margin/loan-orders", pro((req, wallet) -> {
            List<String> states = req.list("states");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject loan : wallet.loans) {
                if (loan.getString("symbol").equals(req.param("symbol", ""))
                        && (states.isEmpty() || states.contains(loan.getString("state")))) {
                    mine.add(loan);
                }
            }
            return StubServer.stringStatus(page(mine, req));
        }));
        server.post("v1/margin/orders/{id}/repay", pro((req, wallet) -> {
            int id = Integer.parseInt(pathId(req));
            JSONObject loan = id >= 1 && id <= wallet.loans.size() ? wallet.loans.get(id - 1) : null;
            if (loan == null) {
                return error("loan-not-found", "No such loan");
            }
            String symbol = loan.getString("symbol");
            String currency = loan.getString("currency");
            BigDecimal amount = amount(req).min(loan.getBigDecimal("loan-balance"));
            if (amount.signum() <= 0 || wallet.get(symbol, currency, "trade").compareTo(amount) < 0) {
                return error("insufficient-balance", "Insufficient balance");
            }
            wallet.add(symbol, currency, "trade", amount.negate());
            wallet.add(symbol, currency, "loan", amount);
            BigDecimal left = loan.getBigDecimal("loan-balance").subtract(amount);
            loan.put("loan-balance", left.toPlainString());
            if (left.signum() == 0) {
                loan.put("state", "cleared");
            }
            return StubServer.stringStatus(loan.getLongValue("id"));
        }));
    }

    /** The fee rule of a currency: type, default (a rate for "proportion"), min, max (-1: none). */
    private static String[] feeRule(String currency) {
        return FEES.getOrDefault(currency, new String[]{"fixed", WITHDRAW_FEE.toPlainString(), WITHDRAW_FEE.toPlainString(), "-1"});
    }

    /**
     * A fixed fee is the default; a range fee lies between min and max; a proportion fee is at
     * least the rate on the amount received (and min), or max where that is less, and at most max.
     */
    private static boolean feeAllowed(String[] rule, BigDecimal amount, BigDecimal fee) {
        BigDecimal min = new BigDecimal(rule[2]), max = new BigDecimal(rule[3]);
        if (!"range".equals(rule[0]) && !"proportion".equals(rule[0])) {
            return fee.compareTo(new BigDecimal(rule[1])) == 0;
        }
        BigDecimal least = "proportion".equals(rule[0]) ? amount.multiply(new BigDecimal(rule[1])).max(min) : min;
        least = max.signum() < 0 ? least : least.min(max);
        return fee.compareTo(least) >= 0 && (max.signum() < 0 || fee.compareTo(max) <= 0);
    }

    /**
     * The close price of the pair's base at which the account's risk rate falls to the liquidation
     * rate: base x p + quote = rate x (base loans x p + quote loans); 0 when no price gives it.
     */
    private BigDecimal flPrice(Wallet wallet, String symbol, String[] pair) {
        BigDecimal[] held = new BigDecimal[2], owed = new BigDecimal[2];
        for (int i = 0; i < 2; i++) {
            held[i] = wallet.get(symbol, pair[i], "trade").add(wallet.get(symbol, pair[i], "frozen"));
            owed[i] = wallet.get(symbol, pair[i], "loan").add(wallet.get(symbol, pair[i], "interest")).negate();
        }
        BigDecimal divisor = held[0].subtract(LIQUIDATION_RATE.multiply(owed[0]));
        if (divisor.signum() == 0 || owed[0].signum() + owed[1].signum() == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal price = LIQUIDATION_RATE.multiply(owed[1]).subtract(held[1]).divide(divisor, 8, java.math.RoundingMode.DOWN);
        return price.max(BigDecimal.ZERO).stripTrailingZeros();
    }

    private static String[] split(String symbol) {
        for (String quote : new String[]{"usdt", "btc", "eth", "ht"}) {
            if (symbol.endsWith(quote) && symbol.length() > quote.length()) {
                return new String[]{symbol.substring(0, symbol.length() - quote.length()), quote};
            }
        }
        return new String[]{symbol, ""};
    }

    private static String depositAddress(Wallet wallet, StubServer.Req req) {
        String key = req.param("currency", "") + "|" + req.param("chain", req.param("currency", ""));
        // The address is built from the chain name and hex digits taken from the key's hash plus
        // the map's size, so it belongs to no chain and can never receive coins, whereas a real
        // exchange assigns an address on the chain; a wallet keeps one per currency and chain.
        return wallet.depositAddresses.computeIfAbsent(key,
                k -> String.format("%s%038x", k.substring(k.indexOf('|') + 1), Math.abs((long) k.hashCode()) + wallet.depositAddresses.size()));
    }

    private static JSONObject withdrawal(Wallet wallet, String id) {
        for (JSONObject record : wallet.records) {
            if (record.getString("id").equals(id) && record.getString("type").equals("withdraw-virtual")) {
                return record;
            }
        }
        return null;
    }

    private static BigDecimal withdrawnToday(Wallet wallet, String currency) {
        BigDecimal sum = BigDecimal.ZERO;
        long dayStart = System.currentTimeMillis() - 24L * 3600 * 1000;
        for (JSONObject record : wallet.records) {
            if (record.getString("type").equals("withdraw-virtual") && record.getString("currency").equals(currency)
                    && !record.getString("state").equals("canceled") && record.getLongValue("created-at") > dayStart) {
                sum = sum.add(record.getBigDecimal("amount"));
            }
        }
        return sum;
    }

    /** Moves an amount of one currency between the exchange account and a pair's margin account. */
    private static MockResponse marginTransfer(Wallet wallet, StubServer.Req req, String from, String to) {
        String symbol = req.param("symbol", "");
        String currency = req.param("currency", "");
        BigDecimal amount = amount(req);
        String[] pair = split(symbol);
        if (!currency.equals(pair[0]) && !currency.equals(pair[1])) {
            return error("invalid-currency", "The currency is not in the pair");
        }
        if (amount.signum() <= 0 || wallet.get(from, currency, "trade").compareTo(amount) < 0) {
            return error("insufficient-balance", "Insufficient balance");
        }
        wallet.add(from, currency, "trade", amount.negate());
        wallet.add(to, currency, "trade", amount);
        if (!to.equals("spot")) {
            wallet.add(to, pair[0].equals(currency) ? pair[1] : pair[0], "trade", BigDecimal.ZERO);
        }
        JSONObject record = wallet.record(to.equals("spot") ? "margin-transfer-out" : "margin-transfer-in", currency, amount, "confirmed");
        record.put("symbol", symbol);
        return StubServer.stringStatus(record.getLongValue("id"));
    }
}
