/*
 * Checks that every activity route in the app's generated ARouter tables opens a screen the
 * manifest declares. After the app's routes are registered, the root table fills a map from group
 * name to group class, and each group class fills one map of route metadata keyed and sorted by
 * path. Each route of activity type is then opened from a bare Robolectric activity. The test
 * checks that the started intent names the route's destination class and that the package manager
 * resolves it. Routes of other types are skipped. The stub server runs for the whole class.
 */
package com.renbetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.renbetec.market.MarketTests;
import com.renbetec.server.StubServer;
import com.renbetec.start.Routes;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class RouteTablesTest {

    /**
     * Shared by the whole class: it is started once before any test and stopped after all of them.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // MarketTests.startServer also sets the api.host system property, so the app's clients
        // point at this server.
        server = MarketTests.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void everyActivityRouteOpensItsScreen() throws Exception {
        // Runs before the tables are read and before any navigation below.
        Routes.register();
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$app().loadInto(groups);
        // Keyed by path, so routes are visited in path order and a failing route shows up first on
        // every run; if two groups hold the same path, the group loaded last keeps its entry.
        Map<String, RouteMeta> routes = new TreeMap<>();
        for (Class<? extends IRouteGroup> group : groups.values()) {
            // Each group is built by reflection through its no-argument constructor, and any
            // failure there fails the test.
            group.newInstance().loadInto(routes);
        }
        // setup() takes the plain activity through create, start and resume, so it can start other
        // activities.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        for (RouteMeta route : routes.values()) {
            if (route.getType() == RouteType.ACTIVITY) {
                ARouter.getInstance().build(route.getPath()).navigation(from);
                // Pops the intent recorded by this activity's shadow, so each route's checks see
                // only the intent that route started; if navigation started nothing, this is null
                // and the next line throws.
                Intent started = shadowOf(from).getNextStartedActivity();
                // The route's path is the assertion message, so a failure names the route.
                assertEquals(route.getPath(), route.getDestination().getName(), started.getComponent().getClassName());
                // the screen is declared in the manifest
                assertNotNull(route.getPath(), from.getPackageManager().resolveActivity(started, 0));
            }
        }
    }
}
