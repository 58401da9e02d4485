/* Stand-in for the permission library's result callback (AndPermission's Action, not served here), in the obfuscated name the first commit calls: a(data) = onAction. */
package com.renbetec.permission;

public interface a_2<T> {
    void a(T data);
}
