/*
 * Persists a news post in Realm and exposes it to the UI as unescaped text, display-ready dates
 * and URLs with a tracking parameter. Several nested parts (settings, snippets, embed, share
 * images) are stored as raw JSON strings and decoded with Gson on every getter call. The
 * date-label getters pass through DateUtils' time-zone adjustment, while getDay and getTimeInMilis
 * read the stored instant directly. parseJsonResponseAndSaveToRealm finds or creates the managed
 * object by id and overwrites it from an API response, so it must run inside a Realm write
 * transaction. delete opens its own transaction.
 */
package com.zenririx.android.minutapominute.models.item;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Audio;
import com.zenririx.android.minutapominute.ui.mpm.utils.UrlIdResolver;
import com.zenririx.android.minutapominute.utils.DateUtils;
import com.zenririx.android.minutapominute.utils.RealmJsonImporter;
import com.zenririx.android.minutapominute.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post extends RealmObject {

    /**
     * Tile values are compared against the tile field, and settings flags are looked up in the
     * decoded settingsJson array.
     */
    private final static String TILE_NONE = "none";
    private final static String TILE_LARGE = "large";
    private final static String TILE_SMALL = "small";
    private final static String SETTINGS_IMPORTANT = "important";
    private final static String SETTINGS_HIDE_IMAGE = "hide_image_on_home";

    /**
     * The id is a string key; getIdInt turns it into a number only when asked.
     */
    @PrimaryKey
    String id;
    String url;
    String title;
    String tile;
    String excerpt;
    String excerptSimple;
    String content;
    /**
     * Epoch milliseconds. It must be non-null before any date getter is called, because
     * getPublishedAt unboxes it into a Date.
     */
    Long publishedAt;
    Long updatedAt;
    /**
     * The fields ending in Json hold raw JSON text that is decoded lazily by the matching getter,
     * not at import time.
     */
    String snippetsJson;
    Image image;
    Image icon;
    RealmList<AuthorTagCategory> authors;
    RealmList<AuthorTagCategory> tags;
    RealmList<AuthorTagCategory> categories;
    String settingsJson;
    String embedJson;
    String imageShareJson;
    RealmList<Audio> audioFiles;
    String imageExcerpt;

    public Post() {
    }

    /**
     * Builds an unmanaged post with no id. Setting important stores a one-element JSON array such
     * as ["important"], which isImportant later finds. The tags argument must be non-null since it
     * is iterated.
     */
    public static Post createFakeMpmItem(String excerpt, Date day, boolean important, ArrayList<String> tags) {
        Post post = new Post();
        post.excerpt = excerpt;
        post.publishedAt = day.getTime();
        if (important) {
            post.settingsJson = "[\"" + SETTINGS_IMPORTANT + "\"]";
        }
        post.tags = new RealmList<>();
        for (String tag : tags) {
            post.getTags().add(AuthorTagCategory.createFakeItem(tag));
        }
        return post;
    }

    /**
     * Integer.decode accepts decimal, 0x hex and leading-zero octal, so "0123" yields 83; a
     * non-numeric id throws NumberFormatException.
     */
    public Integer getIdInt() {
        return Integer.decode(getId());
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return StringUtils.unescape(title);
    }

    public String getTile() {
        return tile;
    }

    public String getIdString() {
        return getId();
    }

    /**
     * Get MPM id from minute url, null if the link is not a minute url.
     */
    public String getIdOfMinuteUrlIfAny(String link) {
        try {
            URL url = new URL(link);
            String host = url.getHost();
            String path = url.getPath();
            // Without this, a trailing slash would make the last segment empty.
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if ((host + path).contains("denikn.cz/minuta/")) {

                return path.substring(path.lastIndexOf('/') + 1);
            }

        } catch (MalformedURLException e) {
        }

        return null;
    }

    public String getMpmInstaStoryImageUrl() {
        return getImageShare().getInstagramUrl();
    }

    public Date getPublishedAt() {
        return new Date(publishedAt);
    }

    /**
     * All display strings below use this adjusted time rather than the raw publishedAt.
     */
    private long getCorrectTimeInGivenTimeZone() {
        return DateUtils.getCorrectTimeInGivenTimeZone(getPublishedAt());
    }

    /**
     * Truncates the raw instant to local midnight in the device's default zone, so posts from the
     * same calendar day compare equal.
     */
    public Date getDay() {
        Calendar c = Calendar.getInstance();
        c.setTime(getPublishedAt());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public boolean isToday() {
        return android.text.format.DateUtils.isToday(getCorrectTimeInGivenTimeZone());
    }

    public String getDateString() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getCorrectTimeInGivenTimeZone());
        return DateUtils.getDateLabel(cal.getTime());
    }

    /**
     * A post from today shows only the time, one from yesterday shows the localized word plus the
     * time, and anything older shows a short date plus the time.
     */
    public String getDateStringShort(Context c) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getCorrectTimeInGivenTimeZone());
        Date date = cal.getTime();
        if (DateUtils.isToday(date)) {
            return getTimeString();
        } else if (DateUtils.isYesterday(date)) {
            return c.getString(R.string._yesterday) + " " + getTimeString();
        }

        return DateUtils.getDateLabelShort(cal.getTime()) + " " + getTimeString();
    }

    public String getTimeString() {
        return DateUtils.getTimeLabel(getCorrectTimeInGivenTimeZone());
    }

    /**
     * time in milisecs, uses UTC
     */
    public long getTimeInMilis() {
        return getPublishedAt().getTime();
    }

    public boolean isImportant() {
        return getSettingsList().contains(SETTINGS_IMPORTANT);
    }

    public boolean showImageInTimeline() {
        return !getSettingsList().contains(SETTINGS_HIDE_IMAGE);
    }

    public boolean isSticky() {
        return false;
    }

    /**
     * The full excerpt is the fallback, and the simple excerpt wins whenever it is non-empty. CRLF
     * pairs are removed, not turned into breaks.
     */
    public String getMessageHtml() {
        String excerpt = getMessageHtmlFull();

        // use simpler excerpt if available
        if (!TextUtils.isEmpty(getExcerptSimple())) {
            excerpt = getExcerptSimple();
        }

        excerpt = excerpt.replace("\r\n", "");
        return excerpt;
    }

    private String getExcerptSimple() {
        return StringUtils.unescape(excerptSimple);
    }

    public String getMessageHtmlFull() {
        return StringUtils.unescape(excerpt);
    }

    /**
     * A null content becomes "", and CRLF becomes <br/> so the text renders as HTML line breaks.
     */
    public String getExtendedText() {
        String extend = (content != null) ? content : "";
        extend = extend.replace("\r\n", "<br/>");
        return extend;
    }

    public String getShareText() {

        // The HTML is rendered to plain text. The space is added only when text exists, so an
        // empty message yields just the URL.
        String text = Html.fromHtml(getMessageHtml()).toString();
        if (!TextUtils.isEmpty(text)) {
            text = text + " ";
        }
        text = text + getUrlForItem();
        return text;
    }

    public String getUrl() {
        return url;
    }


    public String getUrlForItem() {
        String url = this.url;
        return url.endsWith("/") ? url + "?ref=ampm" : url + "/?ref=ampm";
    }

    public String getUrlForItemWithoutRef() {
        return url;
    }

    public String getBuildUpUrl() {
        // The result has no scheme and follows the same host-plus-path pattern that
        // getIdOfMinuteUrlIfAny matches.
        return "denikn.cz/minuta/" + id;
    }

    public boolean canImageBeShown() {
        // Any tile other than "none", including null, allows the image.
        return !TILE_NONE.equals(getTile());
    }

    public boolean containsImage() {
        return getImage() != null;
    }

    public Image getImage() {
        return image;
    }

    public List<AuthorTagCategory> getAllAuthors() {
        // Returns a fresh empty list when nothing is stored, so callers can iterate without a null
        // check; additions to that list are not persisted.
        if (authors == null) {
            return new ArrayList<>();
        }
        return authors;
    }

    public String getAuthorsString() {
        List<CharSequence> names = new ArrayList<>();
        for (AuthorTagCategory authorTagCategory : getAllAuthors()) {
            names.add(authorTagCategory.getName(false));
        }
        return TextUtils.join(", ", names);
    }

    //==============================================================================================
    // TAGS
    //==============================================================================================


    public List<AuthorTagCategory> getTags() {
        if (tags == null) {
            return new ArrayList<>();
        }
        return tags;
    }

    //==============================================================================================
    // CATEGORIES
    //==============================================================================================

    public List<AuthorTagCategory> getMpmCategoriesWithoutMain() {
        // Keeps the stored order and drops every category flagged as main.
        if (categories == null || categories.isEmpty()) {
            return new ArrayList<>();
        }
        List<AuthorTagCategory> items = new ArrayList<>();
        for (AuthorTagCategory authorTagCategory : categories) {
            if (!authorTagCategory.isMainCategory()) {
                items.add(authorTagCategory);
            }
        }
        return items;
    }

    public AuthorTagCategory getCategory() {
        if (categories == null || categories.isEmpty()) {
            return null;
        }
        // The first stored category is treated as the post's category.
        return categories.get(0);
    }


    // DATA MISSING IN REALM (NEED INET RELOAD)
    public boolean shouldReloadPost() {
        // An empty content means only the list data was imported and the detail must be fetched
        // again.
        return TextUtils.isEmpty(content);
    }

    public Integer getAudioLockTime(String currentCountryCode) {
        return null;
    }

    public Snippets getSnippets() {
        if (!TextUtils.isEmpty(snippetsJson)) {
            Gson gson = new Gson();
            try {
                // Any parse failure is swallowed and the method returns null.
                return gson.fromJson(snippetsJson, Snippets.class);
            } catch (Exception e) {

            }
        }
        return null;
    }

    public List<String> getSettingsList() {
        // For example ["important","hide_image_on_home"] makes isImportant true and
        // showImageInTimeline false; missing or unparsable JSON gives an empty list.
        if (!TextUtils.isEmpty(settingsJson)) {
            Gson gson = new Gson();
            try {
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                return gson.fromJson(settingsJson, type);
            } catch (Exception e) {

            }
        }
        return new ArrayList<>();
    }

    public Embed getEmbed() {
        // Unlike the other JSON-backed getters there is no catch here, so a parse failure reaches
        // the caller; a null embedJson gives null.
        Gson gson = new Gson();
        return gson.fromJson(embedJson, Embed.class);
    }



    public ImageShare getImageShare() {
        // Starts from an empty instance, so absent or unparsable JSON yields an ImageShare whose
        // instagram URL is null.
        ImageShare imageShare = new ImageShare();

        if (!TextUtils.isEmpty(imageShareJson)) {
            Gson gson = new Gson();
            try {
                imageShare = gson.fromJson(imageShareJson, ImageShare.class);
            } catch (Exception e) {

            }
        }
        return imageShare;
    }

    public String getYoutubeVideoId() {
        Embed embed = getEmbed();
        if (embed != null && embed.isYoutube()) {
            return embed.getObejctId();
        }
        return null;
    }

    public Long getTwitterId() {
        Embed embed = getEmbed();
        if (embed != null && embed.isTwitter()) {
            try {
                // Twitter ids are stored as strings; a non-numeric one is caught and null is
                // returned.
                return Long.decode(embed.getObejctId());
            } catch (Exception e) {

            }
        }
        return null;
    }

    public String getLinkEmbed() {
        Embed embed = getEmbed();
        if (embed != null) {
            try {
                return embed.getLink();
            } catch (Exception e) {

            }
        }
        return null;
    }

    public Audio getAudio() {
        if (audioFiles == null) {
            return null;
        }

        // Returns only the first audio file, or null when the list is empty.
        for (Audio a : audioFiles) {
            return a;
        }

        return null;
    }

    /**
     * Only URLs accepted by UrlIdResolver.isDnArticleUrl are changed. "…/a.html" becomes
     * "…/a.html?ref=ampm", and "…/a/" has its slash trimmed and becomes "…/a/?ref=ampm".
     */
    public static String addRefToUrlIfIsZenriRix(String url) {
        if (UrlIdResolver.isDnArticleUrl(url)) {
            if (url.endsWith(".html")) {
                url += "?ref=ampm";
            } else {
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                url = url + "/?ref=ampm";
            }
        }
        return url;
    }

    /**
     * Realm field names used in string-based queries; they must match persisted field names
     * exactly.
     */
    public interface ColumnNames {
        String ID = "id";
        String HOME_ORDER = "homeOrder";
        String RECOMMENDED_ORDER = "recommendedOrder";
        String RELOAD = "reload";
        String PUBLISHED_AT = "publishedAt";
    }

    /**
     * Get all posts used on home screen in saved order
     */
    public static RealmResults<Post> getHomePosts(Realm realm) {
        RealmQuery<Post> query = realm.where(Post.class);
        // Posts with a null homeOrder are not on the home screen and are excluded.
        query.isNotNull((ColumnNames.HOME_ORDER));
        query.sort(ColumnNames.HOME_ORDER, Sort.ASCENDING);
        return query.findAll();
    }

    /**
     * Get all posts used on recommended screen in saved order
     */
    public static RealmResults<Post> getRecommendedPosts(Realm realm) {
        RealmQuery<Post> query = realm.where(Post.class);
        query.isNotNull((ColumnNames.RECOMMENDED_ORDER));
        query.sort(ColumnNames.RECOMMENDED_ORDER, Sort.ASCENDING);
        return query.findAll();
    }

    /**
     * Get post which doesn't need to reload
     */
    public static RealmResults<Post> getArticlesWithoutReload(Realm realm) {
        RealmQuery<Post> query = realm.where(Post.class);
        query.equalTo(ColumnNames.RELOAD, false);
        return query.findAll();
    }

    /**
     * Get first posts with id in List of ids, with publishedAt before or same as publishedAt
     */
    public static Post getClosestPost(Realm realm, List<String> listOfIds, long publishedAt) {
        RealmQuery<Post> query = realm.where(Post.class);
        query.in(ColumnNames.ID, listOfIds.toArray(new String[listOfIds.size()]));
        query.lessThanOrEqualTo(ColumnNames.PUBLISHED_AT, publishedAt);
        query.sort(ColumnNames.PUBLISHED_AT, Sort.DESCENDING);

        return query.findFirst();
    }

    //==============================================================================================
    // CRUD
    //==============================================================================================

    /**
     * find single post for id that is in realm
     *
     * @return returns null if not exist in realm
     */
    public static Post find(Realm realm, String id) {
        // A null id short-circuits to null before any query runs.
        if (id == null) {
            return null;
        } else {
            return realm.where(Post.class).equalTo(ColumnNames.ID, id).findFirst();
        }
    }

    public static Post findOutsideRealm(Realm realm, String id) {
        Post post = find(realm, id);
        if (post != null) {
            // The detached copy can be used after the Realm closes, but edits to it are not saved.
            return realm.copyFromRealm(post);
        } else {
            return null;
        }
    }

    /**
     * Delete post with id from realm
     */
    public static void delete(Realm realm, String id) {
        Post post = find(realm, id);
        if (post != null) {
            // This begins its own transaction, so it must not be called while a transaction is
            // already open on this Realm.
            realm.beginTransaction();
            post.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * Create or update a post in realm from json response
     *
     * @return the created or updated post
     * @throws JSONException
     */
    public static Post parseJsonResponseAndSaveToRealm(JSONObject json, Realm realm) throws JSONException {

        Post newPost;

        RealmJsonImporter importer = new RealmJsonImporter(json);

        // get id so we can check if it exist in realm
        String id = importer.getId(JsonField.ID.getFieldName());
        newPost = find(realm, id);
        if (newPost == null) {
            try {
                newPost = realm.createObject(Post.class, id);
            } catch (RealmPrimaryKeyConstraintException e) {
                e.printStackTrace();
                newPost = Post.find(realm, id);
            }
        }

        //update data for post parameters that may change
        newPost.url = importer.parseStringIfPresentInJson(JsonField.URL.getFieldName(), newPost.url);
        newPost.title = importer.parseStringIfPresentInJson(JsonField.TITLE.getFieldName(), newPost.title);
        newPost.tile = importer.parseStringIfPresentInJson(JsonField.TILE.getFieldName(), newPost.tile);
        newPost.content = importer.parseStringIfPresentInJson(JsonField.CONTENT.getFieldName(), newPost.content);
        newPost.excerpt = importer.parseStringIfPresentInJson(JsonField.EXCERPT.getFieldName(), newPost.excerpt);
        newPost.excerptSimple = importer.parseStringIfPresentInJson(JsonField.EXCERPT_SIMPLE.getFieldName(), newPost.excerptSimple);
        newPost.imageExcerpt = importer.parseStringIfPresentInJson(JsonField.IMAGE_EXCERPT.getFieldName(), newPost.imageExcerpt);
        // Timestamps are given null as the fallback, so the earlier stored values are not offered
        // as defaults.
        newPost.updatedAt = StringUtils.parseStringTimestampToDate(importer.parseStringIfPresentInJson(JsonField.UPDATED.getFieldName(), null));
        newPost.publishedAt = StringUtils.parseStringTimestampToDate(importer.parseStringIfPresentInJson(JsonField.PUBLISHED.getFieldName(), null));

        try {
            // If snippets is missing or is not an object, the exception is ignored and the old
            // value stays.
            newPost.snippetsJson = json.getJSONObject(JsonField.SNIPPETS.getFieldName()).toString();
        } catch (Exception e) {

        }
        try {
            newPost.settingsJson = json.getJSONArray(JsonField.SETTINGS.getFieldName()).toString();
        } catch (Exception e) {

        }
        // An empty array clears the embed, and an absent key leaves the old one untouched.
        try { // embed comes as an array, only the first item is kept
            if (json.has(JsonField.EMBED.getFieldName())) {
                JSONArray embedJsonArray = json.getJSONArray(JsonField.EMBED.getFieldName());
                if(embedJsonArray.length() > 0) {
                    newPost.embedJson = embedJsonArray.get(0).toString();
                } else {
                    newPost.embedJson = null;
                }
            }
        } catch (Exception e) {

        }
        // An absent or JSON-null image clears the stored reference.
        if (json.has(JsonField.IMAGE.getFieldName()) && !json.isNull(JsonField.IMAGE.getFieldName())) {
            newPost.image = Image.parseJsonResponseAndSaveToRealm(json.getJSONObject(JsonField.IMAGE.getFieldName()), realm, "image");
        } else {
            newPost.image = null;
        }
        if (json.has(JsonField.ICON.getFieldName()) && !json.isNull(JsonField.ICON.getFieldName())) {
            newPost.icon = Image.parseJsonResponseAndSaveToRealm(json.getJSONObject(JsonField.ICON.getFieldName()), realm, "icon");
        } else {
            newPost.icon = null;
        }
        try {
            // Each list is replaced as a whole. If parsing fails partway, the assignment is
            // skipped and the previous list remains, although items parsed before the failure were
            // already saved.
            JSONArray authorsJson = json.getJSONArray(JsonField.AUTHORS.getFieldName());
            RealmList<AuthorTagCategory> authorList = new RealmList<>();

            for (int j = 0; j < authorsJson.length(); j++) {
                JSONObject authorJson = authorsJson.getJSONObject(j);
                authorList.add(AuthorTagCategory.parseJsonResponseAndSaveToRealm(authorJson, realm, "author"));
            }
            newPost.authors = authorList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray tagsJson = json.getJSONArray(JsonField.TAGS.getFieldName());
            RealmList<AuthorTagCategory> tagList = new RealmList<>();

            for (int j = 0; j < tagsJson.length(); j++) {
                JSONObject tagJson = tagsJson.getJSONObject(j);
                tagList.add(AuthorTagCategory.parseJsonResponseAndSaveToRealm(tagJson, realm, "tag"));
            }
            newPost.tags = tagList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray categoriesJson = json.getJSONArray(JsonField.CATEGORIES.getFieldName());
            RealmList<AuthorTagCategory> categoryList = new RealmList<>();

            for (int j = 0; j < categoriesJson.length(); j++) {
                JSONObject categoryJson = categoriesJson.getJSONObject(j);
                categoryList.add(AuthorTagCategory.parseJsonResponseAndSaveToRealm(categoryJson, realm, "category"));
            }
            newPost.categories = categoryList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The share image is set only when the key is present and is never cleared.
            if (json.has(JsonField.IMAGE_SHARE.getFieldName())) {
                newPost.imageShareJson = json.getJSONObject(JsonField.IMAGE_SHARE.getFieldName()).toString();
            }
        } catch (Exception e) {

        }

        try {
            // An absent or null audio_files key clears the list.
            if (json.has(JsonField.AUDIO_FILES.getFieldName()) && !json.isNull(JsonField.AUDIO_FILES.getFieldName())) {
                RealmList<Audio> audioList = new RealmList<>();
                JSONArray jsonArray = json.getJSONArray(JsonField.AUDIO_FILES.getFieldName());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.getJSONObject(i);
                    audioList.add(Audio.parseJsonResponseAndSaveToRealm(j, realm));
                }
                newPost.audioFiles = audioList;
                newPost.getAudio();
            } else {
                newPost.audioFiles = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newPost;
    }

    /**
     * Gson target whose instagram field maps to the same JSON key.
     */
    public class ImageShare {
        public String instagram;

        public String getInstagramUrl() {
            return instagram;
        }
    }

    /**
     * Field names are snake_case so that Gson's default naming matches the JSON keys. The type
     * string selects the embed kind.
     */
    public class Embed {
        public String link;
        public String action_text;
        public String id;
        public String type;
        public String background_color_dark;
        public String background_color_light;

        public String getObejctId() {
            return id;
        }

        public String getLink() {
            return link;
        }

        public String getActionText() {
            return action_text;
        }

        public boolean isYoutube() {
            return "youtube".equals(type);
        }

        public boolean isTwitter() {
            return "twitter".equals(type);
        }

        public boolean isDnInternalLink() {
            return "dn_internal".equals(type);
        }

        public String getBackgroundColorDark() {
            return background_color_dark;
        }

        public String getBackgroundColorLight() {
            return background_color_light;
        }

    }

    /**
     * Decoded from snippetsJson by getSnippets.
     */
    public static class Snippets {
        public String footer;
        public String header;
    }

    /**
     * Maps each imported field to its JSON key. IMAGE_SHARE reads "images_share", which differs
     * from the constant name.
     */
    public enum JsonField {

        ID("id"),
        URL("url"),
        TITLE("title"),
        TILE("tile"),
        EXCERPT("excerpt"),
        EXCERPT_SIMPLE("excerpt_simple"),
        CONTENT("content"),
        PUBLISHED("published_at"),
        UPDATED("updated_at"),
        SNIPPETS("snippets"),
        IMAGE("image"),
        ICON("icon"),
        AUTHORS("authors"),
        TAGS("tags"),
        CATEGORIES("categories"),
        SETTINGS("settings"),
        EMBED("embed"),
        AUDIO_FILES("audio_files"),
        IMAGE_EXCERPT("image_excerpt"),
        IMAGE_SHARE("images_share");

        private String fieldName;

        JsonField(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return this.fieldName;
        }
    }

}
