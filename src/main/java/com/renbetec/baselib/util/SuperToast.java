/*
 * Shows a toast-like message by adding an inflated layout to the WindowManager as an overlay
 * window and removing it after a delay. makeText only stores text and duration. show posts the add
 * to the Handler and schedules cancel after duration milliseconds. cancel removes the view if it
 * is still attached, and calling show again on the same instance replaces the previous view.
 */
package com.renbetec.baselib.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renbetec.baselib.R;
import com.renbetec.baselib.core.BaseApplication;

/**
 * For devices without notifications
 */
public class SuperToast {

    private int duration;
    private CharSequence text;
    private View view;
    private WindowManager windowManager;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * calls makeText, which must have one; both posts in show run there.
     */
    private Handler handler;

    private SuperToast(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler();
    }

    /**
     * The window type depends on API level: 26 and up uses TYPE_APPLICATION_OVERLAY, 25 uses
     * TYPE_PHONE, and 24 or lower uses TYPE_TOAST.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = R.style.ToastAnimation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT > 24) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.setTitle(SuperToast.class.getSimpleName());
        // The window takes no focus and no touches, so input keeps going to whatever lies beneath
        // it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.packageName = BaseApplication.getInstance().getPackageName();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.horizontalWeight = 1.0f;
        layoutParams.x = 0;
        // With centre gravity, y shifts the window 50 dp vertically from the centre; at density
        // 2.0 that is 100 px.
        layoutParams.y = ScreenUtils.dpToPx(50);
        return layoutParams;
    }

    private View inflateView() {
        LayoutInflater inflater = (LayoutInflater) BaseApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the WindowManager supplies the layout params when the
        // view is added.
        return inflater.inflate(R.layout.view_supertoast_layout, null);
    }

    public static SuperToast makeText(Context context, CharSequence text, int duration) {
        SuperToast result = new SuperToast(context);
        result.text = text;
        result.duration = duration;
        return result;
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removes a view left from an earlier show before inflating a new one, so one
                // instance never holds two windows at once.
                if (view != null && view.getParent() != null) {
                    windowManager.removeViewImmediate(view);
                }
                view = inflateView();
                TextView msg = (TextView) view.findViewById(R.id.message);
                msg.setText(text);
                windowManager.addView(view, createLayoutParams());
            }
        });
        // duration is used as a delay in milliseconds before the view is removed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        }, duration);
    }

    public void cancel() {
        // getParent is null once the view is removed, so cancel does nothing when the view was
        // never added or is already gone.
        if (view != null && view.getParent() != null) {
            windowManager.removeViewImmediate(view);
        }
    }

}
