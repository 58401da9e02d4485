/*
 * Registers group "payment" with one route, sending "/payment/manager" to TradeSettingActivity,
 * which sits in the account UI package though its route group is payment.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.renbetec.account.ui.TradeSettingActivity;

import java.util.Map;

public class ARouter$$Group$$payment implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/payment/manager", RouteMeta.build(RouteType.ACTIVITY, TradeSettingActivity.class, "/payment/manager", "payment", null, -1, Integer.MIN_VALUE));
  }
}
