/*
 * Keeps the Beam listing URLs for the timeline, the important timeline and the bookmarks. Each
 * setter writes through to shared preferences and saves the whole object, but only when the value
 * actually changes.
 */
package com.zenririx.android.minutapominute.data;

import com.zenririx.android.minutapominute.BaseApplication;

import java.util.Objects;

public class BeamTrackerListingUrls {

    private String timelineListingUrl;
    private String timelineImportantListingUrl;
    private String bookmarkListingUrl;

    public String getBookmarkListingUrl() {
        return bookmarkListingUrl;
    }

    public String getTimelineListingUrl() {
        return timelineListingUrl;
    }

    public String getTimelineImportantListingUrl() {
        return timelineImportantListingUrl;
    }

    public void setBookmarkListingUrl(String bookmarkListingUrl) {
        // Objects.equals handles null on both sides, so setting the same URL again, or null over
        // null, skips the write.
        if (!Objects.equals(this.bookmarkListingUrl, bookmarkListingUrl)) {
            this.bookmarkListingUrl = bookmarkListingUrl;
            // Saved after the field is assigned, so the stored snapshot already carries the new
            // URL.
            BaseApplication.getInstance().getSharedPrefsData().saveTrackerListingUrls(this);
        }
    }

    public void setTimelineListingUrl(String timelineListingUrl) {
        if (!Objects.equals(this.timelineListingUrl, timelineListingUrl)) {
            this.timelineListingUrl = timelineListingUrl;
            // The whole object is written, so the other two URLs are saved again along with this
            // one.
            BaseApplication.getInstance().getSharedPrefsData().saveTrackerListingUrls(this);
        }
    }

    public void setTimelineImportantListingUrl(String timelineImportantListingUrl) {
        if (!Objects.equals(this.timelineImportantListingUrl, timelineImportantListingUrl)) {
            this.timelineImportantListingUrl = timelineImportantListingUrl;
            BaseApplication.getInstance().getSharedPrefsData().saveTrackerListingUrls(this);
        }
    }
}
