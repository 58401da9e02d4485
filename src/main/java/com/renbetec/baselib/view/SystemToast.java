/*
 * Shows a platform toast with the caller's duration, through the application context.
 */
package com.renbetec.baselib.view;

import android.content.Context;
import android.widget.Toast;

/**
 * The platform toast.
 */
public class SystemToast {

    public static void show(Context context, String msg, int duration) {
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
