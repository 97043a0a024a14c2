/*
 * Lists the logged-in user's stored bookmarks, filtered by mSearchQuery, in a sticky-header list
 * with pull-to-refresh and a share panel. loadBookmarks asks BookmarksService to fetch; the result
 * arrives as a sticky BookmarksResponse on EventBus, which this screen receives only between
 * onResume and onPause, and onBookmarksFinished then redraws through showBookmarks. showBookmarks
 * rebuilds the list from storage and skips every id in the in-progress list, so removeBookmark and
 * onArchiveStarted hide an archived bookmark at once, until a response for that archive removes
 * the id again. Each resume opens a new listing session for tracking. The search query,
 * in-progress ids and session id are kept across recreation through saved state.
 */
package com.zenririx.android.minutapominute.ui.bookmarks.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.BeamListingSession;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.bookmarks.BookmarksService;
import com.zenririx.android.minutapominute.ui.ShareView;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BookmarksActivity extends BaseActivity implements BookmarksAdapter.BookmarkInterface, ShareView.ShareHandler {

    /**
     * Saved-state keys; onSaveInstanceState writes and onCreate reads them through these same
     * constants.
     */
    private static final String BUNDLE_SEARCH = "BUNDLE_SEARCH";
    private static final String BUNDLE_BOOKMARKS_IN_PROGRESS = "BUNDLE_BOOKMARKS_IN_PROGRESS";
    private static final String BUNDLE_BEAM_SESSION_ID = "BUNDLE_BEAM_SESSION";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(android.R.id.list)
    StickyListHeadersListView mListView;
    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.activity_background)
    View mActivityBackground;
    @BindView(R.id.share_view)
    ShareView mShareView;

    /**
     * Created on the first showBookmarks call and null before it, which is why
     * changeNightModeColors checks it.
     */
    private BookmarksAdapter mAdapter;
    /**
     * Inflated once and reused; addHeader removes it before adding it again, so it never appears
     * twice.
     */
    private View mHeaderView;

    private String mSearchQuery;

    private View mFooterView;

    private ArrayList<String> mBookmarksInProgress; // Archivovane bookmarky, ktore by sa nemali zobrazit v listingu
    /**
     * Replaced by createBeamEvent on every resume and returned by getBeamListingSessionId.
     */
    private String mBeamListingSessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        ButterKnife.bind(this);

        // On a first launch these fields stay null; getBookmarksInProgress then creates the list
        // on demand.
        if (savedInstanceState != null) {
            mSearchQuery = savedInstanceState.getString(BUNDLE_SEARCH);
            mBookmarksInProgress = savedInstanceState.getStringArrayList(BUNDLE_BOOKMARKS_IN_PROGRESS);
            mBeamListingSessionId = savedInstanceState.getString(BUNDLE_BEAM_SESSION_ID);
        }

        setupToolbarNavigationBack(mToolbar);

        // The negative start offset keeps the spinner hidden above the top edge, and the positive
        // end offset is where it rests while refreshing.
        mSwipeRefresh.setProgressViewOffset(false,
                -getResources().getDimensionPixelSize(R.dimen.swipe_refresh_offset),
                getResources().getDimensionPixelSize(R.dimen.swipe_refresh_offset));
        mSwipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull is a forced load, so the spinner stays visible even when
                        // bookmarks are already shown.
                        loadBookmarks(true);
                    }
                });

        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mListView.setOnStickyHeaderOffsetChangedListener(new StickyListHeadersListView.OnStickyHeaderOffsetChangedListener() {
            @Override
            public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
                // A non-positive offset makes the header 88 percent opaque; any positive offset
                // makes it fully opaque.
                if (offset <= 0) {
                    header.setAlpha(0.88f);
                } else {
                    header.setAlpha(1f);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The top of the first child in the wrapped list, or 0 when there are no children;
                // a list whose first row sits at -12 px is not at the top, even though
                // firstVisibleItem is 0.
                int topRowVerticalPosition =
                        (mListView == null || mListView.getChildCount() == 0) ? 0 : (mListView.getWrappedList()
                                .getChildAt(0) == null ? 0 : mListView.getWrappedList()
                                .getChildAt(0)
                                .getTop());

                // The toolbar separator is hidden only when the list is exactly at its top.
                if (firstVisibleItem == 0 && topRowVerticalPosition == 0) {
                    mToolbarSeparator.setVisibility(View.INVISIBLE);
                } else {
                    mToolbarSeparator.setVisibility(View.VISIBLE);
                }

                // While a refresh runs the enabled state is left unchanged; otherwise a pull can
                // start a refresh only at the very top, and anywhere else the list scrolls.
                if (!mSwipeRefresh.isRefreshing()) {
                    setEnabledSwipeLayout(firstVisibleItem == 0 && topRowVerticalPosition == 0);
                }

                // The title switches mode once the row at position 0, the header, has scrolled out
                // of view.
                if (firstVisibleItem > 0) {
                    updateTitleAfterScroll(false, getString(R.string.menu_read_later));
                } else {
                    updateTitleAfterScroll(true, getString(R.string.menu_read_later));
                }
            }
        });

        updateColors();

        // The no-connection holder also serves as the empty-list view, so it gets the bookmark
        // texts and its retry button is hidden.
        mMainNoConnectionIcon.setImageResource(R.drawable.ic_mpm_detail_bookmark_black);
        mMainNoConnectionTitle.setText(R.string.bookmark_empty_title);
        mMainNoConnectionMessage.setText(R.string.bookmark_empty_subtitle);
        mMainNoConnectionRetry.setVisibility(View.GONE);

        // updateColors has already added the header, and addHeader removes it before re-adding, so
        // the list still holds a single header.
        addHeader();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The query is saved only when it is non-empty; otherwise the key is absent and restoring
        // gives null.
        if (!TextUtils.isEmpty(mSearchQuery)) {
            outState.putString(BUNDLE_SEARCH, mSearchQuery);
        }

        // Going through the getter means a non-null list is always saved.
        outState.putStringArrayList(BUNDLE_BOOKMARKS_IN_PROGRESS, getBookmarksInProgress());
        outState.putString(BUNDLE_BEAM_SESSION_ID, mBeamListingSessionId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The old-bookmarks item is added only when such bookmarks exist. invalidateOptionsMenu
        // re-runs this after loads, resumes and mode changes. A logged-out user has none (onStart
        // closes the screen).
        if (!BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            return true;
        }
        List<Bookmark> oldBookmarks = BaseApplication.getInstance().getAppData().getLoggedUser().getOldBookmarksToShow(null);
        if (!oldBookmarks.isEmpty()) {
            getMenuInflater().inflate(R.menu.menu_new_bookmarks, menu);

            MenuItem oldBookmarksItem = menu.findItem(R.id.action_old_bookmarks);
            // The span covers the whole title, with its color chosen by whether dark mode is
            // active.
            SpannableString spannableString = new SpannableString(oldBookmarksItem.getTitle());
            spannableString.setSpan(new ForegroundColorSpan(
                    ContextCompat.getColor(BookmarksActivity.this,
                            BaseApplication.getInstance().isDarkModeActive() ? R.color.message_color_dark : R.color.message_color)),
                    0,
                    spannableString.length(),
                    0);
            oldBookmarksItem.setTitle(spannableString);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so each selection counts as handled.
        if (item.getItemId() == R.id.action_old_bookmarks) {
            OldBookmarksActivity.start(this);
        }

        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load runs 420 ms after creation and is unforced, so the spinner appears only
        // when no bookmarks are stored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBookmarks(false);
            }
        }, 420);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Stored bookmarks are shown before any network result, and this call also creates the
        // adapter that onStop later uses.
        showBookmarks();

        if (!BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            // A logged-out user leaves this screen through onBackPressed 200 ms after start.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh session id is created before the listing timer starts.
        createBeamEvent();
        startBeamListingTimer();

        // Registering here and unregistering in onPause limits delivery to the foreground; a
        // response posted while paused stays sticky and is delivered on the next register.
        EventBus.getDefault().register(this);

        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopBeamListingTimer();

        // A failed unregister is logged instead of crashing the pause.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            CrashlyticsUtils.logException(ex);
        }
    }

    @Override
    public void onBackPressed() {
        if (mShareView.isOpened()) {
            mShareView.hideShare();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The adapter's Realm is closed; it exists here because onStart has already called
        // showBookmarks.
        mAdapter.closeRealm();
    }

    @Override
    public String getBeamListingSessionId() {
        return mBeamListingSessionId;
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        updateColors();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mShareView.updateColors();

        invalidateOptionsMenu();
    }

    /*************** DATA PROCESSING ***************/

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBookmarksFinished(BookmarksService.BookmarksResponse response) {
        // Every response clears both the progress dialog and the pull spinner, whatever its
        // outcome.
        hideProgressDialog();
        mSwipeRefresh.setRefreshing(false);

        // The archive has finished, successfully or not, so the id no longer needs to be filtered
        // out of the listing.
        if (response.isArchivingBookmark && !TextUtils.isEmpty(response.modifyingBookmarkId)) {
            getBookmarksInProgress().remove(response.modifyingBookmarkId);
        }

        if (response.isOk()) {
            // A successful archive skips the redraw because removeBookmark has already updated the
            // list, but the menu is still rebuilt because the old-bookmarks item may change.
            if (!response.isArchivingBookmark) {
                showBookmarks();
            }
            invalidateOptionsMenu();
        } else {
            if (response.isNetworkError()) {
                showNetworkErrorView(null);
            } else {
                showNetworkErrorView(response.getErrorMessage());
            }

            // After an error the stored data is shown again, so a bookmark whose archiving failed
            // reappears if it is still stored.
            showBookmarks();
        }

        // Removing the sticky event stops it from being delivered again on the next register.
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Override
    public void showNoData() {
        // The list stays visible together with the empty-state holder.
        mMainNoConnectionHolder.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
    }

    /*************** BOOKMARKS ***************/

    @Override
    public void showBookmarks() {
        // A fresh list is built on each call, and bookmarks whose ids are in the in-progress list
        // are skipped.
        ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            List<Bookmark> realmList = BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarksToShow(mSearchQuery, false);
            Realm mRealm = Realm.getDefaultInstance();
            for (Bookmark bookmark : realmList) {
                if (!getBookmarksInProgress().contains(bookmark.getId())) {
                    bookmarks.add(bookmark);
                }
            }

            mRealm.close();
        }

        // The first call creates and attaches the adapter; later calls only refresh its data.
        if (mAdapter == null) {
            mAdapter = new BookmarksAdapter(this, 0, bookmarks);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(bookmarks);
        }

        if (bookmarks.size() > 0) {
            mMainNoConnectionHolder.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            showNoData();
        }
    }

    public void removeBookmark(String bookmarkId) {

        // The id is marked first, so any later showBookmarks call leaves this bookmark out.
        onArchiveStarted(bookmarkId);

        // With the adapter present and more than one bookmark shown, the row is located and its
        // position is passed to the adapter; for example, removing b from [a, b, c] sets position
        // 1.
        if (mAdapter != null && mAdapter.bookmarks.size() != 1) {
            int position = -1;
            for (int i = 0; i < mAdapter.bookmarks.size(); i++) {
                if (mAdapter.bookmarks.get(i).getId().equals(bookmarkId)) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                mAdapter.positionToRemoveBookmark = position;
                mAdapter.notifyDataSetChanged();
            } else {
                // If the id is not among the adapter's rows, the list is rebuilt from storage,
                // which leaves the bookmark out.
                showBookmarks();
            }
        } else {
            // With no adapter or a single remaining row, a full redraw shows the empty state once
            // that last bookmark is filtered out.
            showBookmarks();
        }
    }

    @Override
    public void showNetworkErrorView() {
        showNetworkErrorView(null);
    }

    @Override
    public void onShareClick(String shareUrl) {
        mShareView.openShare(shareUrl);
    }

    @Override
    public void onLongShareClick(String shareUrl) {
        mShareView.openShare(shareUrl);
    }

    @Override
    public void onLongShareClick(Post post) {
        mShareView.openShare(post);
    }

    @Override
    public void onShareClick(Post post) {
        mShareView.openShare(post);
    }

    @Override
    public void onArchiveStarted(String bookmarkId) {
        // The id stays in the list until a response with isArchivingBookmark carries it back.
        getBookmarksInProgress().add(bookmarkId);
    }

    /*************** ACTIONS ***************/

    private void loadBookmarks(boolean forced) {
        // A logged-out user has nothing to load; onStart closes the screen.
        if (!BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            return;
        }
        if (NetworkingUtils.isConnected(this)) {
            // The spinner shows for a forced load or when no bookmarks are stored; otherwise the
            // fetch runs without it.
            mSwipeRefresh.setRefreshing(forced || (BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarksToShow(null, false).isEmpty()));

            BookmarksService.forceLoadBookmarks(BookmarksActivity.this);
        } else {
            // When offline, no fetch starts; the error view is shown and any running spinner is
            // stopped.
            showNetworkErrorView(null);
            mSwipeRefresh.setRefreshing(false);
        }
    }

    /*************** AUXILIARY ***************/

    private void removeNoDataFooter() {
        if (mFooterView != null && mListView != null) {
            mListView.removeFooterView(mFooterView);
        }
    }

    private void updateColors() {
        BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(mActivityBackground);
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintSwipeRefresh(mSwipeRefresh);

        if (mFooterView != null) {
            BaseApplication.getInstance().getColoringUtils().tintNoDataView(mFooterView);
        }

        // Re-adding the header here also re-tints its title with the current colors.
        addHeader();
    }

    private void addHeader() {
        mListView.removeHeaderView(mHeaderView);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mHeaderView == null) {
            mHeaderView = mInflater.inflate(R.layout.listitem_header, null);
        }
        TextView title = mHeaderView.findViewById(R.id.title);
        title.setText(R.string.menu_read_later);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(title);
        // The header gets the app's reduced horizontal padding and no vertical padding.
        int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        mHeaderView.setPadding(padding, 0, padding, 0);

        if (mListView != null) {
            mListView.addHeaderView(mHeaderView);
        }
    }

    private void setEnabledSwipeLayout(boolean enabled) {
        mSwipeRefresh.setEnabled(enabled);
    }

    /**
     * The list is created on demand, so callers never get null, and the same list object is used
     * for filtering, archiving and saved state.
     */
    public ArrayList<String> getBookmarksInProgress() {
        if (mBookmarksInProgress == null) {
            mBookmarksInProgress = new ArrayList<>();
        }

        return mBookmarksInProgress;
    }

    public void createBeamEvent() { // Pri kazdej navsteve struktury posielame nieco na BeamTracker
        Realm mRealm = Realm.getDefaultInstance();

        // A tracking session is created in Realm for the bookmark listing URL, and its id is kept
        // for getBeamListingSessionId.
        mBeamListingSessionId = BeamListingSession.createSession(mRealm,
                BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getBookmarkListingUrl());

        mRealm.close();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BookmarksActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getScreenName() {
        // Returns a fixed screen name for this screen.
        return "Zalozky";
    }

    @Override
    public boolean isSecondaryScreen() {
        return true;
    }
}
