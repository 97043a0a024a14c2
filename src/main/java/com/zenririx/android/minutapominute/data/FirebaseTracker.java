/*
 * Sends Firebase Analytics events for screens, items, logins, shares, deep links, follow state and
 * search. Each method builds a fresh Bundle, fills it with standard or app-defined keys, and logs
 * it through FirebaseAnalytics.getInstance(context). Empty or null item ids and values are logged
 * as "N/A". The two public share fields are state that callers set before the one-argument
 * logShareEvent or logMpmImageShared, which read them.
 */
package com.zenririx.android.minutapominute.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.models.NotificationData;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {


    /**
     * Screen names
     */
    public static final String SCREEN_NAME_TOPIC = "Tema";
    public static final String SCREEN_NAME_BOOKMARKS = "Zalozky";
    public static final String SCREEN_NAME_TIMELINE = "Timeline";
    public static final String SCREEN_NAME_MPM_DETAIL = "Detail minuty";
    public static final String SCREEN_NAME_HTML = "Prehliadac";
    public static final String SCREEN_NAME_GALERY = "Galeria";
    public static final String SCREEN_NAME_MAGIC_LINK = "Magic link";
    public static final String SCREEN_NAME_REGISTRATION_SUCCESS = "Uspesna registracia";
    public static final String SCREEN_NAME_LOGIN_REGISTER = "Prihlasenie / Registracia";
    public static final String SCREEN_NAME_LOGIN_WITH_PASS = "Prihlasenie s heslom ";
    public static final String SCREEN_NAME_OTHER = "OTHER";

    /**
     * Content types
     */
    public static final String CONTENT_TYPE_MPM_IMAGE = "mpmImage";
    public static final String CONTENT_TYPE_TEXT = "text";
    public static final String CONTENT_TYPE_WWW = "www";
    public static final String CONTENT_TYPE_BOOKMARK = "bookmark";

    /**
     * Event names
     */
    public static final String EVENT_NAME_BOOKMARK = "bookmark";
    public static final String EVENT_NAME_DEEPLINK = "deeplink";
    public static final String EVENT_NAME_DARK_MODE = "tmavy_rezim";
    public static final String EVENT_NAME_FONT_SIZE = "zmena_ve\u013ekosti_textu";
    public static final String EVENT_NAME_OPEN_IN_ZENRIRIX = "otvaraj_v_zenririx_app";
    public static final String EVENT_NAME_ODBER = "odber";
    public static final String EVENT_NAME_SPORT = "sport";
    public static final String EVENT_NAME_SHARE_INSTA_OPEN = "android_insta_open";
    public static final String EVENT_SEARCH = "vyh\u013ead\u00e1vanie";

    /**
     * Item names
     */
    public static final String ITEM_NAME_OPEN_TOPIC = "topic";
    public static final String ITEM_NAME_OPEN_MPM = "minuta";
    public static final String ITEM_NAME_OPEN_WWW = "www";


    /**
     * Others
     */
    public static final String PARAM_STATE = "state";

    private Context context;

    /**
     * Read by logShareEvent(String) and logMpmImageShared; if still null, the item id is logged as
     * "N/A" and the content type is put as null.
     */
    public String shareContentType;
    public String shareMpmItemId;

    public FirebaseTracker(Context context) {
        this.context = context;
    }

    public void logScreenName(String screenName, String screenClass) {

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);

        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    public void setUserIdIfNeeded() {
        // Sets the analytics user id to the logged user's numeric id as a string, only when
        // someone is logged in; otherwise it leaves any earlier id in place.
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn())
            FirebaseAnalytics.getInstance(context).setUserId("" + BaseApplication.getInstance().getAppData().getLoggedUser().id);
    }

    public void logViewItem(String itemId, String screenName) {
        Bundle params = new Bundle();
        // The screen name goes in as the item name, and the category is always "N/A".
        params.putString(FirebaseAnalytics.Param.ITEM_ID, TextUtils.isEmpty(itemId) ? "N/A" : itemId);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "N/A");
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

    public static final String METHOD_LOGIN_WEB = "web";
    public static final String METHOD_LOGIN_EMAIL = "email";

    public void logLogin(String type) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.METHOD, type);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LOGIN, params);
    }

    public void logSignup() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.METHOD, METHOD_LOGIN_EMAIL);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
    }

    public void logEvent(String eventName) {
        Bundle params = new Bundle();
        // Logs the event name with an empty parameter bundle.
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }

    public void logEventWithValue(String eventName, String value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.VALUE, TextUtils.isEmpty(value) ? "N/A" : value);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }

    public void logShareEvent(String type) {
        logShareEvent(this.shareMpmItemId, this.shareContentType, type);
    }

    /**
     * Logs share event
     *
     * @param itemId      mpmId, topicId etc.
     * @param contentType item content type
     * @param method      what was clicked
     */
    public void logShareEvent(String itemId, String contentType, String method) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, TextUtils.isEmpty(itemId) ? "N/A" : itemId);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        params.putString(FirebaseAnalytics.Param.METHOD, method);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

    /**
     * Logs event when user clicks on shared image
     *
     * @param mpmId mpm id
     */
    public void logMpmPhotoShareClick(String mpmId) {
        Bundle params = new Bundle();
        // The id is put as given, without the "N/A" substitution the other methods apply.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, mpmId);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseTracker.EVENT_NAME_SHARE_INSTA_OPEN, params);
    }

    public void logMpmImageShared(String method) {
        // Content type is always CONTENT_TYPE_MPM_IMAGE; the item id comes from the shareMpmItemId
        // field.
        logShareEvent(this.shareMpmItemId, FirebaseTracker.CONTENT_TYPE_MPM_IMAGE, method);
    }

    public void logDeepling(String type, String url) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        params.putString(FirebaseAnalytics.Param.MEDIUM, url);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseTracker.EVENT_NAME_DEEPLINK, params);
    }

    public void logFollowUnfollow(Integer score) {
        Bundle params = new Bundle();
        String on = "Zapnuty";
        String off = "Vypnuty";
        String important = "Dolezite";
        String state = off;

        // Null means off ("Vypnuty"), NOTIFICATION_TAG_ALL means on ("Zapnuty"), and any other
        // non-null score means important only ("Dolezite").
        if (score == null) {
            state = off;
        } else {
            switch (score) {
                case NotificationData.NOTIFICATION_TAG_ALL:
                    state = on;
                    break;
                default:
                    state = important;
                    break;
            }
        }

        params.putString(PARAM_STATE, state);

        FirebaseAnalytics.getInstance(context).logEvent(FirebaseTracker.EVENT_NAME_ODBER, params);
    }

    public void logSearchOpen() {
        Bundle params = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseTracker.EVENT_SEARCH, params);
    }

    public void logSearch(String text) {
        Bundle params = new Bundle();
        // The term is lower-cased before logging, so "Sport" and "sport" are recorded alike.
        params.putString(FirebaseAnalytics.Param.SEARCH_TERM, text.toLowerCase());
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SEARCH, params);
    }

}
