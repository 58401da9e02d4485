package com.renbetec.baselib.util;

import android.content.Context;
import android.widget.Toast;

import com.renbetec.baselib.core.BaseApplication;
import com.renbetec.baselib.view.CustomToast;
import com.renbetec.baselib.view.SystemToast;

public class ToastUtils {

    private static final int CUSTOM_TOAST = 1;
    private static final int SYSTEM_TOAST = 2;

    public static void showCustomLong(Context context, int id) {
        showToast(context, context.getString(id), CUSTOM_TOAST, Toast.LENGTH_LONG);
    }

    /**
     * Overloads without a Context use the application instance, so no Activity is needed. The int
     * overloads first resolve a string resource id through that context.
     */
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

    /**
     * Any type other than CUSTOM_TOAST goes to the system toast. The duration is passed on as
     * Toast.LENGTH_SHORT or LENGTH_LONG.
     */
    private static void showToast(Context context, String msg, int type, int duration) {
        if (type == CUSTOM_TOAST) {
            CustomToast.show(context, msg, duration);
        } else {
            SystemToast.show(context, msg, duration);
        }
    }
}
