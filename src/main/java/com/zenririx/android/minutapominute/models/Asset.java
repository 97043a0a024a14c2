/*
 * Realm model for downloaded script and style files, keyed by a random UUID and looked up by id or
 * url. Deletion happens in two phases. markForDelete only sets a flag, getAssetsToDelete returns
 * the flagged rows, and the script, style and old-id queries see only rows that are not flagged.
 */
package com.zenririx.android.minutapominute.models;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Asset extends RealmObject {

    public static final String TYPE_SCRIPT = "script";
    public static final String TYPE_STYLE = "style";

    public interface ColumnNames {
        String ASSET_ID = "id";
        String TYPE = "type";
        String URL = "url";
        String DELETE = "delete";
    }

    @PrimaryKey
    String id;
    String type;
    String fileName;
    String url;
    boolean delete;

    public String getId() {
        return id;
    }
    public String getFileName() {
        return fileName;
    }

    /**
     * Only the flag changes, so the row stays stored and findAsset, find and someAssetsExists
     * still return it. As with any managed Realm object, this needs an open write transaction.
     */
    public void markForDelete() {
        delete = true;
    }

    public static Asset findAsset(Realm realm, String url) {
        RealmQuery<Asset> assets = realm.where(Asset.class);
        assets.equalTo(ColumnNames.URL, url);
        return assets.findFirst();
    }

    public static RealmResults<Asset> getAssetsToDelete(Realm realm) {
        RealmQuery<Asset> assets = realm.where(Asset.class);
        assets.equalTo(ColumnNames.DELETE, true);
        return assets.findAll();
    }

    /**
     * Copies the ids of the unflagged assets into a plain list, which stays usable after the Realm
     * is closed.
     */
    public static List<String> getOldAssetIds(Realm realm) {
        List<String> ids = new ArrayList<>();
        RealmQuery<Asset> assets = realm.where(Asset.class);
        assets.equalTo(ColumnNames.DELETE, false);
        RealmResults<Asset> assetsResult = assets.findAll();
        for (Asset a : assetsResult) {
            ids.add(a.id);
        }
        return ids;
    }

    public static RealmResults<Asset> getScripts(Realm realm) {
        RealmQuery<Asset> assets = realm.where(Asset.class);
        assets.equalTo(ColumnNames.TYPE, TYPE_SCRIPT);
        assets.equalTo(ColumnNames.DELETE, false);
        return assets.findAll();
    }

    public static RealmResults<Asset> getStyles(Realm realm) {
        RealmQuery<Asset> assets = realm.where(Asset.class);
        assets.equalTo(ColumnNames.TYPE, TYPE_STYLE);
        assets.equalTo(ColumnNames.DELETE, false);
        return assets.findAll();
    }

    /**
     * Opens and closes its own default Realm, so callers need none. The count includes rows
     * already flagged for delete.
     */
    public static boolean someAssetsExists() {
        Realm realm = Realm.getDefaultInstance();
        boolean exists = realm.where(Asset.class).count() > 0;
        realm.close();
        return exists;
    }

    public static Asset find(Realm realm, String id) {
        if (id == null) {
            return null;
        }
        return realm.where(Asset.class).equalTo(ColumnNames.ASSET_ID, id).findFirst();
    }

    /**
     * Each call normally creates a new row, because the key is a fresh random UUID and the lookup
     * before it finds nothing. The catch only covers a key clash, by rereading that row. The
     * delete flag starts false, so the asset appears in the script or style queries at once.
     */
    public static Asset parseJsonResponseAndSaveToRealm(Realm realm, String url, String type, String fileName) {

        String assetId = UUID.randomUUID().toString();

        Asset item = find(realm, assetId);
        if (item == null) {
            try {
                item = realm.createObject(Asset.class, assetId);//must be in transaction
            } catch (RealmPrimaryKeyConstraintException e) {
                e.printStackTrace();
                item = find(realm, assetId);
            }
        }

        item.url = url;
        item.fileName = fileName;
        item.type = type;

        return item;
    }
}
