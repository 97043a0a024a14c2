/*
 * Holds a url and an optional height; a Feature is enabled only when the url is non-empty and the
 * height is above zero.
 */
package com.zenririx.android.minutapominute.data;

import android.text.TextUtils;

public class Feature {

    private String url;

    public boolean isEnabled() {
        return !TextUtils.isEmpty(getUrl()) && getHeight() > 0;
    }

    private Integer height;

    public String getUrl() {
        return url;
    }

    public int getHeight() {
        return height == null ? 0 : height;
    }

}
