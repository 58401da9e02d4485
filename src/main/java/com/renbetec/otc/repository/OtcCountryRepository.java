/*
 * Holds a country list that starts null and implements MarketListener without members of its own.
 */
package com.renbetec.otc.repository;

import com.renbetec.otc.bean.OtcCountryBean;
import com.renbetec.otc.source.MarketListener;

import java.util.List;

public class OtcCountryRepository implements MarketListener {
    private List<OtcCountryBean> countries = null;

}
