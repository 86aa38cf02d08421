/*
 * Tests HBUtils helpers. Server date strings are converted to milliseconds and back. Recent times
 * are written relatively and older ones by date. Layout field ids are read as numbers or as named
 * system fields, and an MD5 hex digest is checked.
 */
package com.bratelin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratelin.enums.TimeStyle;

import org.junit.Test;

public class HBUtilsTest {

    @Test
    public void serverDatesSurviveTheRoundTripThroughMilliseconds() {
        long time = HBUtils.conertTimeToTimeStamp("2016-05-12 08:30:00");
        assertEquals("2016-05-12 08:30:00", HBUtils.convertTimeStampToDate(time));
        assertEquals("2016-05-12 08:30", HBUtils.convertTimeStampToDateTime(time));
        // Empty or differently formatted input gives 0 instead of throwing.
        assertEquals(0, HBUtils.conertTimeToTimeStamp(""));
        assertEquals(0, HBUtils.conertTimeToTimeStamp("12/05/2016"));
    }

    @Test
    public void recentTimesAreToldRelativelyOlderOnesByDate() {
        long now = System.currentTimeMillis();
        // Thirty seconds ago reads as "刚刚".
        assertEquals("刚刚", HBUtils.getDateSub(now - 30 * 1000L));
        // The extra second keeps the value past five minutes despite time passing before the call.
        assertEquals("5分钟前", HBUtils.getDateSub(now - 5 * 60 * 1000L - 1000L));
        long old = HBUtils.conertTimeToTimeStamp("2001-02-03 04:05:06");
        // An old time shows only its date by default; TIMEC adds hours and minutes.
        assertEquals("2001-02-03", HBUtils.getDateSub(old));
        assertEquals("2001-02-03 04:05", HBUtils.getDateSub(old, TimeStyle.TIMEC));
    }

    @Test
    public void layoutIdsAreFieldNumbersOrSystemFields() {
        // A whole double id loses its fraction, so 12.0 gives "12".
        assertEquals("12", HBUtils.getFieldIdFromObject(12.0));
        assertEquals(12L, HBUtils.getFieldNumberIdFromString("12"));
        assertFalse(HBUtils.isSystemField("12"));
        assertTrue(HBUtils.isSystemField("created_on"));
        // The label comes back with a null first argument.
        assertEquals("创建时间", HBUtils.getSystemField(null, "created_on"));
    }

    @Test
    public void cachedFilesAreNamedByTheMd5OfTheirId() {
        // Hex MD5 of "abc", lower case, 32 characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HBUtils.stringToMD5("abc"));
    }
}
