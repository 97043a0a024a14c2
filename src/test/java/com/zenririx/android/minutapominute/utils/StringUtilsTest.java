/*
 * Unit tests for StringUtils cover ISO timestamps with an offset or "Z", turned into epoch
 * milliseconds. They also check e-mail checks, the host part of a link and digit-only ids,
 * including the null and empty cases.
 */
package com.zenririx.android.minutapominute.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenririx.android.minutapominute.AppTestRunner;

@RunWith(AppTestRunner.class)
public class StringUtilsTest {

    @Test
    public void serverTimestampsKeepTheirOffsetAndOthersGiveNull() {
        // 1797496200000 ms is 2026-12-17T08:30:00Z, so 09:30 at +01:00 and 08:30 at Z name the
        // same instant and must both give it.
        Long millis = 1797496200000L;
        assertEquals(millis, StringUtils.parseStringTimestampToDate("2026-12-17T09:30:00+01:00"));
        assertEquals(millis, StringUtils.parseStringTimestampToDate("2026-12-17T08:30:00Z"));
        assertNull(StringUtils.parseStringTimestampToDate(null));
        // A date without a time, and a non-ISO local form, give null rather than throwing.
        assertNull(StringUtils.parseStringTimestampToDate("2026-12-17"));
        assertNull(StringUtils.parseStringTimestampToDate("17.12.2026 09:30"));
    }

    @Test
    public void emailsNeedANameAnAtAndADomain() {
        assertTrue(StringUtils.isValidEmail("jana.novakova@example.sk"));
        assertFalse(StringUtils.isValidEmail(null));
        assertFalse(StringUtils.isValidEmail(""));
        assertFalse(StringUtils.isValidEmail("jana@"));
        assertFalse(StringUtils.isValidEmail("jana.example.sk"));
        // A space in the local part makes the address invalid, even with an at sign and a domain.
        assertFalse(StringUtils.isValidEmail("jana novakova@example.sk"));
    }

    @Test
    public void hostsOfLinksAndNumericIds() {
        // Only the host is kept; the scheme, port, path, query and fragment are all dropped.
        assertEquals("e.paper.example", StringUtils.getHost("https://e.paper.example:8080/minuta/123?ref=app#web"));
        // A link without a scheme gives null.
        assertNull(StringUtils.getHost("paper.example/minuta"));
        assertNull(StringUtils.getHost(null));

        assertTrue(StringUtils.isNumeric("430"));
        assertFalse(StringUtils.isNumeric(null));
        assertFalse(StringUtils.isNumeric(""));
        // Only plain digits count, so a minus sign makes "-4" non-numeric, and an empty string is
        // not numeric either.
        assertFalse(StringUtils.isNumeric("-4"));
        assertFalse(StringUtils.isNumeric("live"));
    }
}
