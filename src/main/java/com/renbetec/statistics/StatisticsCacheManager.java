/*
 * Keeps an in-memory list of logged analytics events, newest first, recorded only while
 * GlobalConfig is enabled. Each entry holds the time, the logging context's simple class name, the
 * event name and the bundle's non-null values. getCaches hands out the live list, not a copy.
 */
package com.renbetec.statistics;

import android.content.Context;
import android.os.Bundle;

import com.renbetec.baselib.config2.GlobalConfig;
import com.renbetec.baselib.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsCacheManager {

  /**
   * Marked Serializable; serialization succeeds only if every value in params is serializable too.
   */
  public static class CacheData implements Serializable {
    private long time;
    private String eventCode;
    private String klass;

    private Map<String, Object> params;

    public CacheData(long time, String klass, String eventCode, Map<String, Object> params) {
      this.time = time;
      this.eventCode = eventCode;
      this.params = params;
      this.klass = klass;
    }

    public long getTime() {
      return time;
    }

    public Map<String, Object> getParams() {
      return params;
    }

    public String getEventCode() {
      return eventCode;
    }

    public String getKlass() {
      return klass;
    }
  }

  private static List<CacheData> caches = new ArrayList<>();

  public static void addCache(Context context, String event, Bundle bundle) {
    if(!GlobalConfig.isEnabled()){
      return;
    }
    Map<String, Object> map = new HashMap<>();
    if (bundle != null) {
      // A null bundle yields an empty map, and null values are dropped key by key.
      for (String key : bundle.keySet()) {
        Object object = bundle.get(key);
        if (object != null) {
          map.put(key, object);
        }
      }
    }
    // The logged size is the count before this entry is added.
    Logger.debug(StatisticsCacheManager.class.getSimpleName(), "caches = " + caches.size());
    // Inserting at index 0 keeps the newest event first, with each add shifting the existing
    // entries.
    caches.add(0, new CacheData(System.currentTimeMillis(), context.getClass().getSimpleName(), event, map));
  }


  public static List<CacheData> getCaches() {
    return caches;
  }

}
