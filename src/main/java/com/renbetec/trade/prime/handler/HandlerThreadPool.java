/*
 * Keeps one started HandlerThread per name and hands out its Looper. Threads are created on first
 * request and stay in the map for the life of the process.
 */
package com.renbetec.trade.prime.handler;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局线程池(handler thread)
 */
public class HandlerThreadPool {

    private static Map<String, HandlerThread> threadMap;

    public static synchronized Looper getLooper(String name) {
        if (threadMap == null) {
            threadMap = new HashMap<>();
        }
        HandlerThread thread = threadMap.get(name);
        // The method is synchronized, so two callers asking for the same new name get one thread,
        // not two.
        if (thread == null) {
            thread = new HandlerThread(name);
            thread.start();
            threadMap.put(name, thread);
        }
        return thread.getLooper();
    }
}
