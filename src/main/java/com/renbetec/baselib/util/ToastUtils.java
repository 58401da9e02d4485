/*
 * Shows short messages to the user along two paths. The showCustom and showSystem methods pass
 * text and a Toast duration to CustomToast or SystemToast, chosen by a type code. The
 * showToast(Context, String) and showText path moves to the main thread, cancels the previous
 * message held through a weak reference, and builds a ToastWrapper. That wrapper uses a centered
 * plain Toast when notifications are allowed and a SuperToast otherwise, a choice read once when
 * the class loads.
 */
package com.renbetec.baselib.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetec.baselib.R;
import com.renbetec.baselib.core.BaseApplication;
import com.renbetec.baselib.view.CustomToast;
import com.renbetec.baselib.view.SystemToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToastUtils {

    /**
     * Type codes read only by the private showToast; any value other than CUSTOM_TOAST goes to
     * SystemToast.
     */
    private static final int CUSTOM_TOAST = 1;
    private static final int SYSTEM_TOAST = 2;

    public static void showCustomLong(Context context, int id) {
        showToast(context, context.getString(id), CUSTOM_TOAST, Toast.LENGTH_LONG);
    }

    public static void showCustomLong(String msg) {
        showToast(BaseApplication.getInstance(), msg, CUSTOM_TOAST, Toast.LENGTH_LONG);
    }

    public static void showCustomLong(int id) {
        showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(id), CUSTOM_TOAST, Toast.LENGTH_LONG);
    }

    public static void showCustomShort(Context context, String msg) {
        showToast(context, msg, CUSTOM_TOAST, Toast.LENGTH_SHORT);
    }

    public static void showCustomShort(Context context, int id) {
        showToast(context, context.getString(id), CUSTOM_TOAST, Toast.LENGTH_SHORT);
    }

    public static void showCustomShort(String msg) {
        showToast(BaseApplication.getInstance(), msg, CUSTOM_TOAST, Toast.LENGTH_SHORT);
    }

    public static void showCustomShort(int id) {
        showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(id), CUSTOM_TOAST, Toast.LENGTH_SHORT);
    }

    public static void showSystemLong(int id) {
        showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(id), SYSTEM_TOAST, Toast.LENGTH_LONG);
    }

    public static void showSystemLong(String msg) {
        showToast(BaseApplication.getInstance(), msg, SYSTEM_TOAST, Toast.LENGTH_LONG);
    }

    public static void showSystemShort(Context context, int id) {
        showToast(context, context.getString(id), SYSTEM_TOAST, Toast.LENGTH_SHORT);
    }

    public static void showSystemShort(String msg) {
        showToast(BaseApplication.getInstance(), msg, SYSTEM_TOAST, Toast.LENGTH_SHORT);
    }

    public static void showSystemShort(int id) {
        showToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(id), SYSTEM_TOAST, Toast.LENGTH_SHORT);
    }

    private static void showToast(Context context, String msg, int type, int duration) {
        if (type == CUSTOM_TOAST) {
            CustomToast.show(context, msg, duration);
        } else {
            SystemToast.show(context, msg, duration);
        }
    }

    // Toast helper that can be called from any thread.

    private static boolean canPostNotifications = false;
    static {
        // Evaluated once, when the class loads, with the application instance; later changes to
        // the permission do not update this flag.
        canPostNotifications = canPostNotificationsFor(BaseApplication.getInstance());
    }

    /**
     * A null context or empty text is ignored. On the main thread the toast shows at once.
     * Otherwise an Activity posts through runOnUiThread, and any other context posts through a new
     * main-looper Handler.
     */
    private static void showToastOnThread(final Context context, final String text, final int duration) {
        if (context != null && !TextUtils.isEmpty(text)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showToastNow(context, text, duration);
            } else if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastNow(context, text, duration);
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showToastNow(context, text, duration);
                    }
                });
            }
        }
    }

    /**
     * Weak, so a shown toast can still be collected; once it is gone, cancelToast does nothing.
     */
    private static WeakReference<ToastWrapper> currentToast;

    public static void cancelToast() {
        if (currentToast != null && currentToast.get() != null) {
            currentToast.get().cancel();
        }
    }

    private static void showToastNow(Context context, String text, int duration) {
        // Cancels first so a new message replaces the previous one instead of waiting behind it.
        cancelToast();
        ToastWrapper toast = ToastWrapper.create(context, text, duration);
        currentToast = new WeakReference<>(toast);
        toast.show();
    }

    public static void showToast(Context context, String text) {
        // The 2000 passed as duration reaches SuperToast.makeText only; the plain Toast branch
        // sets its own length.
        showToastOnThread(context, text, 2000);
    }

    public static void showText(String text){
        showToastOnThread(BaseApplication.getInstance(), text, 2000);
    }

    /**
     * Whether this app may post notifications, checked through AppOps on API 19 and above.
     * Always true below API 16 and false on API 16 to 18.
     * @param context context used for the check
     * @return boolean
     */
    public static boolean canPostNotificationsFor(Context context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT < 16) {
            result = true;
        } else if (Build.VERSION.SDK_INT >= 19) {
            // OP_POST_NOTIFICATION and checkOpNoThrow are reached by reflection. Any exception,
            // such as the field being absent, is logged and leaves result false.
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the argument given to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts; any other mode gives false.
                result = ((int) checkOpNoThrowMethod.invoke(appOps, new Object[]{Integer.valueOf(value), Integer.valueOf(uid), pkg}) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return result;
    }

    @Deprecated
    public static void showToastCompat(Context context, String text) {
        // A null context falls back to the application-wide showText.
        if (context == null) {
            showText(text);
        }else {
            showToast(context, text);
        }
    }

    @Deprecated
    public static void showToastRes(Context context, @StringRes int res) {
        // A null context, or a resource id of zero or below, is ignored without any message.
        if (context != null && res > 0) {
            showToastCompat(context, context.getString(res));
        }
    }

    /**
     * Holds one of the two toast kinds, chosen in create by canPostNotifications. show and cancel
     * test the same flag, which is set only at class load, so they always use the field create
     * filled.
     */
    static class ToastWrapper {

        private Toast toast;
        private SuperToast customToast;

        public ToastWrapper(Toast toast) {
            this.toast = toast;
        }

        public ToastWrapper(SuperToast customToast) {
            this.customToast = customToast;
        }

        public static ToastWrapper create(Context context, CharSequence text, int duration) {
            ToastWrapper result;
            if (canPostNotifications) {
                // Inflates the library's toast layout, puts the text into its message view, and
                // centers the toast on screen.
                View toastView = View.inflate(context, R.layout.view_supertoast_layout, null);
                TextView msg = (TextView) toastView.findViewById(R.id.message);
                msg.setText(text);
                Toast toast = new Toast(context);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastView);
                result = new ToastWrapper(toast);
            } else {
                result = new ToastWrapper(SuperToast.makeText(context, text, duration));
            }
            return result;
        }

        public void show() {
            if (canPostNotifications) {
                toast.show();
            } else {
                customToast.show();
            }
        }

        public void cancel() {
            if (canPostNotifications) {
                toast.cancel();
            } else {
                customToast.cancel();
            }
        }
    }
}
