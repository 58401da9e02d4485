package com.renbetec;

import android.view.View;
import android.view.WindowManagerGlobal;

import com.renbetec.server.StubServer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * One JVM runs every test, and Robolectric destroys none of their screens. Its set-up of the next
 * test runs the main looper once the application and display are gone: a stale screen laid out
 * then (a price pushed to it) fails in the app's layout listener. Before that set-up, the screens
 * of the tests before leave their windows, event bus and socket, as the screens of an ended
 * process would.
 */
public class EarlierTestScreens implements TestEnvironmentLifecyclePlugin {

    @Override
    @SuppressWarnings("unchecked")
    public void onSetupApplicationState() {
        try {
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View root : new ArrayList<>((List<View>) views.get(windows))) {
                windows.removeView(root, true);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        StubServer.forgetEarlierScreens();
    }
}
