/*
 * Static entry points for opening a market screen or a login flow. openMarket chooses between a
 * trading-view web page and the native market activity. openLogin starts the login activity with
 * the request attached through attachTarget. routeLogin delegates to the user-center navigator of
 * the same simple name. showIfAllowed lets a request show itself when the trader rule permits it.
 */
package com.renbetec.login.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.constants.ApiConstants;
import com.renbetec.currencyconfig.bean.SymbolInfo;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.login.bean.LoginRequest;
import com.renbetec.login.ui.UserLoginActivity;
import com.renbetec.market.MarketInfoActivity;
import com.renbetec.market.ui.TradingviewActivity;
import com.renbetec.trade.bean.TradeType;

import java.io.Serializable;

public class LoginNavigator {
    public static void openMarket(Context context, String symbol, boolean openTradingViewMarket, TradeType marketTradeType) {
        Intent intent = new Intent();
        SymbolInfo symbolInfo = SymbolHelper.getSymbolInfo(symbol, marketTradeType);
        // Navigates only when the symbol is unknown, its state is not "pre-online", or it is
        // white-enabled. A pre-online symbol without that flag starts nothing.
        if (symbolInfo == null || !"pre-online".equals(symbolInfo.getState()) || symbolInfo.isWhiteEnabled()) {
            if (openTradingViewMarket) {
                // Currencies are always looked up as TradeType.PRO, whatever marketTradeType is.
                // For example, base btc and quote usdt build
                // "/trading-view/?base=btc&quote=usdt&period=15min&lang=" followed by the stripped
                // locale.
                String baseCurrency = SymbolHelper.getBaseCurrencyOf(symbol, TradeType.PRO);
                String quoteCurrency = SymbolHelper.getQuoteCurrencyOf(symbol, TradeType.PRO);
                String url = ApiConstants.WEB_HOST + "/trading-view/?base=" + baseCurrency + "&quote=" + quoteCurrency + "&period=15min&lang="
                        + LocaleManager.getInstance().stripRegion(null);
                intent.setClass(context, TradingviewActivity.class);
                intent.putExtra("tradingview_url", url);
                intent.putExtra("tradingview_symbol", symbol);
            } else {
                intent.setClass(context, MarketInfoActivity.class);
                intent.putExtra("symbol", symbol);
                intent.putExtra("market_title", SymbolHelper.getSymbolNameOf(symbol, marketTradeType));
                // marketTradeType must be non-null on this path, since toString is called on it.
                intent.putExtra("market_trade_type", marketTradeType.toString());
            }
            context.startActivity(intent);
        }
    }

    public static boolean routeLogin(Activity activity, LoginRequest req) {
        return com.renbetec.login.usercenter.navigation.LoginNavigator.getInstance().routeLogin(activity, req);
    }

    public static void openLogin(Activity activity, LoginRequest req) {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        attachTarget(intent, req);
        activity.startActivity(intent);
    }

    public static void showIfAllowed(Activity activity, LoginRequest req) {
        // Shows the request when it allows traders or the account is not a trader. A null request
        // is ignored.
        if (req != null && (req.allowTrader() || !AccountHelper.getInstance().isTrader())) {
            req.show(activity);
        }
    }

    public static Intent attachTarget(Intent intent, LoginRequest req) {
        if (req != null) {
            // Serializable is checked first, so a request that implements both interfaces is
            // stored as Serializable. A request that implements neither is left off. The intent is
            // returned either way, for chaining.
            if (req instanceof Serializable) {
                intent.putExtra("target", (Serializable) req);
            } else if (req instanceof Parcelable) {
                intent.putExtra("target", (Parcelable) req);
            }
        }
        return intent;
    }
}
