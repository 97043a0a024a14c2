/*
 * Keeps the app's user settings and cached server data in Android SharedPreferences: mostly in the
 * file named by SHARED_PREFS, with subscription data in a second file whose name adds "_User".
 * Nearly every setting follows one pattern: a nullable field stays null until its getter first
 * reads the stored value, later calls return the field, and the matching setter updates the field
 * and writes the key with apply(). Structured values such as setup data, the notification
 * subscription, tracker, feature and tweets are stored as Gson JSON strings and parsed lazily into
 * cached objects that callers may change and then save. A few methods do more than store:
 * updateNotificationOnesignal merges stored topics and categories into the notification
 * subscription, setSetupData deletes OneSignal tags for dropped categories, and setTracker clears
 * the Beam REST adapter when the tracker URL changes. Once a value is cached, later writes to the
 * same key by another instance of this class are not seen.
 */
package com.zenririx.android.minutapominute.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.audio.PlaybackSpeed;
import com.zenririx.android.minutapominute.models.NotificationData;
import com.zenririx.android.minutapominute.models.TweetItem;
import com.zenririx.android.minutapominute.services.SetupService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to one Context. Only the setup data accessors synchronize; every other
 * cached field is read and written without locking.
 */
public class SharedPrefsData {

    /**
     * Name of the main preferences file; the subscription data methods append "_User" to it to use
     * a separate file.
     */
    public static final String SHARED_PREFS = "SharedPreferences";

    // Shared prefs keys
    private static final String SHARED_PREFS_NIGHT_MODE = "SharedPreferences_NightMode";
    /**
     * Public, unlike most keys here, so code outside this class can name it.
     */
    public static final String SHARED_PREFS_NIGHT_MODE_AUTOMATIC = "SharedPreferences_NightModeAutomatic";
    private static final String SHARED_PREFS_APP_VERSION_CODE = "SharedPreferences_AppVersionCode";
    private static final String SHARED_PREFS_APP_SHOW_NEW_VERSION_SCREEN = "SharedPreferences_AppNewVersionInstalled";
    private static final String SHARED_PREFS_ALSO_SPORT = "SharedPreferences_AlsoSport";
    private static final String SHARED_PREFS_FONT_SIZE_MANUAL = "SharedPreferences_FontSizeManual";
    /**
     * Holds the legacy font size read by updateFontSizeFromPreviousVersionIfNeeded; -1 means no
     * value is waiting to be migrated.
     */
    private static final String SHARED_PREFS_OLD_FONT_SIZE = "SharedPreferences_FontSizeNew";
    private static final String SHARED_PREFS_LINKS_EXTERNALLY = "SharedPreferences_LinksOpenExternally";
    private static final String SHARED_PREFS_USE_SLOVAK_TIMEZONE = "SharedPreferences_UseSlovakTimezone"; // false default
    private static final String SHARED_PREFS_NOTIFICATIONS_POPUP_SHOWN = "SharedPreferences_NotificationsPopupShown";
    private static final String SHARED_PREFS_IMPORTANT_NOTIFICATIONS_SHOWN = "SharedPreferences_ImportantNotificationsShown";
    /**
     * updateNotificationOnesignal also reads this key by its literal string, so changing this
     * value would make the two reads diverge.
     */
    private static final String SHARED_PREFS_NOTIFICATIONS_JSON = "SharedPreferences_NotificationsJson";
    private static final String SHARED_PREFS_OPEN_IN_DENNIK_N = "SharedPreferences_OpenInDennik";
    private static final String SHARED_PREFS_OPEN_IN_DENNIK_N_DIALOG = "SharedPreferences_OpenInDennikDialog";
    private static final String SHARED_PREFS_INSTALL_DENNIK_N_DIALOG = "SharedPreferences_InstallDennikDialog";
    private static final String SHARED_PREFS_DEVELOPER_MODE = "SharedPreferences_DeveloperMode";
    /**
     * Stored as -1 when no limit is set; getNotifLimit turns any value at or below zero into null.
     */
    private static final String SHARED_PREFS_NOTIFICATION_LIMIT = "SharedPreferences_NotifLimit";
    private static final String SHARED_PREFS_TEST_POST_ID = "SharedPreferences_TestPostId";
    private static final String SHARED_PREFS_HISTORICAL_FOLLOWED_TOPICS = "SharedPreferences_HistoricalFollowedTopics";
    private static final String SHARED_PREFS_SETUP_DATA = "SharedPreferences_SetupData";
    private static final String SHARED_PREFS_TWEETS = "SharedPreferences_Tweets";
    private static final String SHARED_PREFS_TRACKER = "SharedPreferences_Tracker";
    private static final String SHARED_PREFS_TRACKER_LISTING_URLS = "SharedPreferences_TrackerListingUrls";
    private static final String SHARED_PREFS_SHOW_AUDIO_INTRO = "SharedPreferences_ShowAudioIntro";
    private static final String SHARED_PREFS_AUDIO_PLAYBACK_SPEED = "SharedPreferences_AudioPlaybackSpeed";
    private static final String SHARED_PREFS_FEATURE = "SharedPreferences_Feature";
    private static final String SHARED_PREFS_AUDIO_QUE_COUNT = "SharedPreferences_AudioQueCount";
    private static final String SHARED_PREFS_AUDIO_SCROLL = "SharedPreferences_AudioScroll";
    private static final String SHARED_PREFS_TURN_ON_NOTIFICATIONS_DIALOG_AFTER_STARTS_SHOWN = "SharedPreferences_TurnOnNotificationsDialogShown";
    private static final String SHARED_PREFS_NUMBER_OF_APP_STARTS_WITH_DISABLED_NOTIFICATIONS = "SharedPreferences_NumberOfAppStartsWithDisabledNotifications";
    /**
     * Holds epoch milliseconds of the last topic clean-up, or -1 when none is recorded.
     */
    private static final String SHARED_PREFS_SYNC_UNEXISTING_TOPIC_REMOVE_TIMESTAMP = "SharedPreferences_SyncUnextistingTopicsRemoveTimestamp";

