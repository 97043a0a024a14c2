/*
 * Runs as a BaseIntentService: initParams stores the live id, and handleLoad fetches the live with
 * a blocking call. On a successful reply it saves the first entry of "lives" and posts an ok
 * response, while a refused reply goes to handleServerError. Every response, ok or error, carries
 * the requested id through modifyResponseObject.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.google.gson.JsonObject;

import org.json.JSONArray;

import retrofit2.Response;

/**
 * Loads one live by id and saves it to Realm as a "live", where the live screen reads its address.
 */
public class LiveDetailService extends BaseIntentService<LiveDetailService.LiveDetailResponse> {

    private static final String PARAM_LIVE_ID = "PARAM_LIVE_ID";
    private static final String JSON_LIVES = "lives";

    /**
     * Set anew for each Intent, and read back by modifyResponseObject on both the success and the
     * error path.
     */
    private String mLiveId;

    public LiveDetailService() {
        super("LiveDetailService", LiveDetailResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mLiveId = intent.getStringExtra(PARAM_LIVE_ID);
    }

    @Override
    public void handleLoad() throws Exception {
        MpmServiceCaller mpmService = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter()
                .create(MpmServiceCaller.class);
        Response<JsonObject> response = mpmService.getLive(mLiveId).execute();

        if (response.isSuccessful()) {
            // An unknown id gives an empty array, and getJSONObject(0) then fails the load.
            JSONArray livesArray = getJSONObjectResponse(response).getJSONArray(JSON_LIVES);
            // If parsing throws inside the transaction, the base class cancels it, so nothing of
            // this live is saved.
            getRealm().beginTransaction();
            // Only element 0 is saved; any further entries are ignored.
            AuthorTagCategory.parseJsonResponseAndSaveToRealm(livesArray.getJSONObject(0), getRealm(), "live");
            getRealm().commitTransaction();

            LiveDetailResponse liveResponse = new LiveDetailResponse();
            liveResponse.setStatusOk();
            modifyResponseObject(liveResponse);
            BaseApplication.postOnMain(liveResponse);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public LiveDetailResponse getResponseObject(Exception e) {
        return new LiveDetailResponse(e);
    }

    @Override
    public void modifyResponseObject(LiveDetailResponse response) {
        response.id = mLiveId;
    }

    /**
     * Only queues the request; the load and its response happen later on the service's worker
     * thread.
     */
    public static void startLiveDetailService(Context context, String liveId) {
        try {
            Intent intent = new Intent(context, LiveDetailService.class);
            intent.putExtra(PARAM_LIVE_ID, liveId);
            context.startService(intent);
        } catch (Exception e) {
            // When the service cannot start, the error response is built here with the same id,
            // because modifyResponseObject never runs.
            LiveDetailResponse response = new LiveDetailResponse(e);
            response.id = liveId;
            BaseApplication.postOnMain(response);
        }
    }

    public static class LiveDetailResponse extends BaseResponse {
        public String id;

        public LiveDetailResponse(Exception e) {
            super(e);
        }

        public LiveDetailResponse() {
        }
    }
}
