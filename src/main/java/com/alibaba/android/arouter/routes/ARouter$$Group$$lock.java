/*
 * Adds the one route of group "lock", pointing "/lock/activity" at CloudLockCabinListActivity, to
 * the map the router fills when this group is loaded.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.renbetec.lock.ui.CloudLockCabinListActivity;

import java.util.Map;

public class ARouter$$Group$$lock implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // RouteType.ACTIVITY makes the router start the class as an activity.
    atlas.put("/lock/activity", RouteMeta.build(RouteType.ACTIVITY, CloudLockCabinListActivity.class, "/lock/activity", "lock", null, -1, Integer.MIN_VALUE));
  }
}
