/*
 * Retrofit interface for the bookmarks endpoints: listing, adding, removing and archiving. Each
 * call is authorised through the Authorization header and tagged with a source query. Responses
 * come back as raw Gson JsonObject trees, so callers read the fields themselves.
 */
package com.zenririx.android.minutapominute.callers.bookmarks;

import com.zenririx.android.minutapominute.services.bookmarks.AddBookmarkService;
import com.zenririx.android.minutapominute.services.bookmarks.ArchiveBookmarkService;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BookmarksServiceCaller {

    /**
     * Retrofit leaves out any query parameter whose value is null, so passing a null timestamp
     * sends the request without it.
     */
    @GET("bookmarks/")
    Call<JsonObject> getBookmarks(@Header("Authorization") String userIdentifierString,
                                  @Query("source") String source,
                                  @Query("client") String client,
                                  @Query("timestamp") Long timestamp);

    @POST("bookmarks/")
    Call<JsonObject> addBookmark(@Header("Authorization") String userIdentifierString,
                                 @Query("source") String source,
                                 @Body AddBookmarkService.AddBookmarkBody addBookmarkBody);

    /**
     * Remove and archive post to the same bookmarks/{id} path, and only the body type tells the
     * two actions apart.
     */
    @POST("bookmarks/{id}")
    Call<JsonObject> removeBookmark(@Header("Authorization") String userIdentifierString,
                                    @Path("id") String bookmarkId,
                                    @Query("source") String source,
                                    @Body AddBookmarkService.RemoveBookmarkBody removeBookmarkBody);

    @POST("bookmarks/{id}")
    Call<JsonObject> archiveBookmark(@Header("Authorization") String userIdentifierString,
                                     @Path("id") String bookmarkId,
                                     @Query("source") String source,
                                     @Body ArchiveBookmarkService.ArchiveBookmarkBody archiveBookmarkBody);
}
