/*
 * Stores a YouTube video as a Realm object keyed by its video id, together with its URL and title.
 * createYoutubeItem first looks for an existing row through find and creates one only when none
 * matches. It then overwrites the URL and title, so importing the same id again updates one row
 * instead of adding a duplicate.
 */
package com.zenririx.android.minutapominute.models;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_zenririx_android_minutapominute_models_YoutubeVideoRealmProxyInterface;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONException;

public class YoutubeVideo extends RealmObject
        implements com_zenririx_android_minutapominute_models_YoutubeVideoRealmProxyInterface {

    @PrimaryKey
    public String videoId;

    public String url;

    public String title;

    /**
     * When the instance is a Realm-generated proxy, the constructor binds it to its Realm context;
     * plain instances skip this step.
     */
    public YoutubeVideo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns the first stored video whose videoId equals id, or null when none matches; a null id
     * returns null without querying.
     */
    public static YoutubeVideo find(Realm realm, String id) {
        if (id == null) return null;
        return realm.where(YoutubeVideo.class).equalTo(ColumnNames.COLUMN_VIDEO_ID, id).findFirst();
    }

    public static YoutubeVideo createYoutubeItem(Realm realm, String url, String videoId, String title) throws JSONException {

        YoutubeVideo ytVideo = find(realm, videoId);
        if (ytVideo == null) {
            try {
                // Creating a row with a primary key must run inside a Realm write transaction. If
                // a row with this id already exists, Realm throws the constraint exception and the
                // catch fetches that row instead.
                ytVideo = realm.createObject(YoutubeVideo.class, videoId);
            } catch (RealmPrimaryKeyConstraintException e) {
                e.printStackTrace();
                ytVideo = realm.where(YoutubeVideo.class).equalTo(ColumnNames.COLUMN_VIDEO_ID, videoId).findFirst();
            }
        }
        ytVideo.realmSet$url(url);
        ytVideo.realmSet$title(title);
        return ytVideo;
    }

    /**
     * Proxy interface accessors that read and write the fields directly.
     */
    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public String realmGet$videoId() {
        return videoId;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Override
    public void realmSet$videoId(String videoId) {
        this.videoId = videoId;
    }

    public interface ColumnNames {
        String COLUMN_VIDEO_ID = "videoId";
    }

}
