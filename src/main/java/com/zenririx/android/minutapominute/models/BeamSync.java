/*
 * Stores Beam event JSON in Realm as an outbox with an integer sync state. createSyncObject adds
 * rows as unsynced and must run inside a write transaction. getBeamEventsToSync returns only
 * unsynced rows, oldest createdAt first, and markSynced moves a row out of that set.
 */
package com.zenririx.android.minutapominute.models;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * Save json here and trigger sync when needed.
 */
public class BeamSync extends RealmObject {

    private static final int STATE_UN_SYNCED = 0;
    private static final int STATE_SYNCED = 1;
    private static final int STATE_SYNC_IN_PROGRESS = 2;

    @PrimaryKey
    public String id;

    public String json;
    public int syncState;
    public Long createdAt; // timestamp (for sorting)

    public BeamSync() {
    }

    public static void createSyncObject(Realm realm, String json, Long createdAt) {
        // createObject needs an open write transaction, which the caller supplies.
        BeamSync object = realm.createObject(BeamSync.class, UUID.randomUUID().toString());
        object.json = json;
        object.syncState = STATE_UN_SYNCED;
        object.createdAt = createdAt;
    }

    /**
     * Called inside a write transaction once the tracker has accepted the event.
     */
    public void markSynced() {
        syncState = STATE_SYNCED;
    }

    public static RealmResults<BeamSync> getBeamEventsToSync(Realm realm) {

        RealmQuery<BeamSync> beamSyncRealmQuery = realm.where(BeamSync.class);
        // Rows in any other state are left out of the result.
        beamSyncRealmQuery.equalTo(ColumnNames.SYNC_STATE, STATE_UN_SYNCED);
        // Ascending by createdAt, so events are returned in the order they were created.
        beamSyncRealmQuery.sort(ColumnNames.CREATED_AT);

        return beamSyncRealmQuery.findAll();
    }

    public interface ColumnNames {
        String SYNC_STATE = "syncState";
        String CREATED_AT = "createdAt";
    }
}
