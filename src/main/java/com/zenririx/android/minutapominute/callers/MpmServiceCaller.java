/*
 * Retrofit interface for the post feed API, returning raw Gson JsonObject responses that callers
 * parse themselves. Most methods hit api/v2/mpm/posts and differ only in which query parameters
 * they set; Retrofit leaves out any parameter passed as null.
 */
package com.zenririx.android.minutapominute.callers;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface MpmServiceCaller {

    //region GET
    @GET("api/v2/mpm/setup")
    Call<JsonObject> getSetup();

    @GET("api/v2/mpm/posts")
    Call<JsonObject> getNewItems(@Query("category") String includeCategory, @Query("exclude_category") String excludeCategory, @Query("important") Integer important);

    @GET("api/v2/mpm/posts")
    Call<JsonObject> getTopic(@Query("tag") String includeTag);

    /**
     * The next page is requested by passing a post id as "before", together with the same filters
     * as the first page.
     */
    @GET("api/v2/mpm/posts")
    Call<JsonObject> getNewItemsNextPage(@Query("before") String postIdForActivity, @Query("category") String includeCategory, @Query("exclude_category") String excludeCategory, @Query("important") Integer important);

    @GET("api/v2/mpm/posts")
    Call<JsonObject> getNewItemsForTopic(@Query("important") Integer important, @Query("tag") String tag);

    @GET("api/v2/mpm/posts")
    Call<JsonObject> getNewItemsForTopicNextPage(@Query("before") String postIdForActivity, @Query("important") Integer important, @Query("tag") String tag);

    @GET("api/v2/mpm/lives/")
    Call<JsonObject> getLive(@Query("id") String id);

    @GET("api/v2/mpm/posts/")
    Call<JsonObject> getPostsForIds(@Query("id") String postIds);

    @GET("api/v2/mpm/posts")
    Call<JsonObject> getMpmItem(@Query("id") String postId);

    /**
     * Search is the only call here on the v3 path and the only one that sends an Authorization
     * header.
     */
    @GET("api/v3/mpm/search/")
    Call<JsonObject> search(@Header("Authorization") String bearerToken, @Query("before") String beforePage, @Query("query") String query, @Query("type") String type);
    //endregion
}
