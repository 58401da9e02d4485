/*
 * Provides group "pay", which holds only "/pay/channel/activity" mapped to
 * CloudPayChannelListActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.renbetec.cloud.kyc.ui.CloudPayChannelListActivity;

import java.util.Map;

public class ARouter$$Group$$pay implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // This group is separate from "payment". A path such as "/payment/manager" never reaches here,
    // because the group is the whole first segment, not a prefix of it.
    atlas.put("/pay/channel/activity", RouteMeta.build(RouteType.ACTIVITY, CloudPayChannelListActivity.class, "/pay/channel/activity", "pay", null, -1, Integer.MIN_VALUE));
  }
}
