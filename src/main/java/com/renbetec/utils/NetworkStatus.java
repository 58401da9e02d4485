/*
 * Reports connectivity in two ways: synchronous checks that query ConnectivityManager for the
 * active network, and a broadcast receiver that turns CONNECTIVITY_CHANGE intents into
 * NetworkChangeEvent posts on the default EventBus. ConnectivityChangeReceiver sorts each
 * broadcast into connected, disconnected or neither, and calls the matching hook. The subclass
 * built by registerNetworkReceiver checks that result against the static connected flag, so only
 * transitions get posted. getNetworkType supplies the integer code carried by a connected event.
 */
package com.renbetec.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.renbetec.app.HuobiApplication;

import org.greenrobot.eventbus.EventBus;

public class NetworkStatus {
    /**
     * Last state posted by the registered receiver; starting false means the first connected
     * broadcast after registration posts an event.
     */
    private static boolean connected = false;

    /**
     * Returns false for a null context or any exception; true only when the active network is
     * connected and its type is 1, ConnectivityManager.TYPE_WIFI.
     */
    public static boolean isWifiConnected(Context context) {
        boolean connected = false;
        if (context == null) {
            return connected;
        }
        try {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE; a null active network
            // means nothing is connected.
            NetworkInfo nf = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (nf != null && nf.isConnected() && 1 == nf.getType()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return connected;
        }
    }

    /**
     * Same checks as isWifiConnected without the type test, so a connected mobile or any other
     * active network also yields true.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        if (context == null) {
            return connected;
        }
        try {
            NetworkInfo nf = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (nf != null && nf.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return connected;
        }
    }

    /**
     * Each call registers a new receiver instance on the application context, and nothing here
     * unregisters it. All instances share the static connected flag, so a second registration
     * still posts each transition once.
     */
    public static void registerNetworkReceiver() {
        HuobiApplication.getInstance2().getApplicationContext().registerReceiver(new ConnectivityChangeReceiver() {
            @Override
            protected void onDisconnected() {
                // Posts only on a true-to-false transition; repeated disconnect broadcasts while
                // already false post nothing.
                if (NetworkStatus.connected) {
                    NetworkStatus.connected = false;
                    EventBus.getDefault().post(new NetworkChangeEvent(false));
                }
            }

            @Override
            protected void onConnected(int networkType, boolean wifiConnected, boolean mobileConnected) {
                // Posts only on a false-to-true transition, so switching from Wi-Fi to mobile
                // while still connected posts no new event with the new type.
                if (!NetworkStatus.connected) {
                    NetworkStatus.connected = true;
                    EventBus.getDefault().post(new NetworkChangeEvent(true, networkType, wifiConnected, mobileConnected));
                }
            }
        }, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Uses cmr when given, otherwise fetches one from context. Returns 0 if both are null or an
     * exception occurs first, and returns 1 when there is no usable connected active network.
     * Connected networks map by type and, for mobile, by TelephonyManager subtype: for example
     * type 0 with subtype 13 gives 6, and type 1 gives 3.
     */
    public static int getNetworkType(Context context, ConnectivityManager cmr) {
        int netWorkType = 0;
        try {
            if (cmr == null && context != null) {
                cmr = (ConnectivityManager) context.getSystemService("connectivity");
            }
            if (cmr != null) {
                NetworkInfo netInfo = cmr.getActiveNetworkInfo();
                // Pre-sets the not-connected code 1, which the next check returns; on a connected
                // network the value stays 0 and is replaced by the switch.
                netWorkType = (netInfo == null || !netInfo.isAvailable() || netInfo.getState() != State.CONNECTED) ? 1 : 0;
                if (netInfo == null || !netInfo.isAvailable() || netInfo.getState() != State.CONNECTED) {
                    return netWorkType;
                }
                // Type 0 is TYPE_MOBILE and is bucketed by subtype, with unlisted subtypes giving
                // 2. Type 1 (TYPE_WIFI) gives 3, type 6 (TYPE_WIMAX) gives 2, and any other type
                // gives 1.
                switch (netInfo.getType()) {
                    case 0:
                        switch (netInfo.getSubtype()) {
                            case 1:
                            case 2:
                            case 4:
                            case 7:
                                return 4;
                            case 3:
                            case 10:
                                return 5;
                            case 5:
                            case 6:
                            case 12:
                                return 5;
                            case 8:
                            case 9:
                            case 15:
                                return 6;
                            case 13:
                                return 6;
                            default:
                                return 2;
                        }
                    case 1:
                        return 3;
                    case 6:
                        return 2;
                    default:
                        return 1;
                }
            }
        } catch (Exception e) {
        }
        return netWorkType;
    }

    /**
     * Payload posted on the default EventBus; only connected events carry meaningful type and
     * per-transport flags.
     */
    public static class NetworkChangeEvent {
        public boolean connected;
        public boolean mobileConnected;
        public int networkType;
        public boolean wifiConnected;

        /**
         * Used for disconnect events: the type is 0 and both transport flags are false.
         */
        public NetworkChangeEvent(boolean connected) {
            this.connected = connected;
            this.wifiConnected = false;
            this.mobileConnected = false;
            this.networkType = 0;
        }

        public NetworkChangeEvent(boolean connected, int networkType, boolean wifiConnected, boolean mobileConnected) {
            this.connected = connected;
            this.networkType = networkType;
            this.wifiConnected = wifiConnected;
            this.mobileConnected = mobileConnected;
        }
    }

    /**
     * Subclasses supply the two hooks; onReceive is final, so the classification below cannot be
     * overridden.
     */
    public static abstract class ConnectivityChangeReceiver extends BroadcastReceiver {
        protected abstract void onConnected(int networkType, boolean wifiConnected, boolean mobileConnected);

        protected abstract void onDisconnected();

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
                // Reads network info for type 1 (Wi-Fi) and type 0 (mobile) separately instead of
                // only the active network, so both flags can be reported.
                NetworkInfo ni1 = cm.getNetworkInfo(1);
                NetworkInfo ni2 = cm.getNetworkInfo(0);
                boolean wifiConnected = ni1 != null && ni1.isConnected();
                boolean mobileConnected = ni2 != null && ni2.isConnected();
                // Connected if either transport is connected; the type code is computed with the
                // same ConnectivityManager.
                if (wifiConnected || mobileConnected) {
                    onConnected(NetworkStatus.getNetworkType(context, cm), wifiConnected, mobileConnected);
                } else if ((ni1 == null || ni1.getState() == State.DISCONNECTED) && (ni2 == null || ni2.getState() == State.DISCONNECTED || ni2.getState() == State.UNKNOWN)) {
                    onDisconnected();
                }
            }
        }
    }
}
