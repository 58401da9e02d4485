/*
 * Supplies pay method items as an Observable with optional forced refresh, or synchronously.
 */
package com.renbetec.otc.source;

import com.renbetec.otc.bean.AdsFilterItem;

import java.util.List;

import rx.Observable;

public interface PayMethodSource {
	Observable<List<AdsFilterItem.PayMethodItem>> fetchPayMethods(boolean isForceRefresh);
	public List<AdsFilterItem.PayMethodItem> getPayMethods();
}
