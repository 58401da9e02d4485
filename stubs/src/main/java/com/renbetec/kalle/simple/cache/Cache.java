/* Stand-in for the Kalle HTTP library (com.yanzhenjie:kalle, not served here): Cache, a cached response entry (no member is called). */
package com.renbetec.kalle.simple.cache;

public class Cache {
}
