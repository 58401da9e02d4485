/* Stand-in for the ZXing Barcode Scanner's CaptureActivity (zxing "android" app, not published): no camera here, so the code is typed in and handed back as "result_string". */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("result_string", input.getText().toString()));
            finish();
        });
        layout.addView(input);
        layout.addView(done);
        setContentView(layout);
    }
}
