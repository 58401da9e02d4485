/*
 * Callback receiving an updated Ads object together with an integer change type.
 */
package com.renbetec.otc.listener;

import com.renbetec.otc.bean.Ads;

public interface AdsListener {
    void onAdsUpdated(Ads offersBean, int changeType);
}
