package com.renbetec.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;

import com.renbetec.finance.util.DecimalInputFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The amount fields' decimal limit: digits after the dot stop at the limit, a second dot is
 * refused, digits before the dot are not limited.
 */
@RunWith(RobolectricTestRunner.class)
public class DecimalInputFilterTest {

    private static CharSequence type(DecimalInputFilter filter, String text, String typed, int at) {
        return filter.filter(typed, 0, typed.length(), new SpannableString(text), at, at);
    }

    @Test
    public void decimals_stopAtTheLimit_andASecondDotIsRefused() {
        DecimalInputFilter filter = new DecimalInputFilter();
        filter.setMaxDecimals(2);

        assertNull(type(filter, "1.2", "3", 3));
        assertEquals("", type(filter, "1.23", "4", 4));
        assertNull(type(filter, "1.23", "5", 0));
        assertEquals("", type(filter, "1.2", ".", 3));
    }
}
