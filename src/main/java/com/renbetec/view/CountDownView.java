/*
 * Shows a countdown by inflating one of two layouts into itself: a "middle" layout with a
 * two-digit cell for each of day, hour, minute and second plus unit labels, or a "bottom" layout
 * with one text line. The two-argument constructor picks the layout from cdvD_middleLayout, reads
 * colors and sizes, inflates, finds the children and styles them. The one-argument constructor
 * inflates nothing, so there is no handler and ticks change nothing. setRestTime starts a Timer
 * that takes 1000 ms from timeRest each second on its own thread, splits the rest into units, and
 * posts the view updates to a main-looper Handler. Reaching zero, stopTimer or detaching cancels
 * the timer.
 */
package com.renbetec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownView extends LinearLayout {
    /**
     * Used for inflating and for dp-to-px conversion in setParams.
     */
    private Context mContext;

    private int bgColor;
    private int timeColor;
    private int textColor;
    private int outerCorner;

    /**
     * At most one timer runs; startCountDown cancels the old one before it creates a new one.
     */
    private Timer timer;

    /**
     * Remaining milliseconds. It is written on the timer thread and read by the runnables posted
     * to the main thread.
     */
    private long timeRest;

    /**
     * The middle layout fills the first twelve, the bottom layout only countDownTime; the rest
     * stay null.
     */
    private TextView highDay, lowDay, highHour, lowHour, highMin, lowMin, highSecond, lowSecond, textDay, textHour, textMin, textSecond, countDownTime;

    View root;

    float timeSize;
    /**
     * Digit-cell width in dp, or a negative LayoutParams constant that setParams passes through
     * unchanged.
     */
    float timeLayoutWidth;
    float timeLayoutHeight;

    /**
     * Unit-label size; setTextSize(float) treats it as sp.
     */
    float textSize;
    float textLayoutHeight;
    float textLayoutWidth;

    /**
     * Which layout was inflated; it stays 0 until setRootLayout runs, and the timer task uses it
     * to choose its update path.
     */
    private int rootLayout = 0;

    /**
     * Bound to the main looper so that posted updates touch views on the UI thread.
     */
    private Handler handler;

    public CountDownView(Context context) {
        super(context);
        mContext = context;
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.countDownView);

        // This flag chooses between the middle and the bottom layout.
        boolean day = a.getBoolean(R.styleable.countDownView_cdvD_middleLayout, false);

        if (day) {

            bgColor = a.getColor(R.styleable.countDownView_cdvI_middleBgColor, 0xff688395);
            outerCorner = a.getInteger(R.styleable.countDownView_cdvA_outerCorner, 1);

            // The numbers are raw positions in the countDownView TypedArray, not named constants.
            // Set values are converted from px back to dp; unset ones fall back to the given dp
            // default.
            timeLayoutHeight = getDimensionDp(a, 1, 15f);
            timeLayoutWidth = getDimensionDp(a, 2, 12f);

            timeColor = a.getColor(R.styleable.countDownView_cdvO_middleTimeColor, 0xffeef4f8);//时间的颜色
            timeSize = getDimensionDp(a, 15, 10f);

            textColor = a.getColor(R.styleable.countDownView_cdvE_unitColor, 0xff173648);//时间单位的颜色（天 时 分 秒）
            textSize = getDimensionDp(a, 7, 8f);

            // The default WRAP_CONTENT (-2) stays negative, so setParams keeps it as a layout
            // constant instead of converting it.
            textLayoutHeight = getDimensionDp(a, 5, LayoutParams.WRAP_CONTENT);
            textLayoutWidth = getDimensionDp(a, 6, LayoutParams.WRAP_CONTENT);

            // setRootLayout must run first because it assigns root; the lookups and the styling
            // then read the inflated children.
            setRootLayout(true);
            findMiddleView(root);
            initMiddleView();

        } else {

            bgColor = a.getColor(R.styleable.countDownView_cdvJ_bottomBgColor, 0xff98B0C0);
            timeSize = getDimensionDp(a, 13, 8f);
            timeColor = a.getColor(R.styleable.countDownView_cdvK_bottomTimeColor, 0xfff7f7fb);

            timeLayoutHeight = a.getDimension(R.styleable.countDownView_cdvL_bottomTimeHeight, LayoutParams.WRAP_CONTENT);
            timeLayoutWidth = a.getDimension(R.styleable.countDownView_cdvM_bottomTimeWidth, LayoutParams.WRAP_CONTENT);

            setRootLayout(false);
            findBootomView(root);
            initBottomView();

        }

        // Recycled only after both branches have finished reading attributes.
        a.recycle();

    }

    /**
     * Needs findMiddleView first; every field used here is null until then.
     */
    private void initMiddleView() {
        setParams(highDay, timeLayoutHeight, timeLayoutWidth);
        setParams(lowDay, timeLayoutHeight, timeLayoutWidth);
        setParams(highHour, timeLayoutHeight, timeLayoutWidth);
        setParams(lowHour, timeLayoutHeight, timeLayoutWidth);
        setParams(highMin, timeLayoutHeight, timeLayoutWidth);
        setParams(lowMin, timeLayoutHeight, timeLayoutWidth);
        setParams(highSecond, timeLayoutHeight, timeLayoutWidth);
        setParams(lowSecond, timeLayoutHeight, timeLayoutWidth);

        highDay.setTextColor(timeColor);
        lowDay.setTextColor(timeColor);
        highHour.setTextColor(timeColor);
        lowHour.setTextColor(timeColor);
        highMin.setTextColor(timeColor);
        lowMin.setTextColor(timeColor);
        highSecond.setTextColor(timeColor);
        lowSecond.setTextColor(timeColor);

        highDay.setTextSize(timeSize);
        lowDay.setTextSize(timeSize);
        highHour.setTextSize(timeSize);
        lowHour.setTextSize(timeSize);
        highMin.setTextSize(timeSize);
        lowMin.setTextSize(timeSize);
        highSecond.setTextSize(timeSize);
        lowSecond.setTextSize(timeSize);

        setParams(textDay, textLayoutHeight, textLayoutWidth);
        setParams(textHour, textLayoutHeight, textLayoutWidth);
        setParams(textMin, textLayoutHeight, textLayoutWidth);
        setParams(textSecond, textLayoutHeight, textLayoutWidth);

        textDay.setTextSize(textSize);
        textHour.setTextSize(textSize);
        textMin.setTextSize(textSize);
        textSecond.setTextSize(textSize);

        textDay.setTextColor(textColor);
        textHour.setTextColor(textColor);
        textMin.setTextColor(textColor);
        textSecond.setTextColor(textColor);

    }

    private void initBottomView() {
        countDownTime.setBackgroundColor(bgColor);
        countDownTime.setTextSize(timeSize);
        countDownTime.setTextColor(timeColor);
    }

    /**
     * The copy is built through the ViewGroup.LayoutParams constructor, because that is the static
     * type getLayoutParams returns, so it carries only width and height from the inflated view.
     */
    private void setParams(TextView textView, float layoutHeight, float layoutWidth) {
        LayoutParams layp1 = new LayoutParams(textView.getLayoutParams());
        // Negative values such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) are kept as they are.
        // Example: 12 dp at density 2.0 becomes 24 px.
        layp1.width = layoutWidth < 0 ? (int) layoutWidth : dip2px(mContext, layoutWidth);
        layp1.height = layoutHeight < 0 ? (int) layoutHeight : dip2px(mContext, layoutHeight);

        textView.setLayoutParams(layp1);
    }

    /**
     * dp转px
     */

    private int dip2px(Context context, float dpValue) {

        // applyDimension returns a float; the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    private void setRootLayout(boolean middle) {
        if (middle) {
            rootLayout = R.layout.countdown_view_middle;
        } else {
            rootLayout = R.layout.countdown_view_bottom;
        }

        // With this as the root, the layout's views are attached to this LinearLayout and the call
        // returns this, so root is the widget itself.
        root = View.inflate(mContext, rootLayout, this);
        // The handler is created only here, so the one-argument constructor leaves it null.
        handler = new Handler(Looper.getMainLooper());
    }

    private void findMiddleView(View root) {
        highDay = root.findViewById(R.id.high_order_day);
        lowDay = root.findViewById(R.id.low_order_day);
        highHour = root.findViewById(R.id.high_order_hour);
        lowHour = root.findViewById(R.id.low_order_hour);
        highMin = root.findViewById(R.id.high_order_min);
        lowMin = root.findViewById(R.id.low_order_min);
        highSecond = root.findViewById(R.id.high_order_second);
        lowSecond = root.findViewById(R.id.low_order_second);

        textDay = root.findViewById(R.id.text_day);
        textHour = root.findViewById(R.id.text_hour);
        textMin = root.findViewById(R.id.text_min);
        textSecond = root.findViewById(R.id.text_second);
    }

    private void findBootomView(View root) {
        countDownTime = root.findViewById(R.id.countdown_time_bottom);
    }

    private void startCountDown(final long timeSpan, final CountDownCallback callback) {

        // Cancelling the previous timer keeps two countdowns from decrementing the same timeRest.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timeRest = timeSpan;

        // With a delay of 0 and a period of 1000, the first tick runs at once and already
        // subtracts a second. For example, a span of 90000 ms first shows 00:01:29.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                timeRest -= 1000;

                // Example: timeRest 90061000 gives day 1, hour 25 - 24 = 1, min 1501 - 1440 - 60 =
                // 1, and second 90061 - 86400 - 3600 - 60 = 1.
                final long day = timeRest / (1000 * 60 * 60 * 24);
                final long hour = timeRest / (1000 * 60 * 60) - day * 24;
                final long min = timeRest / (1000 * 60) - day * 24 * 60 - hour * 60;
                final long second = timeRest / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;

                if (rootLayout == R.layout.countdown_view_middle) {

                    final String highOrderDay;
                    final String lowOrderDay;
                    final String highOrderHour;
                    final String lowOrderHour;
                    final String highOrderMin;
                    final String lowOrderMin;
                    final String highOrderSecond;
                    final String lowOrderSecond;

                    // Each value is split into a tens string and a units string, with a leading
                    // "0" below 10. A day count of 123 gives "12" and "3".
                    if (day >= 10) {
                        highOrderDay = day / 10 + "";
                        lowOrderDay = day % 10 + "";
                    } else {
                        highOrderDay = "0";
                        lowOrderDay = day + "";
                    }

                    if (hour >= 10) {
                        highOrderHour = hour / 10 + "";
                        lowOrderHour = hour % 10 + "";
                    } else {
                        highOrderHour = "0";
                        lowOrderHour = hour + "";
                    }

                    if (min >= 10) {
                        highOrderMin = min / 10 + "";
                        lowOrderMin = min % 10 + "";
                    } else {
                        highOrderMin = "0";
                        lowOrderMin = min + "";
                    }

                    if (second >= 10) {
                        highOrderSecond = second / 10 + "";
                        lowOrderSecond = second % 10 + "";
                    } else {
                        highOrderSecond = "0";
                        lowOrderSecond = second + "";
                    }
                    // The digit strings are worked out on the timer thread and captured as finals;
                    // the views are changed only inside the posted runnable.
                    if (handler != null) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable reads timeRest when it runs. At zero or below it
                                // cancels the timer and calls the callback; it skips the callback
                                // if stopTimer has already set timer to null.
                                if (timeRest <= 0) {

                                    if (timer != null) {
                                        timer.cancel();
                                        callback.refresh();

                                    }

                                } else {
                                    highDay.setText(highOrderDay);
                                    lowDay.setText(lowOrderDay);

                                    highHour.setText(highOrderHour);
                                    lowHour.setText(lowOrderHour);

                                    highMin.setText(highOrderMin);
                                    lowMin.setText(lowOrderMin);

                                    highSecond.setText(highOrderSecond);
                                    lowSecond.setText(lowOrderSecond);
                                }
                            }
                        });
                    }
                } else if (rootLayout == R.layout.countdown_view_bottom) {

                    // The bottom layout only cancels the timer at zero and never calls the
                    // callback.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (timeRest <= 0) {
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                } else {
                                    // The numbers are not zero-padded, so one of each unit shows
                                    // as "1天 1时 1分 1秒".
                                    countDownTime.setText(day + "天 " + hour + "时 " + min + "分 " + second + "秒");
                                }
                            }
                        });
                    }
                }

            }
        }, 0, 1000);
    }

    /**
     * Called on the main thread when a middle-layout countdown reaches zero.
     */
    public interface CountDownCallback {
        void refresh();
    }

    /**
     * The time is in milliseconds, and any countdown already running is replaced.
     */
    public void setRestTime(long time, CountDownCallback callback) {
        startCountDown(time, callback);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // Setting timer to null also stops queued end-of-countdown runnables from calling the
            // callback.
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks once the view leaves the window.
        stopTimer();
    }

    private float getDimensionDp(TypedArray a, int index, float defValue) {
        if (!a.hasValue(index)) {
            return defValue;
        }
        // The pixel value divided by the density gives dp. Example: 30 px at density 2.0 gives 15.
        return a.getDimension(index, 0f) / getResources().getDisplayMetrics().density;
    }
}
