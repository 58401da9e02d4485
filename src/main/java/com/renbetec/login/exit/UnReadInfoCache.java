/*
 * Eagerly created singleton that holds a single UnReadInfo reference, which clearUnReadInfo resets
 * to null.
 */
package com.renbetec.login.exit;

import com.renbetec.login.bean.UnReadInfo;

public class UnReadInfoCache {
    private static UnReadInfoCache instance = new UnReadInfoCache();
    private UnReadInfo unReadInfo;

    private UnReadInfoCache() {
    }

    public static UnReadInfoCache getInstance() {
        return instance;
    }

    public void clearUnReadInfo() {
        this.unReadInfo = null;
    }
}
