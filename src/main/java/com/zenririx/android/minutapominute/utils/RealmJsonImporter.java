/*
 * Wraps one JSONObject and reads typed fields from it. Each parse*IfPresentInJson method returns
 * the caller's default when the key is absent, null when the key holds JSON null, and otherwise
 * the value coerced by the matching JSONObject getter. getId instead accepts only number or string
 * ids and returns them as text.
 */
package com.zenririx.android.minutapominute.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmJsonImporter {

    private JSONObject jsonObject;
    public static final String TAG = "RealmJsonImporter";

    public RealmJsonImporter(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }


    /**
     * {"id": 12} gives "12", {"id": 1.5} gives "1.5" and {"id": "a7"} gives "a7". A number too
     * large for int arrives from org.json as a Long, and that, like a boolean, object or JSON
     * null, falls through to null, as does a missing key.
     */
    public String getId(String jsonField) throws JSONException {
        if (jsonObject.has(jsonField)) {
            Object obj = jsonObject.get(jsonField);
            if (obj instanceof Integer) {
                return String.valueOf(obj);
            } else if (obj instanceof Double) {
                return String.valueOf(obj);
            } else if (obj instanceof String) {
                return (String) obj;
            }
        }
        return null;
    }


    public String parseStringIfPresentInJson(String fieldName, String defVal) throws JSONException {
        String result;
        // An explicit JSON null does not fall back to defVal; it returns null through parseString.
        if (jsonObject.has(fieldName)) {
            result = parseString(fieldName);
        } else {
            result = defVal;
        }
        return result;

    }


    public Integer parseIntegerIfPresentInJson(String fieldName, Integer defVal) throws JSONException {
        Integer result;
        if (jsonObject.has(fieldName)) {
            // getInt coerces, so {"n": "7"} gives 7 and {"n": 2.9} gives 2. A value that cannot be
            // converted, such as "x", throws JSONException to the caller.
            result = parseInteger(fieldName);
        } else {
            result = defVal;
        }
        return result;
    }

    public Boolean parsBooleanIfPresentInJson(String fieldName, Boolean defVal) throws JSONException {
        Boolean result;
        if (jsonObject.has(fieldName)) {
            result = parseBoolean(fieldName);
        } else {
            result = defVal;
        }
        return result;
    }

    public Double parseDoubleIfPresentInJson(String fieldName, Double defVal) throws JSONException {
        Double result;
        if (jsonObject.has(fieldName)) {
            result = parseDouble(fieldName);
        } else {
            result = defVal;
        }
        return result;
    }

    public Long parseLongIfPresentInJson(String fieldName, Long defVal) throws JSONException {
        Long result;
        if (jsonObject.has(fieldName)) {
            result = parseLong(fieldName);
        } else {
            result = defVal;
        }
        return result;
    }


    /**
     * The isNull check comes first because the org.json getters would otherwise turn JSON null
     * into a string or throw rather than return null.
     */
    private String parseString(String fieldName) throws JSONException {
        return jsonObject.isNull(fieldName) ? null : jsonObject.getString(fieldName);
    }

    private Integer parseInteger(String fieldName) throws JSONException {
        return jsonObject.isNull(fieldName) ? null : jsonObject.getInt(fieldName);
    }

    private Boolean parseBoolean(String fieldName) throws JSONException {
        return jsonObject.isNull(fieldName) ? null : jsonObject.getBoolean(fieldName);
    }

    private Double parseDouble(String fieldName) throws JSONException {
        return jsonObject.isNull(fieldName) ? null : jsonObject.getDouble(fieldName);
    }

    private Long parseLong(String fieldName) throws JSONException {
        return jsonObject.isNull(fieldName) ? null : jsonObject.getLong(fieldName);
    }

}
