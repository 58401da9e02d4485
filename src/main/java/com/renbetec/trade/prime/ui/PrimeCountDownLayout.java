/*
 * Mirrors the shared PrimeCountDownManager countdown in four two-digit fields. The view registers
 * with the manager when attached to a window and unregisters when detached, so only attached views
 * get ticks. Ticks and the finish are ignored until setValid(true). While valid, each event first
 * updates the fields and is then forwarded to the optional callback.
 */
package com.renbetec.trade.prime.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.trade.prime.handler.PrimeCountDownManager;

import java.util.Locale;

/**
 * Shows the running PrimeCountDownManager countdown as days, hours, minutes and seconds while it
 * is attached and valid, and passes the ticks on to its callback.
 */
public class PrimeCountDownLayout extends LinearLayout implements CountDownCallback {
    private final TextView[] parts = new TextView[4];
    private boolean valid;
    private CountDownCallback countDownCallback;

    public PrimeCountDownLayout(Context context) {
        this(context, null);
    }

    public PrimeCountDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflated layout must contain these four ids, and the order day, hour, minute, second
        // matches the array built by split.
        LayoutInflater.from(context).inflate(R.layout.trade_prime_count_down_layout, this, true);
        parts[0] = findViewById(R.id.prime_count_down_day);
        parts[1] = findViewById(R.id.prime_count_down_hour);
        parts[2] = findViewById(R.id.prime_count_down_minute);
        parts[3] = findViewById(R.id.prime_count_down_second);
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setCountDownCallback(CountDownCallback callback) {
        this.countDownCallback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PrimeCountDownManager.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        PrimeCountDownManager.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onTick(int type, long remainMillis, long[] time) {
        // Until setValid(true), the fields keep their last text and the callback hears nothing.
        if (!valid) {
            return;
        }
        for (int i = 0; i < parts.length; i++) {
            // Each field is zero-padded to two digits, so 5 shows as "05"; a day count above 99
            // shows all of its digits.
            parts[i].setText(String.format(Locale.US, "%02d", time[i]));
        }
        if (countDownCallback != null) {
            countDownCallback.onTick(type, remainMillis, time);
        }
    }

    @Override
    public void onFinish(int type) {
        if (!valid) {
            return;
        }
        // The finish sets every field to "00" instead of relying on a last tick at zero.
        for (TextView part : parts) {
            part.setText("00");
        }
        if (countDownCallback != null) {
            countDownCallback.onFinish(type);
        }
    }
}
