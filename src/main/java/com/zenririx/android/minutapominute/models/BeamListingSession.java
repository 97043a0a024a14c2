/*
 * Keeps one visit to an article listing as a Realm record and sends its Beam load and progress
 * events. createSession stores the URL, referer and a zero timer, and queues a load event in the
 * same transaction. It then queues a first progress event after the commit. Each increaseTimer
 * call adds a second and queues a progress event on every 30th second, and finishSession sends a
 * final progress event with the sync flag set before deleting the record. Every event step is
 * skipped when listingUrl is empty.
 */
package com.zenririx.android.minutapominute.models;

import android.text.TextUtils;
import android.util.Log;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.data.beam.BeamPageviewJson;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class BeamListingSession extends RealmObject {

    /**
     * Every 30th second counted by increaseTimer queues a progress event.
     */
    private static final int TIME_SPENT_EVENT_AUTO_LOG_IN_SECONDS = 30;

    @PrimaryKey
    public String id;

    String listingUrl;
    String referer;
    /**
     * Boxed type, set to 0 at creation and unboxed by getTimeSpent.
     */
    Integer timeSpent;
    /**
     * The id returned by createListLoadEvent, stored with the session in the creation transaction.
     */
    String lastSessionId;

    public BeamListingSession() {
    }

    /**
     * @param listingUrl url of index page or personal listing of articles
     * @return sessionId
     * */
    public static String createSession(Realm realm, String listingUrl) {
        // Same as the overload below with a null referer.
        return createSession(realm, listingUrl, null);
    }

    /**
     * @param listingUrl url of index page or personal listing of articles
     * @return sessionId
     * */
    public static String createSession(Realm realm, String listingUrl, String referer) {
        realm.beginTransaction();
        BeamListingSession session = realm.createObject(BeamListingSession.class, UUID.randomUUID().toString());
        session.listingUrl = listingUrl;
        session.referer = referer;
        session.timeSpent = 0;

        // Runs inside the open transaction, so lastSessionId is committed together with the new
        // session.
        session.createLoadEvent();
        realm.commitTransaction();

        // Queued after the commit, while timeSpent is still 0.
        session.createTimeSpentEvent(false);

        // Returns the id rather than the object, and callers look it up again with find.
        return session.id;
    }

    private void createLoadEvent() {
        if (!TextUtils.isEmpty(getListingUrl())) {
            lastSessionId = BeamPageviewJson.createListLoadEvent(getRealm(), this);
            BaseApplication.getInstance().syncBeam();
        }
    }


    public String getLastSessionId() {
        return lastSessionId;
    }

    public String getListingUrl() {
        return listingUrl;
    }

    public String getReferer() {
        return referer;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public void increaseTimer() {

        if (!TextUtils.isEmpty(getListingUrl())) {

            getRealm().beginTransaction();
            this.timeSpent = this.timeSpent + 1;
            Log.e("beam", "increaseTimer " + this.timeSpent);
            getRealm().commitTransaction();

            // For example, seconds 30, 60 and 90 each queue a progress event outside the timer
            // transaction.
            if (timeSpent > 0 && timeSpent % TIME_SPENT_EVENT_AUTO_LOG_IN_SECONDS == 0) {
                createTimeSpentEvent(false);
            }
        }
    }

    public void finishSession(Realm realm) {
        Log.e("beam", "finishSession");
        if (!TextUtils.isEmpty(getListingUrl())) {
            Log.e("beam", "finishSession with url");
            createTimeSpentEvent(true);
        }

        // Runs even when no event was sent, and afterwards this object is invalid.
        this.delete(realm);
    }

    /**
     * withSync goes on to createListProgressEvent, and syncBeam is called either way.
     */
    public void createTimeSpentEvent(boolean withSync) {

        if (!TextUtils.isEmpty(getListingUrl())) {

            BeamPageviewJson.createListProgressEvent(this, withSync);
            BaseApplication.getInstance().syncBeam();
        }
    }

    public void delete(Realm realm) {
        // Opens its own transaction, so the caller must not already be in one on this Realm.
        realm.beginTransaction();
        this.deleteFromRealm();
        realm.commitTransaction();
    }

    /**
     * Returns null for a null id, otherwise the first match or null.
     */
    public static BeamListingSession find(Realm realm, String id) {
        if (id == null) {
            return null;
        }
        return realm
                .where(BeamListingSession.class)
                .equalTo("id", id)
                .findFirst();
    }

    public static RealmResults<BeamListingSession> getAllSessions(Realm realm) {
        return realm
                .where(BeamListingSession.class)
                .findAll();
    }

    /**
     * Field names, as the schema migration in BaseApplication uses them.
     */
    public interface Fields {
        String id = "id";
        String listingUrl = "listingUrl";
        String referer = "referer";
        String lastSessionId = "lastSessionId";
        String timeSpent = "timeSpent";
    }
}
