package com.renbetec.baselib.view;

import android.content.Context;

import com.renbetec.baselib.util.ToastUtils2;

/**
 * The app's own toast (view_supertoast_layout), shown from any thread through ToastUtils2.
 */
public class CustomToast {

    public static void show(Context context, String msg, int duration) {
        ToastUtils2.showToast(context, msg);
    }
}
