/*
 * Opens the binding picker twice under Robolectric. With bind_type 1, only the phone row is
 * visible, and its click starts an activity whose url extra is the phone binding address. With no
 * extra, only the email row is visible.
 */
package com.renbetec.finance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renbetec.R;
import com.renbetec.constants.ApiConstants;
import com.renbetec.finance.ui.BindSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The binding picker: the bind type shows the phone or the email row; a row opens its web page. */
@RunWith(RobolectricTestRunner.class)
public class BindSelectActivityTest {

    @Test
    public void bindTypeShowsPhoneOrEmail_andARowOpensItsBindingPage() {
        BindSelectActivity phone = Robolectric.buildActivity(BindSelectActivity.class,
                new Intent().putExtra("bind_type", 1)).setup().get();
        assertEquals(View.VISIBLE, phone.findViewById(R.id.bind_phone_ll).getVisibility());
        assertEquals(View.GONE, phone.findViewById(R.id.bind_email_ll).getVisibility());
        phone.findViewById(R.id.bind_phone_ll).performClick();
        // Only the url extra of the queued intent is checked, not which activity it names.
        assertEquals(ApiConstants.BIND_PHONE_URL, shadowOf(phone).getNextStartedActivity().getStringExtra("url"));

        // Built without a bind_type extra, the screen takes the email case.
        BindSelectActivity email = Robolectric.buildActivity(BindSelectActivity.class).setup().get();
        assertEquals(View.GONE, email.findViewById(R.id.bind_phone_ll).getVisibility());
        assertEquals(View.VISIBLE, email.findViewById(R.id.bind_email_ll).getVisibility());
    }
}
