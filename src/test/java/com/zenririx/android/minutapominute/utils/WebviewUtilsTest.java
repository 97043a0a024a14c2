/*
 * A plain JUnit test checks that `WebviewUtils.getCookie` picks one value out of a cookie header
 * string by its exact name.
 */
package com.zenririx.android.minutapominute.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WebviewUtilsTest {

    @Test
    public void cookieIsFoundByItsWholeName() {
        // "x_n_token" ends in "n_token" but must not match it. The n_token value itself contains
        // "=", and the "; " and ";" separators both appear, so a value is taken after the first
        // "=" up to the next separator.
        String cookies = "x_n_token=other; n_token=abc=1;session=s";
        assertEquals("abc=1", WebviewUtils.getCookie(cookies, "n_token"));
        assertEquals("s", WebviewUtils.getCookie(cookies, "session"));
        assertNull(WebviewUtils.getCookie("session=s", "n_token"));
    }
}
