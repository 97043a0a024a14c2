/*
 * Retrofit interface that posts tracking events as JSON bodies: article pageviews to
 * track/pageview and audio events to track/event. Both calls expect no response body.
 */
package com.zenririx.android.minutapominute.callers;

import com.zenririx.android.minutapominute.data.beam.BeamAudioJson;
import com.zenririx.android.minutapominute.data.beam.BeamPageviewJson;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BeamServiceCaller {

    //region POST
    @POST("track/pageview")
    Call<Void> postBeamArticleEvent(@Body BeamPageviewJson jsonData);

    @POST("track/event")
    Call<Void> postBeamAudioEvent(@Body BeamAudioJson jsonData);
    //endregion
}
