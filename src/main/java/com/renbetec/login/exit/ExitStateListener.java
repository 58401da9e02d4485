/*
 * Callback contract that reports whether unread items exist, along with their count.
 */
package com.renbetec.login.exit;

public interface ExitStateListener {
    void onStateChanged(boolean hasUnread, int count);
}
