// Stand-in for the app's server: the account balances of the replacement server's users.
package com.renbetec.server;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Balances of each signed-in user (the pro token), shared by the areas that move them (orders,
 * locks, transfers, withdrawals): account ("spot", "otc" or a margin pair) -> currency -> type
 * ("trade", "frozen", "loan" ...) -> amount. A new user starts with a grant on spot. An account
 * another area keeps (the OTC area's wallet, "otc") is read and moved through its Store.
 */
public class Ledger {

    /** An account another area keeps, the same for every user. */
    public interface Store {
        BigDecimal get(String currency, String type);

        void add(String currency, String type, BigDecimal amount);
    }

    /** account -> the area that keeps it */
    public final Map<String, Store> stores = new HashMap<>();

    private final Map<String, Map<String, Map<String, Map<String, BigDecimal>>>> users = new HashMap<>();

    /** The pro token of the request, or null when it carries none. */
    public static String user(StubServer.Req req) {
        String token = req.raw.getHeader("HB-PRO-TOKEN");
        return token == null || token.isEmpty() ? null : token;
    }

    public synchronized Map<String, Map<String, Map<String, BigDecimal>>> accounts(String user) {
        Map<String, Map<String, Map<String, BigDecimal>>> accounts = users.get(user);
        if (accounts == null) {
            accounts = new LinkedHashMap<>();
            users.put(user, accounts);
            add(user, "spot", "usdt", "trade", new BigDecimal("10000"));
            add(user, "spot", "btc", "trade", new BigDecimal("2"));
            add(user, "spot", "eth", "trade", new BigDecimal("20"));
        }
        return accounts;
    }

    public synchronized BigDecimal get(String user, String account, String currency, String type) {
        if (stores.containsKey(account)) {
            return stores.get(account).get(currency, type);
        }
        BigDecimal value = currency(user, account, currency).get(type);
        return value == null ? BigDecimal.ZERO : value;
    }

    public synchronized void add(String user, String account, String currency, String type, BigDecimal amount) {
        if (stores.containsKey(account)) {
            stores.get(account).add(currency, type, amount);
            return;
        }
        currency(user, account, currency).merge(type, amount, BigDecimal::add);
    }

    /** Moves amount from one type to another; false (and nothing moved) when the first is short. */
    public synchronized boolean move(String user, String account, String currency, String from, String to, BigDecimal amount) {
        if (get(user, account, currency, from).compareTo(amount) < 0) {
            return false;
        }
        add(user, account, currency, from, amount.negate());
        add(user, account, currency, to, amount);
        return true;
    }

    private Map<String, BigDecimal> currency(String user, String account, String currency) {
        return accounts(user).computeIfAbsent(account, a -> new TreeMap<>()).computeIfAbsent(currency, c -> new TreeMap<>());
    }
}
