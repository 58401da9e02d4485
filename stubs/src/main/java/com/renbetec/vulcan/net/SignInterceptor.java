/* Stand-in for the vulcan data-collection SDK (its classes are not in the first commit): the Kalle interceptor that signs a request. */
package com.renbetec.vulcan.net;

import com.renbetec.kalle.connect.Interceptor;

public class SignInterceptor implements Interceptor {
}
