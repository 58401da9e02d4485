/*
 * Chooses a refresh interval in milliseconds from the stored user setting and the network type,
 * and recomputes it on each network change event delivered through EventBus. Setting 2, the
 * default, gives 0 on Wi-Fi and 5000 otherwise, setting 1 always gives 0, and setting 4 always
 * gives 5000; any other value keeps the current interval, 5000 at start.
 */
package com.renbetec.websocket;

import android.support.annotation.Keep;

import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.utils.NetworkStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SocketFreqHandler {

    private int interval = 5000;

    public SocketFreqHandler() {
        applyPolicy(NetworkStatus.isWifiConnected(HuobiApplication.getInstance2()));
        // Registration makes EventBus call onNetworkChanged for every posted NetworkChangeEvent.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    @Keep
    public void onNetworkChanged(NetworkStatus.NetworkChangeEvent event) {
        if (event.connected) {
            applyPolicy(event.wifiConnected);
        } else {
            // A lost connection is handled like a non-Wi-Fi network, so setting 2 falls back to
            // 5000 ms.
            applyPolicy(false);
        }
    }

    private void applyPolicy(boolean wifi) {
        switch (getRefreshConfig()) {
        case 2:
            interval = wifi ? 0 : 5000;
            break;
        case 1:
            interval = 0;
            break;
        case 4:
            interval = 5000;
            break;
        }
    }

    public static int getRefreshConfig() {
        return PrefUtil.getInt("user_config", "config_hangqing_refresh", 2);
    }

    public static void setRefreshConfig(int value) {
        PrefUtil.putInt("user_config", "config_hangqing_refresh", value);
    }

    public int getInterval() {
        return interval;
    }
}
