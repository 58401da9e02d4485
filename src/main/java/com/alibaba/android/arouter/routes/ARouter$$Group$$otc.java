/*
 * Registers group "otc" with one route, "/otc/home", whose destination is PublicAdsActivity; the
 * router calls loadInto once it needs a path from this group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.renbetec.otc.ui.PublicAdsActivity;

import java.util.Map;

public class ARouter$$Group$$otc implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/otc/home", RouteMeta.build(RouteType.ACTIVITY, PublicAdsActivity.class, "/otc/home", "otc", null, -1, Integer.MIN_VALUE));
  }
}
