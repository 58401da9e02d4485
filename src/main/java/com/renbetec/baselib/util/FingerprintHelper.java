/*
 * Wraps the compat fingerprint manager so callers can start one authentication and cancel it.
 * cancel() cancels the current signal and drops it, and the next authenticate() makes a fresh one,
 * because a cancelled signal stays cancelled.
 */
package com.renbetec.baselib.util;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

public class FingerprintHelper {

    private FingerprintManagerCompat fingerprintManager;
    /**
     * One signal per authentication, shared by authenticate and cancel.
     */
    private CancellationSignal cancellationSignal = new CancellationSignal();

    public FingerprintHelper(Context context) {
        fingerprintManager = FingerprintManagerCompat.from(context);
    }

    public void authenticate(FingerprintManagerCompat.AuthenticationCallback callback) {
        if (cancellationSignal == null) {
            cancellationSignal = new CancellationSignal();
        }
        // No crypto object and zero flags are passed, so results arrive only through the callback.
        fingerprintManager.authenticate(null, 0, cancellationSignal, callback, null);
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
