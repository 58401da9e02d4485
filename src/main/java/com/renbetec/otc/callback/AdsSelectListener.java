/*
 * Single-method callback that receives the selected Ads object.
 */
package com.renbetec.otc.callback;

import com.renbetec.otc.bean.Ads;

public interface AdsSelectListener {
    void onAdsSelected(Ads offer);
}
