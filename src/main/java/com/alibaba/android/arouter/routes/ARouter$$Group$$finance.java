/*
 * Registers CurrencyDepositActivity and CurrencyFinanceRecordActivity under group "finance",
 * adding both to the route map when the router first needs that group.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.renbetec.finance.ui.CurrencyDepositActivity;
import com.renbetec.finance.ui.CurrencyFinanceRecordActivity;

import java.util.Map;

public class ARouter$$Group$$finance implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group string "finance" matches both the path's first segment and the key under which
    // ARouter$$Root$$app registers this class.
    atlas.put("/finance/deposit/detail", RouteMeta.build(RouteType.ACTIVITY, CurrencyDepositActivity.class, "/finance/deposit/detail", "finance", null, -1, Integer.MIN_VALUE));
    atlas.put("/finance/history", RouteMeta.build(RouteType.ACTIVITY, CurrencyFinanceRecordActivity.class, "/finance/history", "finance", null, -1, Integer.MIN_VALUE));
  }
}
