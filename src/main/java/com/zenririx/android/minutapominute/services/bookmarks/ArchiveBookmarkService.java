/*
 * Archives one stored bookmark optimistically. The bookmark is marked archived in Realm before the
 * request, and the change is undone when the request fails. handleLoad finds the bookmark by the
 * id from the intent, commits the local change, and calls the archive endpoint; the bookmark
 * object in a successful reply is saved back to Realm and an OK response is posted. Failures go
 * through revertArchivation, either just before handleServerError or inside getResponseObject,
 * which builds the error response for an exception. modifyResponseObject tags each response built
 * here with the archive flag and the bookmark id so receivers can match it to the bookmark.
 */
package com.zenririx.android.minutapominute.services.bookmarks;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.callers.bookmarks.BookmarksServiceCaller;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.google.gson.JsonObject;

import io.realm.Realm;

import org.json.JSONObject;

import retrofit2.Response;

public class ArchiveBookmarkService extends BaseIntentService<BookmarksService.BookmarksResponse> {

    private String mBookmarkId;

    private static final String PARAM_BOOKMARK_ID = "PARAM_BOOKMARK_ID";
    private static final String JSON_BOOKMARK = "bookmark";

    public ArchiveBookmarkService() {
        super("ArchiveBookmarkService", BookmarksService.BookmarksResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mBookmarkId = intent.getStringExtra(PARAM_BOOKMARK_ID);
    }

    @Override
    public void handleLoad() throws Exception {
        BookmarksServiceCaller bookmarksCaller = BaseApplication.getInstance().getRestAdapters().getBookmarksRestAdapter().create(BookmarksServiceCaller.class);

        // The bookmark is read from the service's Realm by the id from the intent and used right
        // away, so that id must exist locally.
        Bookmark bookmark = Bookmark.find(getRealm(), mBookmarkId);
        ArchiveBookmarkBody bodyArchive = new ArchiveBookmarkBody();

        // Committed before the network call, so the bookmark is already archived locally while the
        // request runs; the failure paths below mark it new again.
        getRealm().beginTransaction();
        bookmark.markAsArchived();
        getRealm().commitTransaction();

        // The request uses the id of the bookmark found in Realm and sends ArchiveBookmarkBody,
        // whose status is "archived".
        Response<JsonObject> response = bookmarksCaller.archiveBookmark(BaseApplication.getInstance().getAppData().getLoggedUser().token, bookmark.getId(), "denikncz", bodyArchive).execute();
        if (response.isSuccessful()) {

            JSONObject bookmarkSetJson = getJSONObjectResponse(response);

            // A successful status without a "bookmark" object undoes the archive and posts a
            // failed response instead of the OK response below.
            if (bookmarkSetJson.has(JSON_BOOKMARK)) {
                bookmarkSetJson = bookmarkSetJson.getJSONObject(JSON_BOOKMARK);
                getRealm().beginTransaction();
                Bookmark.parseJsonResponseAndSaveToRealm(bookmarkSetJson, getRealm());
                getRealm().commitTransaction();
            }
            else {
                // getResponseObject reverts the archivation
                notifyAboutException(new Exception("Archive response has no bookmark"));
                // Returning here keeps the OK response below from also being posted after the
                // failure notification.
                return;
            }

            // The archive flag is set here and again by modifyResponseObject, which also adds the
            // bookmark id.
            BookmarksService.BookmarksResponse bookmarksResponse = new BookmarksService.BookmarksResponse();
            bookmarksResponse.isArchivingBookmark = true;
            bookmarksResponse.setStatusOk();
            modifyResponseObject(bookmarksResponse);
            BaseApplication.postOnMain(bookmarksResponse);
        }
        else {
            // revert archivation on fail
            revertArchivation();

            // The local state is restored before the server error is reported, so receivers of the
            // error already see the bookmark as new.
            handleServerError(response);
        }
    }

    @Override
    public BookmarksService.BookmarksResponse getResponseObject(Exception e) {
        // revert archivation on fail
        revertArchivation();
        BookmarksService.BookmarksResponse bookmarksResponse = new BookmarksService.BookmarksResponse(e);
        modifyResponseObject(bookmarksResponse);
        return bookmarksResponse;
    }

    @Override
    public void modifyResponseObject(BookmarksService.BookmarksResponse response) {
        response.isArchivingBookmark = true;
        response.modifyingBookmarkId = mBookmarkId;
    }

    /**
     * Opens its own default Realm instance instead of using getRealm, reloads the bookmark by id,
     * marks it new in a transaction, and closes that instance afterwards.
     */
    private void revertArchivation() {
        Realm realm = Realm.getDefaultInstance();
        Bookmark bookmark = Bookmark.find(realm, mBookmarkId);
        new ArchiveBookmarkBody();

        realm.beginTransaction();
        bookmark.markAsNew();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Only the bookmark id goes into the intent; handleLoad loads the bookmark from Realm again by
     * that id.
     */
    public static void archiveBookmark(Context context, Bookmark bookmark) {
        try {
            Intent service = new Intent(context, ArchiveBookmarkService.class);
            service.putExtra(PARAM_BOOKMARK_ID, bookmark.getId());
            context.startService(service);
        } catch (Exception e) {
        }
    }

    public static class ArchiveBookmarkBody {
        String status = "archived";
        String client = "ampm";

        ArchiveBookmarkBody() {}
    }
}
