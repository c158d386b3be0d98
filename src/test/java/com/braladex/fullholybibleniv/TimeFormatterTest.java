/*
 * Checks that milliseconds format as minutes:seconds, dropping part seconds: 999 gives 0:00, 65000
 * gives 1:05, and 4500000 gives 75:00 with no hours field.
 */
package com.braladex.fullholybibleniv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
    @Test
    public void formatsMillisecondsAsMinutesAndSeconds() {
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("1:05", TimeFormatter.format(65000));
        assertEquals("75:00", TimeFormatter.format(4500000));
    }
}
