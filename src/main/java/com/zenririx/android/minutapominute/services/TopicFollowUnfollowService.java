/*
 * Sends a follow-state change for one topic to the follow server, using the logged-in user's
 * bearer token, then mirrors that change in local notification settings. FOLLOW sends the chosen
 * notification value. UNFOLLOW sends NOTIFICATION_TAG_NONE through the same follow call. Any other
 * action goes to the unfollow endpoint. Once the response body reports ok, FOLLOW adds the topic
 * locally, every other action removes it, and UNFOLLOW_AND_DELETE also drops it from the
 * followed-topic history. The posted response carries the topic id and the action.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.FollowsCaller;
import com.zenririx.android.minutapominute.models.NotificationData;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationTypePickerDialog.Action;

import retrofit2.Response;

public class TopicFollowUnfollowService extends BaseIntentService<TopicFollowUnfollowService.FollowResponse> {

    private static final String PARAM_TOPIC_ID = "PARAM_TOPIC_ID";
    private static final String PARAM_ACTION = "PARAM_ACTION";
    private static final String PARAM_VALUE = "PARAM_VALUE";

    /**
     * The topic is sent as TAG_PREFIX plus its id, so topic 42 becomes "tag.42"; SOURCE goes with
     * every call.
     */
    static final String TAG_PREFIX = "tag.";
    static final String SOURCE = "mpmapp";

    private String topicId;
    /**
     * Stays null when the caller passed no value, because startFollowService omits the extra for a
     * null value.
     */
    private Integer value = null;
    private Action mAction;

    public TopicFollowUnfollowService() {
        super("TopicFollowUnfollowService", FollowResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        topicId = intent.getStringExtra(PARAM_TOPIC_ID);
        // A missing action extra gives null, which falls through to the unfollow endpoint and to
        // local removal.
        mAction = (Action) intent.getSerializableExtra(PARAM_ACTION);
        value = null;
        if (intent.hasExtra(PARAM_VALUE)) {
            value = intent.getIntExtra(PARAM_VALUE, NotificationData.NOTIFICATION_TAG_ALL);
        }
    }

    @Override
    public void handleLoad() throws Exception {
        FollowsCaller followsService = BaseApplication.getInstance().getRestAdapters().getFollowRestAdapter()
                .create(FollowsCaller.class);
        Response<FollowResponse> response;
        // FOLLOW and UNFOLLOW both use the follow endpoint and differ only in the value they send.
        if (mAction == Action.FOLLOW) {
            response = followsService.follow("Bearer " + BaseApplication.getInstance().getAppData().getLoggedUser().token,
                    String.valueOf(value), TAG_PREFIX + topicId, SOURCE).execute();
        } else if (mAction == Action.UNFOLLOW) {
            response = followsService.follow("Bearer " + BaseApplication.getInstance().getAppData().getLoggedUser().token,
                    String.valueOf(NotificationData.NOTIFICATION_TAG_NONE), TAG_PREFIX + topicId, SOURCE).execute();
        } else {
            // Used for UNFOLLOW_AND_DELETE and for any other action, including null.
            response = followsService.unfollow("Bearer " + BaseApplication.getInstance().getAppData().getLoggedUser().token,
                    TAG_PREFIX + topicId, SOURCE).execute();
        }
        if (response.isSuccessful()) {
            FollowResponse followResponse = response.body();
            // Local settings change only when the response body reports ok, but the response is
            // posted either way.
            if (followResponse.isOk()) {
                if (mAction == Action.FOLLOW) {
                    BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addTopic(topicId, value);
                } else {
                    BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeTopic(topicId);
                    if (mAction == Action.UNFOLLOW_AND_DELETE) BaseApplication.getInstance().getSharedPrefsData().deleteFollowedTopicFromHistory(topicId);
                }
            }
            // Adds the topic id and action so listeners can match the result to the request.
            modifyResponseObject(followResponse);
            BaseApplication.postOnMain(followResponse);
        } else {
            // Non-successful HTTP responses go to the base class's server-error handling.
            handleServerError(response);
        }
    }

    @Override
    public FollowResponse getResponseObject(Exception e) {
        FollowResponse followResponse = new FollowResponse(e);
        modifyResponseObject(followResponse);
        return followResponse;
    }

    @Override
    public void modifyResponseObject(FollowResponse followResponse) {
        followResponse.topicId = topicId;
        followResponse.action = mAction;
    }

    /**
     * If startService throws, an error response with the topic id and action is posted directly.
     */
    public static void startFollowService(Context context, String topicId, Action action, Integer value) {
        try {
            Intent intent = new Intent(context, TopicFollowUnfollowService.class);
            intent.putExtra(PARAM_TOPIC_ID, topicId);
            if (value != null) intent.putExtra(PARAM_VALUE, value);
            intent.putExtra(PARAM_ACTION, action);
            context.startService(intent);
        } catch (Exception e) {
            FollowResponse followResponse = new FollowResponse(e);
            followResponse.topicId = topicId;
            followResponse.action = action;
            BaseApplication.postOnMain(followResponse);
        }
    }

    public static class FollowResponse extends BaseResponse {
        /**
         * Package-private; set by modifyResponseObject or by startFollowService's error path, and
         * read through the getters.
         */
        String topicId;
        Action action;

        public FollowResponse(Exception exception) {
            super(exception);
        }

        public FollowResponse() {

        }

        public String getTopicId() {
            return topicId;
        }

        public Action getAction() {
            return action;
        }
    }
}
