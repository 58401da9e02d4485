/* Stand-in for Walle library internals (com.meituan.android.walle:library, not served): only what ChannelReader and PayloadReader call. */
package com.meituan.android.walle;

public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
