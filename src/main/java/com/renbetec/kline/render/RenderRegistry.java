/*
 * Maps a renderer's simple name to its class so a caller can look a renderer up by string; the
 * static block registers CandleStickRender as the only entry.
 */
package com.renbetec.kline.render;

import java.util.HashMap;
import java.util.Map;

/**
 * 绘图类
 */
public class RenderRegistry {

    private static Map<String, Class> renderClasses = new HashMap<>();

    static {
        renderClasses.put("CandleStickRender", CandleStickRender.class);
    }

    public static boolean isRegistered(String controlClassName) {
        return renderClasses.containsKey(controlClassName);
    }

    /**
     * Returns null for any name that is not registered.
     */
    public static Class getRenderClass(String controlClassName) {
        Class clazz = null;
        if (isRegistered(controlClassName)) {
            clazz = renderClasses.get(controlClassName);
        }
        return clazz;
    }

}
