/*
 * Checks that getCleanStringValue drops a zero fraction, negatives included, and keeps any other:
 * 3.0 gives "3", -2.0 gives "-2" and 3.5 gives "3.5".
 */
package com.bratelin.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DoubleNumUtilTest {
    @Test
    public void wholeValuesLoseTheirFractionOthersKeepIt() {
        assertEquals("3", DoubleNumUtil.getCleanStringValue(3.0));
        assertEquals("-2", DoubleNumUtil.getCleanStringValue(-2.0));
        assertEquals("3.5", DoubleNumUtil.getCleanStringValue(3.5));
    }
}
