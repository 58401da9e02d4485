package com.renbetec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renbetec.baselib.util.PrefUtil;

/**
 * Launcher splash: the first run goes to the welcome pager, later runs to the main screen.
 */
public class StartFlashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the welcome pager stores this flag once it is shown
        if (PrefUtil.getBoolean("user_config", "sp_key_old_welcome_is_shown20001", false)) {
            ARouter.getInstance().build("/main/page").navigation(this);
        } else {
            // nothing to return to, so its button opens the main screen
            startActivity(new Intent(this, AppWelcomeActivity.class).putExtra("will_return", false));
        }
        finish();
    }
}
