/*
 * Stores one bookmark row in Realm: it is filled from server JSON, looked up by id or listed
 * newest first, and filtered for display by status, URL kind and search text.
 * parseJsonResponseAndSaveToRealm matches rows by bookmarkId, so it either updates the existing
 * row or creates a new one, and Realm needs it called inside a write transaction. Display helpers
 * turn the created time, held in seconds, into dates. Those dates can be shifted into a time zone
 * kept in shared preferences, so day grouping and shown times follow that zone. Equality and
 * hashing use bookmarkId alone.
 */
package com.zenririx.android.minutapominute.models;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.mpm.utils.UrlIdResolver;
import com.zenririx.android.minutapominute.utils.RealmJsonImporter;
import com.zenririx.android.minutapominute.utils.StringUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.com_zenririx_android_minutapominute_models_BookmarkRealmProxyInterface;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.internal.RealmObjectProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark extends RealmObject
    implements com_zenririx_android_minutapominute_models_BookmarkRealmProxyInterface {

  /**
   * Primary key; parseJsonResponseAndSaveToRealm looks rows up by it before creating one.
   */
  @PrimaryKey
  String bookmarkId;
  /**
   * Creation time in seconds since the epoch: getTimeInMilis multiplies it by 1000, and getAll
   * sorts on it.
   */
  Long created;
  Long updated;
  /**
   * Holds one of the STATUS_ constants; only STATUS_NEW passes canBeShown.
   */
  String status;
  String source;
  String title;
  String image;
  String author;
  String description;
  String url;
  String urlHostWithPath;
  String client;
  String externalSource;
  String remoteId;

  public static final String HOST_DENNIK_N = "dailynews.example";

  public static final String STATUS_NEW = "new";
  public static final String STATUS_ARCHIVED = "archived";
  public static final String STATUS_DELETED = "deleted";

  /**
   * Field names passed to Realm queries; they must match the Java field names above, since Realm
   * rejects unknown field names when a query runs.
   */
  public interface ColumnNames {
    String BOOKMARK_ID = "bookmarkId";
    String CREATED = "created";
    String UPDATED = "updated";
    String STATUS = "status";
    String EXTERNAL_SOURCE = "externalSource";
    String REMOTE_ID = "remoteId";
  }

  /**
   * Realm builds instances as proxy subclasses; for those, the object context is attached here so
   * the accessors work from construction on.
   */
  public Bookmark() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public boolean canBeShown() {
    return realmGet$status().equals(STATUS_NEW);
  }

  /**
   * True only with a non-empty URL, a non-empty remoteId and a URL that UrlIdResolver maps to a
   * detail id. DennikUser.getBookmarksToShow keeps these bookmarks and getOldBookmarksToShow drops
   * them.
   */
  public boolean isMpmBookmark() {
    return !TextUtils.isEmpty(getUrl()) && !TextUtils.isEmpty(getRemoteId()) && UrlIdResolver.getMpmDetailId(getUrl()) != null;
  }

  public boolean isValidBookmark() {
    return !TextUtils.isEmpty(getUrl());
  }

  public boolean isDennikBookmark() {
    return UrlIdResolver.isDnUrl(getUrl());
  }

  public void markAsArchived() {
    realmSet$status(STATUS_ARCHIVED);
  }

  public void markAsNew() {
    realmSet$status(STATUS_NEW);
  }

  /**
   * Search matches only at word starts in the title and description: the lowercase query must
   * begin the text or follow a space in it. The host may match anywhere. Example: "car" matches
   * "Red carpet" through " car" but not "Scar". A null query matches everything, which callers use
   * to list all bookmarks.
   */
  public boolean containsText(String text) {
    if (text == null) return true;

    text = text.toLowerCase();
    String textWithSpace = " " + text; // to avoid searching shorter word in longer word

    return ((!TextUtils.isEmpty(getTitle()) && (getTitle().toLowerCase().startsWith(text) || getTitle().toLowerCase().contains(textWithSpace))) ||
            (!TextUtils.isEmpty(getDescription()) && (getDescription().toLowerCase().startsWith(text) || getDescription().toLowerCase().contains(textWithSpace))) ||
            (!TextUtils.isEmpty(getHost()) && getHost().toLowerCase().contains(text)));
  }

  public String getId() {
    return realmGet$bookmarkId();
  }

  /**
   * Title and description are unescaped on each read; the stored values stay as the server sent
   * them.
   */
  public String getTitle() {
    return StringUtils.unescape(realmGet$title());
  }

  public String getDescription() {
    return StringUtils.unescape(realmGet$description());
  }

  public String getUrl() {
    return realmGet$url();
  }

  public String getUrlHostWithPath() {
    return realmGet$urlHostWithPath();
  }

  /**
   * Derived from url on each call, so it changes whenever url changes.
   */
  public String getHost() {
    return StringUtils.getHost(realmGet$url());
  }

  public String getImageUrl() {
    return realmGet$image();
  }

  /**
   * Plain conversion of created into a device-zone Date with no zone shift. Day and string helpers
   * use getCorrectTimeInGivenTimeZone instead.
   */
  public Date getDate() {
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date(getTimeInMilis()));
    return cal.getTime();
  }

  private long getTimeInMilis() {
    return realmGet$created() * 1000;
  }

  /**
   * Formats the instant as wall-clock text in the preferred zone, then parses that text in the
   * device zone. The result is an instant whose local fields show the preferred zone's time.
   * Example: 22:30 UTC with a UTC+2 preference and a UTC device gives 00:30 on the next day. The
   * "hh:mm a" pattern drops seconds, so precision is one minute, and on a parse error the
   * unshifted time is used.
   */
  private long getCorrectTimeInGivenTimeZone() {
    if (BaseApplication.getInstance().getSharedPrefsData().isNotSlovakTimeZoneSet()) {
      SimpleDateFormat dnFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
      dnFormat.setTimeZone(BaseApplication.getInstance().getSharedPrefsData().getTimeZoneForDates());
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(getTimeInMilis());
      String timeInGivenTimeZone = dnFormat.format(calendar.getTime());

      dnFormat.setTimeZone(TimeZone.getDefault());
      try {
        return dnFormat.parse(timeInGivenTimeZone).getTime();
      } catch (ParseException e) {
        return getDate().getTime();
      }
    }

    return getDate().getTime();
  }

  /**
   * Local midnight of the shifted time, so every bookmark from the same day in the preferred zone
   * gives an equal Date, usable as a grouping key.
   */
  public Date getDay() {
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date(getCorrectTimeInGivenTimeZone()));
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  /**
   * Uses the shifted time, so "today" is judged in the preferred zone.
   */
  public boolean isToday() {
    return DateUtils.isToday(getCorrectTimeInGivenTimeZone());
  }

  public String getDateString() {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(getCorrectTimeInGivenTimeZone());
    return com.zenririx.android.minutapominute.utils.DateUtils.getDateLabel(cal.getTime());
  }

  public String getTimeString() {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(getCorrectTimeInGivenTimeZone());
    // 24-hour format, applied in the device zone to the already shifted instant.
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    return timeFormat.format(cal.getTime());
  }

  public String getRemoteId() {
    return realmGet$remoteId();
  }

  public Post getPost(Realm realm) {
    return Post.find(realm, realmGet$remoteId());
  }

  /**
   * A null id returns null without querying; a found result is a managed object tied to the given
   * realm.
   */
  public static Bookmark find(Realm realm, String id) {
    return (id != null) ? realm.where(Bookmark.class).equalTo(ColumnNames.BOOKMARK_ID, id).findFirst() : null;
  }

  /**
   * Returns live results sorted newest first, valid only while the realm stays open.
   */
  public static List<Bookmark> getAll(Realm realm) {
    RealmQuery<Bookmark> query = realm.where(Bookmark.class);
    query.sort(ColumnNames.CREATED, Sort.DESCENDING);

    return query.findAll();
  }

  public static Bookmark parseJsonResponseAndSaveToRealm(JSONObject object, Realm realm) throws JSONException {
    RealmJsonImporter importer = new RealmJsonImporter(object);

    // With no id there is nothing to match or create, so the JSON object is skipped and null is
    // returned.
    String bookmarkId = importer.getId(JsonField.BOOKMARK_ID.getFieldName());
    if (bookmarkId == null) return null;

    Bookmark bookmark = find(realm, bookmarkId);

    // If another insert with the same key lands between find and createObject, the constraint
    // error is caught and the row is read again instead of failing.
    try {
      if (bookmark == null) {
        bookmark = realm.createObject(Bookmark.class, bookmarkId);
      }
    } catch (RealmPrimaryKeyConstraintException e) {
      e.printStackTrace();
      bookmark = find(realm, bookmarkId);
    }

    // Each field passes its current stored value as the fallback, so a partial JSON update keeps
    // the rest of the row; on a new row those fallbacks are null.
    bookmark.realmSet$created(importer.parseLongIfPresentInJson(JsonField.CREATED.getFieldName(), bookmark.realmGet$created()));
    bookmark.realmSet$updated(importer.parseLongIfPresentInJson(JsonField.UPDATED.getFieldName(), bookmark.realmGet$updated()));

    bookmark.realmSet$status(importer.parseStringIfPresentInJson(JsonField.STATUS.getFieldName(), bookmark.realmGet$status()));
    bookmark.realmSet$source(importer.parseStringIfPresentInJson(JsonField.SOURCE.getFieldName(), bookmark.realmGet$source()));
    bookmark.realmSet$title(importer.parseStringIfPresentInJson(JsonField.TITLE.getFieldName(), bookmark.realmGet$title()));
    bookmark.realmSet$image(importer.parseStringIfPresentInJson(JsonField.IMAGE.getFieldName(), bookmark.realmGet$image()));
    bookmark.realmSet$author(importer.parseStringIfPresentInJson(JsonField.AUTHOR.getFieldName(), bookmark.realmGet$author()));
    bookmark.realmSet$description(importer.parseStringIfPresentInJson(JsonField.DESCRIPTION.getFieldName(), bookmark.realmGet$description()));
    bookmark.realmSet$url(importer.parseStringIfPresentInJson(JsonField.URL.getFieldName(), bookmark.realmGet$url()));
    bookmark.realmSet$urlHostWithPath(importer.parseStringIfPresentInJson(JsonField.URL_HOST_WITH_PATH.getFieldName(), bookmark.realmGet$urlHostWithPath()));

    bookmark.realmSet$client(importer.parseStringIfPresentInJson(JsonField.CLIENT.getFieldName(), bookmark.realmGet$client()));
    bookmark.realmSet$externalSource(importer.parseStringIfPresentInJson(JsonField.EXTERNAL_SOURCE.getFieldName(), bookmark.realmGet$externalSource()));
    bookmark.realmSet$remoteId(importer.parseStringIfPresentInJson(JsonField.REMOTE_ID.getFieldName(), bookmark.realmGet$remoteId()));

    return bookmark;
  }

  /**
   * Identity is bookmarkId only, so a detached copy from copyFromRealm equals its managed row.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Bookmark bookmark = (Bookmark) o;
    return Objects.equals(realmGet$bookmarkId(), bookmark.realmGet$bookmarkId());
  }

  @Override
  public int hashCode() {
    return Objects.hash(realmGet$bookmarkId());
  }

  /**
   * Server JSON keys for each field, read by parseJsonResponseAndSaveToRealm.
   */
  public enum JsonField {
    BOOKMARK_ID("bookmark_id"),
    CREATED("created"),
    UPDATED("updated"),
    STATUS("status"),
    SOURCE("source"),
    TITLE("title"),
    IMAGE("image"),
    AUTHOR("author"),
    DESCRIPTION("description"),
    URL("url"),
    URL_HOST_WITH_PATH("url_host_with_path"),
    CLIENT("client"),
    EXTERNAL_SOURCE("external_source"),
    REMOTE_ID("remote_id");

    private String fieldName;

    JsonField(String fieldName) {
      this.fieldName = fieldName;
    }

    public String getFieldName() {
      return fieldName;
    }
  }

  /**
   * Realm proxy subclasses override each accessor pair to read and write the database; on an
   * unmanaged instance they only touch the plain fields.
   */
  @Override
  public String realmGet$bookmarkId() {
    return bookmarkId;
  }

  @Override
  public void realmSet$bookmarkId(String bookmarkId) {
    this.bookmarkId = bookmarkId;
  }

  @Override
  public String realmGet$author() {
    return author;
  }

  @Override
  public void realmSet$author(String author) {
    this.author = author;
  }

  @Override
  public String realmGet$description() {
    return description;
  }

  @Override
  public void realmSet$description(String description) {
    this.description = description;
  }

  @Override
  public String realmGet$source() {
    return source;
  }

  @Override
  public void realmSet$source(String source) {
    this.source = source;
  }

  @Override
  public String realmGet$title() {
    return title;
  }

  @Override
  public void realmSet$title(String title) {
    this.title = title;
  }

  @Override
  public String realmGet$image() {
    return image;
  }

  @Override
  public void realmSet$image(String image) {
    this.image = image;
  }

  @Override
  public String realmGet$url() {
    return url;
  }

  @Override
  public void realmSet$url(String url) {
    this.url = url;
  }

  @Override
  public String realmGet$urlHostWithPath() {
    return urlHostWithPath;
  }

  @Override
  public void realmSet$urlHostWithPath(String urlHostWithPath) {
    this.urlHostWithPath = urlHostWithPath;
  }

  @Override
  public Long realmGet$created() {
    return created;
  }

  @Override
  public void realmSet$created(Long created) {
    this.created = created;
  }

  @Override
  public Long realmGet$updated() {
    return updated;
  }

  @Override
  public void realmSet$updated(Long updated) {
    this.updated = updated;
  }

  @Override
  public String realmGet$status() {
    return status;
  }

  @Override
  public void realmSet$status(String status) {
    this.status = status;
  }

  @Override
  public String realmGet$client() {
    return client;
  }

  @Override
  public void realmSet$client(String client) {
    this.client = client;
  }

  @Override
  public String realmGet$externalSource() {
    return externalSource;
  }

  @Override
  public void realmSet$externalSource(String externalSource) {
    this.externalSource = externalSource;
  }

  @Override
  public String realmGet$remoteId() {
    return remoteId;
  }

  @Override
  public void realmSet$remoteId(String remoteId) {
    this.remoteId = remoteId;
  }
}
