/*
 * Handler that forwards messages to a weakly held callback and silently drops them once that
 * callback has been garbage-collected.
 */
package com.renbetec.trade.prime.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 创建使用weakReferce的handler，避免回调导致内存泄漏
 */
public class WeakMessageHandler extends Handler {
    private WeakReference<MessageCallback> listenerRef;

    /**
     * Handler() uses the current thread's Looper, so this must be built on a thread that has one.
     */
    public WeakMessageHandler(MessageCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message message) {
        if (listenerRef != null) {
            MessageCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onMessage(message);
            }
        }
    }

    public interface MessageCallback {
        void onMessage(Message message);
    }
}
