/*
 * Checks time formatting from seconds with a chosen separator, nation coordinate lookup by code,
 * and date formatting over a field index range.
 */
package com.lanratra.ibraceletplus.keepfit.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class ConvertUtilTest {

    @Test
    public void formatsMinutesAndSecondsWithHoursOnlyWhenThereAreAny() {
        assertEquals("05'30", ConvertUtil.formatTime(330, "'"));
        assertEquals("59:59", ConvertUtil.formatTime(3599, ":"));
        // 3725 s is 1 h 2 min 5 s: hours appear unpadded, while minutes and seconds keep two
        // digits.
        assertEquals("1:02:05", ConvertUtil.formatTime(3725, ":"));
    }

    @Test
    public void looksUpNationsAndGivesZeroForAnUnknownOne() {
        assertEquals(39.9042, ConvertUtil.getNationLatitude("CN"), 0);
        assertEquals(116.4074, ConvertUtil.getNationLongitude("CN"), 0);
        assertEquals(0, ConvertUtil.getNationLatitude("XX"), 0);
    }

    @Test
    public void datesTheFieldsFromOneIndexToAnother() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, 17, 21, 9, 46);
        assertEquals("2026-12-17 21:09:46", DateUtil.getDateString(calendar.getTime(), 0, 5));
        // Indexes 3 to 4 pick hour and minute; 0 to 5 run year through second.
        assertEquals("21:09", DateUtil.getDateString(calendar.getTime(), 3, 4));
    }
}
