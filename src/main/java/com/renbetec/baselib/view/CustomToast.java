package com.renbetec.baselib.view;

import android.content.Context;

import com.renbetec.baselib.util.ToastUtils;

/**
 * The app's own toast (view_supertoast_layout), shown from any thread through ToastUtils.
 */
public class CustomToast {

    public static void show(Context context, String msg, int duration) {
        ToastUtils.showToast(context, msg);
    }
}
