/*
 * Checks that a JumpTarget stored as an intent extra can be read back from the activity that
 * intent starts, and that show and back start the first and second intents it holds.
 */
package com.renbetec.login.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JumpTargetTest {

    @Test
    public void targetTravelsToTheLoginScreenAndOpensItsIntents() {
        Intent login = new Intent().putExtra("target", new JumpTarget(new Intent("show.me"), new Intent("go.back")));
        Activity activity = Robolectric.buildActivity(Activity.class, login).create().get();
        JumpTarget target = (JumpTarget) activity.getIntent().getExtras().get("target");

        target.show(activity);
        assertEquals("show.me", shadowOf(activity).getNextStartedActivity().getAction());
        target.back(activity);
        assertEquals("go.back", shadowOf(activity).getNextStartedActivity().getAction());

        // getNextStartedActivity removes each intent it returns, so the queue is empty here; a
        // null result means a target with no intents started nothing.
        new JumpTarget(null, null).show(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
