// Stand-in for the scanner screen of zxing's Android app (not served by a registry).
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * The camera scanner: there is no camera here, so it closes at once without a result; a scan
 * result would come back as "result_string".
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
