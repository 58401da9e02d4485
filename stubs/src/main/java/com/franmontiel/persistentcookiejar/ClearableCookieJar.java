/* Stand-in for PersistentCookieJar (com.github.franmontiel, JitPack only): only the members the app calls. */
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    void clearSession();

    void clear();
}
