package com.zenririx.android.minutapominute.utils;

public class WebviewUtils {

    /**
     * Value of one cookie in a cookie string as CookieManager gives it ("a=1; n_token=xyz"), or
     * null when the cookie is not there.
     */
    public static String getCookie(String cookieHeader, String name) {
        if (cookieHeader == null) {
            return null;
        }
        for (String cookie : cookieHeader.split(";")) {
            String[] parts = cookie.trim().split("=", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
                return parts[1];
            }
        }
        return null;
    }
}
