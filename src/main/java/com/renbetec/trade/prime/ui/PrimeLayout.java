/*
 * A panel the host adds over its form with show and removes with removeFrom or the collapse
 * button. show stores the sale info, symbol and currency codes, adds the view to the parent only
 * if it has no parent yet, and then calls reload, which fills phase, issue price and common quota
 * from the stored info. The host sets the order detail, brand name and hint separately. Taps on
 * the seven wired views pass through onClick to the matching Callback method, with the stored
 * symbol where one is taken.
 */
package com.renbetec.trade.prime.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.trade.prime.bean.PrimeBrandConfigBean;
import com.renbetec.trade.prime.bean.PrimeOrderDetailBean;
import com.renbetec.trade.prime.bean.PrimeTradeInfoBean;

import java.util.Locale;

/**
 * The prime panel laid over the trade form: the sale's phase, issue price and common quota, the
 * user's prime order, hints, and links to the quota detail, description and rules. The host acts
 * on the taps through its Callback.
 */
public class PrimeLayout extends FrameLayout implements View.OnClickListener {
    private final TextView brandView;
    private final TextView stateView;
    private final TextView priceView;
    private final TextView quotaView;
    private final TextView orderView;
    private final TextView hintView;
    private final View loginView;
    private Callback callback;
    /**
     * This is the last info passed to show; reload reads it and fills nothing but the login button
     * while it is null.
     */
    private PrimeTradeInfoBean info;
    private String symbol;
    private String baseCurrency;
    private String quoteCurrency;

    public PrimeLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.trade_prime_layout, this, true);
        brandView = findViewById(R.id.prime_brand_tv);
        stateView = findViewById(R.id.prime_state_tv);
        priceView = findViewById(R.id.prime_issue_price_tv);
        quotaView = findViewById(R.id.prime_quota_tv);
        orderView = findViewById(R.id.prime_order_detail_tv);
        hintView = findViewById(R.id.prime_hint_tv);
        loginView = findViewById(R.id.prime_login_btn);
        // These seven ids route to this panel's onClick; other views in the layout get no listener
        // here.
        for (int id : new int[]{R.id.prime_login_btn, R.id.prime_available_detail_tv, R.id.prime_description_tv,
                R.id.prime_rule_tv, R.id.prime_collapse_iv, R.id.prime_refresh_quota_iv, R.id.prime_reload_tv}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show(ViewGroup parent, PrimeTradeInfoBean info, String symbol, String baseCurrency, String quoteCurrency, boolean showHint) {
        this.info = info;
        this.symbol = symbol;
        this.baseCurrency = baseCurrency;
        this.quoteCurrency = quoteCurrency;
        // A view can have only one parent, so it is added only when it has none; if it already
        // sits in another parent, it stays there.
        if (getParent() == null) {
            parent.addView(this);
        }
        // The hint shows only when requested and when text is already set, for example by an
        // earlier showHint; with empty text it stays hidden.
        hintView.setVisibility(showHint && !TextUtils.isEmpty(hintView.getText()) ? VISIBLE : GONE);
        reload();
    }

    public void removeFrom(ViewGroup parent) {
        parent.removeView(this);
    }

    /**
     * Shows the info given to show again with the current sign-in state.
     */
    public void reload() {
        // The login button is updated before the null check, so a change in sign-in state shows
        // even without info.
        loginView.setVisibility(AccountHelper.getInstance().isLogin() ? GONE : VISIBLE);
        if (info == null) {
            return;
        }
        stateView.setText(info.getPrimeInfoState());
        priceView.setText(getContext().getString(R.string.prime_issue_price_value, info.getIssuePrice(), upper(quoteCurrency)));
        // A closed common quota replaces the number with a fixed text.
        quotaView.setText(info.isCommonQuotaClose() ? getContext().getString(R.string.prime_quota_closed)
                : getContext().getString(R.string.prime_quota_value, String.valueOf(info.getCommonQuota()), upper(baseCurrency)));
    }

    public void clearOrderDetail() {
        orderView.setText("");
        orderView.setVisibility(GONE);
    }

    public void setOrderDetail(PrimeOrderDetailBean detail) {
        // A null detail hides the order line, the same as clearOrderDetail.
        if (detail == null) {
            clearOrderDetail();
            return;
        }
        orderView.setVisibility(VISIBLE);
        orderView.setText(getContext().getString(R.string.prime_order_detail_value, detail.getAmount(), upper(baseCurrency), detail.getPrice(), detail.getState()));
    }

    public void setBrandConfig(PrimeBrandConfigBean config) {
        // A missing config or brand config leaves the previous brand text in place.
        if (config != null && config.getBrandConfig() != null) {
            brandView.setText(config.getBrandConfig().getBrandName());
        }
    }

    public void showHint(String hint) {
        hintView.setText(hint);
        hintView.setVisibility(TextUtils.isEmpty(hint) ? GONE : VISIBLE);
    }

    private static String upper(String s) {
        // A null code becomes "" so the formatted strings never show "null", and Locale.US makes
        // the case mapping independent of the device language, for example "usdt" becomes "USDT".
        return s == null ? "" : s.toUpperCase(Locale.US);
    }

    @Override
    public void onClick(View v) {
        // With no callback set, every tap is ignored.
        if (callback == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.prime_login_btn) {
            callback.onLoginClick();
        } else if (id == R.id.prime_available_detail_tv) {
            callback.onAvailableDetailClick(symbol);
        } else if (id == R.id.prime_description_tv) {
            callback.onDescriptionClick(symbol);
        } else if (id == R.id.prime_rule_tv) {
            callback.onRuleClick(symbol);
        } else if (id == R.id.prime_collapse_iv) {
            // Collapse detaches the panel first and then notifies the host; only another show
            // brings it back.
            if (getParent() instanceof ViewGroup) {
                removeFrom((ViewGroup) getParent());
            }
            callback.onCollapse();
        } else if (id == R.id.prime_refresh_quota_iv) {
            callback.onRefreshQuota(symbol);
        } else if (id == R.id.prime_reload_tv) {
            callback.onReload();
        }
    }

    public interface Callback {
        void onLoginClick();

        void onAvailableDetailClick(String symbol);

        void onDescriptionClick(String symbol);

        void onRuleClick(String symbol);

        void onCollapse();

        void onRefreshQuota(String symbol);

        void onReload();
    }
}
