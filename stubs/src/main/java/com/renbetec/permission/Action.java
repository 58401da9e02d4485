/* Stand-in for the permission library's result callback (AndPermission's Action, not served here): onAction receives the result. */
package com.renbetec.permission;

public interface Action<T> {
    void onAction(T data);
}
