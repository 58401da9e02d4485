/* Stand-in for the Kalle HTTP library (com.yanzhenjie:kalle, not served here): Kalle's connect Interceptor, the type its config builder takes (no member is called). */
package com.renbetec.kalle.connect;

public interface Interceptor {
}
