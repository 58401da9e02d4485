package com.renbetec.baselib.util;

import android.os.Looper;

public class ThreadUtils {
    /**
     * 判断是否主线程
     * @return true: 主线程 ，false: 子线程
     */
    public static boolean isMainThread() {
        // Compares loopers by identity. A thread without a looper gets null here and counts as not
        // main.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
