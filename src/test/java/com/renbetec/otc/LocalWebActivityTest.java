/*
 * Builds the local web screen under Robolectric from an intent that carries a page URL and a
 * title. It then checks that the title bar shows that title and that the web view last loaded that
 * URL.
 */
package com.renbetec.otc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.otc.ui.LocalWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The one-page web screen shows the page and title its intent names. */
@RunWith(RobolectricTestRunner.class)
public class LocalWebActivityTest {

    @Test
    public void showsThePageAndTitleOfItsIntent() {
        // setup() takes the activity through create, start and resume, so the extras have been
        // read and the page requested before any view is checked.
        LocalWebActivity screen = Robolectric.buildActivity(LocalWebActivity.class, new Intent()
                .putExtra("LOCAL_URL", "file:///android_asset/terms.html").putExtra("LOCAL_TITLE", "Terms")).setup().get();
        assertEquals("Terms", ((TextView) screen.findViewById(R.id.head_title_mid)).getText().toString());
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
