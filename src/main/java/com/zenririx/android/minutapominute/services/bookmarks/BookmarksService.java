/*
 * Syncs the logged user's bookmarks from the bookmarks endpoint into Realm, then fetches the posts
 * those bookmarks point to that are not stored yet. handleLoad sends the user's stored refresh
 * timestamp and saves each returned bookmark in one transaction. It then records the local load
 * time and, for a logged-in user, stores the server's timestamp header and clears the app-wide
 * mBookmarksShouldBeLoaded flag. loadBookmarksIfNeeded decides from that flag and the last load
 * time whether a sync is due, and forceLoadBookmarks starts the service. BookmarksResponse is
 * shared with the add and archive services, whose flags tell receivers which operation a response
 * belongs to.
 */
package com.zenririx.android.minutapominute.services.bookmarks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.callers.bookmarks.BookmarksServiceCaller;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.models.item.Post;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class BookmarksService extends BaseIntentService<BookmarksService.BookmarksResponse> {

    private static final String JSON_BOOKMARKS = "bookmarks";
    private static final String JSON_POSTS = "posts";
    /**
     * One day in milliseconds: 3600 * 1000 * 24 = 86,400,000, which still fits in an int.
     */
    public static final int LOAD_INTERVAL = 3600 * 1000 * 24;

    public BookmarksService() {
        super("BookmarksService", BookmarksResponse.class);
    }

    @Override
    public void handleLoad() throws Exception {
        BookmarksServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getBookmarksRestAdapter().create(BookmarksServiceCaller.class);

        // The refresh timestamp stored by an earlier sync is sent with the request and replaced
        // below from the reply's timestamp header.
        Long refreshTimestamp = BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarksRefreshTimestamp(this);

        Response<JsonObject> response = caller.getBookmarks(BaseApplication.getInstance().getAppData().getLoggedUser().token, "denikncz", "ampm", refreshTimestamp).execute();
        if (response.isSuccessful()) {
            JSONObject responseJson = getJSONObjectResponse(response);

            // Each bookmark in the array is saved inside a single transaction, committed only
            // after the whole array has been parsed.
            getRealm().beginTransaction();
            JSONArray bookmarksArray = responseJson.getJSONArray(JSON_BOOKMARKS);
            for(int i = 0; i < bookmarksArray.length(); i++) {
                JSONObject bookmarkJson = bookmarksArray.getJSONObject(i);
                Bookmark.parseJsonResponseAndSaveToRealm(bookmarkJson, getRealm());
            }
            getRealm().commitTransaction();
            // The local clock time in milliseconds is stored here; loadBookmarksIfNeeded compares
            // against it for the one-day interval.
            BaseApplication.getInstance().getAppData().getLoggedUser().setLastBookmarksLoadTimestamp(new Date().getTime(), this);

            if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
                // The header value is stored only when present, so a reply without it keeps the
                // previous refresh timestamp.
                Long timestamp = getTimestampHeader(response);
                if (timestamp != null) {
                    BaseApplication.getInstance().getAppData().getLoggedUser().setBookmarksRefreshTimestamp(timestamp, this);
                }
                BaseApplication.getInstance().getAppData().mBookmarksShouldBeLoaded = false;
            }

            // Runs after the bookmarks are committed so the missing-post check sees the newly
            // saved bookmarks; its errors are caught inside, so the OK response is still posted.
            loadBookmarkPosts();

            BookmarksResponse bookmarksResponse = new BookmarksResponse();
            bookmarksResponse.setStatusOk();
            BaseApplication.postOnMain(bookmarksResponse);
        }
        else {
            handleServerError(response);
        }
    }

    @Override
    public BookmarksService.BookmarksResponse getResponseObject(Exception e) {
        return new BookmarksService.BookmarksResponse(e);
    }

    @Override
    public void initParams(Intent intent) {
    }

    @Override
    public void modifyResponseObject(BookmarksResponse response) {
    }

    private void loadBookmarkPosts() {
        try {
            List<String> postsToLoad = new ArrayList<>();

            if (BaseApplication.getInstance().isUserLoggedIn()) {
                // Only bookmarks whose post is not in Realm yet are collected, by their remote id.
                for (Bookmark bookmark : BaseApplication.getInstance().getLoggedUser().getBookmarksToShow(null, true)) {
                    if (bookmark.getPost(getRealm()) == null) {
                        postsToLoad.add(bookmark.getRemoteId());
                    }
                }
            }

            if (!postsToLoad.isEmpty()) {
                // request the missing posts two ids at a time
                if (postsToLoad.size() > 2) {
                    // For example five ids a to e give [a,b], [c,d], [e], which makes three
                    // requests; two or fewer ids go out in one request.
                    List<List<String>> smallerLists = chunk(postsToLoad, 2);
                    for (List<String> list : smallerLists) {
                        loadPosts(list);
                    }
                } else {
                    loadPosts(postsToLoad);
                }
            }
        } catch (Exception e) {
        }
    }

    // Chunk function for each list
    public static List<List<String>> chunk(List<String> values, int chunkSize) {
        // Each partition is a subList view of values, not a copy. With chunkSize 2 and five
        // values, i takes 0, 2 and 4, giving ranges [0,2), [2,4) and [4,5). chunkSize must be
        // above zero for i to advance.
        List<List<String>> partitions = new LinkedList<>();
        for (int i = 0; i < values.size(); i += chunkSize) {
            partitions.add(values.subList(i, Math.min(i + chunkSize, values.size())));
        }
        return partitions;
    }

    private void loadPosts(List<String> idsList) throws IOException, JSONException {
        MpmServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter().create(MpmServiceCaller.class);
        // The ids are sent as one comma-joined string, for example "a,b".
        Response<JsonObject> response = caller.getPostsForIds(TextUtils.join(",", idsList)).execute();
        // An unsuccessful reply is skipped without an exception, so the remaining chunks are still
        // requested.
        if (response.isSuccessful()) {
            JSONArray jsonArray = BaseIntentService.getJSONObjectResponse(response).getJSONArray(JSON_POSTS);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject json = jsonArray.getJSONObject(i);
                    // Each post gets its own transaction, so a post that fails to parse is logged
                    // and the others are still saved.
                    getRealm().beginTransaction();
                    Post.parseJsonResponseAndSaveToRealm(json, getRealm());
                    getRealm().commitTransaction();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // If parsing threw after beginTransaction, the transaction is still open;
                // cancelling it here lets the next iteration begin a new one, since Realm rejects
                // a nested beginTransaction.
                if (getRealm().isInTransaction())
                    getRealm().cancelTransaction();
            }
        }
    }

    public static void loadBookmarksIfNeeded(Context context) {
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            Long lastLoadTimestamp = BaseApplication.getInstance().getAppData().getLoggedUser().getLastBookmarksLoadTimestamp(context);
            long currentTimestamp = new Date().getTime();

            // A sync runs when the flag is set, when no load time exists, or when at least a day
            // has passed; for example a last load at 1,000 ms and a current time of 86,401,000 ms
            // differ by exactly 86,400,000 and trigger it.
            if (BaseApplication.getInstance().getAppData().mBookmarksShouldBeLoaded || lastLoadTimestamp == null || currentTimestamp-lastLoadTimestamp >= LOAD_INTERVAL) {
                forceLoadBookmarks(context);
            }
        }
    }

    public static void forceLoadBookmarks(Context context) {
        // Calls made while no user is logged in do nothing.
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            try {
                Intent service = new Intent(context, BookmarksService.class);
                context.startService(service);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The flags default to false on a plain sync; AddBookmarkService sets isAddingBookmark, and
     * ArchiveBookmarkService sets isArchivingBookmark and modifyingBookmarkId.
     */
    public static class BookmarksResponse extends BaseResponse {

        public boolean isAddingBookmark;
        public boolean isArchivingBookmark;
        public String modifyingBookmarkId;

        public BookmarksResponse(Exception exception) {
            super(exception);
        }

        public BookmarksResponse() {
            super();
        }
    }
}
