/*
 * Keeps authors, tags, categories and live feeds in one Realm table, told apart by a type string
 * and keyed by an id that joins a type prefix to the server id. parseJsonResponseAndSaveToRealm
 * turns a JSON object into a row, reusing the row that find locates for the same prefixed id, and
 * saves nested Image rows for the image and icon. Static queries return the recommended, trending
 * and live lists ordered by their order fields. Instance getters derive display names, image URLs,
 * settings flags and an update-time label. Writes must run inside a Realm write transaction.
 */
package com.zenririx.android.minutapominute.models.item;

import android.content.Context;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.DateUtils;
import com.zenririx.android.minutapominute.utils.RealmJsonImporter;
import com.zenririx.android.minutapominute.utils.StringUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.com_zenririx_android_minutapominute_models_item_AuthorTagCategoryRealmProxyInterface;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.internal.RealmObjectProxy;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorTagCategory extends RealmObject
        implements com_zenririx_android_minutapominute_models_item_AuthorTagCategoryRealmProxyInterface {

    private static final String BLOG_SUFFIX = " - Blog N";
    /**
     * Appended to the stored name by getName(true).
     */
    private static final String BLOG_SUFFIX_CZ = " Blog N";

    /**
     * Type prefixes that form the primary key; getIdPrefix picks one per type, so server id 42
     * becomes tag.42 for a tag and author.42 for an author, and equal server ids of different
     * types never collide.
     */
    public static final String TAG_PREFIX = "tag.";
    public static final String AUTHOR_PREFIX = "author.";
    public static final String CATEGORY_PREFIX = "category.";
    public static final String LIVE_PREFIX = "live.";

    /**
     * Prefixed key such as tag.42; objectId keeps the bare server id.
     */
    @PrimaryKey
    String id;

    String objectId;

    String name;
    String excerpt;
    String type;
    String url;
    String slug;
    String parentCategory;
    /**
     * Setting values joined with commas, e.g. main,sport, and read back through getSettingsList.
     */
    String settingsList;
    String appUrl;

    Image image;
    Image icon;
    String featuredText;

    /**
     * Milliseconds since the epoch, turned into a Date by getLastPublishedAt.
     */
    Long lastPublishedAt;

    /**
     * Positions in the recommended, trending and live lists; a null value keeps the row out of
     * that list's query.
     */
    public Integer recommendedOrder;
    public Integer trendingOrder;
    public Integer liveOrder;
    public static final String OBJECT_TYPE_AUTHOR = "author";
    public static final String OBJECT_TYPE_TAG = "tag";
    public static final String OBJECT_TYPE_CATEGORY = "category";
    public static final String OBJECT_TYPE_LIVE = "live";

    // Values of the settings list
    public static final String SETTINGS_HIDDEN = "hidden";
    public static final String SETTINGS_MAIN = "main";
    public static final String SETTINGS_SPORT = "sport";
    public static final String SETTINGS_CARTOON = "cartoon";

    /**
     * When the instance is a Realm-generated proxy, the constructor binds it to its Realm context;
     * plain instances skip this step.
     */
    public AuthorTagCategory() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Maps each JSON key the parser reads to a constant, paired with a class value exposed through
     * getClazz.
     */
    public enum JsonField {
        ID("id", int.class),
        TYPE("type", String.class),
        URL("url", String.class),
        NAME("name", String.class),
        EXCERPT("excerpt", String.class),
        SLUG("slug", String.class),
        IMAGE("image", String.class),
        ICON("icon", String.class),
        SETTINGS("settings", String.class),
        FEATURED_TEXT("featured_text", String.class),
        PARENT_CATEGORY("parent_category", String.class),
        EXCERPT_RECOMMEND("excerpt_recommend", boolean.class),
        LAST_PUBLISHED_AT("last_published_at", Long.class),
        APP_URL("app_url", String.class);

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

    /**
     * Builds an unmanaged item that carries only a name; type and every other field stay null, so
     * it must not reach methods that call getType().
     */
    public static AuthorTagCategory createFakeItem(String title) {
        // This item should not be saved in realm
        AuthorTagCategory item = new AuthorTagCategory();
        item.realmSet$name(title);
        return item;
    }

    /**
     * The type checks call equals on the stored type string, so type must be non-null.
     */
    public boolean isAuthor() {
        return getType().equals(OBJECT_TYPE_AUTHOR);
    }

    public boolean isTag() {
        return getType().equals(OBJECT_TYPE_TAG);
    }

    public boolean isCategory() {
        return getType().equals(OBJECT_TYPE_CATEGORY);
    }

    public boolean isLive() {
        return getType().equals(OBJECT_TYPE_LIVE);
    }

    /**
     * parentCategory holds the parent's bare server id, and find adds the category. prefix. The
     * lookup runs in the Realm this item belongs to, so the item must be managed. Returns null
     * when the id is empty or no such category is stored.
     */
    public String getParentCategoryTitle() {

        if (!TextUtils.isEmpty(realmGet$parentCategory())) {
            final AuthorTagCategory category = find(getRealm(), realmGet$parentCategory(), OBJECT_TYPE_CATEGORY);
            return category != null ? category.getName() : null;
        }
        return null;
    }

    public String getId() {
        return realmGet$id();
    }

    public String getObjectId() {
        return realmGet$objectId();
    }

    /**
     * Reads the raw name without the blog suffix and passes it through StringUtils.unescape for
     * display.
     */
    public String getName() {
        return StringUtils.unescape(getName(false));
    }

    /**
     * NFD splits accented letters into a base letter plus a combining mark, e.g. é into e and an
     * acute accent, giving a decomposed form to compare names by.
     */
    public String getNameForComparator() {
        return Normalizer.normalize(getName(), Normalizer.Form.NFD);
    }

    /**
     * With replace true, BLOG_SUFFIX_CZ is appended to the raw name, so News gives News Blog N; a
     * null name gives null Blog N through string concatenation.
     */
    public String getName(boolean replace) {

        String name = realmGet$name();

        if (replace) name += BLOG_SUFFIX_CZ;

        return name;
    }

    public String getAppUrl() {
        return realmGet$appUrl();
    }

    public String getSlug() {
        return realmGet$slug();
    }

    public String getType() {
        return realmGet$type();
    }

    public String getUrl() {
        return realmGet$url();
    }

    public String getExcerpt() {
        return realmGet$excerpt();
    }

    /**
     * Every type other than category counts as followable, live included; a null type throws.
     */
    public boolean isFollowable() {
        return !getType().equals(OBJECT_TYPE_CATEGORY);
    }

    /**
     * Prefers the icon and falls back to the image when the icon URL is null or empty; width is
     * passed to whichever one is used.
     */
    public String getIconOrImage(int width) {
        final String iconUrl = getIconUrl(width);
        return TextUtils.isEmpty(iconUrl) ? getImageUrl(width) : iconUrl;
    }

    public String getIconOrImageForHtml(int width) {
        final String iconUrl = getIconForWeb(width);
        return TextUtils.isEmpty(iconUrl) ? getImageForWeb(width) : iconUrl;
    }

    /**
     * These URL getters return null when the Image is absent and otherwise leave width handling to
     * Image.
     */
    public String getImageUrl(int width) {
        return realmGet$image() == null ? null : realmGet$image().getImageUrl(width);
    }

    public String getImageForWeb(int width) {
        return realmGet$image() == null ? null : realmGet$image().getImageForWebView(width);
    }

    public String getIconUrl(int width) {
        return realmGet$icon() == null ? null : realmGet$icon().getImageUrl(width);
    }

    public String getIconForWeb(int width) {
        return realmGet$icon() == null ? null : realmGet$icon().getImageForWebView(width);
    }

    /**
     * Flags the existing image and icon rows for download; on a managed item this must run inside
     * a write transaction.
     */
    public void markImagesToDownload() {
        if (realmGet$icon() != null) realmGet$icon().shouldBeDownloaded = true;
        if (realmGet$image() != null) realmGet$image().shouldBeDownloaded = true;
    }

    /**
     * Splits the comma-joined string back into values. The split gives a fixed-size list, while an
     * empty or null string yields a new empty ArrayList.
     */
    public List<String> getSettingsList() {
        if (!TextUtils.isEmpty(realmGet$settingsList())) {
            return Arrays.asList(realmGet$settingsList().split(","));
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The settings checks match whole entries, so main is found in main,sport, but a value such as
     * mainly would not count.
     */
    public boolean isMainCategory() {
        return isCategory() && getSettingsList().contains(SETTINGS_MAIN);
    }

    public boolean isLiveHidden() {
        return isLive() && getSettingsList().contains(SETTINGS_HIDDEN);
    }

    public boolean isLiveSport() {
        return isLive() && getSettingsList().contains(SETTINGS_SPORT);
    }

    public Date getLastPublishedAt() {
        return realmGet$lastPublishedAt() == null ? null : new Date(realmGet$lastPublishedAt());
    }

    private Long getCorrectLastPublishedTimeInGivenTimeZone() {
        return DateUtils.getCorrectTimeInGivenTimeZone(getLastPublishedAt());
    }

    /**
     * Returns null when no publish time is stored. Otherwise it shifts the time through DateUtils
     * and picks a label. Today uses only the time, yesterday uses the yesterday string plus the
     * time, and any older date uses a short date label plus the time.
     */
    public String getUpdatedTimeString(Context context) {

        final Long lastPublishedTimeInGivenTimeZone = getCorrectLastPublishedTimeInGivenTimeZone();

        if (lastPublishedTimeInGivenTimeZone == null) return null;

        final Date lastPublishedDateInGivenTime = new Date(lastPublishedTimeInGivenTimeZone);
        final String lastPublishedTimeLabel = DateUtils.getTimeLabel(lastPublishedTimeInGivenTimeZone);

        if (DateUtils.isToday(lastPublishedDateInGivenTime)) {
            return context.getString(R.string.live_updated_at, lastPublishedTimeLabel);
        } else if (DateUtils.isYesterday(lastPublishedDateInGivenTime)) {
            return context.getString(R.string.live_updated_at_with_date, context.getString(R.string._yesterday), lastPublishedTimeLabel);
        } else {
            return context.getString(R.string.live_updated_at_with_date, DateUtils.getDateLabelShort(lastPublishedDateInGivenTime), lastPublishedTimeLabel);
        }
    }

    /**
     * Matches both slug and type, so the same slug can exist for a tag and a category; a null slug
     * returns null without querying.
     */
    public static AuthorTagCategory findForSlug(final Realm realm, final String slug, final String type) {
        if (slug == null) {
            return null;
        }

        final RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.SLUG, slug);
        query.equalTo(ColumnNames.TYPE, type);
        return query.findFirst();
    }

    /**
     * Builds the primary key from the type prefix and the bare id, so id 42 with type tag looks up
     * tag.42. Unrecognized types such as newsfilter map to the category. prefix, so callers must
     * normalize the type first, as the parser does.
     */
    public static AuthorTagCategory find(Realm realm, String id, String type) {
        if (id == null || type == null) return null;
        String idPrefix = getIdPrefix(type);

          return realm.where(AuthorTagCategory.class).equalTo(ColumnNames.ID, idPrefix + id).findFirst();
    }

    /**
     * Includes only tags that have a recommendedOrder, smallest order first; getTrendingTopics
     * follows the same pattern with trendingOrder.
     */
    public static RealmResults<AuthorTagCategory> getRecommendedTopics(Realm realm) {
        final RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.TYPE, OBJECT_TYPE_TAG)
                .isNotNull(ColumnNames.RECOMMENDED_ORDER)
                .sort(ColumnNames.RECOMMENDED_ORDER, Sort.ASCENDING);
        return query.findAll();
    }

    public static RealmResults<AuthorTagCategory> getTrendingTopics(Realm realm) {
        final RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.TYPE, OBJECT_TYPE_TAG)
                .isNotNull(ColumnNames.TRENDING_ORDER)
                .sort(ColumnNames.TRENDING_ORDER, Sort.ASCENDING);
        return query.findAll();
    }

    /**
     * Same pattern as the topic lists, but over live-type rows ordered by liveOrder.
     */
    public static RealmResults<AuthorTagCategory> getLive(Realm realm) {
        final RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.TYPE, OBJECT_TYPE_LIVE)
                .isNotNull(ColumnNames.LIVE_ORDER)
                .sort(ColumnNames.LIVE_ORDER, Sort.ASCENDING);
        return query.findAll();
    }

    /**
     * Upserts one row from JSON. A non-empty type argument wins; otherwise the type comes from the
     * JSON type field. String fields missing from the JSON keep their stored values. The image and
     * icon are cleared instead, and the publish time is parsed again with a null fallback.
     */
    public static AuthorTagCategory parseJsonResponseAndSaveToRealm(
                                JSONObject object,
                                Realm realm,
                                String type) throws JSONException {

        final RealmJsonImporter importer = new RealmJsonImporter(object);

        if (TextUtils.isEmpty(type)) {
            // getString throws JSONException when the key is absent, so a type missing from both
            // the argument and the JSON fails here, before the empty check.
            type = object.getString(JsonField.TYPE.getFieldName());
        }

        if (TextUtils.isEmpty(type)) {
            throw new IllegalStateException("type cannot be null");
        }

        final String objectId = importer.getId(JsonField.ID.getFieldName());

        if (type.equals("newsfilter")) {
            // newsfilter items are stored as tags
            type = OBJECT_TYPE_TAG;
        }

        // The newsfilter conversion runs before this lookup so the key gets the tag. prefix;
        // otherwise getIdPrefix would give category.
        AuthorTagCategory item = find(realm, objectId, type);

        if (item == null) {
            try {
                String idPrefix = getIdPrefix(type);
                // createObject with a primary key throws RealmPrimaryKeyConstraintException when
                // the key already exists; the catch reloads that row so item points to the stored
                // one.
                item = realm.createObject(AuthorTagCategory.class, idPrefix + objectId);
            } catch (RealmPrimaryKeyConstraintException e) {
                e.printStackTrace();
                item = find(realm, objectId, type);
            }
        }

        // objectId takes the bare server id and type the normalized type, replacing any earlier
        // values.
        item.realmSet$objectId(objectId);
        item.realmSet$type(type);

        // Each call passes the item's current value as the fallback for a missing key.
        item.realmSet$url(importer.parseStringIfPresentInJson(JsonField.URL.getFieldName(), item.realmGet$url()));
        item.realmSet$name(importer.parseStringIfPresentInJson(JsonField.NAME.getFieldName(), item.realmGet$name()));
        item.realmSet$excerpt(importer.parseStringIfPresentInJson(JsonField.EXCERPT.getFieldName(), item.realmGet$excerpt()));
        item.realmSet$slug(importer.parseStringIfPresentInJson(JsonField.SLUG.getFieldName(), item.realmGet$slug()));
        item.realmSet$featuredText(importer.parseStringIfPresentInJson(JsonField.FEATURED_TEXT.getFieldName(), item.realmGet$featuredText()));
        item.realmSet$parentCategory(importer.parseStringIfPresentInJson(JsonField.PARENT_CATEGORY.getFieldName(), item.realmGet$parentCategory()));
        item.realmSet$appUrl(importer.parseStringIfPresentInJson(JsonField.APP_URL.getFieldName(), item.realmGet$appUrl()));

        // The fallback here is null rather than the stored time, so each import sets
        // lastPublishedAt to whatever parseStringTimestampToDate returns for this value.
        String publishedAt = importer.parseStringIfPresentInJson(JsonField.LAST_PUBLISHED_AT.getFieldName(), null);
        item.realmSet$lastPublishedAt(StringUtils.parseStringTimestampToDate(publishedAt));

        // A present, non-null image object is saved as its own Image row and linked; an absent or
        // JSON null image unlinks it, and the icon below follows the same rule.
        if (object.has(JsonField.IMAGE.getFieldName()) && !object.isNull(JsonField.IMAGE.getFieldName())) {
            item.realmSet$image(Image.parseJsonResponseAndSaveToRealm(object.getJSONObject(JsonField.IMAGE.getFieldName()), realm, "image"));
        } else {
            item.realmSet$image(null);
        }

        if (object.has(JsonField.ICON.getFieldName()) && !object.isNull(JsonField.ICON.getFieldName())) {
            item.realmSet$icon(Image.parseJsonResponseAndSaveToRealm(object.getJSONObject(JsonField.ICON.getFieldName()), realm, "icon"));
        } else {
            item.realmSet$icon(null);
        }

        // Settings are joined with commas, so [main, sport] becomes main,sport. An absent key
        // keeps the stored value. A non-array value or a bad entry throws inside the try, is
        // printed, and leaves the stored value unchanged.
        try {
            if (object.has(JsonField.SETTINGS.getFieldName())) {
                JSONArray settings = object.getJSONArray(JsonField.SETTINGS.getFieldName());
                List<String> settingsList = new ArrayList<>();
                for (int i = 0; i < settings.length(); i++) {
                    settingsList.add(settings.getString(i));
                }
                item.realmSet$settingsList(TextUtils.join(",", settingsList));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Maps author, tag and live to their prefixes; every other value, unknown ones included, gets
     * category., and a null type throws.
     */
    private static String getIdPrefix(String type) {

        if (type.equals(OBJECT_TYPE_AUTHOR)) {

            return AUTHOR_PREFIX;

        } else if (type.equals(OBJECT_TYPE_TAG)) {

            return TAG_PREFIX;

        } else if (type.equals(OBJECT_TYPE_LIVE)) {

            return LIVE_PREFIX;

        } else {

            return CATEGORY_PREFIX;
        }
    }

    /**
     * Proxy interface accessors that read and write the fields directly.
     */
    @Override
    public String realmGet$appUrl() {
        return appUrl;
    }

    @Override
    public String realmGet$excerpt() {
        return excerpt;
    }

    @Override
    public String realmGet$featuredText() {
        return featuredText;
    }

    @Override
    public Image realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public Image realmGet$image() {
        return image;
    }

    @Override
    public Long realmGet$lastPublishedAt() {
        return lastPublishedAt;
    }

    @Override
    public Integer realmGet$liveOrder() {
        return liveOrder;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$objectId() {
        return objectId;
    }

    @Override
    public String realmGet$parentCategory() {
        return parentCategory;
    }

    @Override
    public Integer realmGet$recommendedOrder() {
        return recommendedOrder;
    }

    @Override
    public String realmGet$settingsList() {
        return settingsList;
    }

    @Override
    public String realmGet$slug() {
        return slug;
    }

    @Override
    public Integer realmGet$trendingOrder() {
        return trendingOrder;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$appUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    @Override
    public void realmSet$excerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    @Override
    public void realmSet$featuredText(String featuredText) {
        this.featuredText = featuredText;
    }

    @Override
    public void realmSet$icon(Image icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$image(Image image) {
        this.image = image;
    }

    @Override
    public void realmSet$lastPublishedAt(Long lastPublishedAt) {
        this.lastPublishedAt = lastPublishedAt;
    }

    @Override
    public void realmSet$liveOrder(Integer liveOrder) {
        this.liveOrder = liveOrder;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$objectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public void realmSet$parentCategory(String parentCategory) {
        this.parentCategory = parentCategory;
    }

    @Override
    public void realmSet$recommendedOrder(Integer recommendedOrder) {
        this.recommendedOrder = recommendedOrder;
    }

    @Override
    public void realmSet$settingsList(String settingsList) {
        this.settingsList = settingsList;
    }

    @Override
    public void realmSet$slug(String slug) {
        this.slug = slug;
    }

    @Override
    public void realmSet$trendingOrder(Integer trendingOrder) {
        this.trendingOrder = trendingOrder;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    /**
     * Realm field names used as query keys; each must match a declared field name, e.g.
     * RECOMMENDED_ORDER matches the recommendedOrder field.
     */
    public interface ColumnNames {
        String ID = "id";
        String NAME = "name";
        String SLUG = "slug";
        String TYPE = "type";
        String RECOMMENDED_ORDER = "recommendedOrder";
        String TRENDING_ORDER = "trendingOrder";
        String LIVE_ORDER = "liveOrder";
        String SETTINGS_LIST = "settingsList";
        String TAG_FOLLOW_OPTIONS_ORDER = "tagFollowOptionsOrder";
        String AUTHOR_FOLLOW_OPTIONS_ORDER = "authorFollowOptionsOrder";
        String IS_BLOGGER = "isBlogger";
    }
}
