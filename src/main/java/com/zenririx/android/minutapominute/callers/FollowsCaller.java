/*
 * Retrofit interface for topic follows: a GET that lists the user's follows, and form-encoded
 * POSTs that subscribe to or unsubscribe from a topic. Each call sends the Authorization header
 * value exactly as given, along with a source query or field.
 */
package com.zenririx.android.minutapominute.callers;

import com.zenririx.android.minutapominute.services.TopicFollowUnfollowService;
import com.zenririx.android.minutapominute.services.TopicFollowsSyncService;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FollowsCaller {

    //region GET
    @GET("follow/list")
    Call<TopicFollowsSyncService.TopicSyncResponse> getFollows(@Header("Authorization") String bearerToken, @Query("source") String source);
    //endregion

    //region POST
    @FormUrlEncoded
    @POST("follow/subscribe")
    Call<TopicFollowUnfollowService.FollowResponse> follow(@Header("Authorization") String bearerToken, @Field("level") String level, @Field("topic") String topic, @Field("source") String source);

    /**
     * Unlike follow, unsubscribing sends no level field, only the topic and source.
     */
    @FormUrlEncoded
    @POST("follow/unsubscribe")
    Call<TopicFollowUnfollowService.FollowResponse> unfollow(@Header("Authorization") String bearerToken, @Field("topic") String topic, @Field("source") String source);
    //endregion
}
