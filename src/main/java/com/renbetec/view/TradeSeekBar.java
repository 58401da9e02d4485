/*
 * Fixes the seek bar's range to 0-100 and lets callers work with percentages. The listener setter
 * wraps a typed listener in the platform SeekBar callback and passes this view to each method.
 */
package com.renbetec.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The 0-100 % slider of the order form; the filled part shows in the second track colour. */
public class TradeSeekBar extends AppCompatSeekBar {

    public interface OnProgressChangedListener {
        void onProgressChanged(TradeSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(TradeSeekBar seekBar);

        void onStopTrackingTouch(TradeSeekBar seekBar);
    }

    public TradeSeekBar(Context context) {
        this(context, null);
    }

    public TradeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A maximum of 100 makes progress read directly as a percent.
        setMax(100);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        // A SeekBar keeps a single change listener, so this setter replaces any listener set
        // earlier.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(TradeSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(TradeSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(TradeSeekBar.this);
            }
        });
    }

    public void setProgress(float percent) {
        // Rounds to the nearest whole percent: 33.5 becomes 34 and 33.4 becomes 33.
        setProgress(Math.round(percent));
    }

    public void setSecondTrackColor(int color) {
        // The filled track and the thumb get the same tint.
        setProgressTintList(ColorStateList.valueOf(color));
        setThumbTintList(ColorStateList.valueOf(color));
    }
}
