/*
 * Sets Japanese through the LocaleManager singleton on the application instance and checks that it
 * reads back as the saved locale and that its display name, taken from resources, is 日本語.
 */
package com.renbetec.baselib.util;

import static org.junit.Assert.assertEquals;

import com.renbetec.baselib.core.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocaleManagerTest.App.class)
public class LocaleManagerTest {

    /**
     * A plain BaseApplication subclass set as the test application, so BaseApplication's own
     * start-up runs before the test.
     */
    public static class App extends BaseApplication {
    }

    @Test
    public void setLocaleIsSavedAndNamedFromResources() {
        LocaleManager.getInstance().setLocale(BaseApplication.getInstance(), Locale.JAPAN);

        assertEquals(Locale.JAPAN, LocaleManager.getInstance().getSavedLocale());
        assertEquals("日本語", LocaleManager.getInstance().getLanguageName());
    }
}
