/*
 * Lazily builds and caches one Retrofit instance per backend, each made by NetworkingUtils from a
 * single shared OkHttpClient and a single shared GsonConverterFactory, which are themselves
 * created on first use. Every adapter getter goes through getOkHttpClient and getGsonConverter, so
 * all adapters share those two objects. Each cached adapter is reused for every later call; only
 * the beam adapter can be dropped, through clearBeamRestAdapter, so that the next request rebuilds
 * it.
 */
package com.zenririx.android.minutapominute.data;

import android.content.Context;

import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapters {
    private Context context;
    /**
     * Each Retrofit field stays null until its getter first runs, then holds that instance.
     */
    private Retrofit newRestAdapter;
    private Retrofit youtubeRestAdapter;
    private Retrofit authRestAdapter;
    private Retrofit bookmarksRestAdapter;
    private Retrofit followRestAdapter;
    private Retrofit beamRestAdapter;
    /**
     * Shared by every adapter built here rather than one client per adapter.
     */
    private OkHttpClient okHttpClient;
    private GsonConverterFactory gsonConverterFactory;

    public RestAdapters(Context context) {
        this.context = context;
    }

    public Retrofit getNewRestAdapter() {
        if (newRestAdapter == null) {
            // Uses the getters rather than the fields, so the shared client and converter exist
            // before the adapter is built.
            newRestAdapter = NetworkingUtils.createNewRestAdapter(getOkHttpClient(), getGsonConverter());
        }
        return newRestAdapter;
    }

    public Retrofit getYoutubeRestAdapter() {
        if (youtubeRestAdapter == null) {
            youtubeRestAdapter = NetworkingUtils.createYoutubeRestAdapter(getOkHttpClient(), getGsonConverter());
        }
        return youtubeRestAdapter;
    }

    public Retrofit getAuthRestAdapter() {
        if (authRestAdapter == null) {
            authRestAdapter = NetworkingUtils.createAuthRestAdapter(getOkHttpClient(), getGsonConverter());
        }
        return authRestAdapter;
    }

    public Retrofit getBookmarksRestAdapter() {
        if (bookmarksRestAdapter == null) {
            bookmarksRestAdapter = NetworkingUtils.createBookmarksRestAdapter(getOkHttpClient(), getGsonConverter());
        }
        return bookmarksRestAdapter;
    }

    public Retrofit getFollowRestAdapter() {
        if (followRestAdapter == null) {
            followRestAdapter = NetworkingUtils.createFollowRestAdapter(getOkHttpClient(), getGsonConverter());
        }
        return followRestAdapter;
    }

    public Retrofit getBeamRestAdapter() {
        if (beamRestAdapter == null) {
            beamRestAdapter = NetworkingUtils.createBeamRestAdapter(getOkHttpClient(), getGsonConverter());
        }
        return beamRestAdapter;
    }

    /**
     * Only drops the cached reference; the next getBeamRestAdapter call builds a new adapter with
     * the same shared client and converter, while callers still holding the old instance keep it.
     */
    public void clearBeamRestAdapter() {
        beamRestAdapter = null;
    }

    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = NetworkingUtils.createOkHttpClient();
        }
        return okHttpClient;
    }

    public GsonConverterFactory getGsonConverter() {
        if (gsonConverterFactory == null) {
            // Created once and passed to every adapter factory call in this class.
            gsonConverterFactory = GsonConverterFactory.create();
        }
        return gsonConverterFactory;
    }
}
