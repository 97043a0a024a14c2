/*
 * Stores an image record in Realm together with a JSON list of its available sizes, and resolves a
 * requested display width to a concrete URL or local file. parseJsonResponseAndSaveToRealm creates
 * or updates the record from a server response, while the getters decode sizesJson on each call
 * and pick the closest width. Local files, when present, are looked up in the application's images
 * folder by id and chosen width. The save method must run inside a Realm write transaction, since
 * it creates and modifies managed objects.
 */
package com.zenririx.android.minutapominute.models.item;

import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.utils.RealmJsonImporter;
import com.zenririx.android.minutapominute.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Image extends RealmObject {

    /**
     * Holds the type prefix, a dot and the server id, so icons and images sharing a server id stay
     * distinct.
     */
    @PrimaryKey
    String id;
    String excerpt;
    public String targetLink;
    /**
     * Raw JSON array text of width, height and url entries, decoded by getImageSizes.
     */
    String sizesJson;
    /**
     * Queried by getImagesToDownload, so the field name must match SHOULD_BE_DOWNLOADED.
     */
    public boolean shouldBeDownloaded;
    public static final String TYPE_ICON = "icon";
    public static final String TYPE_IMAGE = "image";

    public interface ColumnNames {
        String ID = "id";
        String SHOULD_BE_DOWNLOADED = "shouldBeDownloaded";
    }

    public enum JsonField {
        ID("id", int.class),
        SIZES("sizes", int.class),
        TARGET_LINK("target_link", String.class),
        EXCERPT("excerpt", int.class);

        private String fieldName;
        private Class clazz;

        JsonField(String fieldName, Class clazz) {
            this.fieldName = fieldName;
            this.clazz = clazz;
        }

        public String getFieldName() {
            return fieldName;
        }

        public Class getClazz() {
            return clazz;
        }
    }

    public String getId(){
        return id;
    }

    public String getTargetLink(){
        // Empty strings are reported as null, so callers need only a null check.
        if (!TextUtils.isEmpty(targetLink)){
            return targetLink;
        } else {
            return null;
        }
    }

    public String getImagePreview(){
        return getImageUrl(BaseApplication.getInstance().getFullWidthImageSize());
    }

    public ImageSize getImagePreviewObject(){
        return getImageSize(BaseApplication.getInstance().getFullWidthImageSize());
    }


    public String getImage(){
        // Double the full-width size, e.g. 720 requests the stored size nearest 1440.
        return getImageUrl(BaseApplication.getInstance().getFullWidthImageSize() * 2);
    }

    public String getImageUrl(final int imageWidth){
        ImageSize imageSize = getImageSize(imageWidth);
        return imageSize != null ? imageSize.url : null;
    }

    /**
     * Prefers a downloaded local file and falls back to the remote URL when none exists.
     */
    public String getImageForWebView(int imageWidth){
        File file = getImageFile(imageWidth);
        if (file != null){
            return file.getAbsolutePath();
        } else {
            return getImageUrl(imageWidth);
        }
    }

    private File getImageFile(int imageWidth){
        ImageSize imageSize = getImageSize(imageWidth);
        if (imageSize != null){
            // With id "image.42" and a chosen width of 640, this looks for "image.42_640" in the
            // images folder.
            File file = new File(BaseApplication.getInstance().getImagesFolder().toString() + "/" + id + "_" + imageSize.width);
            return file.exists() ? file : null;
        } else {
            return null;
        }
    }

    // Returns the stored size whose width is closest to the requested one
    public ImageSize getImageSize(final int imageWidth){
        List<ImageSize> sizes = getImageSizes();
        // A missing or empty sizes list yields null instead of failing.
        if (sizes != null && !sizes.isEmpty()){
            // Each call decodes a fresh list, so sorting it does not touch the stored JSON.
            Collections.sort(sizes, new Comparator<ImageSize>() {
                @Override
                public int compare(ImageSize lhs, ImageSize rhs) {
                    // Widths 320, 640 and 1280 against a request of 700 give differences 380, 60
                    // and 580, so 640 comes first; on a tie the stable sort keeps JSON order.
                    return lhs.getWidthDiff(imageWidth) - rhs.getWidthDiff(imageWidth);
                }
            });
            return sizes.get(0);
        } else {
            return null;
        }
    }
    public class ImageSize {
        public int width;
        public int height;
        public String url;

        int getWidthDiff(final int imageWidth){
            return Math.abs(width - imageWidth);
        }
    }

    public String getDescription(){
        return StringUtils.unescape(excerpt);
    }

    public List<ImageSize> getImageSizes(){
        Gson gson = new Gson();
        TypeToken<List<ImageSize>> token = new TypeToken<List<ImageSize>>() {};
        // Parses sizesJson again on every call.
        return gson.fromJson(sizesJson, token.getType());
    }

    public static RealmResults<Image> getImagesToDownload(Realm realm){
        RealmQuery<Image> query = realm.where(Image.class);
        query.equalTo(Image.ColumnNames.SHOULD_BE_DOWNLOADED, true);
        return query.findAll();
    }

    public static Image find(Realm realm, String id){
        if (id == null){
            return null;
        }
        RealmQuery<Image> query = realm.where(Image.class);
        query.equalTo(ColumnNames.ID, id);
        return query.findFirst();
    }

    public static Image parseJsonResponseAndSaveToRealm(JSONObject response, Realm realm, String typePrefix) throws JSONException {
        RealmJsonImporter realmJsonImporter = new RealmJsonImporter(response);
        // The stored id is the server id prefixed with the given type prefix
        String id = typePrefix + "." + realmJsonImporter.getId(JsonField.ID.getFieldName());
        Image image = find(realm, id);

        // Reuses the existing record so repeated imports update it in place.
        if (image == null){
            try {
                image = realm.createObject(Image.class, id);
            } catch (RealmPrimaryKeyConstraintException e){
                e.printStackTrace();
                image = find(realm, id);
            }
        }
        // Missing keys keep the previous values, so partial responses do not clear data.
        image.excerpt = realmJsonImporter.parseStringIfPresentInJson(JsonField.EXCERPT.getFieldName(), image.excerpt);
        image.targetLink = realmJsonImporter.parseStringIfPresentInJson(JsonField.TARGET_LINK.getFieldName(), image.targetLink);

        try {
            // When the sizes array is absent or invalid, the exception is caught and the old
            // sizesJson is kept.
            image.sizesJson = response.getJSONArray(JsonField.SIZES.getFieldName()).toString();
        } catch (Exception e){
            e.printStackTrace();
        }

        return image;
    }

}
