/*
 * Works out which topics the user follows and posts their ids. It merges topic ids read from
 * OneSignal tags with a locally stored history of followed topics and resolves each one to a
 * cached tag record in Realm. If every id is cached, it answers straight from the cache. Otherwise
 * loadTopics fetches each missing topic from the server, saves it and returns one of four outcomes
 * per topic. The stored history is replaced only when no topic failed with a server error. All of
 * this runs inside the OneSignal tags callback, which opens its own default Realm and closes it
 * when resolution ends.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Response;

public class NotificationsTopicsService extends BaseIntentService<NotificationsTopicsService.TopicsResponse> {

    public NotificationsTopicsService() {
        super("NotificationsTopicsService", TopicsResponse.class);
    }

    /**
     * Takes no parameters; getTopics starts the service with a bare intent.
     */
    @Override
    public void initParams(Intent intent) {

    }

    @Override
    public void handleLoad() throws Exception {
        // Load tags from OneSignal and resolve them from our DB/server, post the result when ready
        OneSignal.getTags(new OneSignal.OSGetTagsHandler() {
            @Override
            public void tagsAvailable(final JSONObject tags) {
                List<String> topicIdsOneSignal = getTopicIdsFromOnesignal(tags);
                Set<String> followedTopicsHistory = BaseApplication.getInstance().getSharedPrefsData().getHistoricalFollowedTopics();
                ArrayList<String> followedTopicIdsMpm = new ArrayList<String>();
                // Set when any id from either source has no cached tag record, which forces the
                // server path below.
                boolean tempTopicsExists = false;//true if one of topics is not loaded from cache

                // Opened here and handed to loadTopics, so it must stay open until the end of the
                // callback.
                Realm realm = Realm.getDefaultInstance();
                for (String topicId : topicIdsOneSignal) {
                    AuthorTagCategory tagCategory = AuthorTagCategory.find(realm, topicId, "tag");
                    boolean foundInCache = false;
                    if (tagCategory != null) {
                        followedTopicIdsMpm.add(tagCategory.getObjectId());
                        foundInCache = true;
                    }
                    if (!foundInCache) {
                        tempTopicsExists = true;
                    }
                }

                for (String topicId : followedTopicsHistory) {
                    AuthorTagCategory tagCategory = AuthorTagCategory.find(realm, topicId, "tag");
                    boolean foundInCache = false;
                    if (tagCategory != null) {
                        foundInCache = true;
                        // History ids are added only if their object id is not already in the list
                        // from OneSignal, so an overlap does not produce duplicates.
                        if (!followedTopicIdsMpm.contains(tagCategory.getObjectId())) {
                            followedTopicIdsMpm.add(tagCategory.getObjectId());
                        }
                    }
                    if (!foundInCache) {
                        tempTopicsExists = true;
                    }
                }

                // Fast path with no network: with tags {"tag:12": …} and a history of {"12"}, both
                // cached, the result is a single id for topic 12.
                if (!tempTopicsExists) {
                    handleSuccessResponse(followedTopicIdsMpm);
                } else {
                    // The union of raw ids removes duplicates; loadTopics checks the cache again,
                    // so only the ids that are missing go to the server.
                    Set<String> followedTopics = new HashSet<String>();
                    followedTopics.addAll(topicIdsOneSignal);
                    followedTopics.addAll(followedTopicsHistory);
                    loadTopics(realm, followedTopics);
                }
                realm.close();
            }
        });
    }

    @Override
    public void modifyResponseObject(TopicsResponse response) {

    }

    @Override
    public TopicsResponse getResponseObject(Exception e) {
        return new TopicsResponse(e);
    }

    /**
     * Keeps the keys that start with "tag:" and strips the prefix, so "tag:42" becomes "42". Keys
     * with any other prefix are ignored, as is "tag:null". A null tags object gives an empty list.
     * replace removes every occurrence of "tag:", not only the leading one.
     */
    public static List<String> getTopicIdsFromOnesignal(JSONObject tags) {
        List<String> topicIds = new ArrayList<>();

        if (tags != null) {
            Iterator<String> keysItr = tags.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                if (key.startsWith("tag:")) {
                    String topicId = key.replace("tag:", "");
                    if (!topicId.equals("null")) {
                        topicIds.add(topicId);
                    }
                }
            }
        }

        return topicIds;
    }

    /**
     * @param followedTopics Ids of all followed topics; those not stored in DB yet are loaded from the server
     */
    private void loadTopics(Realm realm, Set<String> followedTopics) {
        // Cached topics add their stored object id, while topics loaded from the server add the
        // requested id as is.
        ArrayList<String> followedTopicIdsMpm = new ArrayList<String>();

        boolean allTopicsLoaded = true;
        for (String notificationTopicId : followedTopics) {
            AuthorTagCategory tagCategory = AuthorTagCategory.find(realm, notificationTopicId, "tag");
            boolean foundInCache = false;
            if (tagCategory != null) {
                followedTopicIdsMpm.add(tagCategory.getObjectId());
                foundInCache = true;
            }

            if (!foundInCache) {
                // topic is not cached, so load it from the server
                TopicResponseType responseType = loadTopic(realm, notificationTopicId);
                if (responseType == TopicResponseType.SUCCESS) {
                    followedTopicIdsMpm.add(notificationTopicId);
                } else if (responseType == TopicResponseType.NOT_FOUND) {

                } else if (responseType == TopicResponseType.ERROR) {
                    // On a server error, the loop goes on with the other topics but keeps the
                    // stored history unchanged.
                    allTopicsLoaded = false;
                } else {
                    // On a network error, the loop stops and an exception notification is sent
                    // instead of a topics response; topics already saved in this run stay in
                    // Realm.
                    notifyAboutException(getNetworkException());
                    return;
                }
            }
        }

        // The history becomes exactly the resolved list, so ids that were not found disappear from
        // it.
        if (allTopicsLoaded) {
            BaseApplication.getInstance().getSharedPrefsData().replaceFollowedTopicsHistory(followedTopicIdsMpm);
        }
        handleSuccessResponse(followedTopicIdsMpm);
    }

    /**
     * Each topic is fetched and saved in its own transaction, which reads the tag from the "meta"
     * object of the response.
     */
    private TopicResponseType loadTopic(Realm realm, String notificationTopicId) {
        try {
            MpmServiceCaller mpmService = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter().create(MpmServiceCaller.class);
            Response response = mpmService.getTopic(notificationTopicId).execute();

            if (response.isSuccessful()) {
                JSONObject topicObject = getJSONObjectResponse(response).getJSONObject("meta");
                realm.beginTransaction();
                AuthorTagCategory.parseJsonResponseAndSaveToRealm(topicObject, realm, "tag");
                realm.commitTransaction();
                return TopicResponseType.SUCCESS;
            } else {
                // Only an error body that marks the tag as nonexistent gives NOT_FOUND; an error
                // body that cannot be parsed (null) or any other error gives ERROR.
                TopicsResponse serverError = getServerErrorObject(response);
                if (serverError != null && serverError.isUnExistingTag())
                    return TopicResponseType.NOT_FOUND;
                else
                    return TopicResponseType.ERROR;
            }
        } catch (Exception e) {
            // Cancels a transaction left open by a failed parse, so the same Realm can still be
            // used for the next topic.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            // An exception that is not a network error while the device is connected is recorded
            // to Crashlytics and counts as ERROR; otherwise it is NETWORK_ERROR, which stops the
            // whole batch.
            if (!BaseResponse.isNetworkError(e) && NetworkingUtils.isConnected(this)) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return TopicResponseType.ERROR;
            } else {
                return TopicResponseType.NETWORK_ERROR;
            }
        }
    }

    private void handleSuccessResponse(ArrayList<String> followedTopicIdsMpm) {
        TopicsResponse topicsResponse = new TopicsResponse();
        topicsResponse.mpmTopicIds = followedTopicIdsMpm;
        topicsResponse.setStatusOk();

        BaseApplication.postOnMain(topicsResponse);
    }

    public static void getTopics(Context context) {
        try {
            Intent intent = new Intent(context, NotificationsTopicsService.class);
            context.startService(intent);
        } catch (Exception e) {
            // A failure to start the service is posted as an error response.
            BaseApplication.postOnMain(new TopicsResponse(e));
        }
    }

    public static class TopicsResponse extends BaseResponse {

        /**
         * Starts as an empty list, so error responses return an empty list from getTopics rather
         * than null.
         */
        private ArrayList<String> mpmTopicIds = new ArrayList<>();

        public TopicsResponse() {
        }

        public TopicsResponse(Exception e) {
            super(e);
        }

        public ArrayList<String> getTopics() {
            return mpmTopicIds;
        }
    }

    /**
     * Per-topic outcome of loadTopic; loadTopics treats each value differently.
     */
    private enum TopicResponseType {
        NETWORK_ERROR, ERROR, SUCCESS, NOT_FOUND
    }
}
