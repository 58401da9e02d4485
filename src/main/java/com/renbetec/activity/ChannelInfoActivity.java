package com.renbetec.activity;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.renbetec.R;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.information.ui.ChannelInfoFragment;

public class ChannelInfoActivity extends EmptyMVPActivity {

    private Fragment fragment;

    @Override
    protected void initViews() {
        super.initViews();
        fragment = new ChannelInfoFragment();
        // commitAllowingStateLoss does not throw if the state is already saved, but the
        // transaction can then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_fl, fragment).commitAllowingStateLoss();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    /**
     * Key-up events go to the fragment, and its return value decides whether the event counts as
     * handled. Before initViews sets the fragment, this returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (fragment != null && fragment instanceof  ChannelInfoFragment) {
           return ((ChannelInfoFragment) fragment).onKeyEvent(keyCode, event);
        } else {
            return false;
        }
    }
}
