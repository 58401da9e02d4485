/*
 * Builds the router's top-level table from group name to the class that loads that group's routes,
 * covering the eleven group classes in this package. A path's first segment selects an entry here,
 * and only then is that group class's loadInto run to add its RouteMeta entries.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Each key must equal the group string used inside that group's RouteMeta entries and the
    // first segment of its paths. For example, "/payment/manager" yields "payment", which finds
    // ARouter$$Group$$payment, not the "pay" group.
    routes.put("account", ARouter$$Group$$account.class);
    routes.put("common", ARouter$$Group$$common.class);
    routes.put("deposit", ARouter$$Group$$deposit.class);
    routes.put("finance", ARouter$$Group$$finance.class);
    routes.put("lock", ARouter$$Group$$lock.class);
    routes.put("main", ARouter$$Group$$main.class);
    routes.put("market", ARouter$$Group$$market.class);
    routes.put("otc", ARouter$$Group$$otc.class);
    routes.put("pay", ARouter$$Group$$pay.class);
    routes.put("payment", ARouter$$Group$$payment.class);
    routes.put("recharge", ARouter$$Group$$recharge.class);
  }
}
