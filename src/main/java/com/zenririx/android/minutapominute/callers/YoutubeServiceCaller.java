/*
 * Retrofit interface that fetches embed details for a video URL, returned as a YoutubeVideo.
 */
package com.zenririx.android.minutapominute.callers;

import com.zenririx.android.minutapominute.models.YoutubeVideo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface YoutubeServiceCaller {

    //region GET
    @GET("embed/")
    Call<YoutubeVideo> getVideo(@Query("url") String videoUrl);
    //endregion
}
