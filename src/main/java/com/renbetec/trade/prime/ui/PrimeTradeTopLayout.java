/*
 * Shows the sale phase text and runs its own CountDownTimer, separate from PrimeCountDownManager,
 * toward the boundary that matches the prime state. setPrimeInfo cancels any earlier timer first,
 * so each call restarts the countdown from the new info. release cancels the timer when the bar
 * goes away.
 */
package com.renbetec.trade.prime.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.trade.prime.bean.PrimeTradeInfoBean;
import com.renbetec.trade.prime.handler.PrimeCountDownManager;

import java.util.Locale;

/**
 * The prime bar above the trade form: the phase of the symbol's prime sale and a countdown to its
 * next boundary (period = the prime state: 1 start, 2 end of sale, 3 open of trading).
 */
public class PrimeTradeTopLayout extends LinearLayout {
    private final TextView stateView;
    private final TextView countDownView;
    private PrimeCountDownCallback countDownCallback;
    private CountDownTimer timer;

    public PrimeTradeTopLayout(Context context) {
        this(context, null);
    }

    public PrimeTradeTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.trade_prime_top_layout, this, true);
        stateView = findViewById(R.id.prime_top_state_tv);
        countDownView = findViewById(R.id.prime_top_count_down_tv);
    }

    public void setCountDownCallback(PrimeCountDownCallback callback) {
        this.countDownCallback = callback;
    }

    public void setPrimeInfo(PrimeTradeInfoBean info) {
        // Cancels the previous run first, so two timers never write to the same text.
        release();
        // The period is captured as a final local, so the timer's callbacks report the period this
        // run started for.
        final int period = info.getPrimeState();
        stateView.setText(info.getPrimeInfoState());
        long target;
        // For example, state 2 counts down to getEndTime; any other state outside the three
        // constants clears the text and starts no timer.
        switch (period) {
            case PrimeTradeInfoBean.STATE_PRE:
                target = info.getBeginTime();
                break;
            case PrimeTradeInfoBean.STATE_ING:
                target = info.getEndTime();
                break;
            case PrimeTradeInfoBean.STATE_END:
                target = info.getOpenTradeTime();
                break;
            default:
                countDownView.setText("");
                return;
        }
        // Remaining time is measured from info's getCurrentTime, not the device clock, and a
        // target already passed is clamped to 0.
        timer = new CountDownTimer(Math.max(0, target - info.getCurrentTime()), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long[] time = PrimeCountDownManager.split(millisUntilFinished);
                // For example, 90061000 ms shows as "1d 01:01:01", and days are not padded.
                countDownView.setText(String.format(Locale.US, "%dd %02d:%02d:%02d", time[0], time[1], time[2], time[3]));
                if (countDownCallback != null) {
                    countDownCallback.onTick(period, millisUntilFinished, time);
                }
            }

            @Override
            public void onFinish() {
                // Clears the text, then reports the finished period to the callback.
                countDownView.setText("");
                if (countDownCallback != null) {
                    countDownCallback.onFinish(period);
                }
            }
        };
        timer.start();
    }

    public void release() {
        // Safe to call repeatedly: timer is set to null after cancel, so later calls do nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
