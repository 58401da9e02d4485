/*
 * Registers "/main/page" to HuobiMainActivity in group "main"; loadInto only adds to the given
 * map, so entries already there under other paths are kept.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.renbetec.main.ui.HuobiMainActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/main/page", RouteMeta.build(RouteType.ACTIVITY, HuobiMainActivity.class, "/main/page", "main", null, -1, Integer.MIN_VALUE));
  }
}
