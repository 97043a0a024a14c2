/*
 * Keeps the logged-in user's profile as Gson JSON in a private SharedPreferences file, which also
 * holds sync timestamps, and handles the session around it. The login token lives both in that
 * JSON and in an n_token WebView cookie. checkTokenFromWebCookiesIfNeeded starts a token check
 * when the cookie holds a token the app does not, and logoutUserIfNoCookieToken logs out when a
 * cookie string has no token. logout wipes the preferences file, the cookies and every stored
 * Bookmark. The bookmark list methods filter Realm rows and return detached copies, so the lists
 * still work after the Realm is closed.
 */
package com.zenririx.android.minutapominute.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.services.auth.CheckTokenService;
import com.zenririx.android.minutapominute.utils.StringUtils;
import com.zenririx.android.minutapominute.utils.WebviewUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class DennikUser {
  /**
   * One preferences file for both the user JSON and the timestamps, so logout's clear() resets
   * both.
   */
  public static final String SHARED_PREFS_USER = "SharedPreferences_User";
  private static final String SHARED_PREFS_USER_JSON = "SharedPreferences_UserJson";
  private static final String SHARED_PREFS_BOOKMARKS_TIMESTAMP = "SharedPreferences_BookmarksTimestamp";
  private static final String SHARED_PREFS_BOOKMARKS_LAST_LOAD_TIMESTAMP = "SharedPreferences_BookmarksLastLoadTimestamp";
  private static final String SHARED_PREFS_FOLLOWS_LAST_LOAD_TIMESTAMP = "SharedPreferences_FollowsLastLoadTimestamp";

  String first_name;
  String last_name;
  public String token;
  public String email;
  public int id;

  /**
   * Serialized by Gson with the other fields, so it survives only when saveUser is called after a
   * change.
   */
  private boolean firstTopicFollowSyncDone = false;

  /**
   * Joins only the non-empty parts, with one space only when both names are present; an empty
   * result stays empty.
   */
  public String getFullName() {
    String name = "";
    if (!TextUtils.isEmpty(first_name))
      name += first_name;
    if (!TextUtils.isEmpty(last_name)) {
      if (!TextUtils.isEmpty(name))
        name += " ";
      name += last_name;
    }

    return StringUtils.unescape(name);
  }

  /**
   * Email wins over the name; returns an empty string rather than null when both are missing.
   */
  public String getEmailOrName() {
    if (!TextUtils.isEmpty(email))
      return email;
    else if (!TextUtils.isEmpty(getFullName()))
      return getFullName();
    return "";
  }

  public void createAccount(Context context) {
  }

  public void logoutAccount(Context context) {
  }

  /**
   * Returns null when no JSON is stored; otherwise each call gives a new instance, so changes must
   * be written back with saveUser.
   */
  public static DennikUser getLoggedUser(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
    String jsonUserObject = sharedPreferences.getString(SHARED_PREFS_USER_JSON, null);

    if (!TextUtils.isEmpty(jsonUserObject)) {
      Gson gson = new Gson();
      return gson.fromJson(jsonUserObject, DennikUser.class);
    } else
      return null;
  }

  /**
   * apply() writes asynchronously; the returned object is the same one passed in.
   */
  public static DennikUser saveUser(Context context, DennikUser objectToStore) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
    Gson gson = new Gson();
    String json = gson.toJson(objectToStore);

    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
    sharedPreferencesEditor.putString(SHARED_PREFS_USER_JSON, json);
    sharedPreferencesEditor.apply();

    return objectToStore;
  }

  /**
   * Puts the token into the WebView cookie store so web pages share the app session; flush()
   * persists it.
   */
  public void saveTokenToCookie() {
    CookieManager cookieManager = CookieManager.getInstance();
    String cookie = "n_token=" + this.token + "; expires=Fri, 31 Dec 2028 23:59:59 GMT";

    cookieManager.setAcceptCookie(true);
    cookieManager.setCookie(".dailynews.example", cookie);
    cookieManager.flush();
  }

  /**
   * Order: clearing preferences also drops the timestamps, then cookies and finally all Bookmark
   * rows are removed.
   */
  public void logout(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
    sharedPreferences.edit().clear().apply();

    clearTokenCookie(context);

    removeRealmUserData();
  }

  /**
   * Deletes every Bookmark in its own transaction, so it must not run while a transaction is
   * already open on this thread.
   */
  public void removeRealmUserData() {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    realm.delete(Bookmark.class);
    realm.commitTransaction();
    realm.close();
  }

  /**
   * First overwrites n_token with an empty value for both domain forms, then clears the WebView
   * cache and removes all cookies; the context is needed only to create the WebView.
   */
  private void clearTokenCookie(Context context) {
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    cookieManager.setCookie(".dailynews.example", "n_token=");
    cookieManager.setCookie(".dailynews.example/", "n_token=");
    cookieManager.flush();

    WebView webView = new WebView(context);
    webView.clearCache(true);

    CookieManager.getInstance().removeAllCookies(null);
  }

  /**
   * Lists bookmarks that are not MPM bookmarks, have a URL, are new, are off the news-site host
   * and match the search. Copies are detached before the realm closes so callers can use them
   * afterwards.
   */
  public List<Bookmark> getOldBookmarksToShow(String searchedText) {
    Realm realm = Realm.getDefaultInstance();
    List<Bookmark> oldBookmarksForUser = Bookmark.getAll(realm);

    List<Bookmark> resultList = new ArrayList<>();
    for (Bookmark itemInLoop : oldBookmarksForUser) {
      if (!itemInLoop.isMpmBookmark() && itemInLoop.isValidBookmark() && itemInLoop.canBeShown() && !itemInLoop.isDennikBookmark() && itemInLoop.containsText(searchedText)) {
        resultList.add(realm.copyFromRealm(itemInLoop));
      }
    }

    realm.close();
    return resultList;
  }

  public List<Bookmark> getBookmarksToShow(String searchedText, boolean showNotSynced) {
    Realm realm = Realm.getDefaultInstance();
    // refresh() pulls in commits from other threads before reading.
    realm.refresh();
    List<Bookmark> allBookmarks = Bookmark.getAll(realm);

    List<Bookmark> resultList = new ArrayList<>();
    for (Bookmark itemInLoop : allBookmarks) {
      // return only Zenririx bookmarks
      if (itemInLoop.isValidBookmark() && itemInLoop.canBeShown() && itemInLoop.isMpmBookmark() && itemInLoop.containsText(searchedText)
          && (showNotSynced || itemInLoop.getPost(realm) != null // if not shown not synced, we need post to be non null
          )) {
        resultList.add(realm.copyFromRealm(itemInLoop));
      }
    }

    realm.close();
    return resultList;
  }

  /**
   * Searches all showable MPM bookmarks, synced or not, and returns the first detached copy whose
   * remoteId equals the id; empty input returns null.
   */
  public Bookmark getBookmarkForMpmId(String mpmPostId) {
    if (TextUtils.isEmpty(mpmPostId))
      return null;

    List<Bookmark> items = getBookmarksToShow(null, true);
    for (Bookmark item : items) {
      if (item.getRemoteId() != null && item.getRemoteId().equals(mpmPostId)) {
        return item;
      }
    }

    return null;
  }

  /**
   * Any error reading cookies is reported and treated as no cookie. A check starts only when the
   * cookie has a token and the user is logged out or holds a different token.
   */
  public static void checkTokenFromWebCookiesIfNeeded(Context context) {
    String cookie = null;

    try {
      cookie = CookieManager.getInstance().getCookie(".dailynews.example");
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }

    if (!TextUtils.isEmpty(cookie)) {
      String token = WebviewUtils.getCookie(cookie, "n_token");
      if (!TextUtils.isEmpty(token) && (!BaseApplication.getInstance().getAppData().isUserLoggedIn()
          || !BaseApplication.getInstance().getAppData().getLoggedUser().token.equals(token))) {
        CheckTokenService.checkTokenAndLoginIfNeeded(context, token);
      }
    }
  }

  /**
   * Logs out only when a cookie string exists and lacks n_token; a null or empty cookie string
   * leaves the session alone. Passing null makes it read the cookie store itself.
   */
  public static void logoutUserIfNoCookieToken(Context context, String cookie) {
    if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
      if (cookie == null) {
        cookie = CookieManager.getInstance().getCookie(".dailynews.example");
      }

      if (!TextUtils.isEmpty(cookie)) {
        String token = WebviewUtils.getCookie(cookie, "n_token");

        if (TextUtils.isEmpty(token)) {
          BaseApplication.getInstance().getAppData().logout();
        }
      }
    }
  }

  /**
   * Sets the flag and saves the whole user object so the flag survives restarts.
   */
  public void saveFirstTopicFollowSyncDone(Context context) {
    this.firstTopicFollowSyncDone = true;
    saveUser(context, this);
  }

  public void clearFirstTopicFollowSyncDone(Context context) {
    this.firstTopicFollowSyncDone = false;
    saveUser(context, this);
  }

  public Boolean isFirstTopicFollowSyncDone() {
    return this.firstTopicFollowSyncDone;
  }

  /**
   * -1, also the default when nothing is stored, stands for "never loaded" and becomes null.
   */
  public Long getLastBookmarksLoadTimestamp(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
    long timestamp = sharedPreferences.getLong(SHARED_PREFS_BOOKMARKS_LAST_LOAD_TIMESTAMP, -1);
    return timestamp != -1 ? timestamp : null;
  }

  /**
   * Null is stored as -1, so the getter returns null again.
   */
  public void setLastBookmarksLoadTimestamp(Long lastSyncLoadTimestamp, Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
    if (lastSyncLoadTimestamp != null)
      sharedPreferencesEditor.putLong(SHARED_PREFS_BOOKMARKS_LAST_LOAD_TIMESTAMP, lastSyncLoadTimestamp);
    else {
      sharedPreferencesEditor.putLong(SHARED_PREFS_BOOKMARKS_LAST_LOAD_TIMESTAMP, -1);
    }
    sharedPreferencesEditor.apply();
  }

  /**
   * Same -1 to null mapping; the setter takes a primitive, so it cannot reset to null.
   */
  public Long getBookmarksRefreshTimestamp(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
    long timestamp = sharedPreferences.getLong(SHARED_PREFS_BOOKMARKS_TIMESTAMP, -1);
    return timestamp != -1 ? timestamp : null;
  }

  public void setBookmarksRefreshTimestamp(long bookmarksRefreshTimestamp, Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
    sharedPreferencesEditor.putLong(SHARED_PREFS_BOOKMARKS_TIMESTAMP, bookmarksRefreshTimestamp);
    sharedPreferencesEditor.apply();
  }

  public Long getLastFollowsLoadTimestamp(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
    long timestamp = sharedPreferences.getLong(SHARED_PREFS_FOLLOWS_LAST_LOAD_TIMESTAMP, -1);
    return timestamp != -1 ? timestamp : null;
  }

  /**
   * Mirror of setLastBookmarksLoadTimestamp for the follows timestamp.
   */
  public void setLastFollowsLoadTimestamp(Long lastSyncLoadTimestamp, Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
    if (lastSyncLoadTimestamp != null)
      sharedPreferencesEditor.putLong(SHARED_PREFS_FOLLOWS_LAST_LOAD_TIMESTAMP, lastSyncLoadTimestamp);
    else {
      sharedPreferencesEditor.putLong(SHARED_PREFS_FOLLOWS_LAST_LOAD_TIMESTAMP, -1);
    }
    sharedPreferencesEditor.apply();
  }
}
