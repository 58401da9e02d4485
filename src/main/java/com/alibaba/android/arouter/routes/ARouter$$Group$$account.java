/*
 * Registers the seven account-group screens with the ARouter library. When a path whose first
 * segment is "account" is first resolved, the router finds this class through ARouter$$Root$$app
 * and calls loadInto. loadInto then adds one RouteMeta per path to the shared path-to-route map.
 * Every entry points a path at an activity class under group "account".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.renbetec.account.ui.SecuritySetActivity;
import com.renbetec.account.ui.UserCenterActivity;
import com.renbetec.activity.AppConfigActivity;
import com.renbetec.activity.contactus.AppContactUsActivity;
import com.renbetec.finance.ui.TotalBalanceActivity;
import com.renbetec.invite.ui.InviteFriendCloudActivity;
import com.renbetec.order.ui.CurrentOrderActivity;

import java.util.Map;

public class ARouter$$Group$$account implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each map key repeats the path passed to RouteMeta.build. Keeping the two strings identical
    // is what makes a lookup by path return this activity, and a second put with the same key
    // would replace the first.
    atlas.put("/account/balance", RouteMeta.build(RouteType.ACTIVITY, TotalBalanceActivity.class, "/account/balance", "account", null, -1, Integer.MIN_VALUE));
    atlas.put("/account/contactus", RouteMeta.build(RouteType.ACTIVITY, AppContactUsActivity.class, "/account/contactus", "account", null, -1, Integer.MIN_VALUE));
    atlas.put("/account/invite", RouteMeta.build(RouteType.ACTIVITY, InviteFriendCloudActivity.class, "/account/invite", "account", null, -1, Integer.MIN_VALUE));
    atlas.put("/account/orders", RouteMeta.build(RouteType.ACTIVITY, CurrentOrderActivity.class, "/account/orders", "account", null, -1, Integer.MIN_VALUE));
    atlas.put("/account/security", RouteMeta.build(RouteType.ACTIVITY, SecuritySetActivity.class, "/account/security", "account", null, -1, Integer.MIN_VALUE));
    atlas.put("/account/setting", RouteMeta.build(RouteType.ACTIVITY, AppConfigActivity.class, "/account/setting", "account", null, -1, Integer.MIN_VALUE));
    atlas.put("/account/usercenter", RouteMeta.build(RouteType.ACTIVITY, UserCenterActivity.class, "/account/usercenter", "account", null, -1, Integer.MIN_VALUE));
  }
}
