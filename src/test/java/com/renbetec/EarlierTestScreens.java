package com.renbetec;

import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One JVM runs every test, and Robolectric destroys none of their screens. Its set-up of the next
 * test runs the main looper once the application and display are gone: a stale screen laid out
 * then (a price pushed to it) fails in the app's layout listener. Before that set-up, the screens
 * of the tests before leave their windows, event bus and socket, as the screens of an ended
 * process would.
 */
public class EarlierTestScreens implements TestEnvironmentLifecyclePlugin {

    /**
     * The window manager the test before used: Robolectric drops it when a test ends (the next
     * getInstance makes a new one), so it is kept here to take the screens off its windows.
     */
    private static WindowManagerGlobal earlier;

    @Override
    @SuppressWarnings("unchecked")
    public void onSetupApplicationState() {
        // nor do the timers they started run on: a balance an ETF screen refreshes seconds after
        // it opened would reach the next test's server with no session, and the answer (log in
        // again) would log out that test's user just signed in
        rx.schedulers.Schedulers.shutdown();
        rx.schedulers.Schedulers.start();
        try {
            if (earlier != null) {
                Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
                views.setAccessible(true);
                // a traversal it had scheduled went with the main looper's queue at the test's end
                Field scheduled = ViewRootImpl.class.getDeclaredField("mTraversalScheduled");
                scheduled.setAccessible(true);
                for (View root : new ArrayList<>((List<View>) views.get(earlier))) {
                    if (root.getParent() instanceof ViewRootImpl) {
                        scheduled.setBoolean(root.getParent(), false);
                    }
                    earlier.removeView(root, true);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the one this test's screens will use
        earlier = WindowManagerGlobal.getInstance();
        forgetEarlierScreens();
    }

    /**
     * The event bus and the app's socket client: the screens of the tests before stay registered
     * there, and an event (a pair picked for the trade tab) would have every one of them subscribe
     * its channels again, crowding the socket's queue of 14.
     */
    @SuppressWarnings("unchecked")
    private static void forgetEarlierScreens() {
        try {
            java.lang.reflect.Field subscribers = org.greenrobot.eventbus.EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            // the bus of the tests before, if any: one made here, before the main looper, would
            // deliver main-thread events on the posting thread
            java.lang.reflect.Field instance = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            org.greenrobot.eventbus.EventBus bus = (org.greenrobot.eventbus.EventBus) instance.get(null);
            for (Object subscriber : bus == null ? new java.util.ArrayList<>()
                    : new java.util.ArrayList<>(((Map<Object, ?>) subscribers.get(bus)).keySet())) {
                if (subscriber instanceof android.app.Activity || subscriber instanceof android.support.v4.app.Fragment
                        || subscriber instanceof com.renbetec.baselib.mvp.BasePresenter) {
                    bus.unregister(subscriber);
                }
            }
            // a delivery to the main thread that the test's end dropped from the looper's queue
            // leaves the bus's main-thread poster waiting for it: every later main-thread event
            // would queue behind it for good
            java.lang.reflect.Field poster = org.greenrobot.eventbus.EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Object mainPoster = bus == null ? null : poster.get(bus);
            if (mainPoster instanceof org.greenrobot.eventbus.HandlerPoster) {
                synchronized (mainPoster) {
                    Field queue = org.greenrobot.eventbus.HandlerPoster.class.getDeclaredField("queue");
                    queue.setAccessible(true);
                    Object pending = queue.get(mainPoster);
                    for (String end : new String[]{"head", "tail"}) {
                        Field field = pending.getClass().getDeclaredField(end);
                        field.setAccessible(true);
                        field.set(pending, null);
                    }
                    Field active = org.greenrobot.eventbus.HandlerPoster.class.getDeclaredField("handlerActive");
                    active.setAccessible(true);
                    active.setBoolean(mainPoster, false);
                }
            }
            // nor does the margin agreement an earlier screen showed keep a later one from showing
            java.lang.reflect.Field marginDialog = com.renbetec.view.DialogUtils.class.getDeclaredField("mDialog");
            marginDialog.setAccessible(true);
            marginDialog.set(null, null);
            // nor what the app kept in memory of the preferences, pairs and favourites of a test
            // before (Robolectric gives each test new files): a new process reads the files again
            for (String cache : new String[]{"sharedPrefsCache", "editorCache"}) {
                java.lang.reflect.Field kept = com.renbetec.baselib.util.SpUtils.class.getDeclaredField(cache);
                kept.setAccessible(true);
                ((Map<?, ?>) kept.get(null)).clear();
            }
            java.lang.reflect.Field database = com.renbetec.search.data.PairDatabase.class.getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
            java.lang.reflect.Field favourites = com.renbetec.login.nav.FavoriteTradingPairs.class.getDeclaredField("cachedPairs");
            favourites.setAccessible(true);
            favourites.set(null, null);
            // nor the night mode a test before switched on: a new process starts in the stored
            // mode, day in a test's new preferences (only the night mode manager sets it to night)
            if (android.support.v7.app.AppCompatDelegate.getDefaultNightMode() == android.support.v7.app.AppCompatDelegate.MODE_NIGHT_YES) {
                java.lang.reflect.Field night = com.renbetec.utils.NightModeManager.class.getDeclaredField("nightMode");
                night.setAccessible(true);
                night.setBoolean(com.renbetec.utils.NightModeManager.getInstance(), false);
                android.support.v7.app.AppCompatDelegate.setDefaultNightMode(android.support.v7.app.AppCompatDelegate.MODE_NIGHT_NO);
            }
            Object client = com.renbetec.websocket.SocketManager.getInstance();
            if (client != null) {
                for (String name : new String[]{"channelSubscribers", "requestSubscribers"}) {
                    java.lang.reflect.Field channels = client.getClass().getDeclaredField(name);
                    channels.setAccessible(true);
                    synchronized (client) {
                        ((Map<?, ?>) channels.get(client)).clear();
                    }
                }
                // nor what they queued while no socket was open
                java.lang.reflect.Field sender = client.getClass().getDeclaredField("sender");
                sender.setAccessible(true);
                Object queue = sender.get(client);
                java.lang.reflect.Field pending = queue.getClass().getDeclaredField("pending");
                pending.setAccessible(true);
                synchronized (queue) {
                    ((java.util.List<?>) pending.get(queue)).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
