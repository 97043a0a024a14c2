/*
 * Fetches the next page of posts after a given item and saves them in Realm. The page comes either
 * for one topic or for a feed filtered by category, excluded categories and importance. startLoad
 * packs the arguments into intent extras, initParams reads them back, and handleLoad makes the
 * request. handleLoad stores every post in one transaction and posts a response with the saved ids
 * to the main thread. The response also carries the screen id and last item id, so a listener can
 * match it to its request; if the service cannot be started, startLoad posts an error response
 * carrying the same ids.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.models.item.Post;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class NextAudioPageService extends BaseIntentService<NextAudioPageService.NextAudioPageResponse> {

    /**
     * Intent extra keys written by startLoad and read by initParams; a key changed in one place
     * must change in the other.
     */
    private static String PARAM_SCREEN_ID = "PARAM_SCREEN_ID";
    private static String PARAM_LAST_ITEM_ID = "PARAM_LAST_ITEM_ID";
    private static String PARAM_CATEGORY = "PARAM_CATEGORY";
    private static String PARAM_EXCLUDED_CATEGORIES = "PARAM_EXCLUDED_CATEGORIES";
    private static String PARAM_ONLY_IMPORTANT = "PARAM_ONLY_IMPORTANT";
    private static String PARAM_TOPIC_ID = "PARAM_TOPIC_ID";

    private String screenId;
    private String lastItemId;
    private String parameterCategory;
    private String excludedCategories;
    private boolean onlyImportant;
    private String topicId;

    public NextAudioPageService() {
        super("NextAudioPageService", NextAudioPageResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        // String extras that were not supplied come back as null, and onlyImportant defaults to
        // false.
        screenId = intent.getStringExtra(PARAM_SCREEN_ID);
        lastItemId = intent.getStringExtra(PARAM_LAST_ITEM_ID);
        topicId = intent.getStringExtra(PARAM_TOPIC_ID);
        parameterCategory = intent.getStringExtra(PARAM_CATEGORY);
        excludedCategories = intent.getStringExtra(PARAM_EXCLUDED_CATEGORIES);
        onlyImportant = intent.getBooleanExtra(PARAM_ONLY_IMPORTANT, false);
    }

    @Override
    public void handleLoad() throws Exception {
        // Load from Server and save into DB, post the result when ready

        MpmServiceCaller mpmService = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter()
                .create(MpmServiceCaller.class);

        // Stays null rather than 0 when onlyImportant is false, so the importance filter is either
        // 1 or null.
        Integer nImportant = null;
        if (onlyImportant)
            nImportant = 1;

        Response<JsonObject> response = null;
        // Any non-null topicId, even an empty one, selects the topic endpoint, and that call does
        // not pass the category or excluded categories.
        if (topicId != null) {
            response = mpmService.getNewItemsForTopicNextPage(lastItemId, nImportant, topicId).execute();
        } else {
            response = mpmService.getNewItemsNextPage(lastItemId, parameterCategory, excludedCategories, nImportant).execute();
        }

        if (response.isSuccessful()) {
            // All posts on the page are saved in a single transaction that is committed only after
            // the whole array has been parsed.
            getRealm().beginTransaction();

            JSONObject jsonObject = getJSONObjectResponse(response);
            JSONArray audioObjectsArray = jsonObject.getJSONArray("posts");

            // Ids are collected in the order the server returned the posts.
            ArrayList<String> postIds = new ArrayList<>();
            for (int i = 0; i < audioObjectsArray.length(); i++) {
                Post post = Post.parseJsonResponseAndSaveToRealm(audioObjectsArray.getJSONObject(i), getRealm());
                postIds.add(post.getIdString());
            }

            Log.e("testtt", "audio next page: " + TextUtils.join(",", postIds));
            getRealm().commitTransaction();
            SystemClock.sleep(200);


            NextAudioPageResponse responseObject = new NextAudioPageResponse();
            responseObject.itemIds = postIds;
            responseObject.setStatusOk();

            // Adds the screen id and last item id before posting.
            modifyResponseObject(responseObject);

            BaseApplication.postOnMain(responseObject);

        } else {
            // Non-successful HTTP responses are passed to the base class's server-error handling;
            // nothing is posted from here.
            handleServerError(response);
        }
    }

    @Override
    public NextAudioPageResponse getResponseObject(Exception e) {
        return new NextAudioPageResponse(e);
    }

    @Override
    public void modifyResponseObject(NextAudioPageResponse responseObject) {
        responseObject.screenId = screenId;
        responseObject.lastItemId = lastItemId;
    }

    /**
     * If startService throws, an error response carrying screenId and lastItemId is posted
     * instead, so the listener for that screen still gets an answer.
     */
    public static void startLoad(Context context, String screenId, String lastItemId, String topicId,
                                 String category, String excludedCategories, boolean onlyImportant) {
        try {
            Intent intent = new Intent(context, NextAudioPageService.class);

            intent.putExtra(PARAM_SCREEN_ID, screenId);
            intent.putExtra(PARAM_LAST_ITEM_ID, lastItemId);
            intent.putExtra(PARAM_TOPIC_ID, topicId);
            intent.putExtra(PARAM_CATEGORY, category);
            intent.putExtra(PARAM_EXCLUDED_CATEGORIES, excludedCategories);
            intent.putExtra(PARAM_ONLY_IMPORTANT, onlyImportant);

            context.startService(intent);
        } catch (Exception e) {
            NextAudioPageResponse response = new NextAudioPageResponse(e);
            response.screenId = screenId;
            response.lastItemId = lastItemId;
            BaseApplication.postOnMain(response);
        }
    }

    /**
     * Event posted on the main thread; itemIds is set only on success, so it is null on error
     * responses.
     */
    public static class NextAudioPageResponse extends BaseResponse {
        public String screenId;
        public String lastItemId;
        public ArrayList<String> itemIds;

        public NextAudioPageResponse(Exception e) {
            super(e);
        }

        public NextAudioPageResponse() {
        }
    }
}
