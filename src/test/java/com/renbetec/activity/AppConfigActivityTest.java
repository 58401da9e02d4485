/*
 * Robolectric tests of the settings screen and its language picker, with a stub server started for
 * the class. The first test waits for four rows and checks that the first two start the language
 * and pricing pickers. It then flips night mode with the third row's checkbox and checks the
 * background of the redrawn screen. The second test taps Russian and checks that it is stored,
 * applied to the app's configuration and marked as chosen.
 */
package com.renbetec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renbetec.R;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.server.StubServer;
import com.renbetec.setting.pricing.PricingMethodActivity;
import com.renbetec.utils.NightModeManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Settings: the language and pricing pickers it opens, night mode, and the language picker. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Screens.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void rowsOpenThePickersAndNightModeSwitches() throws Exception {
        // The controller is kept so that the activity can be fetched from it again after the mode
        // switch redraws the screen.
        ActivityController<AppConfigActivity> controller = Robolectric.buildActivity(AppConfigActivity.class).setup();
        AppConfigActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.id_common_list_recyclerView);
        // Waiting for exactly four rows makes sure rows 0 to 2 exist before they are tapped.
        Screens.waitFor(() -> Screens.count(list) == 4);
        Screens.row(list, 0).performClick();
        assertEquals(AppLanguageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screens.row(list, 1).performClick();
        assertEquals(PricingMethodActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The mode is read before the tap, so the check holds whichever mode the test starts in.
        boolean night = NightModeManager.getInstance().isNightMode();
        Screens.row(list, 2).findViewById(R.id.quickly_withdraw_cb).performClick();
        assertEquals(!night, NightModeManager.getInstance().isNightMode());
        // the screen is drawn anew in the switched mode: its background is that mode's
        shadowOf(Looper.getMainLooper()).idle();
        // The toolbar's parent is taken as the screen root, whose background shows the mode.
        View root = (View) controller.get().findViewById(R.id.toolbar).getParent();
        // Going from day to night gives a background of 0xFF303030; going from night to day gives
        // white, 0xFFFFFFFF.
        assertEquals(night ? 0xFFFFFFFF : 0xFF303030, ((ColorDrawable) root.getBackground()).getColor());
    }

    @Test
    public void aPickedLanguageIsSavedAndApplied() {
        AppLanguageActivity activity = Robolectric.buildActivity(AppLanguageActivity.class).setup().get();
        // only the languages the app offers are listed
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_ru).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_jap).getVisibility());

        activity.findViewById(R.id.layout_ru).performClick();
        // LocaleManager keeps the choice, and the application context's configuration takes its
        // language, "ru".
        assertEquals(LocaleManager.RUSSIAN, LocaleManager.getInstance().getSavedLocale());
        assertEquals("ru", activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The tick shows on the chosen row, and the English tick is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_ru).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_english).getVisibility());
    }
}