    /**
     * The subscription JSON and last-subscription-load keys live in the "_User" file, while the
     * full and partial setup load keys live in the main file.
     */
    private static final String SHARED_PREFS_SUBSCRIPTIONS_JSON = "SharedPreferences_SubscriptionsJson";
    private static final String SHARED_PREFS_LAST_SUBSCRIPTION_LOAD = "SharedPreferences_LastSubscriptionLoad";
    private static final String SHARED_PREFS_FULL_SETUP_LOAD = "SharedPreferences_FullSetupLoad";
    private static final String SHARED_PREFS_PARTIAL_SETUP_LOAD = "SharedPreferences_PartialSetupLoad";

    /**
     * Guards mSetupData in getSetupData and setSetupData, so a lazy load and a replacement cannot
     * interleave. Being static, it is shared by every instance of this class.
     */
    private static final Object mSetupDataLock = new Object();

    /**
     * A stored previous version code below this value sets the what-is-new flag in
     * saveShouldShowNewVersionScreen.
     */
    private static final int VERSION_CODE_FOR_WHAT_IS_NEW_SCREEN = 68;

    /**
     * Compared with TimeZone.getRawOffset(), which leaves out daylight saving, so a device in a
     * one-hour zone matches in both summer and winter.
     */
    private static final int SLOVAK_TIMEZONE_OFFSET = 1000 * 60 * 60; // 1 hour

    /**
     * Used as a half-open range: hours 6 through 20 are day, so 21:00 already counts as night.
     */
    private static final int MIN_DAY_MODE_HOUR = 6; // light mode is active from 6am
    private static final int MAX_DAY_MODE_HOUR = 21; // light mode is active up to 9pm

    /**
     * Used for every preferences lookup except in the setup load timestamp methods, which take
     * their own Context argument.
     */
    private Context context;
    /**
     * Null until getTweets first runs; changes stay in memory until saveTweets writes them.
     */
    private List<TweetItem> mTweets;
    /**
     * Tracker and listing URLs are cached after their first load from JSON and replaced whole by
     * their setters.
     */
    private BeamTracker mTracker;
    private BeamTrackerListingUrls mTrackerListingUrls;

    /**
     * Guarded by mSetupDataLock.
     */
    private SetupService.SetupData mSetupData;
    /**
     * Mutable copy of the stored set, so adds and removes can be made before saving.
     */
    private Set<String> mHistoricalFollowedTopics;
    private PlaybackSpeed mAudioPlaybackSpeed;

    private Feature mFeature;

    // If showing notifications popup was not done yet
    private Boolean mNotificationsPopupShown = null;

    // If showing important category popup was not done yet
    private Boolean mImportantNotificationsPopupShown = null;

    // If showing turn on notification dialog was already shown
    private Boolean mTurnOnNotificationsPopupShown = null;

    // If showing intro audio screen was already shown
    private Boolean mShowAudioIntro = null;

    // Notifications array
    private NotificationData.NotificationSubscription mNotificationSubscriptionData;

    /**
     * Count of app starts while notifications were off; null until loaded, then kept in step with
     * storage by the counter methods.
     */
    private Integer mNumberOfAppStartsWithDisabledNotifications;

    /**
     * Defaults to 50 when nothing is stored.
     */
    private Integer mAudioQueCount;

    /**
     * Defaults to true when nothing is stored.
     */
    private Boolean mAudioScroll;

    // Is Night mode active?
    private Boolean isNightModeActive = null;

    /**
     * Defaults to true when nothing is stored, so automatic night mode is on until it is turned
     * off.
     */
    private Boolean isNightModeAutomatic = null;

    /**
     * Only keeps the Context; nothing is read here, so each value is loaded on first use.
     */
    public SharedPrefsData(Context context) {
        this.context = context;
    }

