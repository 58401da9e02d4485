package com.renbetec.baselib.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one handler instance per class name, created on first use through its no-arg
 * constructor.
 */
public class ViewHandlerFactory {
    private static final Map<String, ViewHandler> handlers = new HashMap<>();

    public static synchronized ViewHandler getHandler(String className) {
        ViewHandler handler = handlers.get(className);
        if (handler == null) {
            try {
                handler = (ViewHandler) Class.forName(className).newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("No view handler " + className, e);
            }
            handlers.put(className, handler);
        }
        return handler;
    }
}
