/*
 * Handler that processes messages on a named thread from HandlerThreadPool and forwards them to a
 * weakly held callback, dropping messages once that callback is collected.
 */
package com.renbetec.trade.prime.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<HandlerCallback> listenerRef;

    public WeakHandler(HandlerCallback listener) {
        // Every handler built this way shares the single thread named nonUi.
        this("nonUi", listener);
    }

    public WeakHandler(String name, HandlerCallback listener) {
        super(HandlerThreadPool.getLooper(name));
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message message) {
        if (listenerRef != null) {
            HandlerCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onMessage(message);
            }
        }
    }

    public interface HandlerCallback {
        void onMessage(Message message);
    }

}
