/*
 * initParams keeps the post id, and handleLoad asks for that post with a blocking call. On success
 * it saves the first element of "posts" to Realm inside one transaction and posts an ok
 * DetailResponse. A non-successful reply is handed to handleServerError. Exceptions, including
 * those from a reply with no "posts", reach the base class, which posts an error response.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.models.item.Post;
import com.google.gson.JsonObject;

import org.json.JSONArray;

import retrofit2.Response;

/**
 * Loads one post by id and saves it to Realm, where the detail screen reads it.
 */
public class MpmDetailService extends BaseIntentService<MpmDetailService.DetailResponse> {

    private static final String PARAM_MPM_ID = "PARAM_MPM_ID";
    private static final String JSON_POSTS = "posts";

    /**
     * Null when the Intent carries no id; it is still echoed back in the response.
     */
    private String mMpmId;

    public MpmDetailService() {
        super("MpmDetailService", DetailResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mMpmId = intent.getStringExtra(PARAM_MPM_ID);
    }

    @Override
    public void handleLoad() throws Exception {
        MpmServiceCaller mpmService = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter()
                .create(MpmServiceCaller.class);
        // Runs synchronously on the service's worker thread, as IntentService handles one Intent
        // at a time.
        Response<JsonObject> response = mpmService.getMpmItem(mMpmId).execute();

        if (response.isSuccessful()) {
            // An unknown id gives an empty array, and getJSONObject(0) then fails the load.
            JSONArray postsArray = getJSONObjectResponse(response).getJSONArray(JSON_POSTS);
            getRealm().beginTransaction();
            // Only the first post is stored; a failure here leaves the transaction open for the
            // base class to cancel.
            Post.parseJsonResponseAndSaveToRealm(postsArray.getJSONObject(0), getRealm());
            getRealm().commitTransaction();

            DetailResponse detailResponse = new DetailResponse();
            detailResponse.setStatusOk();
            modifyResponseObject(detailResponse);
            BaseApplication.postOnMain(detailResponse);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public DetailResponse getResponseObject(Exception e) {
        return new DetailResponse(e);
    }

    /**
     * The id is set on errors too, because the screen drops responses for other posts.
     */
    @Override
    public void modifyResponseObject(DetailResponse response) {
        response.id = mMpmId;
    }

    /**
     * Queues the load and returns; the response arrives later through postOnMain.
     */
    public static void startMpmService(Context context, String mpmId) {
        try {
            Intent intent = new Intent(context, MpmDetailService.class);
            intent.putExtra(PARAM_MPM_ID, mpmId);
            context.startService(intent);
        } catch (Exception e) {
            // A service that fails to start posts its error response here, with the id set by hand
            // in place of modifyResponseObject.
            DetailResponse response = new DetailResponse(e);
            response.id = mpmId;
            BaseApplication.postOnMain(response);
        }
    }

    public static class DetailResponse extends BaseResponse {
        public String id;

        public DetailResponse(Exception e) {
            super(e);
        }

        public DetailResponse() {
        }
    }
}
