/*
 * Supplies the one route of group "recharge", mapping "/recharge/activity" to
 * CloudRechargeActivity with priority -1 and no parameter-type map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.renbetec.recharge.ui.CloudRechargeActivity;

import java.util.Map;

public class ARouter$$Group$$recharge implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/recharge/activity", RouteMeta.build(RouteType.ACTIVITY, CloudRechargeActivity.class, "/recharge/activity", "recharge", null, -1, Integer.MIN_VALUE));
  }
}
