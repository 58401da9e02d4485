/*
 * Shows a margin account's risk rate as a truncated percentage, draws it on a progress bar and
 * colours the text by state. The constructor inflates the layout into this view and starts with
 * the empty state. setRiskInfo redraws the text and bar together on every call, and the margin
 * setters adjust the bar and text after layout params exist.
 */
package com.renbetec.margin.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbetec.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Risk bar of a margin account: the risk rate as a percentage with its state, a bar filled by the
 * rate (full at 200 %) and a tips button.
 */
public class MarginRiskRateUI extends LinearLayout {
    /**
     * Shows the rate line; its colour comes from the state.
     */
    private final TextView statusTv;
    /**
     * Filled at half the percentage, so a 200 % rate fills it.
     */
    private final ProgressBar riskRatePb;
    /**
     * May be null or set later; each tip click reads it at that moment.
     */
    private OnRiskTipsClickListener onRiskTipsClickListener;

    public MarginRiskRateUI(Context context) {
        this(context, null);
    }

    /**
     * Every inflated child is found here, so the layout must hold all three ids or the calls below
     * fail.
     */
    public MarginRiskRateUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.trade_margin_risk_rate_ui, this, true);
        statusTv = findViewById(R.id.margin_risk_rate_status_tv);
        riskRatePb = findViewById(R.id.margin_risk_rate_pb);
        // The null check runs on every click, so clicks before a listener is set do nothing.
        findViewById(R.id.margin_risk_rate_tips_iv).setOnClickListener(v -> {
            if (onRiskTipsClickListener != null) {
                onRiskTipsClickListener.onRiskTipsClick(v);
            }
        });
        // Starts with "--", an empty bar and the normal colour.
        setRiskInfo(null, null);
    }

    /**
     * A liquidation state (fl-*) colours the rate as a warning; a null rate shows "--".
     */
    public void setRiskInfo(String state, String riskRate) {
        // Null and empty both show the "--" state.
        if (TextUtils.isEmpty(riskRate)) {
            statusTv.setText(getContext().getString(R.string.margin_risk_rate_value, "--"));
            riskRatePb.setProgress(0);
        } else {
            // Truncates, not rounds: "1.23456" becomes 123.456, then 123.45, shown as "123.45%". A
            // non-numeric string throws NumberFormatException here.
            BigDecimal percent = new BigDecimal(riskRate).multiply(new BigDecimal(100)).setScale(2, RoundingMode.DOWN);
            statusTv.setText(getContext().getString(R.string.margin_risk_rate_value, percent.toPlainString() + "%"));
            // 123.45 halved and truncated to a whole number gives 61; a rate of 2.5 gives 125,
            // which min caps at 100.
            riskRatePb.setProgress(Math.min(100, percent.divide(new BigDecimal(2), 0, RoundingMode.DOWN).intValue()));
        }
        // Applied in both branches, so "--" is coloured by state too; a null state gives the
        // normal colour.
        boolean liquidation = state != null && state.startsWith("fl-");
        statusTv.setTextColor(ContextCompat.getColor(getContext(), liquidation ? R.color.margin_risk_rate_danger : R.color.margin_risk_rate_normal));
    }

    public void setOnRiskTipsClickListener(OnRiskTipsClickListener listener) {
        this.onRiskTipsClickListener = listener;
    }

    /**
     * The cast needs the bar's parent to give MarginLayoutParams; requestLayout makes the new
     * margin take effect.
     */
    public void setRiskRatePbMarginLeft(int margin) {
        ((MarginLayoutParams) riskRatePb.getLayoutParams()).leftMargin = margin;
        riskRatePb.requestLayout();
    }

    public void setRiskRatePbMarginRight(int margin) {
        ((MarginLayoutParams) riskRatePb.getLayoutParams()).rightMargin = margin;
        riskRatePb.requestLayout();
    }

    /**
     * The margin goes on statusTv's parent, not on the TextView itself.
     */
    public void setRiskRateStatusTvMarginLeft(int margin) {
        ((MarginLayoutParams) ((View) statusTv.getParent()).getLayoutParams()).leftMargin = margin;
        statusTv.requestLayout();
    }

    public void setRiskRateStatusTvMarginRight(int margin) {
        ((MarginLayoutParams) ((View) statusTv.getParent()).getLayoutParams()).rightMargin = margin;
        statusTv.requestLayout();
    }

    public interface OnRiskTipsClickListener {
        void onRiskTipsClick(View v);
    }
}
