/*
 * Drains the local queue of tracker events on the worker thread. It reads the events awaiting sync
 * from Realm and sends each one with a blocking call to the endpoint its JSON shape selects. When
 * the reply is successful, it marks that event synced in its own transaction. Any exception ends
 * the pass and leaves the remaining events queued.
 */
package com.zenririx.android.minutapominute.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.BeamServiceCaller;
import com.zenririx.android.minutapominute.data.beam.BeamAudioJson;
import com.zenririx.android.minutapominute.data.beam.BeamPageviewJson;
import com.zenririx.android.minutapominute.models.BeamSync;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Sends the queued tracker events, oldest first, and marks each one the tracker accepts as synced.
 * Audio events carry a "category" key, pageviews do not. Nothing is posted back.
 */
public class BeamSyncService extends IntentService {

    private static final String JSON_CATEGORY = "category";

    public BeamSyncService() {
        super("BeamSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BeamServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getBeamRestAdapter().create(BeamServiceCaller.class);
        Gson gson = new Gson();
        Realm realm = Realm.getDefaultInstance();
        try {
            // Walks a copy, so marking events synced inside the loop does not change the list
            // being iterated.
            List<BeamSync> events = new ArrayList<>(BeamSync.getBeamEventsToSync(realm));
            for (BeamSync event : events) {
                Response<Void> response;
                if (new JSONObject(event.json).has(JSON_CATEGORY)) {
                    response = caller.postBeamAudioEvent(gson.fromJson(event.json, BeamAudioJson.class)).execute();
                } else {
                    response = caller.postBeamArticleEvent(gson.fromJson(event.json, BeamPageviewJson.class)).execute();
                }
                // A refused event stays queued for the next sync.
                if (response.isSuccessful()) {
                    // One transaction per event, so events synced before a later failure stay
                    // marked.
                    realm.beginTransaction();
                    event.markSynced();
                    realm.commitTransaction();
                }
            }
        } catch (Exception e) {
            // A failure between begin and commit leaves a transaction open; it is cancelled so the
            // Realm is not closed mid-transaction.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            // IOExceptions are expected offline and are not recorded.
            if (!BaseResponse.isNetworkError(e)) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        realm.close();
    }

    public static void syncBeam(Context context) {
        try {
            Intent intent = new Intent(context, BeamSyncService.class);
            // An exception from startService is dropped; the events stay queued for the next call.
            context.startService(intent);
        } catch (Exception e) {
        }
    }
}
