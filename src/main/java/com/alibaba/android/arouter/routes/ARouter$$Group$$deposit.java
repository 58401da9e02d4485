/*
 * Loads the two routes of group "deposit" into the router's path-to-RouteMeta map; both paths
 * share the "/deposit" prefix that selected this group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.renbetec.cloud.kyc.ui.CloudSelectOnlinePayActivity;
import com.renbetec.cloud.kyc.ui.CloudUserInfoConfirmActivity;

import java.util.Map;

public class ARouter$$Group$$deposit implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Paths may have more than two segments. Only the first segment, "deposit", picks the group,
    // while the full string "/deposit/confirm/activity" is the lookup key.
    atlas.put("/deposit/confirm/activity", RouteMeta.build(RouteType.ACTIVITY, CloudUserInfoConfirmActivity.class, "/deposit/confirm/activity", "deposit", null, -1, Integer.MIN_VALUE));
    atlas.put("/deposit/online/pay", RouteMeta.build(RouteType.ACTIVITY, CloudSelectOnlinePayActivity.class, "/deposit/online/pay", "deposit", null, -1, Integer.MIN_VALUE));
  }
}
