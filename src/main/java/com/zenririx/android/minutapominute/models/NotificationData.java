/*
 * Keeps the user's push notification choices, a level, followed topics each with a value, and
 * enabled category slugs, and mirrors them to OneSignal tags named with the "tag:" and "cat:"
 * prefixes. Each change method updates the local collections, saves the whole subscription through
 * the application's shared prefs data and sends the matching tag, clearing a tag by sending an
 * empty value. syncNotificationTagsAndCategories reads the tags back from OneSignal, pulls remote
 * topic changes into local data, drops remote categories that are not allowed, and re-sends local
 * topics when the two sides disagree.
 */
package com.zenririx.android.minutapominute.models;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData {

    public static final String ONE_SIGNAL_CATEGORY_PREFIX = "cat:";
    public static final String ONE_SIGNAL_TAG_TOPIC_PREFIX = "tag:";
    private static final String ONE_SIGNAL_TAG_USER_ID = "user";

    /**
     * The level is only read and reset in this class.
     */
    public static final int NOTIFICATION_LEVEL_NONE = 0;
    public static final int NOTIFICATION_LEVEL_MIMORIADNE = 1;
    public static final int NOTIFICATION_LEVEL_CASTE = 2;

    /**
     * Tag values sent to OneSignal; categories are always sent with IMPORTANT, while topics carry
     * whatever value addTopic receives.
     */
    public static final int NOTIFICATION_TAG_NONE = 0;
    public static final int NOTIFICATION_TAG_IMPORTANT = 10;
    public static final int NOTIFICATION_TAG_VYBER = 20;
    public static final int NOTIFICATION_TAG_ALL = 30;

    /**
     * Also read as a tag value during sync, where a remote topic tagged 1 is stored locally as
     * NOTIFICATION_TAG_ALL; posted on main once such topics have been added.
     */
    public static final int EVENT_NEW_TOPICS_LOADED_FROM_ONESIGNAL = 1;
    public NotificationSubscription mpmNotificationSubscription;

    public NotificationData(NotificationSubscription mpmNotificationSubscription){
        this.mpmNotificationSubscription = new NotificationSubscription(mpmNotificationSubscription);
    }

    public static class NotificationSubscription {
        public int level = NOTIFICATION_LEVEL_NONE;// local stored level
        /**
         * Topic id mapped to its notification value, e.g. "42" to 30; the key set is what sync
         * compares with remote "tag:" keys.
         */
        public HashMap<String, Integer> mpmEnabledTopicIDs = new HashMap<>(); //local stored topics
        /**
         * Category slugs kept without duplicates, since every add path checks contains first.
         */
        public List<String> mpmEnabledCategories = new ArrayList<>(); //local stored categories

        public NotificationSubscription(){}

        /**
         * Assigns the map and list references, so the copy and the source share the same
         * collections and see each other's changes.
         */
        public NotificationSubscription(NotificationSubscription notificationSubscription){
            this.level = notificationSubscription.level;
            this.mpmEnabledTopicIDs = notificationSubscription.mpmEnabledTopicIDs;
            this.mpmEnabledCategories = notificationSubscription.mpmEnabledCategories;
        }

        public int getNotificationLevel() {
            return level;
        }

        /**
         * Only the stored level changes; no OneSignal tag is touched.
         */
        public void clearLevel(){
            level = NOTIFICATION_LEVEL_NONE;
            BaseApplication.getInstance().getSharedPrefsData().saveNotificationData(this);
        }

        /**
         * True only when the topic has a non-null value in the map.
         */
        public boolean isTopicNotificationEnabled(String topicID){
            return mpmEnabledTopicIDs != null && mpmEnabledTopicIDs.get(topicID) != null;
        }

        /**
         * This will return how many notifications user wants for this topic.
         * @param topicID id of topic for which you want to get notification int
         * @return the stored notification value, or null if the topic is not followed
         */
        public Integer getTopicNotificationValue(String topicID) {
            return mpmEnabledTopicIDs.get(topicID);
        }

        public Set<String> getMpmTopicIDs() {
            return mpmEnabledTopicIDs.keySet();
        }

        /**
         * One "id-value" string per topic, e.g. "42-30"; order follows HashMap iteration and is
         * not fixed.
         */
        public List<String> getTopicsWithValues(){
            List<String> list = new ArrayList<>();
            if (mpmEnabledTopicIDs != null) {
                for (Map.Entry<String, Integer> entry : mpmEnabledTopicIDs.entrySet()) {
                    list.add(entry.getKey() + "-" + entry.getValue());
                }
            }

            return list;
        }

        /**
         * Counts topics and categories together, since each one becomes a OneSignal tag.
         */
        public int getOnesignalTagsCount(){
            return mpmEnabledTopicIDs.size() + mpmEnabledCategories.size();
        }

        /**
         * A null or non-positive limit means no limit; otherwise only a count above it counts as
         * reached, so limit 5 is reached with 6 tags but not with 5.
         */
        public boolean isLimitReached(){
            Integer limit = BaseApplication.getInstance().getSharedPrefsData().getNotifLimit();
            return limit != null && limit > 0 && limit < getOnesignalTagsCount();
        }

        // removes the old level tags and re-sends the enabled categories
        public void updateLevel(){
            OneSignal.deleteTag("level");
            OneSignal.deleteTag("nosport");
            OneSignal.deleteTag("featured");
            // Each slug is already in the list, so addCategory only re-sends its tag and never
            // changes the list being iterated.
            for (String slug : mpmEnabledCategories) {
                addCategory(slug);
            }
        }

        public void removeTopic(String topic){
            if (mpmEnabledTopicIDs != null){
                mpmEnabledTopicIDs.remove(topic);
            }
            // The empty value clears the remote tag; it is sent even when the topic was not
            // followed.
            OneSignal.sendTag(ONE_SIGNAL_TAG_TOPIC_PREFIX + topic, "");

            BaseApplication.getInstance().getSharedPrefsData().saveNotificationData(this);
            BaseApplication.getInstance().getSharedPrefsData().addFollowedTopicToHistory(topic);
        }

        public void addTopic(String topic, Integer value){
            if (mpmEnabledTopicIDs != null){
                mpmEnabledTopicIDs.put(topic, value);
            }
            // The value goes out as its decimal string, e.g. 20 becomes "20", and sync later reads
            // it back with getInt.
            OneSignal.sendTag(ONE_SIGNAL_TAG_TOPIC_PREFIX + topic, value + "");

            BaseApplication.getInstance().getSharedPrefsData().saveNotificationData(this);
            BaseApplication.getInstance().getSharedPrefsData().addFollowedTopicToHistory(topic);
        }

        public int getSubscribedTopicCount(){
            int selectTopics = 0;
            if (mpmEnabledTopicIDs != null) {
                selectTopics = mpmEnabledTopicIDs.size();
            }
            return selectTopics;
        }

        public void updateUserId(){

            // When logged in, the user id goes into both the "user" tag and the external user id;
            // otherwise both are cleared.
            if (BaseApplication.getInstance().getAppData().isUserLoggedIn()){
                OneSignal.sendTag(ONE_SIGNAL_TAG_USER_ID, BaseApplication.getInstance().getAppData().getLoggedUser().id + "");
                OneSignal.setExternalUserId(BaseApplication.getInstance().getAppData().getLoggedUser().id + "");
            } else {
                OneSignal.deleteTag(ONE_SIGNAL_TAG_USER_ID);
                OneSignal.setExternalUserId("");
            }

        }

        /**
         * Creates the list lazily so callers never receive null.
         */
        public List<String> getMpmCategories() {
            if (mpmEnabledCategories == null) {
                mpmEnabledCategories = new ArrayList<>();
            }
            return mpmEnabledCategories;
        }

        public boolean hasCategories() {
            return mpmEnabledCategories != null && !mpmEnabledCategories.isEmpty();
        }

        /**
         * Merges every setup category, skipping ones already present, and sends each tag even when
         * already enabled; data is saved once after the loop.
         */
        public void addAllCategories(){
            if (mpmEnabledCategories == null){
                mpmEnabledCategories = new ArrayList<>();
            }

            List<String> setupNotificationCategories = BaseApplication.getInstance().getSharedPrefsData().getSetupData().getNotifyCategories();
            for (String tag : setupNotificationCategories) {
                if( !mpmEnabledCategories.contains(tag)){
                    mpmEnabledCategories.add(tag);
                }
                OneSignal.sendTag(ONE_SIGNAL_CATEGORY_PREFIX + tag, "" + NotificationData.NOTIFICATION_TAG_IMPORTANT);
            }
            BaseApplication.getInstance().getSharedPrefsData().saveNotificationData(this);
        }

        public void addCategory(String slug) {
            if (mpmEnabledCategories == null) {
                mpmEnabledCategories = new ArrayList<>();
            }

            // Saves only when the slug is new but always sends the tag, so calling it for an
            // enabled slug just refreshes OneSignal.
            if( !mpmEnabledCategories.contains(slug)){
                mpmEnabledCategories.add(slug);
                BaseApplication.getInstance().getSharedPrefsData().saveNotificationData(this);
            }
            OneSignal.sendTag(ONE_SIGNAL_CATEGORY_PREFIX + slug, NotificationData.NOTIFICATION_TAG_IMPORTANT + "");

        }

        public void removeCategory(String slug) {
            if (mpmEnabledCategories == null) {
                mpmEnabledCategories = new ArrayList<>();
            }

            // Saves and clears the remote tag even when the slug was not enabled.
            mpmEnabledCategories.remove(slug);
            BaseApplication.getInstance().getSharedPrefsData().saveNotificationData(this);
            OneSignal.sendTag(ONE_SIGNAL_CATEGORY_PREFIX + slug, "");

        }

        public boolean isCategoryEnabled(String slug) {
            if (mpmEnabledCategories == null) {
                mpmEnabledCategories = new ArrayList<>();
            }
            return mpmEnabledCategories.contains(slug);
        }

        /**
         * Runs through the asynchronous OneSignal getTags callback, so local data changes only
         * after the tags arrive.
         */
        public void syncNotificationTagsAndCategories() {

            OneSignal.getTags(new OneSignal.OSGetTagsHandler() {

                @Override
                public void tagsAvailable(JSONObject tags) {

                    // without any tags from OneSignal the local data is sent again
                    boolean shouldSync = true;

                    try {
                        if (tags != null) {
                            // From here a full re-send happens only if one of the checks below
                            // finds a mismatch.
                            shouldSync = false;
                            //get topics
                            Iterator<String> keys = tags.keys();
                            String key;

                            // Filled during the loop and applied after it: missing topics are
                            // remote ones to store locally, redundant topics are remote ones with
                            // no local entry, to be cleared remotely.
                            Set<String> onesignalMissingTopics = new HashSet<>();
                            Set<String> onesignalRedundantTopics = new HashSet<>();
                            while (keys.hasNext()) {

                                key = keys.next();
                                if (key.startsWith(ONE_SIGNAL_TAG_TOPIC_PREFIX)){
                                    Set<String> mpmTopicIDs = getMpmTopicIDs();
                                    if (mpmTopicIDs == null) {
                                        mpmTopicIDs = new HashSet<>();
                                    }

                                    // Values 30, 20 or 1 mark a remote subscription to adopt:
                                    // unless the local map holds the same topic with the same
                                    // value, it is queued as missing. For example remote "tag:42"
                                    // = 20 with local 42 → 30 queues 42, and addTopic later
                                    // overwrites the local value with 20.
                                    if (tags.getInt(key) == NotificationData.NOTIFICATION_TAG_ALL || tags.getInt(key) == NotificationData.NOTIFICATION_TAG_VYBER || tags.getInt(key) == NotificationData.EVENT_NEW_TOPICS_LOADED_FROM_ONESIGNAL){
                                        boolean contains = false;
                                        for (String key1 : mpmTopicIDs) {
                                            if (key.equals(ONE_SIGNAL_TAG_TOPIC_PREFIX + key1)
                                                    && getTopicNotificationValue(key1).equals(tags.getInt(key))){
                                                contains = true;
                                            }
                                        }
                                        if (!contains) {
                                            onesignalMissingTopics.add(key.replace(ONE_SIGNAL_TAG_TOPIC_PREFIX, ""));
                                        }
                                    } else {
                                        // Any other value, e.g. 10 or 0: a topic unknown locally
                                        // is queued for removal, while a known one forces a full
                                        // re-send of local values.
                                        boolean contains = false;
                                        for (String key1 : mpmTopicIDs) {
                                            if (key.equals(ONE_SIGNAL_TAG_TOPIC_PREFIX + key1)){
                                                contains = true;
                                            }
                                        }
                                        if (!contains) {
                                            onesignalRedundantTopics.add(key.replace(ONE_SIGNAL_TAG_TOPIC_PREFIX, ""));
                                        } else {
                                            //we must store it again
                                            shouldSync = true;
                                        }
                                    }
                                } else if (key.startsWith(ONE_SIGNAL_CATEGORY_PREFIX)){
                                    // A remote category with value 10 is removed locally and
                                    // cleared remotely unless it is both enabled locally and
                                    // listed in the setup categories.
                                    if (tags.getInt(key) == NotificationData.NOTIFICATION_TAG_IMPORTANT){

                                        boolean savedEnabled = false;
                                        for (String slug : getMpmCategories()) {
                                            if (key.equals(ONE_SIGNAL_CATEGORY_PREFIX + slug)) {
                                                savedEnabled = true;
                                            }
                                        }

                                        boolean contains = false;
                                        List<String> setupNotificationCategories = BaseApplication.getInstance().getSharedPrefsData().getSetupData().getNotifyCategories();
                                        for (String slug : setupNotificationCategories) {
                                            if (key.equals(ONE_SIGNAL_CATEGORY_PREFIX + slug)) {
                                                contains = true;
                                            }
                                        }

                                        if ( !savedEnabled || !contains){
                                            removeCategory(key.replace(ONE_SIGNAL_CATEGORY_PREFIX, ""));
                                        }

                                    } else {

                                        // A remote category with any other value is re-sent with
                                        // 10 when enabled locally and otherwise left alone.
                                        boolean categoryContanied = false;
                                        for (String slug : getMpmCategories()) {
                                            if (key.equals(ONE_SIGNAL_CATEGORY_PREFIX + slug)) {
                                                categoryContanied = true;
                                            }
                                        }

                                        if(categoryContanied){
                                            addCategory(key.replace(ONE_SIGNAL_CATEGORY_PREFIX, ""));
                                        }
                                    }
                                }
                            }

                            if (!onesignalMissingTopics.isEmpty()) {
                                for (String topicID : onesignalMissingTopics) {
                                    // A value of 1 is stored as NOTIFICATION_TAG_ALL, so remote
                                    // "tag:7" = 1 becomes local 7 → 30 and the tag is re-sent as
                                    // "30".
                                    Integer notifValue = tags.getInt(ONE_SIGNAL_TAG_TOPIC_PREFIX + topicID);
                                    if (notifValue.equals(NotificationData.EVENT_NEW_TOPICS_LOADED_FROM_ONESIGNAL)) {
                                        notifValue = NOTIFICATION_TAG_ALL;
                                    }
                                    addTopic(topicID, notifValue);
                                }
                                // Posted once per sync after every missing topic is stored, not
                                // once per topic.
                                BaseApplication.postOnMain(EVENT_NEW_TOPICS_LOADED_FROM_ONESIGNAL);
                            }

                            if (!onesignalRedundantTopics.isEmpty()) {
                                for (String topicID : onesignalRedundantTopics) {
                                    // Drops any local entry, clears the remote tag and saves.
                                    removeTopic(topicID);
                                }
                            }

                            // Final check: a local topic with no remote tag at all also triggers a
                            // full re-send. Only topics are compared this way, not local
                            // categories.
                            if (!shouldSync){
                                Set<String> mpmTopicIDs = getMpmTopicIDs();
                                if (mpmTopicIDs == null){
                                    mpmTopicIDs = new HashSet<>();
                                }

                                for (String mpmTopicID : mpmTopicIDs) {
                                    if (!tags.has(ONE_SIGNAL_TAG_TOPIC_PREFIX + mpmTopicID)){
                                        shouldSync = true;
                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        // A non-numeric tag value makes getInt throw, which skips the queued adds
                        // and removals; the re-send then happens only if shouldSync was already
                        // set.
                        CrashlyticsUtils.logException(e);
                        e.printStackTrace();
                    }

                    if (shouldSync){
                        syncNotificationData();
                    }

                }
            });

        }

        /**
         * Sends every local topic with its value in one sendTags call, leaving categories out,
         * then posts the notification data read back from shared prefs to the main thread.
         */
        private void syncNotificationData(){
            JSONObject tags = new JSONObject();
            try {
                if (mpmEnabledTopicIDs != null) {
                    for (Map.Entry<String, Integer> entry : mpmEnabledTopicIDs.entrySet()) {
                        tags.put(ONE_SIGNAL_TAG_TOPIC_PREFIX + entry.getKey(), entry.getValue());
                    }
                }
                OneSignal.sendTags(tags);

                BaseApplication.postOnMain(BaseApplication.getInstance().getSharedPrefsData().getNotificationsData());
            } catch (JSONException e) {
                CrashlyticsUtils.logException(e);
                e.printStackTrace();
            }
        }


    }


}
