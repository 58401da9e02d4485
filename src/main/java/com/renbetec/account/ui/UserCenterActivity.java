/*
 * Hosts one fragment in the user-center container under the tag "user_center". It picks the cloud
 * or the legacy identity-check fragment from AppConfigUtil.isSwitchOn.
 */
package com.renbetec.account.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;

/**
 * The user's identity-check page: the cloud check when the cloud switch is on, else the legacy
 * check with OTC advanced verification.
 */
@Route(path = "/account/usercenter")
public class UserCenterActivity extends BaseCoreActivity {

    private static final String TAG = "user_center";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_user_center);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> finish());
        // The switch is read again on each create, and the fragment is named by its class name.
        String name = AppConfigUtil.isSwitchOn() ? CloudKycInfoFragment.class.getName() : OldKycInfoFragment.class.getName();
        Fragment fragment = findOrCreateFragment(name, null, TAG);
        // The add is skipped when the fragment is already added, so the container never holds it
        // twice.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.account_user_center_container, fragment, TAG).commit();
        }
    }
}
