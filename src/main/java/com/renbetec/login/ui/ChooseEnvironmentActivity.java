package com.renbetec.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.renbetec.R;
import com.renbetec.baselib.config.ServerUrls;
import com.renbetec.baselib.util.SystemProps;

/**
 * Environment picker: points every server URL at the host (host:port) typed in, before the
 * services are first used.
 */
public class ChooseEnvironmentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_environment);
        EditText hostView = (EditText) findViewById(R.id.choose_environment_host);
        hostView.setText(ServerUrls.getBaseUrl());
        findViewById(R.id.choose_environment_apply).setOnClickListener(v -> {
            // the picked host is used even where the build would take the fixed URLs
            SystemProps.strictMode = true;
            ServerUrls.initUrls(hostView.getText().toString().trim());
            finish();
        });
    }
}
