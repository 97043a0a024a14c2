/*
 * Adds a bookmark for a URL through the bookmarks endpoint using the logged user's token. It then
 * stores the returned bookmark in Realm and posts an OK response marked as an add. The launcher
 * passes the URL and an id as intent extras, and initParams reads them before handleLoad runs. An
 * unsuccessful HTTP status goes to handleServerError. getResponseObject builds error responses
 * from exceptions without setting the add flag.
 */
package com.zenririx.android.minutapominute.services.bookmarks;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.callers.bookmarks.BookmarksServiceCaller;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Response;

public class AddBookmarkService extends BaseIntentService<BookmarksService.BookmarksResponse> {

    private String url;
    private String mMpmId;

    private static final String PARAM_URL = "PARAM_URL";
    private static final String PARAM_MPM_ID = "PARAM_MPM_ID";
    private static final String JSON_BOOKMARK = "bookmark";

    public AddBookmarkService() {
        super("AddBookmarkService", BookmarksService.BookmarksResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        url = intent.getStringExtra(PARAM_URL);
        mMpmId = intent.getStringExtra(PARAM_MPM_ID);
    }

    @Override
    public void handleLoad() throws Exception {
        BookmarksServiceCaller bookmarksCaller = BaseApplication.getInstance().getRestAdapters().getBookmarksRestAdapter().create(BookmarksServiceCaller.class);

        // The body goes out with status "new", client "ampm" and the URL taken from the intent.
        AddBookmarkBody bodyNew = new AddBookmarkBody(url);
        new RemoveBookmarkBody();

        BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarkForMpmId(mMpmId);

        Response<JsonObject> response = bookmarksCaller.addBookmark(BaseApplication.getInstance().getAppData().getLoggedUser().token, "denikncz", bodyNew).execute();
        if(response.isSuccessful()) {

            // The reply must contain a "bookmark" object; org.json's getJSONObject throws
            // JSONException when it is absent, which ends handleLoad with an exception before
            // anything is saved.
            JSONObject bookmarkSetJson = getJSONObjectResponse(response).getJSONObject(JSON_BOOKMARK);
            // Parsing and saving happen inside one Realm write transaction, which Realm requires
            // for any write.
            getRealm().beginTransaction();
            Bookmark.parseJsonResponseAndSaveToRealm(bookmarkSetJson, getRealm());
            getRealm().commitTransaction();

            // analytics
            if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
                BaseApplication.getInstance().getAnalyticsTrackers().logEvent("bookmark");
            }

            // Built directly rather than through getResponseObject, then passed to
            // modifyResponseObject so receivers can tell an add apart from a plain sync or an
            // archive.
            BookmarksService.BookmarksResponse bookmarksResponse = new BookmarksService.BookmarksResponse();
            bookmarksResponse.setStatusOk();
            modifyResponseObject(bookmarksResponse);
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
    public void modifyResponseObject(BookmarksService.BookmarksResponse response) {
        response.isAddingBookmark = true;
    }

    /**
     * Only the URL and id travel in the intent; the token is read from the logged user when
     * handleLoad runs.
     */
    public static void addBookmark(Context context, String uri, String mpmId) {
        try {
            Intent service = new Intent(context, AddBookmarkService.class);
            service.putExtra(PARAM_URL, uri);
            service.putExtra(PARAM_MPM_ID, mpmId);
            context.startService(service);
        } catch (Exception e) {
        }
    }

    public static class AddBookmarkBody {
        String status = "new";
        String client = "ampm";
        String url;

        AddBookmarkBody(String url) {
            this.url = url;
        }
    }

    public static class RemoveBookmarkBody {
        String status = "deleted";
        String client = "ampm";

        RemoveBookmarkBody() {}
    }
}
