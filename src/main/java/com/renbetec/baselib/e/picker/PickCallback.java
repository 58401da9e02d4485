/*
 * Receives the outcome of one image pick: a result URI, an error message, or a cancellation.
 */
package com.renbetec.baselib.e.picker;

import android.net.Uri;

public interface PickCallback {
    void onPicked(Uri uri);

    void onError(String msg);

    void onCancel();
}
