/* Stand-in for Alibaba JAQ security SDK (proprietary, not served): only the members the app calls. */
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {
    public JAQException(String message) {
        super(message);
    }
}
