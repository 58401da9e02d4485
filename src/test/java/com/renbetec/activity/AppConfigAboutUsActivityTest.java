package com.renbetec.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.renbetec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigAboutUsActivityTest {

    @Test
    public void sevenTitleTapsAddTheDeveloperRow() {
        AppConfigAboutUsActivity activity = Robolectric.buildActivity(AppConfigAboutUsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.id_common_list_recyclerView);
        int rows = list.getAdapter().getItemCount();
        for (int i = 0; i < 7; i++) {
            activity.findViewById(R.id.toolbar).performClick();
        }
        assertEquals(rows + 1, list.getAdapter().getItemCount());
    }
}
