/*
 * Shows the logged-in user's old bookmarks in a sticky-header list, filtered by a search query
 * that survives recreation through the saved-instance bundle. Loading starts 420 ms after creation
 * and again on pull-to-refresh by asking BookmarksService to reload. The reply comes back as a
 * sticky EventBus event, received only between onResume and onPause, which stops the spinner,
 * reports errors and rebuilds the list. showBookmarks reads from the logged user's stored data, so
 * it runs from onStart, on each query change, on each service reply and, through the adapter's
 * BookmarkInterface callbacks, after a row is deleted. Colors follow dark mode at creation and on
 * night-mode changes.
 */
package com.zenririx.android.minutapominute.ui.bookmarks.list;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.services.bookmarks.BookmarksService;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.ShareView;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OldBookmarksActivity extends BaseActivity implements OldBookmarksAdapter.BookmarkInterface {

    /**
     * Bundle key for mSearchQuery; onSaveInstanceState writes it only when the query is non-empty,
     * so a missing key restores as null.
     */
    private static final String BUNDLE_SEARCH = "BUNDLE_SEARCH";

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(android.R.id.list) StickyListHeadersListView mListView;
    @BindView(R.id.swipeRefresh) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.activity_background) View mActivityBackground;
    @BindView(R.id.bookmarksNoDataTitle) TextView mNoDataTitle;
    @BindView(R.id.bookmarksNoDataHolder) View mNoDataHolder;
    @BindView(R.id.share_view) ShareView mShareView;

    private OldBookmarksAdapter mAdapter;
    /**
     * Search filter passed to getOldBookmarksToShow; null or empty means no search is active.
     */
    private String mSearchQuery;
    private View mFooterView;
    /**
     * Header view currently attached to the list, kept so addHeader can remove it before attaching
     * a fresh one; without it every call would stack another header.
     */
    private View mHeaderView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_old_bookmarks);
        ButterKnife.bind(this);

        // Restored before onCreateOptionsMenu runs, which reads it to decide whether to expand the
        // search field.
        if (savedInstanceState != null) {
            mSearchQuery = savedInstanceState.getString(BUNDLE_SEARCH);
        }

        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBookmarks(true);
            }
        });

        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnStickyHeaderOffsetChangedListener(new StickyListHeadersListView.OnStickyHeaderOffsetChangedListener() {
            @Override
            public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
                // When the sticky header is pressed against the top (offset zero or below) it
                // turns slightly translucent (alpha 0.88) so rows passing under it show through;
                // otherwise it is fully opaque.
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
                // Top edge of the first visible child inside the wrapped list, falling back to 0
                // when there is no child so an empty list still allows refresh.
                int top = (mListView == null || mListView.getChildCount() == 0) ? 0 : (mListView.getWrappedList().getChildAt(0) == null ? 0 : mListView.getWrappedList().getChildAt(0).getTop());
                // Refresh is allowed only when the list is fully at the top: with the first item
                // visible but its top at -12 (partly scrolled out), swipe stays disabled so a
                // downward drag scrolls the list instead of triggering a reload.
                mSwipeRefresh.setEnabled(firstVisibleItem == 0 && top >= 0);

                handleToolbarElevation(view, firstVisibleItem);
            }
        });

        updateColors(BaseApplication.getInstance().isDarkModeActive());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!TextUtils.isEmpty(mSearchQuery)) {
            outState.putString(BUNDLE_SEARCH, mSearchQuery);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Non-forced load, so the spinner appears only when no stored old bookmarks exist yet.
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

        // Shows whatever is stored locally at once, before any network reply arrives.
        showBookmarks();

        // With no logged-in user the list is empty; 200 ms later the screen goes back through
        // onBackPressed.
        if (!BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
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
        // Paired with unregister in onPause; because the response event is sticky, a reply posted
        // while paused is still delivered on the next resume.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An unregister failure is logged instead of crashing the pause.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
        }
    }

    @Override
    public String getScreenName() {
        return "Zalozky";
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share panel; only a back press with the panel closed leaves
        // the screen.
        if (mShareView.isOpened()) {
            mShareView.hideShare();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_old_bookmarks, menu);

        MenuItem item = menu.findItem(R.id.search);
        // Search icon and hint color are picked from the current theme each time the menu is
        // built, which is how invalidateOptionsMenu retints them.
        item.setIcon(VectorDrawableCompat.create(getResources(), BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_search_white : R.drawable.ic_search_black, null));
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_hint));

        ImageView magImage = ((ImageView) searchView.findViewById(R.id.search_mag_icon));
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(magImage);
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(closeButton);
        ImageView searchButton = searchView.findViewById(R.id.search_button);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(searchButton);

        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(searchAutoComplete);
        searchAutoComplete.setHintTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.gray_light_dark : R.color.gray_light));

        View searchPlate = searchView.findViewById(R.id.search_plate);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(searchPlate);

        // Hide the search hint icon inside the query field
        try {
            // Reads SearchView's private hint-icon drawable by reflection and gives it zero bounds
            // so it draws nothing; if the field is absent or inaccessible the exception is printed
            // and the icon stays.
            Field mSearchIcon = SearchView.class.getDeclaredField("mSearchHintIcon");
            mSearchIcon.setAccessible(true);
            Drawable mSearchIconDrawable = (Drawable) mSearchIcon.get(searchView);
            mSearchIconDrawable.setBounds(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Re-expands the search field when a query was restored, so the active filter stays
        // visible.
        if (!TextUtils.isEmpty(mSearchQuery)) {
            MenuItemCompat.expandActionView(item);
        }

        // The restored query is set before the listener is attached, so restoring it does not fire
        // onQueryTextChange.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                searchView.setQuery(mSearchQuery, false);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Each submit or keystroke refilters the stored list locally with no
                        // network call; returning false leaves SearchView's default handling in
                        // place.
                        mSearchQuery = query;
                        showBookmarks();
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        mSearchQuery = searchView.getQuery().toString();
                        showBookmarks();
                        return false;
                    }
                });
            }
        });

        return true;
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();

        updateColors(BaseApplication.getInstance().isDarkModeActive());

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            addHeader();
        }

        mShareView.updateColors();

        invalidateOptionsMenu();
    }

    /**
     * Sticky, so a reply posted while this screen was unregistered is delivered on registration;
     * it is removed at the end so the same reply is not handled again on the next resume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBookmarksFinished(BookmarksService.BookmarksResponse response) {
        hideProgressDialog();

        mSwipeRefresh.setRefreshing(false);
        if (!response.isOk()) {
            if (response.isNetworkError()) {
                // A null message shows the generic network error view; otherwise the server's
                // message is shown.
                showNetworkErrorView(null);
            } else {
                showNetworkErrorView(response.getErrorMessage());
            }
        }

        EventBus.getDefault().removeStickyEvent(response);

        showBookmarks();
    }

    @Override
    public void showNoData() {
        mNoDataHolder.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void showBookmarks() {
        List<Bookmark> bookmarkList;

        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            // Copied into a new list so the adapter holds its own instance; getOldBookmarksToShow
            // applies mSearchQuery as the filter.
            bookmarkList = new ArrayList<>(BaseApplication.getInstance().getAppData().getLoggedUser().getOldBookmarksToShow(mSearchQuery));
        } else {
            bookmarkList = new ArrayList<>();
        }

        // The header is rebuilt on every call, so it always carries current padding and colors.
        addHeader();

        if (mAdapter == null) {
            mAdapter = new OldBookmarksAdapter(this, 0, bookmarkList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.refresh(bookmarkList);
        }

        // An empty result, including a search with no matches, swaps the list for the no-data
        // holder.
        if (bookmarkList.size() > 0) {
            mNoDataHolder.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            showNoData();
        }
    }

    @Override
    public void showNetworkErrorView() {
        showNetworkErrorView(null);
    }

    @Override
    public void onShareClick(String minutaLink) {
        mShareView.openShareForBookmark(minutaLink);
    }

    @Override
    public void onLongShareClick(String minutaLink) {
        mShareView.openShareForBookmark(minutaLink);
    }

    /**
     * Inflates a fresh header, sets its label with the line-height fix, applies main padding and
     * theme tints, and attaches it to the list after removing the previous one.
     */
    private void addHeader() {
        if (mHeaderView != null) {
            mListView.removeHeaderView(mHeaderView);
        }
        // Inflated without a parent, so the list supplies its layout params when the header is
        // added.
        mHeaderView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_old_bookmark_header, null);

        TextView text = mHeaderView.findViewById(R.id.label);
        TextView button = mHeaderView.findViewById(R.id.button);

        FontLineHeightFixSpan.setText(text, getString(R.string.old_bookmarks_label));
        button.setVisibility(View.GONE);

        int padding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        mHeaderView.setPadding(padding, mHeaderView.getPaddingTop(), padding, mHeaderView.getPaddingBottom());

        BaseApplication.getInstance().getColoringUtils().tintGrayText(text);
        BaseApplication.getInstance().getColoringUtils().tintRedText(button);
        BaseApplication.getInstance().getColoringUtils().ripple(button);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(mHeaderView);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlActivity.startActivityForUrl(OldBookmarksActivity.this, "https://publisher.example/2691831/zmena-funkcie-ukladania-v-minute-po-minute/");
            }
        });
        mListView.addHeaderView(mHeaderView);
    }

    /**
     * Asks the service to reload; the result arrives later through onBookmarksFinished, which also
     * clears the spinner.
     */
    private void loadBookmarks(boolean forceRefresh) {
        // A logged-out user has nothing to load; onStart closes the screen.
        if (!BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            return;
        }
        if (NetworkingUtils.isConnected(this)) {
            // The spinner shows on a forced refresh or when the unfiltered stored list is empty:
            // opening the screen with five stored bookmarks reloads silently, with none it shows
            // progress.
            boolean showProgress = forceRefresh || BaseApplication.getInstance().getAppData().getLoggedUser().getOldBookmarksToShow(null).isEmpty();
            mSwipeRefresh.setRefreshing(showProgress);

            BookmarksService.forceLoadBookmarks(this);
        } else {
            // Offline, the error is shown and the spinner cleared, since a pull gesture may
            // already have turned it on.
            showNetworkErrorView(null);
            mSwipeRefresh.setRefreshing(false);
        }
    }

    private TextView updateNoMoreDataColors(View v) {
        TextView noData = v.findViewById(R.id.noData);
        TextView noDataSublabel = v.findViewById(R.id.noDataSublabel);
        ImageView noDataIcon = v.findViewById(R.id.noDataIcon);

        if (noData != null) {
            BaseApplication.getInstance().getColoringUtils().tintBlackText(noData);
        }
        if (noDataSublabel != null) {
            BaseApplication.getInstance().getColoringUtils().tintGrayText(noDataSublabel);
        }
        if (noDataIcon != null) {
            BaseApplication.getInstance().getColoringUtils().tintRedIcon(noDataIcon);
            noDataIcon.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_border_gray_dark : R.drawable.circle_border_gray);
        }
        return noData;
    }

    private void removeNoDataFooter() {
        if (mFooterView != null && mListView != null) {
            mListView.removeFooterView(mFooterView);
        }
    }

    /**
     * Applies theme tints to the toolbar, screen and no-data backgrounds and the no-data title;
     * the toolbar background alpha 253 of 255 keeps it almost opaque.
     */
    private void updateColors(boolean isDarkMode) {
        BaseApplication.getInstance().getColoringUtils().tintToolbarSecondary(this, mToolbar, mToolbarSeparator);
        mToolbar.getBackground().setAlpha(253);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(mActivityBackground);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(mNoDataHolder);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(mNoDataTitle);
    }

    /**
     * The toolbar separator is hidden only while the list sits at its very top (first item visible
     * with top 0, or no child at all); once any content scrolls under the toolbar it shows.
     */
    private void handleToolbarElevation(AbsListView v, int firstVisibleItem) {
        if (firstVisibleItem == 0) {
            if (v.getChildAt(0) == null || v.getChildAt(0).getTop() == 0) {
                mToolbarSeparator.setVisibility(View.INVISIBLE);
            } else {
                mToolbarSeparator.setVisibility(View.VISIBLE);
            }
        } else {
            mToolbarSeparator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Launches this screen from any context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, OldBookmarksActivity.class));
    }
}
