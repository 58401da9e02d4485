/*
 * Holds the single "market" group route, sending "/market/kline" to MarketInfoActivity as an
 * activity route with no parameter-type map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.renbetec.market.MarketInfoActivity;

import java.util.Map;

public class ARouter$$Group$$market implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/market/kline", RouteMeta.build(RouteType.ACTIVITY, MarketInfoActivity.class, "/market/kline", "market", null, -1, Integer.MIN_VALUE));
  }
}
