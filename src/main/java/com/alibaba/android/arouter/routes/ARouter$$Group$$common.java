/*
 * Supplies the single route in group "common", mapping "/common/h5" to WebViewActivity when the
 * router loads this group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.renbetec.activity.WebViewActivity;

import java.util.Map;

public class ARouter$$Group$$common implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // null passes no parameter-type map, -1 is the priority, and Integer.MIN_VALUE is the extra
    // value.
    atlas.put("/common/h5", RouteMeta.build(RouteType.ACTIVITY, WebViewActivity.class, "/common/h5", "common", null, -1, Integer.MIN_VALUE));
  }
}
