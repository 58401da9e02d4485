/* Stand-in for the Kalle HTTP library (com.yanzhenjie:kalle, not served here), in the obfuscated names the first commit calls: Cache, a cached response entry (no member is called). */
package com.renbetec.kalle.simple.cache;

public class Cache {
}
