/*
 * Checks AppUtils.isValidMobileNumber on a row of numbers, recording one letter per result.
 */
package com.cymeria.apps.mydoctor.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void mobileNumbersAreElevenDigitsBeginning010011012Or015() {
        StringBuilder valid = new StringBuilder();
        for (String number : new String[] {"01012345678", "01112345678", "01212345678", "01512345678",
                "01312345678", "0101234567", "010123456789", "0101234567a", "+201012345678"}) {
            valid.append(AppUtils.isValidMobileNumber(number) ? 'y' : 'n');
        }
        // The four eleven-digit numbers starting 010, 011, 012 and 015 pass. A number starting
        // 013, ten or twelve digits, a letter and a +20 prefix all fail.
        assertEquals("yyyynnnnn", valid.toString());
    }
}
