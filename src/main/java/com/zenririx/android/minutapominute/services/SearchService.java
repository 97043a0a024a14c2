/*
 * Runs a search query against the server and saves the tags and posts it returns in one Realm
 * transaction. It then posts their ids to the main thread, together with paging information and an
 * optional URL. loadAll decides whether the request asks for all result types or only authors and
 * tags. lastPostId is passed through as the paging cursor. SearchResponse is an inner, non-static
 * class that reads mLoadAll from the running service. modifyResponseObject adds the query and
 * whether the request was a next-page load to both success and error responses.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.google.gson.JsonObject;

import io.realm.RealmList;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class SearchService extends BaseIntentService<SearchService.SearchResponse> {

    private String mLastPostId;
    private String mQuery;
    private static final String PARAM_LAST_POST_ID = "PARAM_LAST_POST_ID";
    private static final String PARAM_QUERY = "PARAM_QUERY";
    private static final String PARAM_ALL = "PARAM_ALL";
    private boolean mLoadAll;
    private String mLoadType;

    private static final String JSON_META = "meta";
    private static final String JSON_AUTHORS = "authors";
    private static final String JSON_POSTS = "posts";
    private static final String JSON_TAGS = "tags";
    private static final String JSON_URL = "url";
    private static final String JSON_COUNT = "count";

    public SearchService() {
        super("SearchService", SearchResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mQuery = intent.getStringExtra(PARAM_QUERY);
        mLastPostId = intent.getStringExtra(PARAM_LAST_POST_ID);
        mLoadAll = intent.getBooleanExtra(PARAM_ALL, false);
        // Becomes the type argument of the search call: "all" when loadAll is true, otherwise
        // "authors,tags".
        if (mLoadAll) {
            mLoadType = "all";
        } else {
            mLoadType = "authors,tags";
        }
    }

    @Override
    public void handleLoad() throws JSONException, IOException {
        MpmServiceCaller mpmService = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter().create(MpmServiceCaller.class);
        Response<JsonObject> response = mpmService.search("asd", mLastPostId, mQuery, mLoadType).execute();
        if (response.isSuccessful()) {
            JSONObject searchObject = getJSONObjectResponse(response);
            getRealm().beginTransaction();
            ArrayList<String> postIds = new ArrayList<>();
            ArrayList<String> tagsIds = new ArrayList<>();
            // The tags array is required; if the response has no "tags" key, getJSONArray throws a
            // JSONException out of handleLoad.
            JSONArray tagsJsonArray = searchObject.getJSONArray(JSON_TAGS);
            for (int i = 0; i < tagsJsonArray.length(); i++) {
                final AuthorTagCategory tag = AuthorTagCategory.parseJsonResponseAndSaveToRealm(tagsJsonArray.getJSONObject(i), getRealm()
                        , "tag");
                tagsIds.add(tag.getObjectId());
            }
            JSONArray postsJsonArray;
            RealmList<Post> resultList = new RealmList<>();
            String url = null;
            // Defaults to mLoadAll and keeps that value when the response has no posts or its meta
            // object has no count.
            boolean containsMorePosts = mLoadAll;
            if (searchObject.has(JSON_POSTS)) {
                postsJsonArray = searchObject.getJSONArray(JSON_POSTS);
                for (int i = 0; i < postsJsonArray.length(); i++) {
                    final Post post = Post.parseJsonResponseAndSaveToRealm(postsJsonArray.getJSONObject(i), getRealm());
                    resultList.add(post);
                    postIds.add(post.getId());
                }
                // A meta object is required whenever posts are present; without posts, meta is
                // never read.
                JSONObject meta = searchObject.getJSONObject(JSON_META);
                //without a count, more posts are assumed when loading all
                if (meta.has(JSON_COUNT)) {
                    int count = meta.getInt(JSON_COUNT);
                    //if post JSON array length reaches the 'count' value, there may be a next page of posts on the server
                    containsMorePosts = mLoadAll && postsJsonArray.length() >= count;
                }

                // The URL is read only when posts are present, so an authors-and-tags search
                // always reports a null URL.
                if (meta.has(JSON_URL)) {
                    url = meta.getString(JSON_URL);
                }
            }

            getRealm().commitTransaction();
            SearchResponse searchResponse = new SearchResponse();
            searchResponse.containsMorePosts = containsMorePosts;
            searchResponse.postIds = postIds;
            searchResponse.tagsIds = tagsIds;
            searchResponse.url = url;
            // Adds the query and the next-page flag to the response.
            modifyResponseObject(searchResponse);
            searchResponse.setStatusOk();
            BaseApplication.postOnMain(searchResponse);

        } else {
            handleServerError(response);
        }
    }

    @Override
    public SearchResponse getResponseObject(Exception e) {
        SearchResponse searchResponse = new SearchResponse(e);
        // Error responses get the same query and next-page flag, so a listener can tell which
        // search failed.
        modifyResponseObject(searchResponse);
        return searchResponse;
    }

    @Override
    public void modifyResponseObject(SearchResponse responseObject) {
        // True only for a non-empty cursor; a null or empty lastPostId counts as a first-page
        // load.
        responseObject.nextPageLoading = !TextUtils.isEmpty(mLastPostId);
        responseObject.query = mQuery;
    }

    /**
     * If startService throws, the stack trace is printed and no response is posted.
     */
    public static void load(Context context, String query, String lastPostId, boolean loadAll) {
        try {
            Intent intent = new Intent(context, SearchService.class);
            intent.putExtra(PARAM_QUERY, query);
            intent.putExtra(PARAM_LAST_POST_ID, lastPostId);
            intent.putExtra(PARAM_ALL, loadAll);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Being an inner class, each instance is tied to the SearchService that created it, which its
     * constructors use to read mLoadAll.
     */
    public class SearchResponse extends BaseResponse {
        public String query;
        public boolean nextPageLoading;
        public boolean containsMorePosts;
        public String url;
        public ArrayList<String> authorIds;
        public ArrayList<String> tagsIds;
        public ArrayList<String> postIds;

        public SearchResponse() {
            // The default comes from the service's loadAll flag; handleLoad then overrides it with
            // the value taken from the response.
            containsMorePosts = SearchService.this.mLoadAll;
            nextPageLoading = false;
        }

        public SearchResponse(Exception e) {
            super(e);
            containsMorePosts = SearchService.this.mLoadAll;
            nextPageLoading = false;
        }
    }
}
