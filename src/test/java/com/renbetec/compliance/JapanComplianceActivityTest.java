/*
 * Checks the compliance screen's confirm rule under Robolectric. With the box unchecked, neither
 * back nor confirm closes the screen and no time is stored. After a tap on the check row, confirm
 * finishes the screen and stores a positive time under the user_config key.
 */
package com.renbetec.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renbetec.R;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.compliance.ui.JapanComplianceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JapanComplianceActivityTest {

    @Test
    public void confirmNeedsTheBoxCheckedAndRecordsTheTime() {
        JapanComplianceActivity activity = Robolectric.buildActivity(JapanComplianceActivity.class).setup().get();
        activity.onBackPressed();
        activity.findViewById(R.id.tv_confirm).performClick();
        assertFalse(activity.isFinishing());
        // The preference is read as a string with "0" as its fallback, so an unwritten time parses
        // to 0.
        assertEquals(0L, Long.parseLong(PrefUtil.getString("user_config", "SHOW_JAPAN_COMPLIANCE_TIME", "0")));

        activity.findViewById(R.id.ll_check).performClick();
        activity.findViewById(R.id.tv_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(Long.parseLong(PrefUtil.getString("user_config", "SHOW_JAPAN_COMPLIANCE_TIME", "0")) > 0);
    }
}
