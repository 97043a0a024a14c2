/*
 * Realm model for an article's audio track, filled from a JSON object by upserting on its id. Time
 * values are stored in seconds and converted to milliseconds by the getters. The settings array is
 * kept as JSON text and parsed on every query. isNativeAudio and isNeuralAudio test it for the
 * "native" and "neural" entries.
 */
package com.zenririx.android.minutapominute.models;

import android.text.TextUtils;

import com.zenririx.android.minutapominute.utils.RealmJsonImporter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Audio extends RealmObject {

    private static final String SETTING_NATIVE = "native";
    private static final String SETTING_NEURAL = "neural";

    public interface ColumnNames {
        String ID = "id";
    }

    public enum JsonField {

        ID("id"),
        URL("url"),
        SIZE("size"),
        DURATION("duration"),
        LOCK("lock"),
        SETTINGS("settings"),
        NAME("name"),
        VOICE("voice");


        private String fieldName;

        JsonField(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return fieldName;
        }
    }


    @PrimaryKey
    String id;
    String url;
    Integer size;
    Integer duration;
    Integer lock;
    String settingsJson;
    String name;
    String voice;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getVoice() {
        return voice;
    }

    public String getName() {
        return name;
    }

    /**
     * A lock of 0, a negative value or no value at all means unlocked.
     */
    public boolean audioIsLocked() {
        return lock != null && lock > 0;
    }

    /**
     * Seconds to milliseconds, e.g. 30 becomes 30000. Call it only when audioIsLocked is true,
     * since a null lock cannot be unboxed.
     */
    public Integer getLockInMilis() {
        return lock * 1000;
    }

    /**
     * A missing duration counts as 0; otherwise 95 seconds becomes 95000.
     */
    public Integer getDurationInMilis() {
        if (duration != null) {
            return duration * 1000;
        }
        return 0;
    }

    /**
     * Parses text such as ["native","neural"] on each call. Empty text, or text Gson cannot read,
     * gives an empty list, so both setting checks then return false.
     */
    public List<String> getSettingsList() {
        if (!TextUtils.isEmpty(settingsJson)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                return gson.fromJson(settingsJson, type);
            } catch (Exception e) {
            }
        }
        return new ArrayList<>();
    }

    public boolean isNativeAudio() {
        return getSettingsList().contains(SETTING_NATIVE);
    }

    public boolean isNeuralAudio() {
        return getSettingsList().contains(SETTING_NEURAL);
    }

    public static Audio find(Realm realm, String id) {
        if (id == null) {
            return null;
        }
        return realm.where(Audio.class).equalTo(ColumnNames.ID, id).findFirst();
    }

    /**
     * Reuses the row with the JSON id or creates it; if creation hits a key clash, the existing
     * row is read instead. Each scalar field's current value is passed to the importer alongside
     * its JSON name as the value to fall back on. The caller must hold a write transaction.
     */
    public static Audio parseJsonResponseAndSaveToRealm(JSONObject json, Realm realm) throws JSONException {

        RealmJsonImporter dataParser = new RealmJsonImporter(json);

        String id = dataParser.getId(JsonField.ID.getFieldName());

        Audio item = find(realm, id);
        if (item == null) {
            try {
                item = realm.createObject(Audio.class, id);//must be in transaction
            } catch (RealmPrimaryKeyConstraintException e) {
                e.printStackTrace();
                item = find(realm, id);
            }
        }

        item.url = dataParser.parseStringIfPresentInJson(JsonField.URL.getFieldName(), item.url);
        item.size = dataParser.parseIntegerIfPresentInJson(JsonField.SIZE.getFieldName(), item.size);
        item.duration = dataParser.parseIntegerIfPresentInJson(JsonField.DURATION.getFieldName(), item.duration);
        item.lock = dataParser.parseIntegerIfPresentInJson(JsonField.LOCK.getFieldName(), item.lock);
        item.voice = dataParser.parseStringIfPresentInJson(JsonField.VOICE.getFieldName(), item.voice);
        item.name = dataParser.parseStringIfPresentInJson(JsonField.NAME.getFieldName(), item.name);
        // A missing or non-array settings field throws here and is ignored, so the previously
        // stored settings text stays in place.
        try {
            item.settingsJson = json.getJSONArray(JsonField.SETTINGS.getFieldName()).toString();
        } catch (Exception e) {
        }

        return item;
    }
}
