/*
 * Fetches a timeline page and turns it into Realm objects plus an MpmTimelineResponse.
 * startMpmTimelineService packs the request into Intent extras, and initParams unpacks them into
 * fields. handleLoad then picks one of four endpoints by whether a topic is given and whether a
 * page end is known. A successful reply is saved in one Realm transaction (posts, then the topic
 * from "meta", then the sticky topics) and posted. Other replies go to handleServerError and
 * exceptions to the base class. modifyResponseObject stamps the request's identifiers on every
 * response, ok or error.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.models.MpmStickyItem;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Loads one page of a timeline (main, category, important or topic): the first page, or the page
 * after lastItemId. Posts are saved to Realm and their ids posted in server order, with the
 * sticky item and, for a topic, its title.
 */
public class MpmTimelineService extends BaseIntentService<MpmTimelineService.MpmTimelineResponse> {

    /**
     * Extra keys shared by startMpmTimelineService and initParams; both sides must use the same
     * constant.
     */
    private static final String PARAM_SCREEN_ID = "PARAM_SCREEN_ID";
    private static final String PARAM_REMOVE_CACHE = "PARAM_REMOVE_CACHE";
    private static final String PARAM_LAST_ITEM_ID = "PARAM_LAST_ITEM_ID";
    private static final String PARAM_TOPIC_ID = "PARAM_TOPIC_ID";
    private static final String PARAM_TOPIC_SLUG = "PARAM_TOPIC_SLUG";
    private static final String PARAM_CATEGORY = "PARAM_CATEGORY";
    private static final String PARAM_EXCLUDED_CATEGORIES = "PARAM_EXCLUDED_CATEGORIES";
    private static final String PARAM_ONLY_IMPORTANT = "PARAM_ONLY_IMPORTANT";

    private static final String JSON_POSTS = "posts";
    private static final String JSON_COUNT = "count";
    private static final String JSON_META = "meta";
    private static final String JSON_STICKY = "sticky";
    private static final String JSON_EXCERPT = "excerpt";
    private static final String JSON_TOPICS = "topics";
    private static final String JSON_ID = "id";
    private static final String JSON_HIGHLIGHTED = "highlighted";

    /**
     * Overwritten by initParams for each Intent: getStringExtra gives null for an absent extra,
     * and getBooleanExtra gives false.
     */
    private String mScreenId;
    private boolean mRemoveCache;
    private String mLastItemId;
    private String mTopicId;
    private String mTopicSlug;
    private String mCategory;
    private String mExcludedCategories;
    private boolean mOnlyImportant;