    /**
     * Brings the notification subscription in line with stored data and then syncs it. Categories
     * from setup data are merged first. Next, topic IDs listed under "mpmTopicIDs" in the stored
     * notification JSON are added with NOTIFICATION_TAG_ALL. Last come the level, user id and tag
     * sync, in that order. A missing or empty JSON skips only the topic step.
     */
    public void updateNotificationOnesignal()
    {
        updateCategoryFollowAfterV2Update();

        String notificationsJson = null;

        // The literal key equals SHARED_PREFS_NOTIFICATIONS_JSON, so this reads the same JSON that
        // getNotificationsData parses.
        if (!TextUtils.isEmpty(context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getString("SharedPreferences_NotificationsJson", null)))
        {
            SharedPreferences sharedP = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE);
            notificationsJson = sharedP.getString("SharedPreferences_NotificationsJson", null);

            // Old list
            List<String> oldTopicIds = new ArrayList<>();

            if (!TextUtils.isEmpty(notificationsJson))
            {
                try {
                    JSONObject jsonObject = new JSONObject(notificationsJson);

                    if (jsonObject != null)
                    {
                        if (jsonObject.has("mpmTopicIDs"))
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("mpmTopicIDs");
                            // Example: {"mpmTopicIDs":["a","b"]} gives oldTopicIds [a, b], and
                            // each is then added to the subscription as a topic with
                            // NOTIFICATION_TAG_ALL.
                            for(int i = 0; i < jsonArray.length(); i++)
                            {
                                String s = (String) jsonArray.get(i);
                                oldTopicIds.add(s);
                            }

                            if (!oldTopicIds.isEmpty())
                            {
                                // update OneSignal
                                for (String tag : oldTopicIds) // follow id topic
                                {
                                    // update topic notification
                                    getNotificationsData().addTopic(tag, NotificationData.NOTIFICATION_TAG_ALL); // add topic notifications
                                }
                            }

                        }
                    }

                } catch (JSONException e) {
                    // A malformed JSON string only skips the topic import; the level, user id and
                    // tag sync below still run.
                    e.printStackTrace();
                }

            }
        }

        // set new level
        getNotificationsData().updateLevel();

        // set userid
        try {
            // Any exception from the user id update is reported to Crashlytics and does not stop
            // the tag sync that follows.
            getNotificationsData().updateUserId();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // update OneSignal categories needed
        getNotificationsData().syncNotificationTagsAndCategories();

    }

    /**
     * Merges the setup data's notify categories into the subscription unless the level is
     * NOTIFICATION_LEVEL_NONE. Every access goes through BaseApplication's SharedPrefsData rather
     * than through this instance.
     */
    private void updateCategoryFollowAfterV2Update()
    {
        // Follow category tags to new version of app

        if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getNotificationLevel() == NotificationData.NOTIFICATION_LEVEL_NONE) return;

        List<String> newList = BaseApplication.getInstance().getSharedPrefsData().getSetupData().getNotifyCategories();

        // An empty notify list also skips the excludable step and clearLevel, so nothing in the
        // subscription changes.
        if (!newList.isEmpty())
        {
            for (String category : newList)
            {
                BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addCategory(category);
            }

            // Excludable categories follow the sport setting: added when isAlsoSportNewsActive is
            // true, removed otherwise. This runs after the notify categories were added, so
            // removal wins for a category on both lists.
            for (String category : BaseApplication.getInstance().getSharedPrefsData().getSetupData().getExcludablesCategories())
            {
                if (BaseApplication.getInstance().getSharedPrefsData().isAlsoSportNewsActive())
                    BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addCategory(category);
                else
                    BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeCategory(category);
            }

            // clear sync level
            BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().clearLevel();
        }
    }

    /**
     * Adds to the cached list only, loading it from preferences first if needed; nothing is
     * written until saveTweets.
     */
    public void addTweet(TweetItem tweetItem) {
        getTweets().add(tweetItem);
    }

    /**
     * Linear scan of the cached tweets that returns the first with a matching id, or null when
     * none matches.
     */
    public Tweet getTweet(long id) {
        List<TweetItem> tweets = getTweets();
        for (TweetItem item : tweets) {
            if (item.tweet.id == id) {
                return item.tweet;
            }
        }

        return null;
    }

    /**
     * Loads tweets once from the stored string set, each entry being one TweetItem as JSON.
     * Entries Gson cannot parse are skipped, so the list may be shorter than the set, and order
     * follows the set's iteration, not insertion.
     */
    public List<TweetItem> getTweets() {
        if (mTweets != null) {
            return mTweets;
        }

        SharedPreferences preferences = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE);
        Set<String> tweetsStringsSet = preferences.getStringSet(SHARED_PREFS_TWEETS, new HashSet<String>());

        List<TweetItem> items = new ArrayList<>();
        for (String item : tweetsStringsSet) {
            Gson gson = new Gson();
            try {
                TweetItem tweetItem = gson.fromJson(item, TweetItem.class);
                items.add(tweetItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The result is cached, so later calls return this same list object and see changes made
        // through addTweet.
        mTweets = items;
        return mTweets;
    }

    /**
     * Writes the cached tweets back as a set of JSON strings, keeping only items younger than five
     * whole days. Does nothing if getTweets never ran, so the stored set stays as it was.
     */
    public void saveTweets() {
        if (mTweets == null) {
            return;
        }

        Set<String> stringSet = new HashSet<>();
        for (int i = 0; i < mTweets.size(); i++) {
            // clear old
            TweetItem tweetItem = mTweets.get(i);
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(tweetItem.timestamp);
            Calendar calendar = Calendar.getInstance();

            long ms = calendar.getTimeInMillis() - time.getTimeInMillis();

            // Integer division truncates. Example: an item 4 days 23 hours old gives days 4 and is
            // kept, while one 5 days old gives 5 and is dropped. A future timestamp gives a
            // negative value and is kept.
            long days = ms / (1000 * 60 * 60 * 24);
            if (days < 5) {
                Gson gson = new Gson();
                try {
                    String item = gson.toJson(tweetItem);
                    // Because the result is a set, two items with identical JSON are stored once.
                    stringSet.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putStringSet(SHARED_PREFS_TWEETS, stringSet);
        // Expired items leave storage only; mTweets still holds them until the list is read again
        // by a new instance.
        editor.apply();
    }

    /**
     * Defaults to false when nothing is stored. The cached value may have been changed by
     * changeNightModeIfAutomatic without being saved.
     */
    public boolean isNightModeActive() {
        if (isNightModeActive == null) {
            isNightModeActive = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_NIGHT_MODE, false);
        }

        return isNightModeActive;
    }

    /**
     * Updates both the cache and the stored key, so the choice survives restarts.
     */
    public void saveNightMode(boolean isNightMode) {
        isNightModeActive = isNightMode;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_NIGHT_MODE, isNightModeActive);
        editor.apply();
    }

    /**
     * Recomputes isNightModeActive in memory only, and only when automatic mode is on. Nothing is
     * saved, so the stored manual value is kept. The configuration comes from the Context
     * argument, not the field.
     */
    public void changeNightModeIfAutomatic(Context context) {
        if (isNightModeAutomatic()) {
            // should update night mode based on system or automatic time
            if (BaseApplication.getInstance().isSystemWithDarkMode()) {
                // Masks uiMode to its night bits. If they are neither YES nor NO, for example
                // UI_MODE_NIGHT_UNDEFINED, the cached value is left unchanged.
                int nightModeFlags =
                        context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        isNightModeActive = true;
                        break;

                    case Configuration.UI_MODE_NIGHT_NO:
                        isNightModeActive = false;
                        break;
                }
            } else {
                // Uses the device's local hour. Example: 5 gives night, 6 and 20 give day, 21
                // gives night.
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                // night mode should be active
                if (hour < MIN_DAY_MODE_HOUR || hour >= MAX_DAY_MODE_HOUR) {
                    isNightModeActive = true;
                } else {
                    isNightModeActive = false;
                }
            }
        }
    }

    public boolean isNightModeAutomatic() {
        if (isNightModeAutomatic == null) {
            isNightModeAutomatic = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE)
                    .getBoolean(SHARED_PREFS_NIGHT_MODE_AUTOMATIC, true);
        }

        return isNightModeAutomatic;
    }

    public void saveNightModeAutomatic(boolean isAutomatic) {
        isNightModeAutomatic = isAutomatic;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_NIGHT_MODE_AUTOMATIC, isNightModeAutomatic);
        editor.apply();
    }

    /**
     * Checks if the important category was saved as an int value before the API change
     * @return wasSaved
     */
    public boolean wasImportantCategorySavedBeforeApiChange() {
        // True only when the legacy integer key holds exactly 1000; a missing key reads as -1 and
        // gives false.
        return context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getInt("SharedPreferences_Category", -1) == 1000;
    }

    /**
     * Null until isAlsoSportNewsActive loads it.
     */
    private Boolean alsoSport = null;

    /**
     * Whether user wants sport news too
     * @return true if sport news are active
     */
    public boolean isAlsoSportNewsActive() {
        if (alsoSport == null) {
            SharedPreferences prefs = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE);
            // contains() separates a missing key, which defaults to true, from a stored false,
            // which is kept.
            if (prefs.contains(SHARED_PREFS_ALSO_SPORT)) {
                alsoSport = prefs.getBoolean(SHARED_PREFS_ALSO_SPORT, false);
            } else {
                alsoSport = true;
            }
        }

        return alsoSport;
    }

    /**
     * saves if user wants sport news too
     */
    public void saveAlsoSportNews(boolean value) {
        alsoSport = value;
        // The analytics event is logged with "1" or "0" on every call, even when the value does
        // not change.
        BaseApplication.getInstance().getAnalyticsTrackers().logEventWithValue("sport", value ? "1" : "0");
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_ALSO_SPORT, alsoSport);
        editor.apply();
    }

    /**
     * One-time migration: converts the legacy value through TimelineFontSize.getFontSize and saves
     * the resulting size as the current font size. It then sets the legacy key to -1, so a second
     * call returns at once.
     */
    public void updateFontSizeFromPreviousVersionIfNeeded() {
        int fontSizeNativeVersion = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getInt(SHARED_PREFS_OLD_FONT_SIZE, -1);
        if (fontSizeNativeVersion == -1) {
            // nothing to do - we have selected updated value
            return;
        } else {
            int size = TimelineFontSize.getFontSize(fontSizeNativeVersion).size;
            saveFontSize(size);
            clearOldFontSize();
        }
    }

    /**
     * Writes -1 rather than removing the key, matching the -1 default that the migration treats as
     * done.
     */
    private void clearOldFontSize() {
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(SHARED_PREFS_OLD_FONT_SIZE, -1);
        editor.apply();
    }

    private Integer mFontSize;

    /**
     * Defaults to TimelineFontSize.NORMAL.size when nothing is stored.
     */
    public Integer getFontSize() {
        if (mFontSize == null) {
            mFontSize = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE)
                    .getInt(SHARED_PREFS_FONT_SIZE_MANUAL, TimelineFontSize.NORMAL.size);
        }

        return mFontSize;
    }

    public void saveFontSize(int fontSize) {
        mFontSize = fontSize;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(SHARED_PREFS_FONT_SIZE_MANUAL, fontSize);
        editor.apply();
    }

    private Boolean linksOpenExternally = null;

    public boolean isOpenLinksExternallyActive() {
        if (linksOpenExternally == null) {
            // Defaults to false when nothing is stored.
            linksOpenExternally = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_LINKS_EXTERNALLY, false);
        }

        return linksOpenExternally;
    }

    public void saveOpenLinksExternally(boolean linksExternally) {
        linksOpenExternally = linksExternally;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_LINKS_EXTERNALLY, linksOpenExternally);
        editor.apply();
    }

    /**
     * Null until isUsingSlovakTimeZone loads it; the stored default is false.
     */
    private Boolean mAppIsUsingSlovakTimeZone = null;

    /**
     * Returns true if the device time zone offset differs from the slovak one
     */
    public boolean isNotSlovakTimeZoneSet() {
        // Example: a device on UTC has raw offset 0, which differs from 3600000, so this returns
        // true. A device whose zone has a one-hour raw offset returns false even in summer.
        return TimeZone.getDefault().getRawOffset() != SLOVAK_TIMEZONE_OFFSET;
    }

    public boolean isUsingSlovakTimeZone() {
        if (mAppIsUsingSlovakTimeZone == null) {
            mAppIsUsingSlovakTimeZone = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_USE_SLOVAK_TIMEZONE, false);
        }

        return mAppIsUsingSlovakTimeZone;
    }

    /**
     * Toggles rather than sets: each call flips the stored value, reading it first if it is not
     * cached.
     */
    public void saveUsingSlovakTimeZone() {
        if (isUsingSlovakTimeZone()) {
            mAppIsUsingSlovakTimeZone = false;
        } else {
            mAppIsUsingSlovakTimeZone = true;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_USE_SLOVAK_TIMEZONE, mAppIsUsingSlovakTimeZone);
        editor.apply();
    }

    /**
     * Returns Europe/Bratislava only when the device's raw offset differs from one hour and the
     * stored choice is on. In every other case the device default is used, whatever the stored
     * choice.
     */
    public TimeZone getTimeZoneForDates() {
        if (isNotSlovakTimeZoneSet()) {
            if (isUsingSlovakTimeZone()) {
                return TimeZone.getTimeZone("Europe/Bratislava");
            } else {
                return TimeZone.getDefault();
            }

        } else {
            return TimeZone.getDefault();
        }
    }

    /**
     * Was Intro Notifications Popup Shown
     *
     * @return true if already shown
     */
    public boolean wasIntroNotificationsPopupShown() {

        if (mNotificationsPopupShown == null) {
            mNotificationsPopupShown = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_NOTIFICATIONS_POPUP_SHOWN, false);
        }

        return mNotificationsPopupShown;
    }

    /**
     * Set intro notifications popup shown
     */
    public void doNotShowIntroNotificationsPopup() {
        // Sets the flag to true in memory and storage; no method here sets it back to false.
        mNotificationsPopupShown = true;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_NOTIFICATIONS_POPUP_SHOWN, mNotificationsPopupShown);
        editor.apply();
    }

    /**
     * Was Important Notifications Popup shown
     */
    public boolean wasImportantNotificationsPopupShown() {
        if (mImportantNotificationsPopupShown == null) {
            mImportantNotificationsPopupShown = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_IMPORTANT_NOTIFICATIONS_SHOWN, false);
        }

        return mImportantNotificationsPopupShown;
    }

    /**
     * Set important category notifications popup shown
     */
    public void doNotShowImportantNotificationsPopupPicker() {
        // Same one-way flag as the intro popup, kept under its own key.
        mImportantNotificationsPopupShown = true;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_IMPORTANT_NOTIFICATIONS_SHOWN, mImportantNotificationsPopupShown);
        editor.apply();
    }

    /**
     *
     * @return true if reminder popup was already shown
     */
    public boolean wasTurnOnNotificationsReminderPopupShown() {
        if (mTurnOnNotificationsPopupShown == null) {
            mTurnOnNotificationsPopupShown = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_TURN_ON_NOTIFICATIONS_DIALOG_AFTER_STARTS_SHOWN, false);
        }

        return mTurnOnNotificationsPopupShown;
    }

    /**
     * Same as setShowTurnOnNotificationsPopupShown(true).
     */
    public void doNotShowTurnOnNotificationsReminderPopupShown() {
        setShowTurnOnNotificationsPopupShown(true);
    }


    /**
     * The argument is saved as the shown flag: true marks the reminder as already shown, false
     * lets it show again.
     */
    public void setShowTurnOnNotificationsPopupShown(boolean shouldShow) {
        mTurnOnNotificationsPopupShown = shouldShow;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_TURN_ON_NOTIFICATIONS_DIALOG_AFTER_STARTS_SHOWN, mTurnOnNotificationsPopupShown);
        editor.apply();
    }

    /**
     * Reads the current count, loading it if needed, adds one and saves. Example: a stored 2
     * becomes 3 in memory and storage.
     */
    public void addNewAppStartWithDisabledNotificationsToCounter() {
        mNumberOfAppStartsWithDisabledNotifications = getAppStartCountWithDisabledNotifications();
        mNumberOfAppStartsWithDisabledNotifications = mNumberOfAppStartsWithDisabledNotifications + 1;

        saveNewAppStartWithDisabledNotificationsCounter();
    }

    /**
     * Resets the count to 0 and also clears the reminder's shown flag, so the reminder can appear
     * again once the count grows.
     */
    public void clearNewAppStartWithDisabledNotificationsCounter() {
        mNumberOfAppStartsWithDisabledNotifications = 0;
        saveNewAppStartWithDisabledNotificationsCounter();
        setShowTurnOnNotificationsPopupShown(false);
    }

    /**
     * Writes the cached count. Callers set mNumberOfAppStartsWithDisabledNotifications first,
     * since unboxing a null count would throw.
     */
    private void saveNewAppStartWithDisabledNotificationsCounter() {
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(SHARED_PREFS_NUMBER_OF_APP_STARTS_WITH_DISABLED_NOTIFICATIONS, mNumberOfAppStartsWithDisabledNotifications);
        editor.apply();
    }

    public int getAppStartCountWithDisabledNotifications() {
        if (mNumberOfAppStartsWithDisabledNotifications == null) {
            // Defaults to 0 when nothing is stored.
            mNumberOfAppStartsWithDisabledNotifications = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getInt(SHARED_PREFS_NUMBER_OF_APP_STARTS_WITH_DISABLED_NOTIFICATIONS, 0);
        }

        return mNumberOfAppStartsWithDisabledNotifications;
    }

    /**
     * Open in Denik N
     */
    private Boolean mOpenInZenriRix = null;

    public boolean isOpenInZenriRixActive() {
        if (mOpenInZenriRix == null) {
            // Defaults to false when nothing is stored.
            mOpenInZenriRix = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_OPEN_IN_DENNIK_N, false);
        }

        return mOpenInZenriRix;
    }

    public void saveOpenInZenriRix(boolean openInZenriRix) {
        // Logs the analytics event before saving, on every call.
        BaseApplication.getInstance().getAnalyticsTrackers().logEventWithValue("otvaraj_v_zenririx_app", openInZenriRix ? "1" : "0");
        mOpenInZenriRix = openInZenriRix;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_OPEN_IN_DENNIK_N, mOpenInZenriRix);
        editor.apply();
    }

    /*
    Was DialogShown
     */
    private Boolean mOpenInZenriRixDialog = null;

    public boolean isOpenInZenriRixDialogShown() {
        if (mOpenInZenriRixDialog == null) {
            // Defaults to false when nothing is stored.
            mOpenInZenriRixDialog = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_OPEN_IN_DENNIK_N_DIALOG, false);
        }

        return mOpenInZenriRixDialog;
    }

    public void saveIsOpenInZenriRixDialogShown(boolean isShown) {
        mOpenInZenriRixDialog = isShown;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_OPEN_IN_DENNIK_N_DIALOG, mOpenInZenriRixDialog);
        editor.apply();
    }

    /**
     * Same cached-flag pattern as the dialog flag above, with a default of false.
     */
    private Boolean mInstallInZenriRixDialog = null;

    public boolean isInstallZenriRixDialogShown() {
        if (mInstallInZenriRixDialog == null) {
            mInstallInZenriRixDialog = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_INSTALL_DENNIK_N_DIALOG, false);
        }

        return mInstallInZenriRixDialog;
    }

    public void saveisInstallnZenriRixDialogShown(boolean isShown) {
        mInstallInZenriRixDialog = isShown;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_INSTALL_DENNIK_N_DIALOG, mInstallInZenriRixDialog);
        editor.apply();
    }

    /**
     * Previous Version
     */
    public Integer getPreviousVersionCode() {
        // Read from preferences on every call, not cached. -1 marks a missing key, so a fresh
        // install returns null.
        int versionCode = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getInt(SHARED_PREFS_APP_VERSION_CODE, -1);
        if (versionCode == -1) {
            return null;
        }

        return versionCode;
    }

    public void saveVersionCode() {
        // Order matters: the flag check must read the old version code before it is replaced
        // below, or it would compare against the new value.
        saveShouldShowNewVersionScreen();

        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        // Stores the literal 2250, which the next getPreviousVersionCode call returns.
        editor.putInt(SHARED_PREFS_APP_VERSION_CODE, 2250);
        editor.apply();
    }

    public boolean shouldShowNewVersionScreen() {
        // Not cached; read on each call with a default of false.
        return context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_APP_SHOW_NEW_VERSION_SCREEN, false);
    }

    /**
     * Sets the flag only on an upgrade from a stored code below
     * VERSION_CODE_FOR_WHAT_IS_NEW_SCREEN. Example: a stored 50 sets it, while a stored 70 or a
     * fresh install leaves it unchanged. It never clears the flag; saveNewVersionScreenShown does
     * that.
     */
    private void saveShouldShowNewVersionScreen() {
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        // The null check comes first because comparing a null Integer with < would throw on
        // unboxing.
        if (getPreviousVersionCode() != null && getPreviousVersionCode() < VERSION_CODE_FOR_WHAT_IS_NEW_SCREEN) {
            editor.putBoolean(SHARED_PREFS_APP_SHOW_NEW_VERSION_SCREEN, true);
            editor.apply();
        }
    }

    public void saveNewVersionScreenShown() {
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_APP_SHOW_NEW_VERSION_SCREEN, false);
        editor.apply();
    }

    /**
     * Parsed once from SHARED_PREFS_NOTIFICATIONS_JSON, and a missing key gives a new default
     * subscription. Callers change the returned object directly, so all holders share one
     * instance.
     */
    public NotificationData.NotificationSubscription getNotificationsData() {
        if (mNotificationSubscriptionData == null) {

            String jsonData = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getString(SHARED_PREFS_NOTIFICATIONS_JSON, null);
            if (jsonData == null) {
                mNotificationSubscriptionData = new NotificationData.NotificationSubscription();
            } else {
                mNotificationSubscriptionData = new Gson().fromJson(jsonData, NotificationData.NotificationSubscription.class);
            }
        }

        return mNotificationSubscriptionData;
    }

    /**
     * Copies level, topic IDs and categories into the cached subscription so existing references
     * see them. It stores the full JSON of updatedSubscription, including any fields beyond those
     * three.
     */
    public void saveNotificationData(NotificationData.NotificationSubscription updatedSubscription) {
        NotificationData.NotificationSubscription subscription = getNotificationsData();

        subscription.level = updatedSubscription.level;
        subscription.mpmEnabledTopicIDs = updatedSubscription.mpmEnabledTopicIDs;
        subscription.mpmEnabledCategories = updatedSubscription.mpmEnabledCategories;

        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_NOTIFICATIONS_JSON, new Gson().toJson(updatedSubscription));
        editor.apply();
    }

    private Long mSyncUnextistingTopicsRemoveTimestamp;

    public long getSyncUnextistingTopicsRemoveTimestamp() {
        if (mSyncUnextistingTopicsRemoveTimestamp == null) {
            // Defaults to -1 when no clean-up time is stored.
            mSyncUnextistingTopicsRemoveTimestamp = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getLong(SHARED_PREFS_SYNC_UNEXISTING_TOPIC_REMOVE_TIMESTAMP, -1);
        }

        return mSyncUnextistingTopicsRemoveTimestamp;
    }

    public void setSyncUnextistingTopicsRemoveTimestamp(long timestamp) {
        mSyncUnextistingTopicsRemoveTimestamp = timestamp;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putLong(SHARED_PREFS_SYNC_UNEXISTING_TOPIC_REMOVE_TIMESTAMP, mSyncUnextistingTopicsRemoveTimestamp);
        editor.apply();
    }

    /**
     * Due when no time is recorded or when at least 14 whole days have passed. toDays truncates:
     * 13 days 23 hours gives 13 and returns false.
     */
    public boolean shouldLaunchSyncUnextistingTopicsRemove() {
        long timestamp = getSyncUnextistingTopicsRemoveTimestamp();

        if (timestamp == -1) {
            return true;
        }

        Calendar calendar = Calendar.getInstance();
        long ms = calendar.getTimeInMillis() - timestamp;
        long days = TimeUnit.MILLISECONDS.toDays(ms);
        if (days >= 14) {
            return true;
        }

        return false;
    }

    /**
     * Setting -1 makes the next shouldLaunchSyncUnextistingTopicsRemove call return true.
     */
    public void clearSyncTimestamps() {
        setSyncUnextistingTopicsRemoveTimestamp(-1);
    }

    /**
     * Follow id "topic:..." list for tracking erasing of old followed topics
     */
    public Set<String> getHistoricalFollowedTopics() {
        if (mHistoricalFollowedTopics != null) {
            return mHistoricalFollowedTopics;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE);
        // Copied into a new HashSet so adds and removes do not touch the set instance returned by
        // getStringSet.
        mHistoricalFollowedTopics = new HashSet<>(sharedPreferences.getStringSet(SHARED_PREFS_HISTORICAL_FOLLOWED_TOPICS, new HashSet<String>()));

        return mHistoricalFollowedTopics;
    }

    /**
     * Each change to the history is saved at once.
     */
    public void deleteFollowedTopicFromHistory(String followId) {
        getHistoricalFollowedTopics().remove(followId);
        saveHistoricalFollowedTopics();
    }

    public void addFollowedTopicToHistory(String followId) {
        getHistoricalFollowedTopics().add(followId);
        saveHistoricalFollowedTopics();
    }

    public void addFollowedTopicsToHistory(List<String> followIds) {
        getHistoricalFollowedTopics().addAll(followIds);
        saveHistoricalFollowedTopics();
    }

    /**
     * Starts from an empty set, so any topic missing from followIds is dropped from history and
     * from storage.
     */
    public void replaceFollowedTopicsHistory(List<String> followIds) {
        mHistoricalFollowedTopics = new HashSet<>();
        addFollowedTopicsToHistory(followIds);
    }

    /**
     * No-op if history was never loaded or replaced, since there is nothing in memory to write.
     */
    public void saveHistoricalFollowedTopics() {
        if (mHistoricalFollowedTopics == null) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putStringSet(SHARED_PREFS_HISTORICAL_FOLLOWED_TOPICS, mHistoricalFollowedTopics);
        editor.apply();
    }

    /**
     * Lazily parsed under the lock, and a missing key gives a new default SetupData. The returned
     * object is shared with other callers.
     */
    public SetupService.SetupData getSetupData() {
        synchronized (mSetupDataLock) {
            if (mSetupData == null) {
                String setupDataString = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getString(SHARED_PREFS_SETUP_DATA, null);
                if (setupDataString == null) {
                    mSetupData = new SetupService.SetupData();
                } else {
                    mSetupData = new Gson().fromJson(setupDataString, SetupService.SetupData.class);
                }
            }

            return mSetupData;
        }
    }

    /**
     * Replaces the setup data under the same lock. Tag removal happens only when setup data is
     * already in memory; if getSetupData never ran, the stored old categories are not compared.
     */
    public void setSetupData(SetupService.SetupData setupData) {
        synchronized (mSetupDataLock) {

            // Remove old categories
            if (mSetupData != null) {
                List<String> updatedCategories = setupData.getNotifyCategories();
                List<String> oldCategories = mSetupData.getNotifyCategories();
                deleteOldCategoriesFromOnesignal(oldCategories, updatedCategories);
            }

            // The new object is held by reference, so later changes by the caller show in the
            // cache but reach storage only on the next setSetupData.
            mSetupData = setupData;

            SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
            editor.putString(SHARED_PREFS_SETUP_DATA, new Gson().toJson(setupData));
            editor.apply();
        }
    }

    /**
     * Example: old [a, b] and new [b] delete the tag "cat:a". Categories only in the new list are
     * not added here.
     */
    private void deleteOldCategoriesFromOnesignal(List<String> oldCategories, List<String> newCategories) {
        for (String category : oldCategories) {
            if (!newCategories.contains(category)) {
                // Delete old category from onesignal
                OneSignal.deleteTag("cat:" + category);
            }
        }
    }

    /**
     * Public, so it can be read or set directly without touching storage; null until
     * isDeveloperMode loads it.
     */
    public Boolean mIsDeveloperMode = null;

    public boolean isDeveloperMode() {
        if (mIsDeveloperMode == null) {
            mIsDeveloperMode = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_DEVELOPER_MODE, false);
        }

        return mIsDeveloperMode;
    }

    public void setIsDeveloperMode(boolean isDeveloperMode) {
        mIsDeveloperMode = isDeveloperMode;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_DEVELOPER_MODE, mIsDeveloperMode);
        editor.apply();
    }

    /**
     * Null both before loading and when no ID is stored, so with nothing stored each call reads
     * preferences again.
     */
    private String testPostId = null;

    public String getTestPostId() {
        if (testPostId == null) {
            testPostId = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getString(SHARED_PREFS_TEST_POST_ID, null);
        }

        return testPostId;
    }

    public void setTestPostId(String testPostId) {
        this.testPostId = testPostId;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_TEST_POST_ID, testPostId);
        editor.apply();
    }

    private Integer notificationLimit = null;

    /**
     * A stored -1, or any value at or below zero, returns null, so 0 cannot serve as a limit. A
     * null cache, including after setNotifLimit(null), is reloaded from storage.
     */
    public Integer getNotifLimit() {
        if (notificationLimit == null) {
            notificationLimit = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getInt(SHARED_PREFS_NOTIFICATION_LIMIT, -1);
        }

        if (notificationLimit > 0) {
            return notificationLimit;
        } else {
            return null;
        }
    }

    /**
     * null is stored as -1, which getNotifLimit reports as null.
     */
    public void setNotifLimit(Integer limit) {
        this.notificationLimit = limit;
        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();

        if (limit != null) {
            editor.putInt(SHARED_PREFS_NOTIFICATION_LIMIT, limit);
        } else {
            editor.putInt(SHARED_PREFS_NOTIFICATION_LIMIT, -1);
        }

        editor.apply();
    }

    /**
     * Lives in the "_User" preferences file.
     */
    private SubscriptionsData mSubscriptionsData;

    /**
     * Starts with an empty SubscriptionsData and replaces it with the parsed JSON when one is
     * stored.
     */
    public SubscriptionsData getSubscriptionsData() {
        if (mSubscriptionsData == null) {
            mSubscriptionsData = new SubscriptionsData();

            String subscriptionJson = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS + "_User", Context.MODE_PRIVATE).getString(SHARED_PREFS_SUBSCRIPTIONS_JSON, null);
            if (subscriptionJson != null) {
                mSubscriptionsData = new Gson().fromJson(subscriptionJson, SubscriptionsData.class);
            }
        }

        return mSubscriptionsData;
    }

    /**
     * Stores the cached object, so callers change the object from getSubscriptionsData and then
     * call this to persist it.
     */
    public void saveSubscriptionsData() {
        SubscriptionsData data = getSubscriptionsData();

        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS + "_User", Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_SUBSCRIPTIONS_JSON, new Gson().toJson(data));
        editor.apply();
    }

    /**
     * Public cache of epoch milliseconds; after loading, -1 means no load was recorded.
     */
    public Long mLastSuccessSubscriptionLoad;

    /**
     * Returns null when nothing is stored, otherwise a Date built from the stored milliseconds.
     */
    public Date getLastSuccessSubscriptionLoad() {
        if (mLastSuccessSubscriptionLoad == null) {
            mLastSuccessSubscriptionLoad = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS + "_User", Context.MODE_PRIVATE).getLong(SHARED_PREFS_LAST_SUBSCRIPTION_LOAD, -1);
        }

        if (mLastSuccessSubscriptionLoad == -1) {
            return null;
        }

        return new Date(mLastSuccessSubscriptionLoad);
    }

    /**
     * Records the current time as the last successful load.
     */
    public void setLastSuccessSubscriptionLoad() {
        Date date = new Date();

        mLastSuccessSubscriptionLoad = date.getTime();

        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS + "_User", Context.MODE_PRIVATE).edit();
        editor.putLong(SHARED_PREFS_LAST_SUBSCRIPTION_LOAD, mLastSuccessSubscriptionLoad);
        editor.apply();
    }

    /**
     * Value last passed to setSetupFullLoadTimestamp, or -1 after loading when none is stored.
     */
    public Long mLastSetupFullLoad;

    /**
     * Uses the Context argument, not the field; a stored -1 maps to null.
     */
    public Long getSetupFullLoadTimestamp(Context context) {
        if (mLastSetupFullLoad == null) {
            mLastSetupFullLoad = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getLong(SHARED_PREFS_FULL_SETUP_LOAD, -1);
        }

        if (mLastSetupFullLoad == -1) {
            return null;
        }

        return mLastSetupFullLoad;
    }

    /**
     * null is stored as -1 but cached as null, so the next getter call reloads -1 and returns
     * null.
     */
    public void setSetupFullLoadTimestamp(Long value, Context context) {
        mLastSetupFullLoad = value;

        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();

        if (value != null) {
            editor.putLong(SHARED_PREFS_FULL_SETUP_LOAD, value);
        } else {
            editor.putLong(SHARED_PREFS_FULL_SETUP_LOAD, -1);
        }

        editor.apply();
    }

    /**
     * Mirrors the full setup load timestamp, under the partial load key.
     */
    public Long mLastSetupPartialLoad;

    public Long getSetupPartialLoadTimestamp(Context context) {
        if (mLastSetupPartialLoad == null) {
            mLastSetupPartialLoad = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).getLong(SHARED_PREFS_PARTIAL_SETUP_LOAD, -1);
        }

        if (mLastSetupPartialLoad == -1) {
            return null;
        }

        return mLastSetupPartialLoad;
    }

    /**
     * Same null-to--1 handling as setSetupFullLoadTimestamp.
     */
    public void setSetupPartialLoadTimestamp(Long value, Context context) {
        mLastSetupPartialLoad = value;

        SharedPreferences.Editor editor = context.getSharedPreferences(SharedPrefsData.SHARED_PREFS, Context.MODE_PRIVATE).edit();

        if (value != null) {
            editor.putLong(SHARED_PREFS_PARTIAL_SETUP_LOAD, value);
        } else {
            editor.putLong(SHARED_PREFS_PARTIAL_SETUP_LOAD, -1);
        }

        editor.apply();
    }

    /**
     * Loaded once from JSON, and a missing key gives a new default BeamTracker.
     */
    public BeamTracker getTracker() {
        if (mTracker == null) {
            String trackerJson = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(SHARED_PREFS_TRACKER, null);
            if (trackerJson == null) {
                mTracker = new BeamTracker();
            } else {
                mTracker = new Gson().fromJson(trackerJson, BeamTracker.class);
            }
        }

        return mTracker;
    }

    /**
     * Replaces and stores the tracker, clearing the Beam REST adapter first when the tracker URL
     * changes.
     */
    public void setTracker(BeamTracker tracker) {

        // Clears the adapter only when both trackers are non-null and the cached URL is empty or
        // differs. Example: cached URL A and new URL B clear it, while A and A keep it. If
        // mTracker was never loaded, nothing is cleared.
        if (tracker != null && mTracker != null && (TextUtils.isEmpty(mTracker.getUrl()) || !mTracker.getUrl().equals(tracker.getUrl()))) {
            BaseApplication.getInstance().getRestAdapters().clearBeamRestAdapter();
        }

        mTracker = tracker;

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_TRACKER, new Gson().toJson(mTracker));
        editor.apply();
    }

    public BeamTrackerListingUrls getTrackerListingUrls() {
        if (mTrackerListingUrls == null) {
            // Same lazy JSON load as getTracker, with a new default object when the key is
            // missing.
            String trackerUrlsJson = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(SHARED_PREFS_TRACKER_LISTING_URLS, null);
            if (trackerUrlsJson == null) {
                mTrackerListingUrls = new BeamTrackerListingUrls();
            } else {
                mTrackerListingUrls = new Gson().fromJson(trackerUrlsJson, BeamTrackerListingUrls.class);
            }
        }

        return mTrackerListingUrls;
    }

    public void saveTrackerListingUrls(BeamTrackerListingUrls listingUrls) {
        mTrackerListingUrls = listingUrls;

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_TRACKER_LISTING_URLS, new Gson().toJson(mTrackerListingUrls));
        editor.apply();
    }

    public boolean shouldShowAudioIntro() {
        if (mShowAudioIntro == null) {
            // Defaults to false when nothing is stored.
            mShowAudioIntro = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_SHOW_AUDIO_INTRO, false);
        }

        return mShowAudioIntro;
    }

    public void setShowAudioIntro(boolean showIntro) {
        mShowAudioIntro = showIntro;

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_SHOW_AUDIO_INTRO, mShowAudioIntro);
        editor.apply();
    }

    public PlaybackSpeed getPlaybackSpeed() {
        if (mAudioPlaybackSpeed == null) {
            // Stored as a float with a default of PlaybackSpeed.ONE.speed, then mapped to a
            // PlaybackSpeed by PlaybackSpeed.getPlaybackSpeed.
            float playbackSpeed = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getFloat(SHARED_PREFS_AUDIO_PLAYBACK_SPEED, PlaybackSpeed.ONE.speed);
            mAudioPlaybackSpeed = PlaybackSpeed.getPlaybackSpeed(playbackSpeed);
        }

        return mAudioPlaybackSpeed;
    }

    /**
     * speed must not be null, since its speed field is what gets stored.
     */
    public void setPlaybackSpeed(PlaybackSpeed speed) {
        mAudioPlaybackSpeed = speed;

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putFloat(SHARED_PREFS_AUDIO_PLAYBACK_SPEED, mAudioPlaybackSpeed.speed);
        editor.apply();
    }

    public Feature getFeature() {
        if (mFeature == null) {
            // Loaded once from JSON, and a missing key gives a new default Feature.
            String featureJson = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(SHARED_PREFS_FEATURE, null);

            if (featureJson == null) {
                mFeature = new Feature();
            } else {
                mFeature = new Gson().fromJson(featureJson, Feature.class);
            }
        }

        return mFeature;
    }

    public void setFeature(Feature feature) {
        mFeature = feature;

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_FEATURE, new Gson().toJson(mFeature));
        editor.apply();
    }

    public int getAudioQueCount() {
        if (mAudioQueCount == null) {
            mAudioQueCount = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getInt(SHARED_PREFS_AUDIO_QUE_COUNT, 50);
        }

        return mAudioQueCount;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setAudioQueCount(int que) {
        mAudioQueCount = que;

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(SHARED_PREFS_AUDIO_QUE_COUNT, mAudioQueCount);
        editor.apply();
    }

    public boolean isAudioScrollEnabled() {
        if (mAudioScroll == null) {
            mAudioScroll = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_AUDIO_SCROLL, true);
        }

        return mAudioScroll;
    }

    /**
     * Updates the cache and the stored key together.
     */
    public void saveAudioScrollEnabled(boolean isScrollEnabled) {
        mAudioScroll = isScrollEnabled;

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_AUDIO_SCROLL, mAudioScroll);
        editor.apply();
    }
}
