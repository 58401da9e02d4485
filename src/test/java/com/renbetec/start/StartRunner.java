/*
 * Walks the app's start the way a launcher would and prints every screen reached. A stub server
 * starts once, and its address goes into api.host. start launches the manifest's launcher activity
 * and follows each activity started in turn. It then pages through the first ViewPager found,
 * clicks the first visible view with a click listener, follows again, and finally launches a
 * second time. settle runs after every launch and page change so that queued server replies are
 * applied before texts are printed.
 */
package com.renbetec.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part of a start: starts the replacement server, points the app at it
 * (api.host), sends the launcher intent from the manifest, follows the screens the app starts,
 * pages through a pager as a user would, and prints each screen: activity class and visible texts.
 * Run it with {@code mvn -B test -Dtest=StartRunner}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    /**
     * Shared by the class hooks; its request count is printed at the end of the run.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        String host = server.start();
        System.setProperty("api.host", host);
        System.out.println("Replacement server on " + host);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // Done before the first launch, so routing during start finds its groups.
        Routes.register();
        System.out.println("First run:");
        Activity activity = run();
        // Only the first ViewPager in depth-first order is paged; with none, or with no adapter,
        // the run ends after the first launch.
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        if (pager != null && pager.getAdapter() != null) {
            // Page 0 is already shown, so the loop starts at 1; with a count of 3 it visits pages
            // 1 and 2, printed as page 2 of 3 and page 3 of 3.
            int last = pager.getAdapter().getCount() - 1;
            for (int i = 1; i <= last; i++) {
                // Passing false skips the scroll animation, so the page is current at once.
                pager.setCurrentItem(i, false);
                settle();
                print(activity, "page " + (i + 1) + " of " + (last + 1));
            }
            // Without the generated main group, the run stops here on the pager's last page.
            if (!routeExists("main")) {
                System.out.println("The main screen (/main/page) is not in this build yet: the run ends on the "
                        + "welcome pager's last page.");
                return;
            }
            // Takes the first visible view with a click listener in depth-first order as the way
            // out of the pager.
            clickable(activity.getWindow().getDecorView()).performClick();
            settle();
            // Follows whatever the click started from the pager's activity.
            follow(activity);
            System.out.println("Later run:");
            // A second launch in the same process shows start behaviour once the first run's state
            // exists.
            run();
        }
        System.out.println("Requests answered by the replacement server: " + server.requestCount());
    }

    /** Sends the launcher intent and follows the screens the app starts; returns the last one. */
    private Activity run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolves the launcher activity from the manifest, then sets it as the intent's explicit
        // class.
        ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        return follow(launch(launcher.setClassName(app, info.name)));
    }

    private Activity follow(Activity activity) throws Exception {
        Intent next;
        // Each activity's started intent is launched in turn, so the loop returns the first
        // activity that starts nothing.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = launch(next);
        }
        return activity;
    }

    private Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and becoming visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        // An activity that already called finish during setup is printed as finishing.
        print(activity, activity.isFinishing() ? "finishing" : "shown");
        return activity;
    }

    private static void settle() throws InterruptedException {
        // answers of the server arrive on network threads and are handed to the main thread
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(Activity activity, String state) {
        System.out.println("Screen: " + activity.getClass().getName() + " (" + state + ")");
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("    " + text);
        }
    }

    private static void texts(View view, List<String> out) {
        // A view that is not shown, or has no on-screen area, is skipped together with its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are dropped, and the rest are collected in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View clickable(View view) {
        // A clickable parent is returned before any of its children are checked.
        if (view.isShown() && view.getGlobalVisibleRect(new Rect()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
        // The root view itself can match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A generated group class is named ARouter$$Group$$ followed by the group name, so loading it
     * tells whether this build has that group.
     */
    private static boolean routeExists(String group) {
        try {
            Class.forName("com.alibaba.android.arouter.routes.ARouter$$Group$$" + group);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
