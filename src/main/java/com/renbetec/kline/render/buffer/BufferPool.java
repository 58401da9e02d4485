/*
 * Keeps free DataBuffer objects in static lists, one list per concrete class. obtain hands back a
 * free buffer whose data array has exactly the requested length, cleared first, and builds a new
 * one only when none fits. release puts a buffer back on its class's list. Both methods are
 * synchronized on the class because the two maps are shared statics.
 */
package com.renbetec.kline.render.buffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reuses released buffers so a chart rebuilt on every period switch does not allocate its large
 * point arrays again. At most poolSize buffers of a class are kept.
 */
public class BufferPool {

    private static final Map<Class, List<DataBuffer>> pool = new HashMap<>();
    private static final Map<Class, Integer> limits = new HashMap<>();

    public static synchronized DataBuffer obtain(int size, int poolSize, Class type) {
        // The stored limit is the poolSize of the latest obtain for this type, and release checks
        // against it.
        limits.put(type, poolSize);
        List<DataBuffer> free = pool.get(type);
        if (free != null) {
            for (int i = 0; i < free.size(); i++) {
                // Lengths must match exactly: a free buffer of 400 floats does not serve a request
                // for 399.
                if (free.get(i).data.length == size) {
                    DataBuffer buffer = free.remove(i);
                    buffer.clear();
                    return buffer;
                }
            }
        }
        // Only LineBuffer can be built new, so any other type with no fitting free buffer throws.
        if (type == DataBuffer.LineBuffer.class) {
            return new DataBuffer.LineBuffer(size);
        }
        throw new IllegalArgumentException("No buffer type " + type);
    }

    public static synchronized void release(DataBuffer buffer) {
        List<DataBuffer> free = pool.get(buffer.getClass());
        if (free == null) {
            free = new ArrayList<>();
            pool.put(buffer.getClass(), free);
        }
        Integer limit = limits.get(buffer.getClass());
        // A buffer already in the list is not added a second time, and with no limit recorded the
        // list takes every buffer released.
        if (!free.contains(buffer) && (limit == null || free.size() < limit)) {
            free.add(buffer);
        }
    }
}
