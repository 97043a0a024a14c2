/*
 * Holds Beam tracking settings. Each nullable flag counts as off when it is missing, and events
 * are sent only when a URL is set.
 */
package com.zenririx.android.minutapominute.data;

import android.text.TextUtils;

public class BeamTracker {

    private Boolean timespent;
    private Boolean pageviews;
    private Boolean progress;
    private Boolean audio;
    private String url;
    private String read_later_url;

    public boolean shouldSendBeamEvents() {
        return !TextUtils.isEmpty(getUrl());
    }

    public boolean shouldTrackTimeSpent() {
        if (timespent == null) {
            return false;
        }
        return timespent;
    }

    public boolean shouldTrackPageViews() {
        if (pageviews == null) {
            return false;
        }
        return pageviews;
    }

    public boolean shouldTrackAudio() {
        if (audio == null) {
            return false;
        }
        return audio;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the read_later_url value, which may be null.
     */
    public String getBookmarkBeamUrl() {
        return read_later_url;
    }

    //nema to podporu zatial
    public boolean shouldTrackProgress() {
        return false;
    }

    /**
     * Combines time spent, progress (always false) and page views; audio tracking is not part of
     * this check.
     */
    public boolean shouldTrackBeamEvents() {
        return shouldTrackTimeSpent() || shouldTrackProgress() || shouldTrackPageViews();
    }
}
