// Stand-in for the app's server: the account balances of the replacement server's users.
package com.renbetec.server;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Balances of each user, shared by the areas that move them (orders, locks, transfers,
 * withdrawals, fiat deposits): account ("spot", "otc" or a margin pair) -> currency -> type
 * ("trade", "frozen", "loan" ...) -> amount. A user is the key Ledger.user gives, the same for the
 * pro, cloud and OTC tokens of one login; a token passed here stands for its user too. A new user
 * starts with a grant on spot. An account another area keeps (the OTC area's wallets, "otc") is
 * read and moved through its Store.
 */
public class Ledger {

    /** An account another area keeps for each user. */
    public interface Store {
        BigDecimal get(String user, String currency, String type);

        void add(String user, String currency, String type, BigDecimal amount);
    }

    /** account -> the area that keeps it */
    public final Map<String, Store> stores = new HashMap<>();

    private final Map<String, Map<String, Map<String, Map<String, BigDecimal>>>> users = new HashMap<>();
    private final StubServer server;

    Ledger(StubServer server) {
        this.server = server;
    }

    /**
     * The user of the request: the user key of its pro token, else of its cloud token ("token"),
     * else of its user-center token (which the OTC host takes); null when it carries none or its
     * token is no signed-in user's. The user's fiat payouts due are settled first (KycArea).
     */
    public static String user(StubServer.Req req) {
        for (String header : new String[]{"HB-PRO-TOKEN", "token", "HB-UC-TOKEN"}) {
            String token = req.raw.getHeader(header);
            if (token != null && !token.isEmpty()) {
                UserArea.User user = req.server.user.session(token);
                if (user == null) {
                    return null;
                }
                req.server.kyc.settle(user.uid);
                return user.uid;
            }
        }
        return null;
    }

    public synchronized Map<String, Map<String, Map<String, BigDecimal>>> accounts(String user) {
        String key = server.user.key(user);
        Map<String, Map<String, Map<String, BigDecimal>>> accounts = users.get(key);
        if (accounts == null) {
            accounts = new LinkedHashMap<>();
            users.put(key, accounts);
            add(key, "spot", "usdt", "trade", new BigDecimal("10000"));
            add(key, "spot", "btc", "trade", new BigDecimal("2"));
            add(key, "spot", "eth", "trade", new BigDecimal("20"));
        }
        return accounts;
    }

    public synchronized BigDecimal get(String user, String account, String currency, String type) {
        if (stores.containsKey(account)) {
            return stores.get(account).get(server.user.key(user), currency, type);
        }
        BigDecimal value = currency(user, account, currency).get(type);
        return value == null ? BigDecimal.ZERO : value;
    }

    public synchronized void add(String user, String account, String currency, String type, BigDecimal amount) {
        if (stores.containsKey(account)) {
            stores.get(account).add(server.user.key(user), currency, type, amount);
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
