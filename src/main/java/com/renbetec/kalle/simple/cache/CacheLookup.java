package com.renbetec.kalle.simple.cache;

/**
 * <p>Finds and stores {@link Cache} entries by key.</p>
 */
public interface CacheLookup {

    /**
     * Null-object lookup: findCache never returns an entry, and storeCache reports success while
     * keeping nothing, so later finds still miss.
     */
    CacheLookup EMPTY = new CacheLookup() {
        @Override
        public Cache findCache(String key) {
            return null;
        }

        @Override
        public boolean storeCache(String key, Cache cache) {
            return true;
        }
    };

    /**
     * Find cache by key.
     *
     * @param key cache key.
     * @return {@link Cache}, or null.
     */
    Cache findCache(String key);

    /**
     * Storing the asked contents.
     *
     * @param key   cache key.
     * @param cache cached data.
     * @return whether the cache was stored.
     */
    boolean storeCache(String key, Cache cache);
}
