/*
 * Names PageLoader.PageHost for lock order pages, adding no members of its own.
 */
package com.renbetec.lock.ui;

import com.renbetec.page.PageLoader;

public interface LockOrderPageView extends PageLoader.PageHost {
}