    public MpmTimelineService() {
        super("MpmTimelineService", MpmTimelineResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mScreenId = intent.getStringExtra(PARAM_SCREEN_ID);
        mRemoveCache = intent.getBooleanExtra(PARAM_REMOVE_CACHE, false);
        mLastItemId = intent.getStringExtra(PARAM_LAST_ITEM_ID);
        mTopicId = intent.getStringExtra(PARAM_TOPIC_ID);
        mTopicSlug = intent.getStringExtra(PARAM_TOPIC_SLUG);
        mCategory = intent.getStringExtra(PARAM_CATEGORY);
        mExcludedCategories = intent.getStringExtra(PARAM_EXCLUDED_CATEGORIES);
        mOnlyImportant = intent.getBooleanExtra(PARAM_ONLY_IMPORTANT, false);
    }

    @Override
    public void handleLoad() throws Exception {
        MpmServiceCaller mpmService = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter()
                .create(MpmServiceCaller.class);

        // Null unless only important items were asked for, in which case the value 1 is sent.
        Integer nImportant = null;
        if (mOnlyImportant)
            nImportant = 1;

        // A topic is asked for by id, or by slug when it was opened by one.
        String tag = !TextUtils.isEmpty(mTopicId) ? mTopicId : mTopicSlug;

        Response<JsonObject> response;
        // TextUtils.isEmpty treats null and "" alike. With topicId "" and topicSlug "news", tag is
        // "news" and a topic endpoint is used; with both empty, the category endpoints are used.
        if (!TextUtils.isEmpty(tag)) {
            // A null lastItemId asks for the first page; any other value asks for the page after
            // that item.
            if (mLastItemId == null) {
                response = mpmService.getNewItemsForTopic(nImportant, tag).execute();
            } else {
                response = mpmService.getNewItemsForTopicNextPage(mLastItemId, nImportant, tag).execute();
            }
        } else {
            if (mLastItemId == null) {
                response = mpmService.getNewItems(mCategory, mExcludedCategories, nImportant).execute();
            } else {
                response = mpmService.getNewItemsNextPage(mLastItemId, mCategory, mExcludedCategories, nImportant).execute();
            }
        }

        if (response.isSuccessful()) {
            JSONObject jsonObject = getJSONObjectResponse(response);
            LoadedData data = new LoadedData();
            data.itemIds = new ArrayList<>();

            // Posts, topic and sticky topics share one transaction, so a parse failure in any of
            // them makes the base class cancel all of it.
            getRealm().beginTransaction();
            JSONArray postsArray = jsonObject.getJSONArray(JSON_POSTS);
            for (int i = 0; i < postsArray.length(); i++) {
                Post post = Post.parseJsonResponseAndSaveToRealm(postsArray.getJSONObject(i), getRealm());
                // The ids keep the order of the "posts" array.
                data.itemIds.add(post.getId());
            }
            // The topic itself comes with a tag request; saved so it can be found by its slug too.
            if (jsonObject.has(JSON_META)) {
                // Saved with the type "tag"; its name is returned as data.title, which stays null
                // when the reply has no "meta".
                AuthorTagCategory topic = AuthorTagCategory.parseJsonResponseAndSaveToRealm(jsonObject.getJSONObject(JSON_META), getRealm(), "tag");
                data.title = topic.getName();
            }
            // The sticky topics come whole and are saved, as the header reads them from Realm.
            if (jsonObject.has(JSON_STICKY)) {
                JSONObject stickyJson = jsonObject.getJSONObject(JSON_STICKY);
                MpmStickyItem stickyItem = new MpmStickyItem();
                // optString gives "" for a missing excerpt, and a missing "topics" array leaves an
                // empty list rather than null.
                stickyItem.excerpt = stickyJson.optString(JSON_EXCERPT);
                stickyItem.stickyTopics = new ArrayList<>();
                JSONArray topicsArray = stickyJson.optJSONArray(JSON_TOPICS);
                if (topicsArray != null) {
                    for (int i = 0; i < topicsArray.length(); i++) {
                        JSONObject topicJson = topicsArray.getJSONObject(i);
                        AuthorTagCategory.parseJsonResponseAndSaveToRealm(topicJson, getRealm(), "tag");
                        // getString throws when a sticky topic has no id, which fails the whole
                        // load; a missing highlighted flag reads as false.
                        stickyItem.stickyTopics.add(new MpmStickyItem.StickyTopic(topicJson.getString(JSON_ID), topicJson.optBoolean(JSON_HIGHLIGHTED)));
                    }
                }
                data.stickyItem = stickyItem;
            }
            getRealm().commitTransaction();

            // A page shorter than "count" is the last one.
            data.allItemsLoaded = postsArray.length() < jsonObject.getInt(JSON_COUNT);

            MpmTimelineResponse responseObject = new MpmTimelineResponse();
            responseObject.loadedData = data;
            // Status is set before modifyResponseObject, which only adds the request fields.
            responseObject.setStatusOk();
            modifyResponseObject(responseObject);

            BaseApplication.postOnMain(responseObject);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public MpmTimelineResponse getResponseObject(Exception e) {
        return new MpmTimelineResponse(e);
    }

    /**
     * screenId and lastItemId let MainActivity match the response to the screen and the list end
     * it was asked for; the flags tell a first load, a next page and a refresh apart.
     */
    @Override
    public void modifyResponseObject(MpmTimelineResponse responseObject) {
        responseObject.screenId = mScreenId;
        responseObject.lastItemId = mLastItemId;
        // Any non-null lastItemId, even "", counts as loading more.
        responseObject.wasLoadingMoreItems = mLastItemId != null;
        // removeCache is only echoed back; this service deletes nothing itself.
        responseObject.wasFirstLoad = mRemoveCache;
    }

    public static void startMpmTimelineService(Context context, String screenId, boolean removeCache, String lastItemId,
                                               String topicId, String topicSlug, String category,
                                               String excludedCategories, boolean onlyImportant) {
        try {
            Intent intent = new Intent(context, MpmTimelineService.class);
            intent.putExtra(PARAM_SCREEN_ID, screenId);
            intent.putExtra(PARAM_REMOVE_CACHE, removeCache);
            intent.putExtra(PARAM_LAST_ITEM_ID, lastItemId);
            intent.putExtra(PARAM_TOPIC_ID, topicId);
            intent.putExtra(PARAM_TOPIC_SLUG, topicSlug);
            intent.putExtra(PARAM_CATEGORY, category);
            intent.putExtra(PARAM_EXCLUDED_CATEGORIES, excludedCategories);
            intent.putExtra(PARAM_ONLY_IMPORTANT, onlyImportant);
            context.startService(intent);
        } catch (Exception e) {
            // When startService throws, the same four fields are filled here by hand, since
            // modifyResponseObject never runs.
            MpmTimelineResponse response = new MpmTimelineResponse(e);
            response.screenId = screenId;
            response.lastItemId = lastItemId;
            response.wasLoadingMoreItems = lastItemId != null;
            response.wasFirstLoad = removeCache;
            BaseApplication.postOnMain(response);
        }
    }

    /**
     * On error responses loadedData stays null; only the ok path in handleLoad fills it.
     */
    public static class MpmTimelineResponse extends BaseResponse {
        public String screenId;
        public String lastItemId;
        public boolean wasLoadingMoreItems;
        public boolean wasFirstLoad;
        public LoadedData loadedData;

        public MpmTimelineResponse(Exception e) {
            super(e);
        }

        public MpmTimelineResponse() {
        }
    }

    /**
     * Payload of a successful page: the saved post ids, whether the timeline end was reached, the
     * topic title and the sticky item.
     */
    public static class LoadedData {
        public boolean allItemsLoaded;
        /**
         * Never null on an ok response, but it may be empty when the page has no posts.
         */
        public ArrayList<String> itemIds;
        public String title;
        public MpmStickyItem stickyItem;
    }
}
