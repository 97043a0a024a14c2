/*
 * Runs the search screen. Typing schedules a delayed search, SearchService.load runs it, and the
 * result comes back as a sticky SearchResponse event whose tag and post ids are kept and looked up
 * in Realm to build the list. Until a query of at least three characters has results, the list
 * shows trending tags instead. When started with loadAll, scrolling near the end requests further
 * pages keyed by the last loaded post id. The text watcher, the response handler and the scroll
 * listener share mIsLoading, the id lists and mLoadedDataQuery. Realm and the event bus live from
 * onStart to onStop, so the list is only rebuilt while the activity is started.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.BeamListingSession;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.SearchService;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemView;
import com.zenririx.android.minutapominute.ui.mpm.MpmItemViewHolder;
import com.zenririx.android.minutapominute.utils.AutoArrangeLayout;
import com.zenririx.android.minutapominute.utils.KeyboardUtils;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.OnSingleClickListener;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements ShareView.ShareHandler {

    /**
     * Intent extra read in onCreate. It turns on the paging scroll listener and is passed as the
     * load-all flag for the first search.
     */
    private static final String PARAM_LOAD_ALL = "PARAM_LOAD_ALL";

    /**
     * Keys under which the loaded results, the paging flags and the tracking session survive
     * activity recreation.
     */
    private static final String BUNDLE_LOADED_TAGS = "BUNDLE_LOADED_TAGS";
    private static final String BUNDLE_LOADED_POSTS = "BUNDLE_LOADED_POSTS";
    private static final String BUNDLE_LOADED_DATA_QUERY = "BUNDLE_LOADED_DATA_QUERY";
    private static final String BUNDLE_CONTAINS_MORE_POSTS = "BUNDLE_CONTAINS_MORE_POSTS";
    private static final String BUNDLE_NEXT_PAGE_IS_LOADING = "BUNDLE_NEXT_PAGE_IS_LOADING";
    private static final String BUNDLE_BEAM_SESSION_ID = "BUNDLE_BEAM_SESSION";
    private static final String BUNDLE_BEAM_URL = "BUNDLE_BEAM_URL";

    @BindView(R.id.holder)
    View mHolder;
    @BindView(R.id.toolbar_holder)
    View mToolbarHolder;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.search_edittext)
    EditText mEditText;
    @BindView(R.id.search_clear)
    ImageView mClear;
    @BindView(R.id.share_view)
    ShareView mShareView;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;

    /**
     * Milliseconds between the last text change and the search. Each change cancels the pending
     * timer, so only a pause of this length starts a search.
     */
    private final long SEARCH_DELAY = 1000;
    /**
     * Taken from each successful response. It appends a loading row to the list and gates further
     * page loads. It starts true.
     */
    private boolean mContainsMorePosts;
    /**
     * Null means no result is shown, and showData then falls back to the popular tags. It is
     * assigned together with mLoadedPostsIds in the response handler and cleared together with it
     * in clearLoad.
     */
    private ArrayList<String> mLoadedTagsIds;
    private ArrayList<String> mLoadedPostsIds;
    /**
     * Query the loaded ids belong to. Next pages are requested for it, and their results are only
     * appended if they still match it.
     */
    private String mLoadedDataQuery;
    /**
     * True from a request until its response arrives. loadData and loadNextPage both check it, so
     * at most one request is in flight.
     */
    private boolean mIsLoading;
    private SearchAdapter mSearchAdapter;

    private Realm mRealm;

    /**
     * Id of the BeamListingSession row for the current results URL. It is created on resume or on
     * new results, and finished as soon as the search text changes.
     */
    private String mBeamListingSessionId;
    private String mBeamTrackingUrl;

    private boolean mLoadAll;

    /**
     * Replaced on every keystroke, because a java.util.Timer that has been cancelled can't
     * schedule new tasks.
     */
    private Timer mSearchTimer = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must run before any @BindView field below is used.
        ButterKnife.bind(this);

        setupToolbarNavigationBack(mToolbar);
        setTitle("");

        // Defaults for a fresh start; saved state may overwrite them further down.
        mContainsMorePosts = true;
        mIsLoading = false;

        mLoadAll = getIntent().getBooleanExtra(PARAM_LOAD_ALL, false);

        updateColors();
        // Focus is requested through the view's queue, and the keyboard is shown 100 ms later from
        // a separate delayed runnable.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mEditText.requestFocus();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(SearchActivity.this, mEditText);
            }
        }, 100L);

        mSearchAdapter = new SearchAdapter(this);
        // With no item animator, the full list replacement in setData is not animated.
        mRecycler.setItemAnimator(null);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mSearchAdapter);
        setupSearchListener();

        // Pull-to-refresh is turned off; the widget only serves as a progress spinner through
        // setRefreshing.
        mSwipeRefresh.setEnabled(false);

        // Only fields are restored here. The list is built in onResume, because Realm is opened in
        // onStart. If mIsLoading was saved as true, the pending sticky response is delivered when
        // the bus is registered in onStart.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BUNDLE_LOADED_TAGS)) {
                mLoadedTagsIds = savedInstanceState.getStringArrayList(BUNDLE_LOADED_TAGS);
            }
            if (savedInstanceState.containsKey(BUNDLE_LOADED_POSTS)) {
                mLoadedPostsIds = savedInstanceState.getStringArrayList(BUNDLE_LOADED_POSTS);
            }
            if (savedInstanceState.containsKey(BUNDLE_LOADED_DATA_QUERY)) {
                mLoadedDataQuery = savedInstanceState.getString(BUNDLE_LOADED_DATA_QUERY);
            }
            mContainsMorePosts = savedInstanceState.getBoolean(BUNDLE_CONTAINS_MORE_POSTS);
            mIsLoading = savedInstanceState.getBoolean(BUNDLE_NEXT_PAGE_IS_LOADING);
            mBeamListingSessionId = savedInstanceState.getString(BUNDLE_BEAM_SESSION_ID);
            mBeamTrackingUrl = savedInstanceState.getString(BUNDLE_BEAM_URL);
        }

        handleToolbarElevation(mRecycler, null);

        if (mLoadAll) {
            mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager manager = (LinearLayoutManager) mRecycler.getLayoutManager();
                    if (manager != null) {
                        int lastItemPosition = manager.findLastVisibleItemPosition();
                        boolean itemReached;
                        // With more than seven rows, the next page starts once any of the last six
                        // rows is visible. With 20 rows, that is last visible position 14 or more.
                        // Shorter lists wait for the final row: with 5 rows, position 4.
                        if (mSearchAdapter.getItemCount() > 7) {
                            itemReached = lastItemPosition >= (mSearchAdapter.getItemCount() - 6);
                        } else {
                            itemReached = lastItemPosition >= (mSearchAdapter.getItemCount() - 1);
                        }
                        // The id list must be non-empty, because loadNextPage reads its last
                        // element. No page is loaded while a first-page search still shows the
                        // spinner.
                        if (itemReached && !mIsLoading && mContainsMorePosts && !mSwipeRefresh.isRefreshing() && mLoadedPostsIds != null && !mLoadedPostsIds.isEmpty()) {
                            loadNextPage();
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key is always consumed. A query that is too short, or a device that
                // is offline, simply does nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchValueLengthEnoughForLoad() && NetworkingUtils.isConnected(SearchActivity.this)) {
                        mSwipeRefresh.setRefreshing(true);
                        loadData();
                    }
                    return true;
                }
                return false;
            }
        });

        updateClearButtonVisibility();

        // The inherited no-connection view is reused as the empty-results view, with a search icon
        // and no retry button.
        mMainNoConnectionIcon.setImageResource(R.drawable.ic_search_red);
        mMainNoConnectionTitle.setText(R.string.search_empty_title);
        mMainNoConnectionMessage.setText(R.string.search_empty_subtitle_one);
        mMainNoConnectionRetry.setVisibility(View.GONE);
        updatePadding();

        // Only a fresh open is logged; recreation after a configuration change is not.
        if (savedInstanceState == null) {
            BaseApplication.getInstance().getAnalyticsTrackers().logSearchOpen();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null lists are not saved, so a restore leaves them null and the popular tags are shown.
        if (mLoadedTagsIds != null) {
            outState.putStringArrayList(BUNDLE_LOADED_TAGS, mLoadedTagsIds);
        }
        if (mLoadedPostsIds != null) {
            outState.putStringArrayList(BUNDLE_LOADED_POSTS, mLoadedPostsIds);
        }
        if (mLoadedDataQuery != null) {
            outState.putString(BUNDLE_LOADED_DATA_QUERY, mLoadedDataQuery);
        }
        outState.putBoolean(BUNDLE_CONTAINS_MORE_POSTS, mContainsMorePosts);
        outState.putBoolean(BUNDLE_NEXT_PAGE_IS_LOADING, mIsLoading);
        outState.putString(BUNDLE_BEAM_SESSION_ID, mBeamListingSessionId);
        outState.putString(BUNDLE_BEAM_URL, mBeamTrackingUrl);
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        updateColors();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open share panel first and leaves the screen only on the next press.
        if (mShareView.isOpened()) {
            mShareView.hideShare();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideKeyboard(this);
        // Cancels any pending delayed search so it can't fire after the screen is gone.
        mSearchTimer.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mRealm is valid only between onStart and onStop. showData, the response handler and
        // PostViewHolder all use it.
        mRealm = Realm.getDefaultInstance();
        // Registered after Realm is opened, because a sticky SearchResponse is delivered at once
        // on registration and its handler reads mRealm.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the rows from the stored ids with the fresh Realm, then starts a tracking
        // session for the current results URL, if any.
        showData();
        updateClearButtonVisibility();
        createBeamEvent();
        startBeamListingTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBeamListingTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        // The rows reference objects from the Realm just closed, so they are dropped here;
        // onResume rebuilds them.
        mSearchAdapter.clearData();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getScreenName() {
        return "SEARCH";
    }

    @Override
    public String getBeamListingSessionId() {
        return mBeamListingSessionId;
    }

    @Override
    public void onShareClick(String url) {
        mShareView.openShare(url);
    }

    @Override
    public void onShareClick(Post post) {
        mShareView.openShare(post);
    }

    @Override
    public void onLongShareClick(Post post) {
        mShareView.openShare(post);
    }

    @Override
    public void onLongShareClick(String url) {
        mShareView.openShare(url);
    }

    @OnClick(R.id.search_clear)
    void onClearClick() {
        mEditText.setText("");
        clearLoad();
    }

    /**
     * Handles both first-page and next-page results on the main thread. If the text changed while
     * the request ran, a new search is started; mIsLoading was cleared just above, so loadData
     * will run. In both cases the response itself is still processed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchResponse(@NonNull SearchService.SearchResponse response) {
        mIsLoading = false;
        if (!mEditText.getText().toString().equals(response.query)) {
            // last loaded value is not the same as actual search value - reload data
            if (NetworkingUtils.isConnected(this)) {
                loadData();
            } else {
                mSwipeRefresh.setRefreshing(false);
            }
        } else {
            mSwipeRefresh.setRefreshing(false);
        }

        // A response that is not ok shows the error view and leaves the stored results unchanged.
        if (response.isOk()) {
            mContainsMorePosts = response.containsMorePosts;
            // Next-page ids are appended only if the response is for the query the list currently
            // shows. Otherwise they are dropped.
            if (response.nextPageLoading) {
                if (response.query.equals(mLoadedDataQuery)) {
                    mLoadedPostsIds.addAll(response.postIds);
                    showData();
                }
            } else {
                // check if loaded data are for same search
                if (response.query.equals(mEditText.getText().toString())) {
                    // A new tracking session is created only while resumed. If the previous
                    // session already points at this same URL, it is kept. When not resumed,
                    // onResume calls createBeamEvent with the stored URL.
                    mBeamTrackingUrl = response.url;
                    if (isActivityResumed()) {
                        boolean isNewListing = true;
                        if (mBeamListingSessionId != null) {
                            BeamListingSession session = BeamListingSession.find(mRealm, mBeamListingSessionId);
                            if (session != null) {
                                String listingUrl = session.getListingUrl();
                                if (listingUrl != null && mBeamTrackingUrl.equals(listingUrl)) {
                                    isNewListing = false;
                                }
                            }
                        }

                        if (isNewListing) {
                            createBeamEvent();
                        }
                    }
                    // The tag list and post list are replaced together, which is what lets
                    // showData test only the tag list.
                    mLoadedTagsIds = response.tagsIds;
                    mLoadedPostsIds = response.postIds;
                    mLoadedDataQuery = response.query;
                    showData();
                    // New results always start at the top, even if the old list was scrolled.
                    mRecycler.scrollToPosition(0);
                }
            }
        } else {
            // show no connection error
            showNetworkErrorView(response.getErrorMessage());
        }
        // Removing the sticky event stops it from being delivered again at the next registration
        // in onStart.
        EventBus.getDefault().removeStickyEvent(response);
    }

    /**
     * The first page passes a null cursor and the activity's loadAll flag. The search is logged
     * only when a request is actually sent.
     */
    private void loadData() {
        if (!mIsLoading && searchValueLengthEnoughForLoad()) {
            mSwipeRefresh.setRefreshing(true);
            String query = mEditText.getText().toString();
            SearchService.load(this, query, null, mLoadAll);
            mIsLoading = true;
            BaseApplication.getInstance().getAnalyticsTrackers().logSearch(query);
        }
    }

    private void loadNextPage() {
        if (!mIsLoading) {
            // The cursor is the id of the last loaded post. Callers must make sure the list is
            // non-empty. Later pages always request all results.
            String lastPostId = mLoadedPostsIds.get(mLoadedPostsIds.size() - 1);
            SearchService.load(this, mLoadedDataQuery, lastPostId, true);
            mIsLoading = true;
        }
    }

    /**
     * Nulling the lists makes showData show the popular tags. mIsLoading is left as is, so a
     * request already in flight still completes normally.
     */
    private void clearLoad() {
        mSwipeRefresh.setRefreshing(false);
        mLoadedTagsIds = null;
        mLoadedPostsIds = null;
        mLoadedDataQuery = null;
        showData();
    }

    private void showData() {
        // Does nothing while the activity is stopped; onResume calls it again once Realm is open.
        if (mRealm != null && !mRealm.isClosed()) {
            if (someDataAreLoaded()) {
                // Moves this Realm to its latest version, so rows for the ids in the response can
                // be found.
                mRealm.refresh();
                List<ListItem> data = new ArrayList<>();
                if (!mLoadedTagsIds.isEmpty()) {
                    // The header switches to its plural text for more than one tag. For example,
                    // ids of size 1 give search_tags_singular.
                    data.add(ListItem.createHeader(getString(mLoadedTagsIds.size() > 1 ? R.string.search_tags_plural : R.string.search_tags_singular), false));
                    for (String id : mLoadedTagsIds) {
                        data.add(ListItem.createAuthorTagCategory(AuthorTagCategory.find(mRealm, id, "tag")));
                    }
                }
                if (!mLoadedPostsIds.isEmpty()) {
                    // The posts header gets extra top spacing only when a tag section sits above
                    // it.
                    data.add(ListItem.createHeader(getString(mLoadedPostsIds.size() > 1 ? R.string.search_posts_plural : R.string.search_posts_singular), !mLoadedTagsIds.isEmpty()));
                    for (String id : mLoadedPostsIds) {
                        data.add(ListItem.createPost(Post.find(mRealm, id)));
                    }
                }
                // Emptiness is checked before the loading row is added. A response with no tags
                // and no posts but more posts pending therefore shows the empty view, even though
                // the adapter still gets one loader row.
                if (data.isEmpty()) {
                    mMainNoConnectionHolder.setVisibility(View.VISIBLE);
                    mRecycler.setVisibility(View.GONE);
                } else {
                    mMainNoConnectionHolder.setVisibility(View.GONE);
                    mRecycler.setVisibility(View.VISIBLE);
                }
                if (mContainsMorePosts) {
                    data.add(ListItem.createLoading());
                }
                mSearchAdapter.setData(data);
            } else {
                showDefaultItems();
            }
        }
    }

    private boolean someDataAreLoaded() {
        // Only the tag list is checked; the post list is always set and cleared together with it.
        return mLoadedTagsIds != null;
    }

    /**
     * Shows one header and a single row that holds all trending tags as chips.
     */
    private void showDefaultItems() {
        mMainNoConnectionHolder.setVisibility(View.GONE);
        mRecycler.setVisibility(View.VISIBLE);

        List<ListItem> data = new ArrayList<>();
        RealmResults<AuthorTagCategory> topTags = AuthorTagCategory.getTrendingTopics(mRealm);
        data.add(ListItem.createHeader(getString(R.string.search_popular), false));
        data.add(ListItem.createPopular(topTags));

        mSearchAdapter.setData(data);
    }

    private void updateColors() {
        mShareView.updateColors();

        BaseApplication.getInstance().getColoringUtils().tintSwipeRefresh(mSwipeRefresh);
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(mEditText);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mClear);
        BaseApplication.getInstance().getColoringUtils().ripple(mClear);
        // The hint colour depends on whether dark mode is active.
        mEditText.setHintTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.gray_light_dark : R.color.gray_light));

        // updateColors first runs in onCreate before the adapter exists, so the null check is
        // needed there.
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    private void setupSearchListener() {
        // The watcher is added through the view's queue, so text placed in the field before that
        // runnable runs starts no search.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(final Editable s) {
                        // Below three characters the old results are cleared at once, but the
                        // timer is still rescheduled; its length check then stops the search.
                        if (s.length() < 3) {
                            clearLoad();
                        }
                        // Any edit ends the tracking session for the results shown.
                        finishBeamListingSession();
                        // Typing "cat" quickly cancels the timers for "c" and "ca". Only the one
                        // set after "t" survives, and it fires 1000 ms later.
                        mSearchTimer.cancel();
                        mSearchTimer = new Timer();
                        mSearchTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the timer's own thread, so the work is posted
                                // to the main looper before any view or field is touched.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (searchValueLengthEnoughForLoad()) {
                                            if (NetworkingUtils.isConnected(SearchActivity.this)) {
                                                mSwipeRefresh.setRefreshing(true);
                                                loadData();
                                            } else {
                                                // When offline, the error view replaces the results
                                                // instead of a search being started.
                                                showNetworkErrorView(null);
                                            }
                                        }
                                    }
                                });
                            }
                        }, SEARCH_DELAY);
                        updateClearButtonVisibility();
                    }

                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    }
                });
            }
        });
    }

    private boolean searchValueLengthEnoughForLoad() {
        // Counts the characters currently in the field. The three-character minimum is shared by
        // the watcher, the search key and loadData.
        return mEditText.length() >= 3;
    }

    private void updateClearButtonVisibility() {
        // INVISIBLE rather than GONE, so the button keeps its space when the field is empty.
        if (mEditText.getText().length() <= 0) {
            mClear.setVisibility(View.INVISIBLE);
        } else {
            mClear.setVisibility(View.VISIBLE);
        }
    }

    private void updatePadding() {
        // Side padding comes from the app-wide padding data; only the bottom uses default_padding.
        int side = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        mRecycler.setPadding(side, 0, side, getResources().getDimensionPixelSize(R.dimen.default_padding));
    }

    private void createBeamEvent() {
        // Until a successful response has set a tracking URL, no session is created. The write
        // uses a Realm instance of its own, opened and closed here and separate from mRealm.
        if (mBeamTrackingUrl != null) {
            Realm realm = Realm.getDefaultInstance();
            mBeamListingSessionId = BeamListingSession.createSession(realm, mBeamTrackingUrl);
            realm.close();
        }
    }

    private void finishBeamListingSession() {
        // Clearing the URL too means onResume won't start a new session until fresh results set
        // one.
        if (mBeamListingSessionId != null) {
            finishBeamSession();
            mBeamListingSessionId = null;
            mBeamTrackingUrl = null;
        }
    }

    /**
     * Callers choose through loadAll whether the screen pages through all results.
     */
    public static void startActivity(@NonNull AppCompatActivity activity, boolean loadAll) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(PARAM_LOAD_ALL, loadAll);
        activity.startActivity(intent);
    }

    /**
     * One list row. viewType chooses which of the fields below the adapter reads.
     */
    private static class ListItem {

        /**
         * These values are returned from getItemViewType, and the adapter maps them to holder
         * classes. Any value it does not match falls through to the header holder.
         */
        public static final int VIEW_TYPE_POST = 0;
        public static final int VIEW_TYPE_AUTHOR_TAG = 1;
        public static final int VIEW_TYPE_LOADER = 2;
        public static final int VIEW_TYPE_FOOTER_LOGO = 3;
        public static final int VIEW_TYPE_HEADER = 4;
        public static final int VIEW_TYPE_POPULAR_TAGS = 5;

        /**
         * Only header rows use this field.
         */
        boolean addTopMargin;
        String headerName;
        int viewType;
        Post post;
        AuthorTagCategory authorTagCategory;
        /**
         * Only the popular row uses this field, and it holds every trending tag.
         */
        List<AuthorTagCategory> tags;

        public static ListItem createHeader(String name, boolean addTopMargin) {
            ListItem item = new ListItem();
            item.headerName = name;
            item.viewType = VIEW_TYPE_HEADER;
            item.addTopMargin = addTopMargin;
            return item;
        }

        public static ListItem createAuthorTagCategory(AuthorTagCategory authorTagCategory) {
            ListItem item = new ListItem();
            item.authorTagCategory = authorTagCategory;
            item.viewType = VIEW_TYPE_AUTHOR_TAG;
            return item;
        }

        public static ListItem createPost(Post post) {
            ListItem item = new ListItem();
            item.post = post;
            item.viewType = VIEW_TYPE_POST;
            return item;
        }

        public static ListItem createFooterLogo() {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_FOOTER_LOGO;
            return item;
        }

        public static ListItem createLoading() {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_LOADER;
            return item;
        }

        public static ListItem createPopular(List<AuthorTagCategory> tags) {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_POPULAR_TAGS;
            item.tags = tags;
            return item;
        }
    }

    /**
     * An inner, non-static class, so its holders can use the activity's mRealm, getResources and
     * shimmer helper.
     */
    public class SearchAdapter extends RecyclerView.Adapter {

        private final Context mContext;
        private List<ListItem> mData;

        public SearchAdapter(@NonNull Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // VIEW_TYPE_HEADER is handled by the final else branch.
            if (viewType == ListItem.VIEW_TYPE_AUTHOR_TAG) {
                View view = LayoutInflater.from(mContext).inflate(TopicViewHolder.LAYOUT, parent, false);
                return new TopicViewHolder(view);
            } else if (viewType == ListItem.VIEW_TYPE_POST) {
                View view = LayoutInflater.from(mContext).inflate(PostViewHolder.LAYOUT, parent, false);
                return new PostViewHolder(view);
            } else if (viewType == ListItem.VIEW_TYPE_FOOTER_LOGO) {
                View view = LayoutInflater.from(mContext).inflate(FooterViewHolder.LAYOUT_RES, parent, false);
                return new FooterViewHolder(view);
            } else if (viewType == ListItem.VIEW_TYPE_LOADER) {
                View view = LayoutInflater.from(mContext).inflate(LoaderViewHolder.LAYOUT_RES, parent, false);
                return new LoaderViewHolder(view);
            } else if (viewType == ListItem.VIEW_TYPE_POPULAR_TAGS) {
                View view = LayoutInflater.from(mContext).inflate(PopularTagsViewHolder.LAYOUT_RES, parent, false);
                return new PopularTagsViewHolder(view);
            } else {
                View view = LayoutInflater.from(mContext).inflate(HeaderViewHolder.LAYOUT, parent, false);
                return new HeaderViewHolder(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only called while mData is non-null, because getItemCount reports zero otherwise.
            return mData.get(position).viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            ListItem item = mData.get(position);
            // Each branch casts to the holder type that onCreateViewHolder returns for the same
            // view type.
            if (viewType == ListItem.VIEW_TYPE_AUTHOR_TAG) {
                ((TopicViewHolder) holder).show(item.authorTagCategory);
            } else if (viewType == ListItem.VIEW_TYPE_POST) {
                ((PostViewHolder) holder).show(item.post);
            } else if (viewType == ListItem.VIEW_TYPE_LOADER) {
                ((LoaderViewHolder) holder).show();
            } else if (viewType == ListItem.VIEW_TYPE_FOOTER_LOGO) {
                ((FooterViewHolder) holder).show();
            } else if (viewType == ListItem.VIEW_TYPE_POPULAR_TAGS) {
                ((PopularTagsViewHolder) holder).show(item.tags);
            } else {
                ((HeaderViewHolder) holder).show(item.headerName, item.addTopMargin);
            }
        }

        @Override
        public int getItemCount() {
            // A null list, as after clearData, shows no rows.
            return mData != null ? mData.size() : 0;
        }

        public void setData(List<ListItem> data) {
            // The list reference is stored, not copied, and every row is redrawn.
            mData = data;
            notifyDataSetChanged();
        }

        public void clearData() {
            mData = null;
            notifyDataSetChanged();
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT = R.layout.listitem_search_header;
            @BindView(R.id.title)
            TextView headerName;
            @BindView(R.id.loadingHolder)
            LinearLayout mLoadingHolder;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                // Fills the @BindView fields from the inflated row.
                ButterKnife.bind(this, itemView);
            }

            public void show(String name, boolean addTopMargin) {
                BaseApplication.getInstance().getColoringUtils().tintBlackText(headerName);
                headerName.setText(name);
                // The spacing is set, or reset to zero, every time, since recycled holders keep
                // the padding from their last use.
                mLoadingHolder.setPadding(0, addTopMargin ? getResources().getDimensionPixelSize(R.dimen.search_header_offset) : 0, 0, 0);
            }
        }

        public class PopularTagsViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT_RES = R.layout.listitem_search_popular_topics;
            @BindView(R.id.tagsHolder)
            AutoArrangeLayout autoArrangeLayout;

            public PopularTagsViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void show(List<AuthorTagCategory> data) {
                // Chips from a previous bind are removed before new ones are added, so a recycled
                // holder does not show them twice.
                autoArrangeLayout.removeAllViews();
                for (final AuthorTagCategory tag : data) {
                    // Each chip is wrapped in a throwaway TopicViewHolder only to set its text and
                    // click. rowHolder stays null in it when the chip layout has no row_holder.
                    View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_search_popular_topic, null);
                    new TopicViewHolder(view).show(tag);
                    autoArrangeLayout.addView(view);
                }
            }
        }

        public class LoaderViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT_RES = R.layout.listitem_loading;
            @BindView(R.id.loadingHolder)
            View holder;

            public LoaderViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                // Shimmer colours are applied once, when the holder is created, so show has
                // nothing left to do.
                updateShimmerLoadingColors(holder);
            }

            public void show() {

            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.listitem_no_more_data;

            @BindView(R.id.holder)
            View holder;

            public FooterViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void show() {
                // Applies the no-data colouring on each bind.
                BaseApplication.getInstance().getColoringUtils().tintNoDataView(holder);
            }
        }

        public class TopicViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT = R.layout.listitem_search_topic;
            @BindView(R.id.row_holder)
            View rowHolder;
            @BindView(R.id.holder)
            View topicHolder;
            @BindView(R.id.topicTitle)
            TextView topic;

            public TopicViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void show(final AuthorTagCategory tag) {
                topic.setText(tag.getName());
                BaseApplication.getInstance().getColoringUtils().tintTopicLabel(topic);
                // The border drawable is picked per bind, so a recycled chip follows the current
                // dark-mode setting.
                topicHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.topic_border_black_selector : R.drawable.topic_border_selector);
                topicHolder.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // Opens the main screen filtered to this tag by its object id and name.
                        MainActivity.startForTopic(mContext, tag.getObjectId(), null, tag.getName());
                    }
                });

                // rowHolder exists only in layouts that have row_holder. When present, the whole
                // row is clickable as well as the chip.
                if (rowHolder != null) {
                    BaseApplication.getInstance().getColoringUtils().ripple(rowHolder);
                    rowHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.startForTopic(mContext, tag.getObjectId(), null, tag.getName());
                        }
                    });
                }
            }
        }

        public class PostViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT = R.layout.listitem_mpm_item;
            /**
             * All post rendering is handed to the shared MpmItemViewHolder built on the same row
             * view.
             */
            MpmItemViewHolder viewHolder;

            public PostViewHolder(View itemView) {
                super(itemView);
                viewHolder = new MpmItemViewHolder(itemView);
            }

            public void show(Post post) {
                // A recycled row is reset and recoloured before the new post is drawn into it.
                viewHolder.clearViews();
                viewHolder.setColors();

                // Uses the activity's mRealm, which is open only between onStart and onStop.
                MpmItemView.showMpm(mRealm, viewHolder, mContext, post, null, null, false);

                // The time label is set after showMpm, using the short date string.
                String date = post.getDateStringShort(mContext);
                viewHolder.timeLabel.setText(date);
            }
        }
    }
}
