/*
 * Checks the address field's filter by appending typed text to the end of the field's current
 * text. By the InputFilter contract, null means the text is taken as typed, an empty result means
 * it is dropped, and other text replaces it.
 */
package com.miretro.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableStringBuilder;

import com.miretro.air.objects.IPAddressKeyListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the device screen's address field. */
@RunWith(RobolectricTestRunner.class)
public class IPAddressKeyListenerTest {

    private static CharSequence type(String typed, String field) {
        return IPAddressKeyListener.getInstance().filter(typed, 0, typed.length(),
                new SpannableStringBuilder(field), field.length(), field.length());
    }

    @Test
    public void keepsDigitsAndAllowsAtMostThreeSingleDotsNotFirst() {
        assertNull(type("7", "192.168.1."));
        assertNull(type(".", "192.168"));
        assertEquals("", type(".", ""));
        assertEquals("", type(".", "192."));
        assertEquals("", type(".", "1.2.3.4"));
        // A doubled dot in one typed chunk loses its second dot.
        assertEquals("1.2", type("1..2", "").toString());
    }
}
