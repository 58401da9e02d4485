/* Stand-in for Walle library internals (com.meituan.android.walle:library, not served): only what ChannelReader (c) and PayloadReader (e) call. */
package com.meituan.android.walle;

public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
