/* Stand-in for the vulcan data-collection SDK (its classes are not in the first commit): nothing is collected, so the cached data and extras are empty. */
package com.renbetec.vulcan.core;

import java.util.Collections;
import java.util.Map;

public class DataCacheManager {
    private static final DataCacheManager INSTANCE = new DataCacheManager();

    public static DataCacheManager getInstance() {
        return INSTANCE;
    }

    public void startCollecting(long delay) {
    }

    public Map<String, String> getCachedData(int eventType) {
        return Collections.emptyMap();
    }

    public Map<String, String> getCachedExtras(int eventType) {
        return Collections.emptyMap();
    }
}
