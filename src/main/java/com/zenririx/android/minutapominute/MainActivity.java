package com.zenririx.android.minutapominute;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zenririx.android.minutapominute.audio.AudioManager;
import com.zenririx.android.minutapominute.audio.AudioPlayerService;
import com.zenririx.android.minutapominute.audio.AudioSessionManager;
import com.zenririx.android.minutapominute.data.Feature;
import com.zenririx.android.minutapominute.data.beam.BeamAudioJson;
import com.zenririx.android.minutapominute.models.BeamListingSession;
import com.zenririx.android.minutapominute.models.MpmMenu;
import com.zenririx.android.minutapominute.models.MpmStickyItem;
import com.zenririx.android.minutapominute.models.NotificationData;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.MpmTimelineService;
import com.zenririx.android.minutapominute.services.NextAudioPageService;
import com.zenririx.android.minutapominute.services.SetupService;
import com.zenririx.android.minutapominute.services.TopicFollowUnfollowService;
import com.zenririx.android.minutapominute.services.TopicFollowsSyncService;
import com.zenririx.android.minutapominute.services.YoutubeVideoTitleService;
import com.zenririx.android.minutapominute.services.auth.CheckTokenService;
import com.zenririx.android.minutapominute.services.bookmarks.BookmarksService;
import com.zenririx.android.minutapominute.services.newauth.auth.SubscriptionsResponse;
import com.zenririx.android.minutapominute.ui.AudioIntroActivity;
import com.zenririx.android.minutapominute.ui.FeatureWebUtils;
import com.zenririx.android.minutapominute.ui.FontSizeActivity;
import com.zenririx.android.minutapominute.ui.LiveActivity;
import com.zenririx.android.minutapominute.ui.NotificationTopicsActivity;
import com.zenririx.android.minutapominute.ui.SearchActivity;
import com.zenririx.android.minutapominute.ui.ShareView;
import com.zenririx.android.minutapominute.ui.TrendingTopicsActivity;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;
import com.zenririx.android.minutapominute.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationCategoriesDialog;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationTypePickerDialog;
import com.zenririx.android.minutapominute.ui.mpm.TimelineAdapter;
import com.zenririx.android.minutapominute.ui.mpm.items.MpmItemMainItem;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.ui.mpm.utils.MpmTextMovementMethod;
import com.zenririx.android.minutapominute.ui.views.SwipeRefreshLayoutWithFeatureWebScrollingFix;
import com.zenririx.android.minutapominute.ui.views.WebViewForFeature;
import com.zenririx.android.minutapominute.utils.AnimUtils;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.HorizontalScrollViewWithListener;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.OnSingleClickListener;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MainActivity extends BaseActivity implements ShareView.ShareHandler, NavigationDrawerFragment.NavigationDrawerCallbacks, TimelineAdapter.TimelineAdapterInterface {

    static final int ACTIVITY_LOGIN_FOR_BOOKMARKS = 7;
    public static final int ACTIVITY_PROFILE = 4;
    private static final int ACTIVITY_FONT_SIZE = 314;
    private static final int DIALOG_IMPORTANT_NOTIFICATIONS = 1;
    static final int DIALOG_LOGOUT = 2;
    private static final int DIALOG_IMPORTANT_NOTIFICATIONS_REMINDER = 3;
    private static final int DIALOG_ENDED_AUDIO = 5;
    private static final int ACTIVITY_LOGIN_FOR_AUDIO = 6;

    private static final String SAVE_TOPICS_SCROLL = "SAVE_TOPICS_SCROLL";
    private static final String SAVE_DATA_UNREAD_LIST_ITEMS = "SAVE_DATA_UNREAD_LIST_ITEMS";
    private static final String SAVE_DATA_UNREAD_LIST_ITEMS_FOR_COUNTER = "SAVE_DATA_UNREAD_LIST_ITEMS_FOR_COUNTER";
    private static final String SAVE_DATA_STICKY_ITEM = "SAVE_DATA_STICKY_ITEM";
    private static final String SAVE_DATA_LIST_ITEMS = "SAVE_DATA_LIST_ITEMS";
    private static final String SAVE_DATA_LIST_VIEW_SELECTION = "SAVE_DATA_LIST_VIEW_SELECTION";
    private static final String SAVE_DATA_PARAMS = "SAVE_DATA_PARAMS";
    private static final String SAVE_DATA_SCREEN_ID = "SAVE_DATA_SCREEN_ID";
    private static final String SAVE_DATA_ALL_DATA_LOADED = "SAVE_DATA_ALL_DATA_LOADED";
    private static final String SAVE_DATA_BEAM_TRACKING_URL = "PARAM_BEAM_TRACKING_URL";

    private static final int SMOOTH_SCROLL_DURATION = 200;
    private static final int SMOOTH_SCROLL_OFFSET = 4;

    /**
     * Selects which part of the feature web page to refresh.
     */
    public enum RefreshFeatureMode {
        CONTENT, THEME, FONT, SIZE
    }

    private static final String PARAMS = "PARAMS";
    private static final String SAVE_DATA_BEAM_SESSION_ID = "BUNDLE_BEAM_SESSION";
    public static final String PARAM_SCROLL_TO_PLAYING_MPM = "PARAM_OPEN_PLAYING_MPM";

    private ImageView playIcon;
    private ImageView pauseIcon;
    private ImageView continueIcon;
    private TextView playLabel;
    private View loadingHolder;
    private View loadingClickHolder;
    private View pauseHolder;
    private View pauseHolderClick;
    private View playHolder;
    private View playHolderClick;
    private View continueHolder;
    private View continueHolderClick;

    /**
     * The ordinals of these constants are written into parcels by Parameters, so their order
     * matters.
     */
    private enum Mode {
        ONLY_IMPORTANT_MESSAGES, TOPIC, CATEGORY, NEWEST
    }

    private View mAudioActionView;
    private Timer mAudioTimer;
    @BindView(R.id.timelineLoadingHolder)
    FrameLayout mTimelineLoading;

    private TimelineAdapter mListAdapter;
    private View mHeaderView;
    private View mFooterView;
    @BindView(R.id.shimmer_view_fullscreen_container)
    ShimmerFrameLayout mFullScreenShimmer;

    private MpmStickyItem mStickyItem;
    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayoutWithFeatureWebScrollingFix mSwipeRefreshLayout;
    @BindView(android.R.id.list)
    StickyListHeadersListView mListView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.unread_icon)
    ImageView mUnreadIcon;
    @BindView(R.id.unread_label)
    TextView mUnreadLabel;
    @BindView(R.id.unread_holder)
    View mUnreadHolder;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.toast_offset_view)
    View mToastOffsetView;
    @BindView(R.id.toast_holder)
    LinearLayout mToastView;

    @BindView(R.id.notification_types_dialog)
    NotificationTypePickerDialog mNotificationTypesDialog;

    private NavigationDrawerFragment mNavigationDrawerFragment;

    @BindView(R.id.notification_categories_dialog)
    NotificationCategoriesDialog mNotificationCategoriesDialog;

    private boolean mScrollToPlayingMpmWhenTimelineLoaded;

    private Parameters mParameters;

    private boolean mTopicAllMessages = true;

    /**
     * mUnreadItems tracks rows not yet recycled. mUnreadItemsForCounter drives the badge and is
     * cleared by tapping it or by reaching the top.
     */
    public List<TimelineAdapter.UiPost> mUnreadItems = new ArrayList<>();
    public List<TimelineAdapter.UiPost> mUnreadItemsForCounter = new ArrayList<>();
    public boolean mDoNotRemoveUnreadItemsFromList = false;

    private Handler mNetworkErrorHandler = new Handler();
    private MpmMenu mSelectedMenu;
    /**
     * Horizontal scroll of the topic chips in px, kept across header rebuilds and saved state.
     */
    private int mTopicsScroll = 0;
    private String mScreenId;
    private boolean mAllDataLoaded = false;

    @BindView(R.id.share_view)
    ShareView mShareView;

    private FrameLayout mHeaderFeatureHolder;
    private FrameLayout mHeaderFeatureWebViewHolder;
    private WebView mHeaderFeatureWebView;
    private ProgressWheel mHeaderFeatureWebViewLoading;
    private String mHeaderFeatureWebLoadUrl;
    private Integer mHeaderFeatureWebLoadHeight;

    private boolean lastDarkMode;
    private int lastOrientation;
    private boolean mIsLoadingNextPage = false;
    private boolean mFollowingInProgress = false;
    private boolean mIsScrolling = false;
    private String mBeamListingSessionId;

    private Realm mBeamListingRealm;
    private String mBeamCustomTrackingUrl;
    private AudioManager.PlayingTimeline mCurrentTimeline;
    private Runnable mNetworkErrorRunnable;

    @BindView(R.id.toolbar_mpm_logo)
    ImageView mToolbarLogo;

    @BindView(R.id.stickyNotifications)
    LinearLayout mNotificationsHolder;

    @BindView(R.id.stickyNotificationsPaddingHolder)
    LinearLayout mNotificationsClickHolder;

    @BindView(R.id.notificationsTopSeparator)
    View mNotificationsTopSeparator;

    @BindView(R.id.notificationsIcon)
    ImageView mNotificationsIcon;

    @BindView(R.id.notificationsTitle)
    TextView mNotificationsTitle;

    @BindView(R.id.activity_background)
    View mActivityBackground;

    private Integer numberOfItemsToScrollToHideNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen must be installed before super.onCreate.
        SplashScreen.installSplashScreen(this);
        // mParameters decides isDefaultMainMode, so it is read before any mode check. A new screen
        // gets a fresh id. A restored screen keeps its id, so responses started before recreation
        // still match.
        if (savedInstanceState == null) {
            mScreenId = UUID.randomUUID().toString();
            if (getIntent() != null) {
                mParameters = getIntent().getParcelableExtra(PARAMS);
                mScrollToPlayingMpmWhenTimelineLoaded = getIntent().getBooleanExtra(PARAM_SCROLL_TO_PLAYING_MPM, false);
            }
        } else {
            mParameters = savedInstanceState.getParcelable(SAVE_DATA_PARAMS);
            mScreenId = savedInstanceState.getString(SAVE_DATA_SCREEN_ID);
        }
        // Stores the current theme and orientation, so the first configuration change refreshes
        // the feature only when something actually differs.
        saveConfigValues();

        super.onCreate(savedInstanceState);
        if (isDefaultMainMode()) {
            //mark that root timeline was opened
            BaseApplication.getInstance().getAppData().mMainActivityIsOpened = true;
        }

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(null);

        //restore selected menu
        Realm realm = Realm.getDefaultInstance();
        mSelectedMenu = MpmMenu.getSelectedMenu(realm);
        realm.close();

        // Parameters override the stored menu. Important and newest build their own menu, a
        // category builds one from its id, and a topic screen has no menu.
        if (mParameters != null) {
            if (mParameters.isOnlyImportantMode()) {
                mSelectedMenu = MpmMenu.createImportant(this);
            } else if (mParameters.isNewest()) {
                mSelectedMenu = MpmMenu.createNewest(this);
            } else if (mParameters.categoryId != -1) {
                mSelectedMenu = MpmMenu.createCategory(mParameters.categoryId + "");
            } else { //topics
                mSelectedMenu = null;
            }
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        // The stored ad width is the screen width minus twice the default padding. Example: 1080
        // with 16 px padding becomes 1048.
        BaseApplication.getInstance().getAppData().mAdvertisingWidth = size.x - (defaultPadding * 2);
        BaseApplication.getInstance().getAppData().mAdvertisingHeight = getResources().getDimensionPixelSize(R.dimen.advertisingHeight);

        if (savedInstanceState == null) {
            if (isDefaultMainMode()) {
                BaseApplication.getInstance().getSharedPrefsData().changeNightModeIfAutomatic(this);
            }
        }

        mNotificationsHolder.setVisibility(View.INVISIBLE);
        updateNoDataPositionIfNeeded();
        mBottomNoConnectionHolder.setVisibility(View.GONE);
        mMainNoConnectionHolder.setVisibility(View.GONE);
        mUnreadHolder.setVisibility(View.INVISIBLE);
        mToastView.setVisibility(View.INVISIBLE);

        loginTwitterGuest();

        boolean isSubScreen = !isDefaultMainMode();
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        if (isSubScreen) {
            setupToolbarNavigationBack(mToolbar);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mNavigationDrawerFragment.getView());
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDrawer();
                }
            });
        }

        BaseApplication.getInstance().getSharedPrefsData().getTweets();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkingUtils.isConnected(MainActivity.this)) {
                    showNetworkErrorView(null);
                }
                loadItems();
                refreshFeatureWeb(RefreshFeatureMode.CONTENT);
            }
        });

        updateColors();

        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // A header being pushed off by the next one is drawn slightly transparent.
        mListView.setOnStickyHeaderOffsetChangedListener(new StickyListHeadersListView.OnStickyHeaderOffsetChangedListener() {
            @Override
            public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
                if (offset < 0) {
                    header.setAlpha(0.88f);
                } else {
                    header.setAlpha(1.0f);
                }
            }
        });

        setUnredItemsHandler();

        setClassicListViewListener();
        createAdapter(new ArrayList<>());

        // The logo behaves like the unread badge.
        mToolbarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUnreadHolder.performClick();
            }
        });
        mNotificationsClickHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNotificationsHolderClick();
            }
        });
        // The counter is cleared before scrolling so the badge hides.
        mUnreadHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUnreadItemsForCounter = new ArrayList<>();
                smoothScrollToTop();
            }
        });

        mMainNoConnectionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSwipeToRefreshLoading(true);
                loadItems();
            }
        });

        //when not connected, all empty screens must not show animated loader!
        if (savedInstanceState == null) {
            if (NetworkingUtils.isConnected(this)) {
                showSwipeToRefreshLoading(true);
            } else {
                addNoMoreDataFooter(true);
                showNetworkErrorView(null);
            }

            if (isDefaultMainMode()) {
                showInitialLaunchIntroDialogs();
            }
        } else {
            // On restore, rows, list position and footer come from the saved state instead of the
            // loader.
            showSwipeToRefreshLoading(false);
            mAllDataLoaded = savedInstanceState.getBoolean(SAVE_DATA_ALL_DATA_LOADED);
            mStickyItem = savedInstanceState.getParcelable(SAVE_DATA_STICKY_ITEM);
            mUnreadItems = savedInstanceState.getParcelableArrayList(SAVE_DATA_UNREAD_LIST_ITEMS);
            mUnreadItemsForCounter = savedInstanceState.getParcelableArrayList(SAVE_DATA_UNREAD_LIST_ITEMS_FOR_COUNTER);
            mTopicsScroll = savedInstanceState.getInt(SAVE_TOPICS_SCROLL);
            mBeamListingSessionId = savedInstanceState.getString(SAVE_DATA_BEAM_SESSION_ID);
            mBeamCustomTrackingUrl = savedInstanceState.getString(SAVE_DATA_BEAM_TRACKING_URL);

            ArrayList<TimelineAdapter.UiPost> uiPosts = savedInstanceState.getParcelableArrayList(SAVE_DATA_LIST_ITEMS);
            if (uiPosts != null && !uiPosts.isEmpty()) {
                int selection = savedInstanceState.getInt(SAVE_DATA_LIST_VIEW_SELECTION);
                mListAdapter.setInitialData(uiPosts);
                // Skips a saved position that lies outside the restored rows.
                if (selection < uiPosts.size()) {
                    mListView.setSelection(selection);
                }
                removeLoadingFooter();
                if (mAllDataLoaded) {
                    addNoMoreDataFooter(false);
                } else {
                    addLoadingFooter();
                }

                if (!NetworkingUtils.isConnected(this)) {
                    showNetworkErrorView(null);
                }
            } else {
                if (!NetworkingUtils.isConnected(this)) {
                    addNoMoreDataFooter(true);
                    showNetworkErrorView(null);
                } else {
                    showSwipeToRefreshLoading(true);
                    if (uiPosts != null) {
                        addNoMoreDataFooter(false);
                    }
                }
            }
            addStickyHeader(mStickyItem);
        }

        BaseApplication.getInstance().checkTokenIfNeeded();

        if (!isDefaultMainMode()) {
            mToolbarLogo.setVisibility(View.GONE);
        } else {
            mToolbarLogo.setVisibility(View.VISIBLE);
        }

        if (savedInstanceState == null) {
            if (BaseApplication.getInstance().getAppData().mShowAlreadyLoggedInDialog) {
                getChoiceDialog().showDialog(null, getString(R.string.magic_login_already_logged_title), getString(R.string.magic_login_already_logged_message), getString(R.string._ok), true);
                BaseApplication.getInstance().getAppData().mShowAlreadyLoggedInDialog = false;
            }
        }


        //audio intro dialog
        if (isDefaultMainMode() && savedInstanceState == null) {
            if (BaseApplication.getInstance().getSharedPrefsData().shouldShowAudioIntro()) {
                // Delayed 700 ms; failures to start the intro are ignored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AudioIntroActivity.startActivity(MainActivity.this);
                        } catch (Exception e) {
                            //ignored
                        }
                    }
                }, 700);
            }
        }

        showScreenTitle();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isFinishing() && isDefaultMainMode()) {
            //mark that root timeline was closed
            BaseApplication.getInstance().getAppData().mMainActivityIsOpened = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Rows are saved only when there is at least one. On restore, a missing list shows the
        // loader instead.
        if (mListAdapter != null && mListAdapter.listData != null) {
            if (mStickyItem != null) {
                outState.putParcelable(SAVE_DATA_STICKY_ITEM, mStickyItem);
            }
            if (mListAdapter != null && mListAdapter.getCount() > 0) {
                outState.putParcelableArrayList(SAVE_DATA_LIST_ITEMS, mListAdapter.listData);
            }
            outState.putParcelableArrayList(SAVE_DATA_UNREAD_LIST_ITEMS, new ArrayList<>(mUnreadItems));
            outState.putParcelableArrayList(SAVE_DATA_UNREAD_LIST_ITEMS_FOR_COUNTER, new ArrayList<>(mUnreadItemsForCounter));
            outState.putInt(SAVE_DATA_LIST_VIEW_SELECTION, mListView.getFirstVisiblePosition());
            outState.putInt(SAVE_TOPICS_SCROLL, mTopicsScroll);
        }

        if (mParameters != null) {
            outState.putParcelable(SAVE_DATA_PARAMS, mParameters);
        }

        outState.putString(SAVE_DATA_SCREEN_ID, mScreenId);
        outState.putBoolean(SAVE_DATA_ALL_DATA_LOADED, mAllDataLoaded);
        outState.putString(SAVE_DATA_BEAM_SESSION_ID, mBeamListingSessionId);
        outState.putString(SAVE_DATA_BEAM_TRACKING_URL, mBeamCustomTrackingUrl);
    }

    @Override
    protected void onResume() {
        // Every resume requests the timeline again from the top.
        loadItems();
        if (!NetworkingUtils.isConnected(this)) {
            showNetworkErrorView(null);
        }

        super.onResume();

        updateNotificationsBar();
        showHideUnreadView();
        refreshFeatureWeb(RefreshFeatureMode.CONTENT);
        SetupService.loadIfNeeded(this);
        SetupService.loadPartialIfNeeded(this);
        BookmarksService.loadBookmarksIfNeeded(this);
        TopicFollowsSyncService.loadFollowsIfNeeded(this);
        // An existing listing session is replaced by a new one on every resume. A screen without
        // one gets its first session after data loads.
        if (mBeamListingSessionId != null) {
            createBeamEvent();
        }
        startBeamListingTimer();
        showAudioView(false);
        if (BaseApplication.getInstance().getAudioManager().getPlayingPostId() != null) {
            startAudioTimerIfNeeded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so a page request interrupted by leaving the screen does not block paging on
        // return.
        mIsLoadingNextPage = false;

        stopAudioTimer();
        stopBeamListingTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sticky events posted while the screen was stopped are delivered on register. Each
        // handler removes its event so it is not delivered again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        mListAdapter.closeRealm();
        if (isFinishing()) {
            BaseApplication.getInstance().getSharedPrefsData().saveTweets();
        }
        hideNetworkErrorToastView();
    }

    /**
     * Back closes overlays in order: categories dialog, drawer, share view. Only then is the
     * screen itself closed.
     */
    @Override
    public void onBackPressed() {
        if (mNotificationCategoriesDialog.isShown()) {
            mNotificationCategoriesDialog.hide();
            return;
        }
        if (mNavigationDrawerFragment != null && mDrawerLayout.isDrawerOpen(mNavigationDrawerFragment.getView())) {
            closeDrawer();
            return;
        }
        if (mShareView.isOpened()) {
            mShareView.hideShare();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem search = menu.findItem(R.id.action_search);
        if (isDefaultMainMode()) {
            search.setIcon(BaseApplication.getInstance().isDarkModeActive() ?  R.drawable.ic_search_white : R.drawable.ic_search_black);
            search.setVisible(true);
        } else {
            search.setVisible(false);
        }

        mAudioActionView = menu.findItem(R.id.action_audio).getActionView();
        if (!isDefaultMainMode()) {
            int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
            mAudioActionView.setPadding(padding, 0, padding, 0);
        }

        playHolder = mAudioActionView.findViewById(R.id.audio_play);
        playHolderClick = mAudioActionView.findViewById(R.id.audio_play_click);
        continueHolder = mAudioActionView.findViewById(R.id.audio_continue);
        continueHolderClick = mAudioActionView.findViewById(R.id.audio_continue_click);
        pauseHolder = mAudioActionView.findViewById(R.id.audio_pause);
        pauseHolderClick = mAudioActionView.findViewById(R.id.audio_pause_click);
        loadingHolder = mAudioActionView.findViewById(R.id.audio_loading);
        loadingClickHolder = mAudioActionView.findViewById(R.id.audio_loading_click);

        playLabel = mAudioActionView.findViewById(R.id.audio_play_label);
        playIcon = mAudioActionView.findViewById(R.id.audio_play_icon);
        pauseIcon = mAudioActionView.findViewById(R.id.audio_pause_icon);
        continueIcon = mAudioActionView.findViewById(R.id.audio_continue_icon);
        showAudioColors();

        playHolderClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For users who are not logged in, a login-required event is recorded, and the
                // register screen opens only when a listing session exists.
                if (BaseApplication.getInstance().isUserLoggedIn()) {
                    startPlayingAudio(true, null, getOpenedTimeline());
                } else {
                    FirebaseCrashlytics.getInstance().log("Click on first play timeline");
                    Realm realm = Realm.getDefaultInstance();
                    BeamListingSession beamSession = getBeamListingSession(realm);
                    if (beamSession != null) {
                        BeamAudioJson.createLoginRequiredTimelineEvent(beamSession.getLastSessionId());
                        RegisterLauncherActivity.startActivity(MainActivity.this, ACTIVITY_LOGIN_FOR_AUDIO);
                    }
                    realm.close();
                }
            }
        });
        pauseHolderClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrashlytics.getInstance().log("Click on pause playing timeline");
                BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true, true);
                AudioSessionManager.updatePlaybackState();
                BaseApplication.postOnMain(new AudioPlayerService.PlaybackChange());
                showAudioView(true);
            }
        });
        continueHolderClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrashlytics.getInstance().log("Click on continue playing timeline");
                showAudioPlayPopup(continueIcon);
            }
        });
        showAudioView(false);

        return true;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateToolbarHeight(mToolbar);
        refreshFeatureIfThemeChanged();
        refreshFeatureIfOrientationChanged();
        stopRemovingUnreadItemsWhileModifyingList();
        // Removal is suspended before rebinding, for the same reason as in
        // stopRemovingUnreadItemsWhileModifyingList.
        mListAdapter.notifyDataSetChanged();
        addStickyHeader(mStickyItem);
        updateNotificationBarPadding();
        updateLoadingPadding();
        updateOfflineViewPadding();
        setFeatureWebViewWidth();
        mShareView.updateWidth();
        if (mNotificationCategoriesDialog != null) {
            mNotificationCategoriesDialog.updatePadding();
        }
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        onNightModeChange(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            SearchActivity.startActivity(this, true);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_FONT_SIZE) {
            onFontSizeChange();
        } else if (requestCode == ACTIVITY_LOGIN_FOR_BOOKMARKS) {
            if (resultCode == RegisterLauncherActivity.RESULT_LOGGED_IN) {
                mNavigationDrawerFragment.onBookmarksClick();
            }
        } else if (requestCode == ACTIVITY_LOGIN_FOR_AUDIO) {
            if (resultCode == RegisterLauncherActivity.RESULT_LOGGED_IN) {
                // Delayed 100 ms; failures are recorded instead of thrown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startPlayingAudio(true, null, getOpenedTimeline());
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }, 100);
            }
        }
    }

    @Override
    public String getScreenName() {
        if (isTopicMode()) {
            return "Tema";
        } else {
            return "Timeline";
        }
    }

    @Override
    public String getScreenClass() {
        if (isTopicMode()) {
            return "TopicTimelineActivity";
        } else {
            return "MainTimelineActivity";
        }
    }

    @Override
    public String getBeamListingSessionId() {
        return mBeamListingSessionId;
    }

    public void refreshNotifications() {

    }

    @Override
    public void onFullScreenErrorRefreshClick() {
        showSwipeToRefreshLoading(true);
        loadItems();
    }

    @Override
    public void onDialogResult(int reasonId, int choice) {
        if (reasonId == DIALOG_IMPORTANT_NOTIFICATIONS) {
            BaseApplication.getInstance().getSharedPrefsData().doNotShowIntroNotificationsPopup();
            // Choice 1 is the positive button in every branch here.
            if (choice == ChoiceBottomDialog.BUTTON_POSITIVE) {
                BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addAllCategories();
                mNotificationCategoriesDialog.showImportantCategoriesPopup();
            }
        } else if (reasonId == DIALOG_LOGOUT) {
            if (choice == ChoiceBottomDialog.BUTTON_POSITIVE) {
                BaseApplication.getInstance().getAppData().logout();
                mNavigationDrawerFragment.showHideUserMenuItems();
                mNavigationDrawerFragment.showBookmarksCount();
            }
        } else if (reasonId == DIALOG_IMPORTANT_NOTIFICATIONS_REMINDER) {
            BaseApplication.getInstance().getSharedPrefsData().doNotShowTurnOnNotificationsReminderPopupShown();
            if (choice == ChoiceBottomDialog.BUTTON_POSITIVE) {
                BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addAllCategories();
                refreshNotifications();
            }
        } else if (reasonId == DIALOG_ENDED_AUDIO) {
            if (choice == ChoiceBottomDialog.BUTTON_POSITIVE) {
                if (BaseApplication.getInstance().getAudioManager().getPlayingTimeline() != null) {
                    showProgressDialog();
                    BaseApplication.getInstance().getAudioManager().getPlayingTimeline().loadNextAudioPage(this, mScreenId, BaseApplication.getInstance().getAudioManager().getPlayingPostId());
                }
            } else {
                BaseApplication.getInstance().getAudioManager().stopPlayer(false);
            }
        }
    }

    @Override
    public void onCategorySelected(MpmMenu selectedMenu) {
        // The old listing session is finished and cleared before switching, so a new session is
        // opened for the new menu.
        if (mBeamListingSessionId != null) {
            finishBeamSession();
        }
        mBeamListingSessionId = null;

        mSelectedMenu = selectedMenu;
        // The cached timeline belongs to the previous menu.
        clearOpenedTimelineObject();
        showScreenTitle();
        reloadWholeScreen();
        showAudioView(true);
    }

    private void onNightModeChange(boolean dataChanged) {
        updateColors();

        invalidateOptionsMenu();

        if (dataChanged) {
            stopRemovingUnreadItemsWhileModifyingList();
            mListAdapter.notifyDataSetChanged();
        }

        refreshFeatureIfThemeChanged();
    }

    @Override
    public void onFontSizeChange() {
        stopRemovingUnreadItemsWhileModifyingList();
        mListAdapter.notifyDataSetChanged();
        updateStickyHeaderFontAndColors();
        refreshFeatureWeb(RefreshFeatureMode.FONT);
    }

    @Override
    public void showFontChangeScreen() {
        FontSizeActivity.startActivity(this, ACTIVITY_FONT_SIZE);
    }

    @Override
    public void onTimeZoneSettingChange() {
        stopRemovingUnreadItemsWhileModifyingList();
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShareClick(String shareText) {
        mShareView.openShare(shareText);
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
    public void onLongShareClick(String text) {
        mShareView.openShare(text);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAutomaticLogout(BaseIntentService.OnServerLogout event) {
        BaseApplication.getInstance().getAppData().logout();
        mNavigationDrawerFragment.showHideUserMenuItems();

        new MaterialDialog.Builder(this)
                .title(R.string.logout_from_server_dialog_title)
                .content(R.string.logout_from_server_dialog_message)
                .positiveText(R.string._ok)
                .autoDismiss(true)
                .cancelable(true)
                .show();

        // Because the event is sticky, a logout that happened while the screen was stopped is
        // shown on return. Removing it makes sure it is shown only once.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTimelineLoaded(MpmTimelineService.MpmTimelineResponse response) {
        // Several timeline screens can be subscribed to the bus at once, and each load is tagged
        // with the screen id it was started under. Only the matching screen consumes a response;
        // any other response stays sticky for its own screen. A reload assigns a new id, so
        // responses for the previous selection no longer match here.
        if(mScreenId.equals(response.screenId)) {
            // This is the id of the last row when the response arrives. A next-page response
            // carries the id it was requested after. If the list was replaced or emptied in the
            // meantime, the two ids differ and the page is dropped instead of being appended to
            // the wrong tail.
            String wisStartedForItemId;
            if (mListAdapter != null && mListAdapter.getCount() > 0) {
                wisStartedForItemId = mListAdapter.listData.get(mListAdapter.listData.size() - 1).itemId;
            } else {
                wisStartedForItemId = null;
            }
            //response of a next page request that no longer matches the list end, ignore it
            if (response.wasLoadingMoreItems && (TextUtils.isEmpty(wisStartedForItemId) || !response.lastItemId.equals(wisStartedForItemId))) {
                EventBus.getDefault().removeStickyEvent(response);
                return;
            }

            // Only a next-page response clears the paging flag. A first load or a refresh leaves
            // it as it is.
            if (response.wasLoadingMoreItems) {
                mIsLoadingNextPage = false;
            }
            showSwipeToRefreshLoading(false);
            if (!response.isOk()) {
                if (response.isNetworkError()) {
                    if (mListAdapter.getCount() <= 0) {
                        addNoMoreDataFooter(true);
                    }
                    showNetworkErrorView(null);
                } else {
                    showNetworkErrorView(response.getErrorMessage());
                }
            } else {
                MpmTimelineService.LoadedData data = response.loadedData;
                hideFullscreenNetworkError();
                mAllDataLoaded = data.allItemsLoaded;
                if (isActivityResumed() && mBeamListingSessionId == null) {
                    createBeamEvent();
                }
                ArrayList<String> dataList = data.itemIds;
                if (!TextUtils.isEmpty(data.title)) {
                    if (mParameters != null) {
                        mParameters.title = data.title;
                    }
                }
                mStickyItem = data.stickyItem;
                addStickyHeader(data.stickyItem);

                // On a first load the list is replaced wholesale and the footer is chosen from
                // allItemsLoaded. An already complete timeline therefore gets the no-more-data
                // footer instead of a loader.
                if (response.wasFirstLoad) {
                    mListAdapter.replaceData(dataList);

                    removeLoadingFooter();
                    if (hasMoreResults()) {
                        addLoadingFooter();
                    } else {
                        addNoMoreDataFooter(false);
                    }
                    if (mScrollToPlayingMpmWhenTimelineLoaded) {
                        if (isPlayingInCurrentScreen()) {
                            smoothScrollToPlayingAudioIfPossible();
                        }
                    }
                } else if (response.wasLoadingMoreItems) {
                    // New rows go after the current tail. The stale check above guarantees this
                    // page was requested after the row that is still last.
                    mListAdapter.addData(dataList);
                    removeLoadingFooter();
                    if (hasMoreResults()) {
                        addLoadingFooter();
                    } else {
                        addNoMoreDataFooter(false);
                    }
                } else {
                    // This is a refresh, neither a first load nor a next page. An empty result
                    // keeps the current rows, and the unread view is left unchanged.
                    if (!dataList.isEmpty()) {
                        // With two rows or fewer there is little to merge against, so the new page
                        // simply replaces them.
                        if (mListAdapter.listData.size() <= 2) {
                            mListAdapter.replaceData(dataList);
                        } else {
                            String currentFirstListItemId = mListAdapter.listData.get(0).itemId;
                            // The comparison uses the last id of the loaded page, not the first.
                            // If that item is published at or after the current first row, the
                            // page replaces the list. Otherwise it is merged into the current rows
                            // using that date.
                            String newFirstListItemId = dataList.get(dataList.size() - 1);

                            Date currentFirstItemDate;
                            Date newestItemDate;

                            Realm mainRealm = Realm.getDefaultInstance();

                            // Both ids are looked up in the default Realm, which must already hold
                            // the posts the service just reported.
                            currentFirstItemDate = Post.find(mainRealm, currentFirstListItemId).getPublishedAt();
                            newestItemDate = Post.find(mainRealm, newFirstListItemId).getPublishedAt();
                            mainRealm.close();

                            if (newestItemDate.compareTo(currentFirstItemDate) >= 0) {
                                mListAdapter.replaceData(dataList);
                            } else {
                                mListAdapter.mergeData(dataList, newestItemDate);
                            }
                        }

                        showHideUnreadView();
                    }
                }

                updateNotificationsBar();
            }

            // The event is removed only when this screen consumed it, so a response for another
            // screen can still be delivered to that screen.
            EventBus.getDefault().removeStickyEvent(response);
        }

        // This runs for every delivered response, including ones for other screens. The title,
        // intro dialog and audio view are refreshed even when the list did not change.
        showIntroDialogIfNeeded();
        showScreenTitle();
        showAudioView(true);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOnesignalTopicsSaved(Integer count) {
        if (count == 1) {
            if (mNavigationDrawerFragment != null) {
                mNavigationDrawerFragment.showNotificationTopicsCount();
            }
        }
        EventBus.getDefault().removeStickyEvent(count);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCheckTokenFinished(CheckTokenService.CheckTokenResponse response) {
        if (response.isOk()) {
            mNavigationDrawerFragment.showHideUserMenuItems();
        }

        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBookmarkFinished(BookmarksService.BookmarksResponse response) {
        if (response.isOk()) {
            if (response.isAddingBookmark) {
                showToast(mToastView, R.drawable.ic_mpm_detail_bookmark_black, R.string.toast_bookmark_saved);
                updateToastOffsetView();
            } else if (response.isArchivingBookmark) {
                showToast(mToastView, R.drawable.ic_mpm_detail_bookmark_outline_black, R.string.toast_bookmark_removed);
                updateToastOffsetView();
            }
        } else {
            if (response.isNetworkError()) {
                showNetworkErrorView(null);
            } else {
                showNetworkErrorView(response.getErrorMessage());
            }
        }
        mNavigationDrawerFragment.showBookmarksCount();

        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onYoutubeLoadFinished(YoutubeVideoTitleService.YoutubeResponse response) {
        if (response.isOk()) {
            stopRemovingUnreadItemsWhileModifyingList();
            mListAdapter.notifyDataSetChanged();
        }

        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNotificationsDataSyncedToOnesignal(NotificationData.NotificationSubscription subscription) {
        refreshNotifications();
        EventBus.getDefault().removeStickyEvent(subscription);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOnTopicFollowUnfollow(TopicFollowUnfollowService.FollowResponse event) {
        // Clears the pending follow state so the notifications bar may show again.
        mFollowingInProgress = false;
        if (event.isOk()) {
            // The success toast is shown only on the topic screen whose topic was followed.
            if (!isDefaultMainMode() && event.getTopicId().equals(mParameters.topicId)) {
                if (event.getAction() == NotificationTypePickerDialog.Action.FOLLOW) {
                    showNotificationSuccessView();
                }
            }
        } else {
            if (event.isNetworkError()) {
                showNetworkErrorView(null);
            } else {
                showNetworkErrorView(event.getErrorMessage());
            }
        }
        updateNotificationsBar();

        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTopicSynced(TopicFollowsSyncService.TopicSyncResponse response) {
        mNavigationDrawerFragment.showNotificationTopicsCount();
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMenuLoaded(SetupService.SetupMenuLoaded event) {
        mNavigationDrawerFragment.showMenu();
        showIntroDialogIfNeeded();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSetupLoaded(SetupService.SetupServiceResponse event) {
        addStickyHeader(mStickyItem);
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSubscriptionsLoaded(SubscriptionsResponse event) {
        mNavigationDrawerFragment.showHideUserMenuItems();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioAtTheEnd(AudioPlayerService.AudioAtTheEnd event) {
        if (BaseApplication.getInstance().getAudioManager().getPlayingTimeline() != null) {
            // Acts only when the last post of the page is the one playing and playback has
            // stopped.
            if (BaseApplication.getInstance().getAudioManager().getPlayingPostId().equals(event.lastPostId)) {
                if (!BaseApplication.getInstance().getAudioManager().isPlayingAudio()) {
                    FirebaseCrashlytics.getInstance().log("MainActivity onAudioAtTheEnd showing dialog");
                    Realm realm = Realm.getDefaultInstance();
                    getChoiceDialog().showDialog(DIALOG_ENDED_AUDIO, getString(R.string.audio_timeline_end_dialog_title), null, getString(R.string.audio_timeline_end_dialog_load), getString(R.string.audio_timeline_end_dialog_finish), false);
                    realm.close();
                }
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioNextPageLoaded(NextAudioPageService.NextAudioPageResponse response) {
        // The progress dialog is hidden for any response, even one for another screen.
        hideProgressDialog();
        if(mScreenId.equals(response.screenId)) {
            if (!response.isOk()) {
                if (response.isNetworkError()) {
                    showNetworkErrorView(null);
                } else {
                    showNetworkErrorView(response.getErrorMessage());
                }
            } else {
                startPlayingAudio(true, response.itemIds, BaseApplication.getInstance().getAudioManager().getPlayingTimeline());
            }
        }
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioPreparingStarted(AudioPlayerService.AudioPrepareStartedCallback event) {
        // The event is left sticky when the audio belongs to another screen, so that screen can
        // still scroll to it.
        if (isPlayingInCurrentScreen()) {
            smoothScrollToPlayingAudioIfPossible();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * On reconnect the timeline reloads. An empty list shows the loader; otherwise the rows are
     * rebound.
     */
    @Override
    public void onNetworkConnected(boolean isConnected) {
        super.onNetworkConnected(isConnected);

        if (isConnected) {
            loadItems();
            if (mListAdapter != null && mListAdapter.isEmpty()) {
                showSwipeToRefreshLoading(true);
            } else if (mListAdapter != null) {
                stopRemovingUnreadItemsWhileModifyingList();
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void reloadWholeScreen() {
        // A new screen id makes late responses for the previous selection be ignored here.
        mScreenId = UUID.randomUUID().toString();
        mAllDataLoaded = false;
        mIsLoadingNextPage = false;
        mStickyItem = null;
        mTopicsScroll = 0;
        removeHeader();
        // Header and feature state are dropped so the next addStickyHeader inflates and loads them
        // again.
        mHeaderView = null;
        mHeaderFeatureWebView = null;
        mHeaderFeatureWebLoadHeight = null;
        mHeaderFeatureWebLoadUrl = null;
        if (mListAdapter != null) {
            mListAdapter.clearAndRefresh();
        }
        if (NetworkingUtils.isConnected(this)) {
            showSwipeToRefreshLoading(true);
            loadItems();
        }

        if (!NetworkingUtils.isConnected(this)) {
            addStickyHeader(null);
            addNoMoreDataFooter(true);
            showNetworkErrorView(null);
        }
    }

    private void updateNotificationsBar() {
        if (shouldBeNotificationStickyBarVisible()) {
            BaseApplication.getInstance().getColoringUtils().tintSeparator(mNotificationsTopSeparator);
            BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mNotificationsHolder);
            BaseApplication.getInstance().getColoringUtils().ripple(mNotificationsClickHolder);
            if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isTopicNotificationEnabled(getTopicId())) {
                mNotificationsTitle.setText(R.string.topic_notifications_turn_off);
                mNotificationsTitle.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? android.R.color.white : R.color.red));
                mNotificationsIcon.setColorFilter(ContextCompat.getColor(this, BaseApplication.getInstance().isDarkModeActive() ? android.R.color.white : R.color.red), PorterDuff.Mode.SRC_IN);
            } else {
                mNotificationsTitle.setText(R.string.topic_notifications_turn_on);
                mNotificationsTitle.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.white : R.color.red));
                mNotificationsIcon.setColorFilter(ContextCompat.getColor(this, BaseApplication.getInstance().isDarkModeActive() ? R.color.white : R.color.red), PorterDuff.Mode.SRC_IN);
            }
            updateNotificationBarPadding();
        } else {
            hideNotificationsBarWithAnim();
        }
    }

    private void updateNotificationBarPadding() {
        if (shouldBeNotificationStickyBarVisible()) {
            int mainPadding = BaseApplication.getInstance().getPaddingData().getMainPadding();
            mNotificationsClickHolder.setPadding(mainPadding, 0, mainPadding, 0);
        }
    }

    /**
     * mFooterView may be the no-more-data footer, which has no shimmer container, hence the null
     * check on the inner view.
     */
    private void updateLoadingPadding() {
        int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        View inner = mFooterView.findViewById(R.id.shimmer_view_container);
        if (inner != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inner.getLayoutParams();
            params.leftMargin = padding;
            params.rightMargin = padding;
            inner.setLayoutParams(params);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFullScreenShimmer.getLayoutParams();
        params.leftMargin = padding;
        params.rightMargin = padding;
        mFullScreenShimmer.setLayoutParams(params);
    }

    /**
     * With no rows, the full-screen error is shown. Otherwise a bottom bar fades in over 300 ms
     * and hides 2500 ms after the latest error. A new error cancels the pending hide and restarts
     * the 2500 ms.
     */
    @Override
    public void showNetworkErrorView(String customError) {
        updateOfflineViewPadding();
        setFullscreenErrorLabels(customError);
        setBottomErrorLabels(customError);

        if (mListAdapter.getCount() <= 0) {
            mMainNoConnectionHolder.setVisibility(View.VISIBLE);
        } else {
            if (mBottomNoConnectionHolder.getVisibility() != View.VISIBLE) {
                updateNoDataPositionIfNeeded();
                ((View) mBottomNoConnectionHolder.getParent()).bringToFront();
                AlphaAnimation animIn = new AlphaAnimation(0.0f, 1.0f);
                animIn.setDuration(300);

                animIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mBottomNoConnectionHolder.setVisibility(View.VISIBLE);
                        updateNoDataPositionIfNeeded();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mBottomNoConnectionHolder.startAnimation(animIn);
            }
            updateNoDataPositionIfNeeded();

            if (mNetworkErrorRunnable != null) {
                mNetworkErrorHandler.removeCallbacks(mNetworkErrorRunnable);
            }

            mNetworkErrorRunnable = new Runnable() {
                @Override
                public void run() {
                    hideNetworkErrorToastView();
                }
            };
            mNetworkErrorHandler.postDelayed(mNetworkErrorRunnable, NETWORK_ERROR_DURATION);
        }
    }

    private void hideFullscreenNetworkError() {
        mMainNoConnectionHolder.setVisibility(View.GONE);
    }

    /**
     * The footer is added before setAdapter and removed right after, so the list wraps the adapter
     * with header and footer support. Older platform versions allow footers only when they are
     * added before setAdapter.
     */
    private void createAdapter(ArrayList<String> dataList) {
        mListAdapter = new TimelineAdapter(this, 0, dataList, mListView);
        addLoadingFooter();
        addStickyHeader(null);
        mListView.setAdapter(mListAdapter);
        removeLoadingFooter();
    }

    private void setUnredItemsHandler() {
        mListView.getWrappedList().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // A row leaving the screen counts as read. The unread entry whose itemId equals
                // the row's share icon tag is removed from both lists. This is skipped while the
                // flag is set, because rebinding and programmatic scrolls also recycle rows the
                // user never read.
                if (!mDoNotRemoveUnreadItemsFromList) {
                    View shareIcon = view.findViewById(R.id.shareIcon);
                    if (shareIcon.getTag() != null) {
                        // If several entries have the same id, only the last match is removed.
                        int indexToRemove = -1;
                        for (int i = 0; i < mUnreadItems.size(); i++) {
                            if (mUnreadItems.get(i).itemId.equals(shareIcon.getTag())) {
                                indexToRemove = i;
                            }
                        }
                        if (indexToRemove != -1 && !mDoNotRemoveUnreadItemsFromList) {
                            TimelineAdapter.UiPost itemToRemove = mUnreadItems.get(indexToRemove);
                            if (mUnreadItemsForCounter.contains(itemToRemove)) {
                                mUnreadItemsForCounter.remove(itemToRemove);
                            }
                            mUnreadItems.remove(indexToRemove);
                        }
                    }
                }
            }
        });
    }

    /**
     * This is used for programmatic scrolls. Unread removal is suspended during the scroll. The
     * classic listener (paging, swipe refresh, notifications bar) is swapped out until the target
     * row is reached, the scroll goes idle, or 300 ms pass, whichever comes first.
     */
    private void setSmoothScrollingListener(final int wantedScrollPosition) {
        mDoNotRemoveUnreadItemsFromList = true;
        showHideUnreadView();
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Glide is paused only during a fling, and is not touched once the activity is
                // destroyed.
                if (!isDestroyed()) {
                    if (scrollState == SCROLL_STATE_FLING) {
                        Glide.with(MainActivity.this).pauseRequests();
                    } else {
                        Glide.with(MainActivity.this).resumeRequests();
                    }
                }

                mIsScrolling = scrollState != SCROLL_STATE_IDLE;

                // When the scroll stops, the target is set exactly with setSelectionFromTop on the
                // next frame, in case the smooth scroll ended short. Removal resumes 100 ms later,
                // so rows recycled by that jump are not marked read.
                if (scrollState == SCROLL_STATE_IDLE) {
                    setClassicListViewListener();
                    mListView.getWrappedList().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListView != null) {
                                mListView.setSelectionFromTop(wantedScrollPosition, 0);
                                mListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDoNotRemoveUnreadItemsFromList = false;
                                    }
                                }, 100);
                            }
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the target row ends the suspension early and restores paging.
                if (firstVisibleItem == wantedScrollPosition) {
                    mDoNotRemoveUnreadItemsFromList = false;
                    setClassicListViewListener();
                }
                handleToolbarElevation(view, firstVisibleItem);
                refreshUnreadViewIfNeededFromScroll(firstVisibleItem);
            }
        });

        // After 300 ms the classic listener is restored even if neither the target nor idle was
        // reported, so paging never stays disabled. The smooth scroll itself lasts
        // SMOOTH_SCROLL_DURATION, 200 ms.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDoNotRemoveUnreadItemsFromList = false;
                setClassicListViewListener();
            }
        }, 300);
    }

    private void setClassicListViewListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private Animation outAnim;
            private Animation inAnim;
            boolean errorFooterIsShown = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    Glide.with(MainActivity.this).pauseRequests();
                } else {
                    Glide.with(MainActivity.this).resumeRequests();
                }
                mIsScrolling = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                handleListPaging(firstVisibleItem, visibleItemCount, totalItemCount);
                handleSwipeToRefreshLayout();
                handleToolbarElevation(view, firstVisibleItem);
                refreshUnreadViewIfNeededFromScroll(firstVisibleItem);
                updateNotificationsBarVisiblity();

                if (!isDefaultMainMode()) {
                    if (firstVisibleItem <= 0) {
                        updateTitleAfterScroll(true, mParameters.title);
                    } else {
                        updateTitleAfterScroll(false, mParameters.title);
                    }
                }
            }

            private void updateNotificationsBarVisiblity() {
                boolean listWasLoaded = mListAdapter != null && mListAdapter.listData != null && !mListAdapter.listData.isEmpty();

                if (shouldBeNotificationStickyBarVisible() && listWasLoaded) {
                    mNotificationsHolder.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The threshold is computed lazily: 1 row when topic notifications are
                            // on, 3 otherwise. Tapping the bar resets it to null, so the new
                            // notification state picks the next threshold.
                            if (numberOfItemsToScrollToHideNotifications == null) {
                                if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isTopicNotificationEnabled(getTopicId())) {
                                    numberOfItemsToScrollToHideNotifications = 1;
                                } else {
                                    numberOfItemsToScrollToHideNotifications = 3;
                                }
                            }
                            // The bar hides when scrolled past the threshold and shows again at or
                            // above it, cancelling the opposite animation first. The check runs
                            // 100 ms after the scroll event, against the first visible position at
                            // that time.
                            if (mListView.getFirstVisiblePosition() > numberOfItemsToScrollToHideNotifications && mNotificationsHolder.getVisibility() == View.VISIBLE && outAnim == null) {
                                if (inAnim != null) {
                                    inAnim.cancel();
                                }
                                hideNotificationsBarWithAnim();
                            } else if (mListView.getFirstVisiblePosition() <= numberOfItemsToScrollToHideNotifications && mNotificationsHolder.getVisibility() == View.INVISIBLE && inAnim == null) {
                                if (outAnim != null) {
                                    outAnim.cancel();
                                }
                                showNotificationsBarWithAnim();
                            }
                        }
                    }, 100);
                }
            }

            // The next page is requested when the visible window reaches within 3 rows of the end.
            // Example: first 20, visible 8, total 30 gives 28 >= 27, so a page is loaded. A total
            // of 0 never triggers, and isLoadingNextPage keeps only one request in flight.
            private void handleListPaging(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMoreResults() && !isLoadingNextPage()
                        && (totalItemCount != 0) && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 3))) {
                    boolean isConnected = NetworkingUtils.isConnected(MainActivity.this);
                    if (isConnected) {
                        loadNextPage();
                    } else if (!errorFooterIsShown) {
                        if (!isConnected) {
                            showNetworkErrorView(null);
                        }
                    }
                }
            }

            private void handleSwipeToRefreshLayout() {
                //enable pull to refresh only when list is at the top and is not refreshing already
                if (!mSwipeRefreshLayout.isRefreshing() && mListAdapter != null && mListAdapter.listData != null && !mListAdapter.listData.isEmpty()) {
                    // Pull to refresh is allowed only when row 0 is first and its top edge sits
                    // exactly at the list top. Any partial scroll disables it.
                    int currentFirstVisibleItem = mListView == null ? 0 : mListView.getFirstVisiblePosition();
                    int currentTopMostChildTopMargin = mListView == null || mListView.getChildCount() == 0 ? 0 : mListView.getChildAt(0).getTop();
                    setEnabledSwipeLayout(currentFirstVisibleItem == 0 && currentTopMostChildTopMargin == 0);
                }
            }
        });
    }

    private void hideNotificationsBarWithAnim() {
        if (mNotificationsHolder.getVisibility() == View.VISIBLE) {
            // A running slide is not replaced. The bar becomes INVISIBLE, not GONE, only after
            // sliding down by its own height.
            if (mNotificationsHolder.getAnimation() == null || !mNotificationsHolder.getAnimation().isInitialized()) {
                TranslateAnimation trans = new TranslateAnimation(0, 0, 0, mNotificationsHolder.getHeight());
                trans.setDuration(200);
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mNotificationsHolder.setVisibility(View.INVISIBLE);
                        updateNoDataPositionIfNeeded();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mNotificationsHolder.startAnimation(trans);
            }
        }
    }

    private void showNotificationsBarWithAnim() {
        if (mNotificationsHolder.getVisibility() != View.VISIBLE) {
            if (mNotificationsHolder.getAnimation() == null || !mNotificationsHolder.getAnimation().isInitialized()) {
                TranslateAnimation trans = new TranslateAnimation(0, 0, mNotificationsHolder.getHeight(), 0);
                trans.setDuration(200);
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mNotificationsHolder.setVisibility(View.VISIBLE);
                        updateNoDataPositionIfNeeded();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mNotificationsHolder.startAnimation(trans);
            }
        }
    }

    /**
     * The default screen always shows the separator. Sub screens hide it only when the list is
     * exactly at the top.
     */
    private void handleToolbarElevation(AbsListView view, int firstVisibleItem) {
        if (isDefaultMainMode()) { //always visible in this case
            mToolbarSeparator.setVisibility(View.VISIBLE);
        } else if (firstVisibleItem == 0 && (view.getChildAt(0) == null || view.getChildAt(0).getTop() == 0)) {
            mToolbarSeparator.setVisibility(View.INVISIBLE);
        } else {
            mToolbarSeparator.setVisibility(View.VISIBLE);
        }
    }

    private void updateColors() {
        mNavigationDrawerFragment.updateColors();
        mShareView.updateColors();

        addStickyHeader(mStickyItem);
        updateNotificationsBar();
        showUnreadViewColors();
        mNotificationCategoriesDialog.showColors();
        mNotificationTypesDialog.showColors();
        BaseApplication.getInstance().getColoringUtils().tintSwipeRefresh(mSwipeRefreshLayout);

        mToolbarLogo.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_logo_cz_dark : R.drawable.ic_logo_cz);

        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mActivityBackground);

        if (mFooterView != null) {
            updateFooterNoMoreDataColors();
            updateShimmerLoadingColors(mFooterView);
        }
        updateFullSizeLoadingColors(mFullScreenShimmer);

    }

    /**
     * A category shows the parameter title, and a topic shows no toolbar title because the header
     * shows it. Otherwise the menu name is shown, or the logo for the main item or when there is
     * no menu.
     */
    private void showScreenTitle() {
        mToolbarLogo.setVisibility(View.GONE); //reset visibility
        if (isCategoryMode()) {
            getSupportActionBar().setTitle(mParameters.title);
        } else {
            if (isTopicMode()) {
                getSupportActionBar().setTitle(null);
            } else {
                if (mSelectedMenu != null && !mSelectedMenu.isMainItem()) {
                    getSupportActionBar().setTitle(mSelectedMenu.getName());
                } else {
                    getSupportActionBar().setTitle(null);
                    mToolbarLogo.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * When offline, no request is made, the loaders stop and the error is shown.
     */
    private void loadItems() {
        hideFullscreenNetworkError();
        if (!NetworkingUtils.isConnected(this)) {
            showSwipeToRefreshLoading(false);
            showNetworkErrorView(null);
            return;
        }

        launchLoader(null);
    }

    /**
     * The cursor is the id of the current last row. With an empty list nothing is requested and
     * the paging flag stays false.
     */
    private void loadNextPage() {
        if (mListAdapter.listData.size() > 0) {
            launchLoader(mListAdapter.listData.get(mListAdapter.listData.size() - 1).itemId);
            mIsLoadingNextPage = true;
        }
    }

    /**
     * A null startingLastItemId means a fresh load from the top. Otherwise it is the cursor for
     * the next page and comes back as response.lastItemId, which onTimelineLoaded checks.
     */
    private void launchLoader(String startingLastItemId) {
        boolean justImportant = mParameters != null && mParameters.isOnlyImportantMode();
        String categoryId = null;
        String excludeCategories = null;
        if (mSelectedMenu != null) {
            categoryId = mSelectedMenu.getCategoryId();

            //without sport news, main and important timelines exclude the excludable categories
            if (!BaseApplication.getInstance().getSharedPrefsData().isAlsoSportNewsActive()
                    && (mSelectedMenu.isMainItem() || mSelectedMenu.isImportant())) {
                // The ids are joined with commas; for example, categories 3 and 7 become "3,7".
                excludeCategories = TextUtils.join(",", BaseApplication.getInstance().getSharedPrefsData().getSetupData().getExcludablesCategories());
            }

            if (mSelectedMenu.isImportant()) {
                justImportant = true;
            }
        }

        boolean importantOnly;
        // In topic mode the all/important switch decides. The important flag from the parameters
        // or the menu applies only to other screens.
        if (isTopicMode()) {
            importantOnly = !mTopicAllMessages;
        } else {
            importantOnly = justImportant;
        }

        // The cache is dropped only when nothing is shown yet. A refresh over visible rows keeps
        // them until new data arrives.
        boolean shoudlRemoveCache = mListAdapter == null || mListAdapter.getCount() == 0;
        MpmTimelineService.startMpmTimelineService(this, mScreenId, shoudlRemoveCache, startingLastItemId, getTopicId(), getTopicSlug(), categoryId, excludeCategories, importantOnly);
    }

    private void showSwipeToRefreshLoading(boolean show) {
        if (show) {
            // With rows already shown, the full-screen shimmer stays hidden, swipe stays enabled,
            // and its indicator is set off on the next frame. Only an empty list shows the
            // full-screen loader, and swipe is disabled then, so the two indicators never appear
            // together.
            if (mListAdapter != null && mListAdapter.listData != null && !mListAdapter.listData.isEmpty()) {
                mTimelineLoading.setVisibility(View.GONE);
                setEnabledSwipeLayout(true);
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            } else {
                mTimelineLoading.setVisibility(View.VISIBLE);
                setEnabledSwipeLayout(false);
            }
        } else {
            mTimelineLoading.setVisibility(View.GONE);
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void setEnabledSwipeLayout(boolean enabled) {
        mSwipeRefreshLayout.setEnabled(enabled);
    }

    /**
     * This rebuilds the whole list header and adds it again. Call it after anything that changes
     * colors, paddings, mode or the sticky item. The header view is inflated once and reused until
     * reloadWholeScreen clears it.
     */
    private void addStickyHeader(MpmStickyItem stickItem) {
        removeHeader();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mHeaderView == null) {
            mHeaderView = inflater.inflate(R.layout.listitem_mpm_sticky_item, null);
        }
        final LinearLayout stickyHolder = mHeaderView.findViewById(R.id.stickyHolder);
        final LinearLayout tagsHolder = mHeaderView.findViewById(R.id.tagsHolder);
        final LinearLayout stickyPadding = mHeaderView.findViewById(R.id.stickyPaddingHolder);
        final LinearLayout holderTopicHeader = mHeaderView.findViewById(R.id.topicHeaderHolder);
        final LinearLayout liveHolder = mHeaderView.findViewById(R.id.livesHolder);
        final TextView topicTitle = mHeaderView.findViewById(R.id.topicHeaderTitle);
        LinearLayout tagsSwitch = mHeaderView.findViewById(R.id.topic_important_switch);
        TextView topicAll = mHeaderView.findViewById(R.id.topic_important_switch_all);
        TextView topicImportant = mHeaderView.findViewById(R.id.topic_important_switch_important);
        final HorizontalScrollViewWithListener tagsHolderScrollView = mHeaderView.findViewById(R.id.tagsHolderScrollView);
        mHeaderFeatureHolder = mHeaderView.findViewById(R.id.featureHolder);
        mHeaderFeatureWebViewHolder = mHeaderView.findViewById(R.id.featureWebViewHolder);
        mHeaderFeatureWebViewLoading = mHeaderView.findViewById(R.id.webviewLoadingProgress);

        int padding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        tagsHolder.setPadding(padding, 0, padding - getResources().getDimensionPixelSize(R.dimen.topic_right_margin), 0);
        stickyPadding.setPadding(padding, 0, padding, 0);

        padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        holderTopicHeader.setPadding(padding, 0, padding, 0);

        tagsHolder.removeAllViews();

        boolean shouldStickyHolderBeVisible = false;

        final boolean hasTags = stickItem != null && !stickItem.stickyTopics.isEmpty();
        final TextView stickyText = mHeaderView.findViewById(R.id.mpm_stickyText);
        stickyText.setVisibility(View.GONE);

        if (stickItem != null) {
            stickyHolder.setVisibility(View.VISIBLE);

            stickyText.setLinkTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.message_color_dark : R.color.red));
            stickyText.setMovementMethod(new MpmTextMovementMethod(false));
            MpmItemMainItem.setTextViewHTML(stickyText, stickItem.getMessageHtml(), null, this);

            if (stickyText.getText().length() > 0) {
                stickyText.setVisibility(View.VISIBLE);
                shouldStickyHolderBeVisible = true;
            } else {
                stickyText.setVisibility(View.GONE);
            }

            boolean containsNonHighlightedTopics = false;
            Realm realm = Realm.getDefaultInstance();
            // Topics are read from the field mStickyItem, not from the parameter, so callers pass
            // the same item they stored there. The Realm stays open until the live items are
            // added.
            for (MpmStickyItem.StickyTopic topic : mStickyItem.stickyTopics) {
                if (topic.isHighlighted) {
                    shouldStickyHolderBeVisible = true;
                } else {
                    containsNonHighlightedTopics = true;
                }
                inflateTopic(realm, topic, topic.isHighlighted, inflater, tagsHolder);
            }
            // The "more" chip is added only on the default timeline, and only when at least one
            // topic is not highlighted.
            if (containsNonHighlightedTopics) {
                if (isDefaultMainMode()) {
                    inflateTopic(realm, null, false, inflater, tagsHolder); // more topics
                }
            }

            liveHolder.removeAllViews();
            if (isDefaultMainMode()) {
                if (isMainTimeline() || isImportantTimeline()) {
                    List<AuthorTagCategory> lives = AuthorTagCategory.getLive(realm);
                    for (AuthorTagCategory live : lives) {
                        // Sport lives appear only with sport news turned on. Hidden lives never
                        // appear.
                        if (BaseApplication.getInstance().getSharedPrefsData().isAlsoSportNewsActive()
                            ||
                            !live.isLiveSport()) {
                            if (!live.isLiveHidden()) {

                                inflateLive(inflater, liveHolder, live);
                            }
                        }
                    }
                }
            }
            realm.close();

            setupFeatureWeb(shouldStickyHolderBeVisible);
        }

        // The tinted screen background is used unless there is visible sticky text or a
        // highlighted topic. In that plain case, the sticky block stays visible only if there are
        // topics to show.
        if (!shouldStickyHolderBeVisible) {
            BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHeaderView);
            if (!hasTags) {
                stickyHolder.setVisibility(View.GONE);
            } else {
                stickyHolder.setVisibility(View.VISIBLE);
            }
        } else {
            mHeaderView.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_sticky_dark : R.color.bckg_sticky);
        }

        tagsHolder.setVisibility(tagsHolder.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        if (tagsHolder.getChildCount() > 0) {
            // Restores the horizontal topic scroll. It is applied now and again after layout,
            // because before layout the row has no width and the scroll is clamped to 0. The
            // listener that records mTopicsScroll is attached only after the restore.
            final int scrollToRestore = mTopicsScroll;
            tagsHolderScrollView.setScrollX(scrollToRestore);

            tagsHolderScrollView.post(new Runnable() {
                @Override
                public void run() {
                    tagsHolderScrollView.setScrollX(mTopicsScroll);

                    tagsHolderScrollView.setScrollListener(new HorizontalScrollViewWithListener.OnScrollListener() {
                        @Override
                        public void onXScroll(int x) {
                            mTopicsScroll = x;
                        }
                    });

                    tagsHolderScrollView.setSwipeRefreshToDisableTouchWhenScrolling(mSwipeRefreshLayout);
                }
            });

        }

        updateStickyHeaderFontAndColors();

        if (isTopicMode()) {
            holderTopicHeader.setVisibility(View.VISIBLE);

            BaseApplication.getInstance().getColoringUtils().tintBlackText(topicTitle);
            BaseApplication.getInstance().getColoringUtils().tintScreenBackground(holderTopicHeader);

            tagsSwitch.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ?  R.drawable.important_switch_bckg_dark : R.drawable.important_switch_bckg);

            BaseApplication.getInstance().getColoringUtils().tintBlackText(topicAll);
            BaseApplication.getInstance().getColoringUtils().tintBlackText(topicImportant);

            // Only the option that is not selected is clickable. Switching clears the cached
            // timeline and reloads everything under a new screen id.
            if (mTopicAllMessages) {
                topicAll.setBackgroundResource(!BaseApplication.getInstance().isDarkModeActive() ?  R.drawable.important_switch_item_bckg : R.drawable.important_switch_item_bckg_dark);
                topicImportant.setBackgroundResource(android.R.color.transparent);

                topicAll.setOnClickListener(null);
                topicImportant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTopicAllMessages = false;
                        clearOpenedTimelineObject();
                        reloadWholeScreen();
                        addStickyHeader(mStickyItem);
                        hideNotificationsBarWithAnim();
                    }
                });
            } else {
                topicAll.setBackgroundResource(android.R.color.transparent);
                topicImportant.setBackgroundResource(!BaseApplication.getInstance().isDarkModeActive() ?  R.drawable.important_switch_item_bckg : R.drawable.important_switch_item_bckg_dark);

                topicAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTopicAllMessages = true;
                        clearOpenedTimelineObject();
                        reloadWholeScreen();
                        addStickyHeader(mStickyItem);
                        hideNotificationsBarWithAnim();
                    }
                });
                topicImportant.setOnClickListener(null);
            }

            topicTitle.setText(getTopicId());

            if (mParameters != null && mParameters.title != null) {
                topicTitle.setText(mParameters.title);
            } else {
                topicTitle.setText(null);
            }

            // The header height is known only after layout. A height of 0 is ignored, so the
            // loader is not moved.
            holderTopicHeader.post(new Runnable() {
                @Override
                public void run() {
                    if (holderTopicHeader.getHeight() > 0) {
                        setupTopMarginForLoading(holderTopicHeader.getHeight());
                    }
                }
            });
        } else {
            holderTopicHeader.setVisibility(View.GONE);
        }

        if (mListView != null) {
            mListView.addHeaderView(mHeaderView);
        }
    }

    private void inflateLive(LayoutInflater layoutInflater, LinearLayout holder, AuthorTagCategory live) {
        LinearLayout liveItem = (LinearLayout) layoutInflater.inflate(R.layout.live, holder, false);
        LinearLayout liveHolder = liveItem.findViewById(R.id.holder);
        TextView liveText = liveItem.findViewById(R.id.live_text);
        TextView liveTime = liveItem.findViewById(R.id.live_time);
        View liveSeparator = liveItem.findViewById(R.id.live_separator);
        ImageView liveImage = liveItem.findViewById(R.id.live_image);
        LinearLayout liveBadgeHolder = liveItem.findViewById(R.id.live_badge_holder);
        TextView liveBadgeText = liveItem.findViewById(R.id.live_badge_text);
        View liveBadgeDot = liveItem.findViewById(R.id.live_badge_dot);

        liveBadgeHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bckg_live_dark : R.drawable.bckg_live);
        liveBadgeDot.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_black : R.drawable.circle_white);

        liveText.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.white : R.color.red));
        liveTime.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.gray_text_dark : R.color.gray_text));
        FontLineHeightFixSpan.setText(liveText, live.getName());
        BaseApplication.getInstance().getColoringUtils().tintSeparatorLive(liveSeparator);
        BaseApplication.getInstance().getColoringUtils().ripple(liveHolder);
        BaseApplication.getInstance().getColoringUtils().tintWhiteText(liveBadgeText);

        if (live.getImageUrl(BaseApplication.getInstance().getFullWidthImageSize()) != null) {
            liveImage.setVisibility(View.VISIBLE);
            RoundedCornersTransformation roundedCornersTransformation
                    = new RoundedCornersTransformation(getResources().getDimensionPixelSize(R.dimen.live_image_corner_radius), 0);
            Glide
                    .with(this)
                    .load(live.getImageUrl(BaseApplication.getInstance().getFullWidthImageSize()))
                    .placeholder(BaseApplication.getInstance().isDarkModeActive() ? R.color.image_placeholder_dark : R.color.image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new MultiTransformation<>(new CenterCrop(), roundedCornersTransformation))
                    .into(liveImage);
        } else {
            liveImage.setVisibility(View.GONE);
        }
        liveTime.setVisibility(View.GONE);

        final String liveName = live.getName();
        final String liveUrl = live.getAppUrl();
        final String shareUrl = live.getUrl();

        liveHolder.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                LiveActivity.start(MainActivity.this, liveUrl, shareUrl, liveName);
            }
        });

        int padding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        liveHolder.setPadding(padding, 0, padding, 0);
        AnimUtils.launchLiveDotAnimation(liveBadgeDot);

        holder.addView(liveItem);
    }

    /**
     * A null item builds the "more" chip, which opens trending topics.
     */
    private void inflateTopic(Realm realm, MpmStickyItem.StickyTopic item, boolean isHighlighted, LayoutInflater layoutInflater, LinearLayout holder) {
        LinearLayout topic = (LinearLayout) layoutInflater.inflate(R.layout.mpm_topic_big, holder, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.topic_right_margin), 0);
        topic.setLayoutParams(params);
        TextView topicTextView = topic.findViewById(R.id.topicTitle);
        if (isHighlighted) {
            topicTextView.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.message_color_dark : R.color.red));
        } else {
            BaseApplication.getInstance().getColoringUtils().tintTopicLabel(topicTextView);
        }
        holder.addView(topic);
        topic.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.topic_border_black_selector : R.drawable.topic_border_selector);

        if (item != null) {
            // A detached copy is needed because the click fires after the Realm passed in has been
            // closed.
            final AuthorTagCategory tag = realm.copyFromRealm(AuthorTagCategory.find(realm, item.id, "tag"));
            topicTextView.setText(tag.getName());

            topic.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    MainActivity.startForTopic(MainActivity.this, tag.getObjectId(), null, tag.getName());
                }
            });
        } else {
            topicTextView.setText(getString(R.string._more));
            topic.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    TrendingTopicsActivity.start(MainActivity.this, false);
                }
            });
        }
    }

    private void updateStickyHeaderFontAndColors() {
        if (mHeaderView == null) {
            return;
        }
        final TextView stickyText = mHeaderView.findViewById(R.id.mpm_stickyText);
        MpmItemMainItem.setFontSizeForMpmTextView(stickyText, false);
        stickyText.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.message_color_dark : R.color.message_color));
        stickyText.setLinkTextColor(getResources().getColor(!BaseApplication.getInstance().isDarkModeActive() ? R.color.red : R.color.message_color_dark));
    }

    /**
     * The feature web is shown only on the default screen, on the main or important timeline. With
     * no selected menu, both of those checks return true.
     */
    private void setupFeatureWeb(boolean shouldStickyHolderBeVisible) {
        Feature feature = BaseApplication.getInstance().getSharedPrefsData().getFeature();
        boolean featureOnScreen = isDefaultMainMode() && (isMainTimeline() || isImportantTimeline());

        mSwipeRefreshLayout.setFeatureIsUsedOnScreen(featureOnScreen);

        if (feature.isEnabled() && featureOnScreen) {
            mHeaderFeatureHolder.setVisibility(View.VISIBLE);

            if (mHeaderFeatureWebView == null) {
                mHeaderFeatureWebView = new WebViewForFeature(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mHeaderFeatureWebView.setLayoutParams(params);

                mHeaderFeatureWebViewHolder.removeAllViews();
                mHeaderFeatureWebViewHolder.addView(mHeaderFeatureWebView);
            }

            BaseApplication.getInstance().getColoringUtils().tintProgressViewRed(mHeaderFeatureWebViewLoading);

            if (shouldStickyHolderBeVisible) {
                mHeaderFeatureHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_sticky_dark : R.color.bckg_sticky);
                mHeaderFeatureWebView.setBackgroundResource(!BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_sticky : R.color.bckg_sticky_dark);
            } else {
                BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHeaderFeatureHolder);
                BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHeaderFeatureWebView);
            }

            // The web view is configured and loaded only when the feature url or height differs
            // from what was last loaded. Repeated header rebuilds only recolor it.
            if (!isFeatureWebShown()) {
                mHeaderFeatureWebView.getSettings().setJavaScriptEnabled(true);
                mHeaderFeatureWebView.getSettings().setTextZoom(100);
                mHeaderFeatureWebView.getSettings().setDomStorageEnabled(true);
                mHeaderFeatureWebView.getSettings().setAllowFileAccess(true);
                mHeaderFeatureWebView.getSettings().setAllowContentAccess(true);

                try {
                    mHeaderFeatureWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderFeatureHolder.getLayoutParams();
                float scale = getResources().getDisplayMetrics().density;
                // The feature height is in dp. Example: 200 at density 2.75 gives 550 px.
                params.height = (int) (feature.getHeight() * scale);
                mHeaderFeatureHolder.setLayoutParams(params);

                mHeaderFeatureWebView.setWebChromeClient(new WebChromeClient());
                mHeaderFeatureWebView.setWebViewClient(new WebViewClient() {

                    Integer lastErrorCode = null;

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        DennikArticleOpenner.openSupportedScreenOrWeb(MainActivity.this, url, null, null, true);
                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                        if (mHeaderFeatureWebView == null) {
                            return;
                        }

                        FeatureWebUtils.registerDomLoadedListener(mHeaderFeatureWebView);

                        // onPageCommitVisible is called only from API 23, so on older versions the
                        // feature methods run when the page starts instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            FeatureWebUtils.callAllNeededMethods(MainActivity.this, mHeaderFeatureWebView, true);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        lastErrorCode = errorCode;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        if (mHeaderFeatureWebView == null) {
                            return;
                        }

                        // Host lookup and connect errors clear the remembered url and height, so
                        // isFeatureWebShown becomes false and the next call loads again. When
                        // online, that reload happens right away. Any other error still reveals
                        // the page.
                        if (lastErrorCode != null && (lastErrorCode.equals(WebViewClient.ERROR_HOST_LOOKUP) || lastErrorCode.equals(WebViewClient.ERROR_CONNECT))) {
                            //forget the loaded url so the feature is loaded again
                            mHeaderFeatureWebLoadUrl = null;
                            mHeaderFeatureWebLoadHeight = null;

                            if (NetworkingUtils.isConnected(MainActivity.this)) {
                                setupFeatureWeb(shouldStickyHolderBeVisible); //recursive
                            }
                        } else {
                            showLoadedWebView();
                        }
                    }

                    @Override
                    public void onPageCommitVisible(WebView view, String url) {
                        super.onPageCommitVisible(view, url);

                        if (mHeaderFeatureWebView == null) {
                            return;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            FeatureWebUtils.callAllNeededMethods(MainActivity.this, mHeaderFeatureWebView, true);
                        }
                    }
                });
                // These are recorded before loading, so a header rebuild during the load does not
                // start a second load.
                mHeaderFeatureWebLoadUrl = feature.getUrl();
                mHeaderFeatureWebLoadHeight = feature.getHeight();
                FeatureWebUtils.loadFeatureUrl(mHeaderFeatureWebView, mHeaderFeatureWebLoadUrl, new FeatureWebUtils.FeatureHandler() {
                    @Override
                    public void onDOMContentLoaded() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoadedWebView();
                            }
                        });
                    }
                });

                // There is no layout transition while the loader is shown, so hiding the web view
                // does not animate. showLoadedWebView adds one for the reveal.
                mHeaderFeatureHolder.setLayoutTransition(null);
                mHeaderFeatureWebViewLoading.setVisibility(View.VISIBLE);
                mHeaderFeatureWebView.setVisibility(View.GONE);
            }
        } else {
            mHeaderFeatureWebLoadUrl = null;
            mHeaderFeatureHolder.setVisibility(View.GONE);
        }
    }

    /**
     * This is reached from both DOM-loaded and page-finished. The visibility check makes the
     * second call do nothing.
     */
    private void showLoadedWebView() {
        if (mHeaderFeatureWebView.getVisibility() != View.VISIBLE) {
            mHeaderFeatureHolder.setLayoutTransition(new LayoutTransition());
            mHeaderFeatureWebViewLoading.setVisibility(View.GONE);
            mHeaderFeatureWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both values must match, so a changed height alone forces a reload.
     */
    private boolean isFeatureWebShown() {
        Feature feature = BaseApplication.getInstance().getSharedPrefsData().getFeature();
        return Objects.equals(mHeaderFeatureWebLoadUrl, feature.getUrl()) && Objects.equals(mHeaderFeatureWebLoadHeight, feature.getHeight());
    }

    private void setFeatureWebViewWidth() {
        if (mHeaderFeatureWebView != null && !TextUtils.isEmpty(mHeaderFeatureWebLoadUrl)) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
            float scale = getResources().getDisplayMetrics().density;

            // The width is passed in CSS pixels. Example: a 1080 px screen at density 3 with 48 px
            // padding gives 360 - 32 = 328.
            String url = "javascript:setContainerWidth(\"" + ((int) (screenWidth / scale - ((padding / scale) * 2))) + "\");";
            mHeaderFeatureWebView.loadUrl(url);
        }

    }

    /**
     * Does nothing until a feature page has been loaded into a web view.
     */
    private void refreshFeatureWeb(RefreshFeatureMode refreshMode) {
        if (mHeaderFeatureWebView != null && !TextUtils.isEmpty(mHeaderFeatureWebLoadUrl)) {
            if (refreshMode == RefreshFeatureMode.CONTENT) {
                FeatureWebUtils.refresh(mHeaderFeatureWebView);
            } else if (refreshMode == RefreshFeatureMode.THEME) {
                FeatureWebUtils.setTheme(mHeaderFeatureWebView);
            } else if (refreshMode == RefreshFeatureMode.FONT) {
                FeatureWebUtils.setFontSize(mHeaderFeatureWebView);
            } else if (refreshMode == RefreshFeatureMode.SIZE) {
                FeatureWebUtils.setWebViewWidth(this, mHeaderFeatureWebView);
            }
        }
    }

    /**
     * Only one footer exists at a time. mFooterView always points to the last one added, whether
     * loader or no-more-data.
     */
    private void addLoadingFooter() {
        removeLoadingFooter();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = inflater.inflate(R.layout.listitem_loading, null);
        updateShimmerLoadingColors(mFooterView);
        updateLoadingPadding();
        if (mListView != null) {
            mListView.addFooterView(mFooterView);
        }
    }

    /**
     * true only removes the current footer; it is used when offline with no rows.
     */
    private void addNoMoreDataFooter(boolean removeOnly) {
        removeLoadingFooter();
        if (!removeOnly) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mFooterView = inflater.inflate(R.layout.listitem_no_more_data, null);
            updateFooterNoMoreDataColors();
            if (mListView != null) {
                mListView.addFooterView(mFooterView);
            }
        }
    }

    private void updateFooterNoMoreDataColors() {
        if (mFooterView != null) {
            BaseApplication.getInstance().getColoringUtils().tintNoDataView(mFooterView);
        }
    }

    public void removeLoadingFooter() {
        if (mFooterView != null && mListView != null) {
            mListView.removeFooterView(mFooterView);
        }
    }

    private void removeHeader() {
        if (mHeaderView != null && mListView != null) {
            mListView.removeHeaderView(mHeaderView);
        }
    }

    /**
     * Call this before any notifyDataSetChanged. Rebinding recycles visible rows, and without the
     * flag those rows would be dropped from the unread lists. The flag is cleared after 700 ms on
     * the list's queue. A second call during that window schedules another clear, and the earlier
     * clear still fires at its own time.
     */
    public void stopRemovingUnreadItemsWhileModifyingList() {
        mDoNotRemoveUnreadItemsFromList = true;
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDoNotRemoveUnreadItemsFromList = false;
            }
        }, 700);
    }

    /**
     * Scrolls to the top in two steps. The work is posted so it runs after any pending layout of
     * the list.
     */
    private void smoothScrollToTop() {
        setSmoothScrollingListener(0);

        mListView.post(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) {
                    //jump close to the top first, then scroll smoothly the rest
                    if (mListView.getFirstVisiblePosition() > SMOOTH_SCROLL_OFFSET) {
                        // Example: with the first visible row at 50, the list jumps to row 4 and
                        // then animates the last 4 rows over 200 ms instead of animating all 50.
                        mListView.setSelection(SMOOTH_SCROLL_OFFSET);
                    }

                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListView != null) {
                                mListView.smoothScrollToPositionFromTop(0, 0, SMOOTH_SCROLL_DURATION);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * This does nothing when audio scroll is turned off in settings, while a touch scroll or fling
     * is running, or while the share view is open. A negative position means the playing post is
     * not in this list.
     */
    private void smoothScrollToPlayingAudioIfPossible() {
        if (BaseApplication.getInstance().getSharedPrefsData().isAudioScrollEnabled()) {
            if (!mIsScrolling && !mShareView.isOpened()) {
                final int wantedPosition = mListAdapter.getPositionForMpmId(BaseApplication.getInstance().getAudioManager().getPlayingPostId());
                if (wantedPosition < 0) {
                    return;
                }

                // The target is one row past the playing item, clamped to the last index. Example:
                // playing at 10 of 30 rows targets 11; playing at 29 of 30 targets 29.
                int overScrolling = 1;

                final int wantedPositionWithPossibleOverScrolling = mListAdapter.getCount() > (wantedPosition + overScrolling)
                        ? wantedPosition + overScrolling : mListAdapter.getCount() - 1;

                setSmoothScrollingListener(wantedPositionWithPossibleOverScrolling);

                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListView != null) {
                            //wanted item is above the visible ones
                            if (wantedPositionWithPossibleOverScrolling < mListView.getFirstVisiblePosition()) {
                                // When the target is more than SMOOTH_SCROLL_OFFSET rows above,
                                // the list first jumps to within 4 rows below it and then animates
                                // the rest on the next frame. Example: target 5 with first visible
                                // 20 jumps to 9, then animates to 5.
                                if (mListView.getFirstVisiblePosition() - wantedPositionWithPossibleOverScrolling > SMOOTH_SCROLL_OFFSET) {
                                    mListView.setSelection(wantedPositionWithPossibleOverScrolling + SMOOTH_SCROLL_OFFSET);
                                    mListView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mListView != null) {
                                                mListView.smoothScrollToPositionFromTop(wantedPositionWithPossibleOverScrolling, 0, SMOOTH_SCROLL_DURATION);
                                            }
                                        }
                                    });
                                } else {
                                    mListView.smoothScrollToPositionFromTop(wantedPositionWithPossibleOverScrolling, 0, SMOOTH_SCROLL_DURATION);
                                }

                                //wanted item is below the first visible one
                            } else {
                                // The same two steps apply from above. Example: target 40 with
                                // first visible 10 jumps to 36, then animates to 40.
                                if (wantedPositionWithPossibleOverScrolling - mListView.getFirstVisiblePosition() > SMOOTH_SCROLL_OFFSET) {
                                    mListView.setSelection(wantedPositionWithPossibleOverScrolling - SMOOTH_SCROLL_OFFSET);
                                    mListView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mListView != null) {
                                                mListView.smoothScrollToPositionFromTop(wantedPositionWithPossibleOverScrolling, 0, SMOOTH_SCROLL_DURATION);
                                            }
                                        }
                                    });
                                } else {
                                    mListView.smoothScrollToPositionFromTop(wantedPositionWithPossibleOverScrolling, 0, SMOOTH_SCROLL_DURATION);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * When the follow has to wait for the server, mFollowingInProgress keeps the bar hidden until
     * onOnTopicFollowUnfollow clears it.
     */
    private void handleNotificationsHolderClick() {
        mNotificationTypesDialog.show(mParameters.title, getTopicId(), new NotificationTypePickerDialog.NotificationTypePickerListener() {
            @Override
            public void onNotificationTypePicked(NotificationTypePickerDialog.Action followAction, boolean shouldWaitForFollowCompletion) {
                if (followAction == NotificationTypePickerDialog.Action.FOLLOW) {
                    hideNotificationsBarWithAnim();
                }
                if (!shouldWaitForFollowCompletion) {
                    if (followAction == NotificationTypePickerDialog.Action.FOLLOW) {
                        showNotificationSuccessView();
                    }
                } else {
                    mFollowingInProgress = true;
                }
            }
        }, false, false);
        // The threshold is forgotten so the next scroll recomputes it from the new notification
        // state.
        numberOfItemsToScrollToHideNotifications = null;
    }

    /**
     * At the top every unread row is on screen, so the counter list is cleared.
     */
    private void refreshUnreadViewIfNeededFromScroll(int firstVisibleItem) {
        if (firstVisibleItem <= 0) {
            mUnreadItemsForCounter = new ArrayList<>();
        }
        showHideUnreadView();
    }

    /**
     * Three plural forms are used: 1, 2 to 4, and 5 or more. Example: 3 uses the "two" string and
     * 7 uses the "many" string.
     */
    private void showUnreadViewValue() {
        if (mUnreadItemsForCounter.size() > 0) {
            int unreadItemsCount = mUnreadItemsForCounter.size();
            if (unreadItemsCount == 1) {
                mUnreadLabel.setText(getResources().getString(R.string.unread_messages_count_one, unreadItemsCount));
            } else if (unreadItemsCount <= 4) {
                mUnreadLabel.setText(getResources().getString(R.string.unread_messages_count_two, unreadItemsCount));
            } else {
                mUnreadLabel.setText(getResources().getString(R.string.unread_messages_count_many, unreadItemsCount));
            }
        }
    }

    private void showHideUnreadView() {
        if (mUnreadItemsForCounter.size() > 0) {
            showUnreadView();
        } else {
            hideUnreadView();
        }
    }

    private void showUnreadView() {
        showUnreadViewValue();
        // The badge is shown only once row 0 has scrolled off. At the top,
        // refreshUnreadViewIfNeededFromScroll clears the counter list anyway.
        if (mListView.getFirstVisiblePosition() > 0 && mUnreadItemsForCounter.size() > 0) {
            if (mUnreadHolder.getVisibility() != View.VISIBLE) {
                ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mUnreadHolder.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mUnreadHolder.startAnimation(animation);
            }
        }
    }

    private void hideUnreadView() {
        if (mUnreadHolder.getVisibility() == View.VISIBLE) {
            // An animation that is already initialized is not restarted, so repeated calls during
            // the 200 ms scale-out have no effect.
            if (mUnreadHolder.getAnimation() == null || !mUnreadHolder.getAnimation().isInitialized()) {
                ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mUnreadHolder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mUnreadHolder.startAnimation(animation);
            }
        }
    }

    private void showNotificationSuccessView() {
        showToast(mToastView, R.drawable.ic_notif_full_black, R.string.toast_notifications_turned_on);
        updateToastOffsetView();
    }

    private void showUnreadViewColors() {
        mUnreadHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.unread_view_bckg_dark_selector : R.drawable.unread_view_bckg_selector);
        BaseApplication.getInstance().getColoringUtils().tintWhiteIcon(mUnreadIcon);
        mUnreadLabel.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.black : R.color.white));
    }

    /**
     * The bar appears only on topic screens that have rows, have no follow request pending, and
     * still have topic notifications off.
     */
    private boolean shouldBeNotificationStickyBarVisible() {
        if (isTopicMode()) {
            return mListAdapter != null && mListAdapter.getCount() > 0 && !mFollowingInProgress
                    && !BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isTopicNotificationEnabled(getTopicId());
        }
        return false;
    }

    public boolean isDefaultMainMode() {
        return mParameters == null;
    }

    public boolean isMainTimeline() {
        return mSelectedMenu == null || mSelectedMenu.isMainItem();
    }

    public boolean isImportantTimeline() {
        return mSelectedMenu == null || mSelectedMenu.isImportant();
    }

    public boolean isTopicMode() {
        return mParameters != null && mParameters.isTopicDetail();
    }

    public boolean isCategoryMode() {
        return mParameters != null && mParameters.isCategory();
    }

    @Override
    public String getTopicId() {
        if (mParameters != null && !TextUtils.isEmpty(mParameters.topicId)) {
            return mParameters.topicId;
        } else {
            return null;
        }
    }

    private String getTopicSlug() {
        if (mParameters != null) {
            return mParameters.topicSlug;
        } else {
            return null;
        }
    }

    public boolean isLoadingNextPage() {
        return mIsLoadingNextPage;
    }

    private boolean hasMoreResults() {
        return !mAllDataLoaded;
    }

    /**
     * The reminder is marked as shown when it opens, not when it is answered.
     */
    public void showTurnOnNotificationsDialog() {
        getChoiceDialog().showDialog(DIALOG_IMPORTANT_NOTIFICATIONS_REMINDER, getString(R.string.intro_notif_second_popup_title), getString(R.string.intro_notif_first_popup_title_message), getString(R.string._yes), getString(R.string._no), true);
        BaseApplication.getInstance().getSharedPrefsData().doNotShowTurnOnNotificationsReminderPopupShown();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mNavigationDrawerFragment.getView());
    }

    /**
     * Posted, so a call from a click handler runs after that click is processed.
     */
    public void closeDrawer() {
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawers();
            }
        });
    }

    private void updateNoDataPositionIfNeeded() {
        if (mBottomNoConnectionHolder.getVisibility() == View.VISIBLE) {
            if (isSomeBottomBarVisible()) {
                mBottomNoConnectionOffsetView.setVisibility(View.VISIBLE);
            } else {
                mBottomNoConnectionOffsetView.setVisibility(View.GONE);
            }
        }
    }

    private void updateToastOffsetView() {
        if (isSomeBottomBarVisible()) {
            mToastOffsetView.setVisibility(View.VISIBLE);
        } else {
            mToastOffsetView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the notifications bar counts as a bottom bar for the toast and error offsets.
     */
    private boolean isSomeBottomBarVisible() {
        return mNotificationsHolder.getVisibility() == View.VISIBLE;
    }

    /**
     * Moves the full-screen loader below the topic header; the height is in px.
     */
    private void setupTopMarginForLoading(int topicHeaderHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTimelineLoading.getLayoutParams();
        params.topMargin = topicHeaderHeight;
        params.bottomMargin = 0;
        mTimelineLoading.setLayoutParams(params);
    }

    /**
     * The intro is shown once, on the default screen, when no other choice dialog is open, rows
     * are loaded, and setup with notification categories is available. It is called from both
     * timeline and menu loads, so it waits for whichever arrives last.
     */
    private void showIntroDialogIfNeeded() {
        if (!BaseApplication.getInstance().getSharedPrefsData().wasIntroNotificationsPopupShown()) {
            boolean setupLoaded = !BaseApplication.getInstance().getSharedPrefsData().getSetupData().getNotifyCategories().isEmpty();
            if (isDefaultMainMode() && !getChoiceDialog().isShown() && mListAdapter != null && !mListAdapter.listData.isEmpty() && BaseApplication.getInstance().getAppData().mSetupShouldBeLoaded && setupLoaded) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            try {
                                String title = getString(R.string.notif_intro_dialog_title);
                                String message = getString(R.string.notif_intro_dialog_message);
                                String positive = getString(R.string.notif_intro_dialog_button_positive);
                                String negative = getString(R.string.notif_intro_dialog_button_negative);
                                getChoiceDialog().showDialog(DIALOG_IMPORTANT_NOTIFICATIONS, title, message, positive, negative, false);
                                getChoiceDialog().setLabelsCentered(true);
                                getChoiceDialog().showTopLogo();
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * After the intro, a one-time reminder appears after at least 7 starts with notifications off
     * and no categories. Otherwise a dialog appears when the notification limit is reached.
     */
    private void showInitialLaunchIntroDialogs() {
        if (BaseApplication.getInstance().getSharedPrefsData().wasIntroNotificationsPopupShown()) {
            boolean showedTurnOnNoticationDialog = false;
            //no notification categories, remind the user after enough app starts
            if (!BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().hasCategories() 
                    && BaseApplication.getInstance().getSharedPrefsData().wasIntroNotificationsPopupShown() 
                    && !BaseApplication.getInstance().getSharedPrefsData().wasTurnOnNotificationsReminderPopupShown()
                    && BaseApplication.getInstance().getSharedPrefsData().getAppStartCountWithDisabledNotifications() >= 7) {

                showedTurnOnNoticationDialog = true;
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showTurnOnNotificationsDialog();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }, 200);
            }
            if (!showedTurnOnNoticationDialog) {
                if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isLimitReached()) {
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new MaterialDialog.Builder(MainActivity.this)
                                        .title(R.string.notif_limit_dialog_title)
                                        .content(R.string.notif_limit_dialog_message)
                                        .positiveText(R.string.notif_limit_dialog_button)
                                        .negativeText(R.string._cancel)
                                        .autoDismiss(true)
                                        .cancelable(true)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                NotificationTopicsActivity.start(MainActivity.this);
                                            }
                                        }).show();
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }, 200);
                }
            }
        }

    }

    private void showAudioColors() {
        if (mAudioActionView != null) {
            BaseApplication.getInstance().getColoringUtils().tintTopicLabel(playLabel);
            BaseApplication.getInstance().getColoringUtils().tintBlackIcon(playIcon);
            BaseApplication.getInstance().getColoringUtils().tintRedIcon(pauseIcon);
            BaseApplication.getInstance().getColoringUtils().tintBlackIcon(continueIcon);

            playHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.audio_border_gray_dark_selector : R.drawable.audio_border_gray_selector);
            continueHolder.setBackgroundResource(!BaseApplication.getInstance().isDarkModeActive() ? R.drawable.audio_border_gray_selector : R.drawable.audio_border_gray_dark_selector);
            pauseHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.audio_border_red_dark_selector : R.drawable.audio_border_red_selector);
            loadingHolder.setBackgroundResource(!BaseApplication.getInstance().isDarkModeActive() ? R.drawable.audio_border_red_selector : R.drawable.audio_border_red_dark_selector);
        }
    }

    private void showAudioView(boolean animated) {
        if (mAudioActionView == null) {
            return;
        }
        mAudioActionView.setVisibility(View.GONE);
    }

    /**
     * Requires a logged-in user; otherwise it returns without doing anything.
     */
    private void startPlayingAudio(boolean fromBeginning, List<String> postIds, AudioManager.PlayingTimeline playingTimeline) {
        if (!BaseApplication.getInstance().isUserLoggedIn()) {
            return;
        }

        String currentlyPlayingMpm = BaseApplication.getInstance().getAudioManager().getPlayingPostId();

        // A new queue is built when starting from the beginning or when nothing is playing.
        // Otherwise the current post resumes from its lock time.
        if (fromBeginning || currentlyPlayingMpm == null) {
            String firstPostId = null;
            String firstAudioId = null;

            // Ids passed in come from the next audio page and are appended to the existing queue.
            // Without ids, the queue is built from the list rows and a new player is created,
            // which needs a connection.
            boolean mpmsFromClick = postIds != null;
            if (postIds == null) {
                postIds = new ArrayList<>();
                for (int i = 0; i < mListAdapter.getCount(); i++) {
                    postIds.add(mListAdapter.getItem(i).itemId);
                }
            }

            // maxItems limits by list position, not by the number of audio posts. Example: with a
            // limit of 20 and 30 posts, only audio posts at positions 0 to 19 are queued, say 12
            // of them. limitQueueByDate is true whenever the input has at least maxItems ids.
            boolean limitQueueByDate = postIds.size() >= BaseApplication.getInstance().getSharedPrefsData().getAudioQueCount();
            int maxItems = BaseApplication.getInstance().getSharedPrefsData().getAudioQueCount();
            ArrayList<String> validPostsForAudio = new ArrayList<>();
            Realm realm = Realm.getDefaultInstance();
            for (int i = 0; i < postIds.size(); i++) {
                String postId = postIds.get(i);
                Post post = Post.find(realm, postId);
                if (post.getAudio() != null) {
                    if (i < maxItems) {
                        validPostsForAudio.add(postId);
                        // The first queued post and its audio are what the player starts with.
                        if (TextUtils.isEmpty(firstPostId)) {
                            firstPostId = post.getId();
                            firstAudioId = post.getAudio().getId();
                        }
                    }
                }
            }
            realm.close();

            if (!validPostsForAudio.isEmpty()) {
                if (mpmsFromClick) {
                    BaseApplication.getInstance().getAudioManager().addToQue(validPostsForAudio, limitQueueByDate);
                } else {
                    if (NetworkingUtils.isConnected(this)) {
                        String beamSessionId = null;
                        Realm r = Realm.getDefaultInstance();
                        BeamListingSession beamListingSession = getBeamListingSession(r);
                        if (beamListingSession != null) {
                            beamSessionId = beamListingSession.getLastSessionId();
                        }
                        r.close();

                        BaseApplication.getInstance().getAudioManager().createNewPlayer(playingTimeline, validPostsForAudio, limitQueueByDate, beamSessionId);
                    } else {
                        showNetworkErrorView(null);
                        return;
                    }
                }

                AudioPlayerService.start(MainActivity.this, firstPostId, firstAudioId, true);

                startAudioTimerIfNeeded();
            } else {
                BaseApplication.getInstance().getAudioManager().stopPlayer(false);
                new MaterialDialog.Builder(MainActivity.this)
                        .title(R.string.audio_no_neural_title)
                        .positiveText(R.string._ok)
                        .autoDismiss(true)
                        .cancelable(true)
                        .show();
            }
        } else {
            BaseApplication.getInstance().getAudioManager().onPlayClick(BaseApplication.getInstance().getAudioManager().getLockTime(BaseApplication.getInstance().getAudioManager().getPlayingPostId(), BaseApplication.getInstance().getAudioManager().getPlayingAudioId()), false);
            AudioSessionManager.updatePlaybackState();
            BaseApplication.postOnMain(new AudioPlayerService.PlaybackChange());
        }
    }

    /**
     * This is also true when neither timeline exists, since Objects.equals(null, null) is true. It
     * relies on PlayingTimeline equality.
     */
    private boolean isPlayingInCurrentScreen() {
        return Objects.equals(getOpenedTimeline(), BaseApplication.getInstance().getAudioManager().getPlayingTimeline());
    }

    /**
     * The Timer thread only schedules; every update runs on the UI thread. The first tick comes
     * after 50 ms, then every 150 ms. Any previous timer is cancelled first so two never run at
     * once, and onPause stops it.
     */
    private void startAudioTimerIfNeeded() {
        stopAudioTimer();

        mAudioTimer = new Timer();
        mAudioTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAudioView(true);
                    }
                });
            }
        }, 50, 150);
    }

    private void stopAudioTimer() {
        if (mAudioTimer != null) {
            mAudioTimer.cancel();
        }
    }

    private void clearOpenedTimelineObject() {
        mCurrentTimeline = null;
    }

    /**
     * The timeline is cached per screen, so clearOpenedTimelineObject must be called whenever the
     * menu or the topic switch changes. It stays null, and is retried on the next call, when the
     * category or tag is not in Realm.
     */
    private AudioManager.PlayingTimeline getOpenedTimeline() {
        if (mCurrentTimeline == null) {
            if (mSelectedMenu != null) {
                if (mSelectedMenu.isCategory()) {
                    String categoryId = mSelectedMenu.getCategoryId();
                    Realm r = Realm.getDefaultInstance();
                    AuthorTagCategory category = AuthorTagCategory.find(r, categoryId, "category");
                    if (category != null) {
                        mCurrentTimeline = AudioManager.PlayingTimeline.createForCategory(category.getObjectId(), mSelectedMenu.name);
                    }
                    r.close();
                } else if (mSelectedMenu.isImportant()) {
                    mCurrentTimeline = AudioManager.PlayingTimeline.createForImportant(mSelectedMenu.name);
                } else if (mSelectedMenu.isMainItem()) {
                    mCurrentTimeline = AudioManager.PlayingTimeline.createForTitulka(mSelectedMenu.name);
                }
            } else {
                if (isTopicMode()) {
                    Realm r = Realm.getDefaultInstance();
                    if (!TextUtils.isEmpty(getTopicId())) {
                        AuthorTagCategory category = AuthorTagCategory.find(r, getTopicId(), "tag");
                        if (category != null) {
                            mCurrentTimeline = AudioManager.PlayingTimeline.createForTopic(category.getObjectId(), !mTopicAllMessages);
                        }
                    } else if (!TextUtils.isEmpty(getTopicSlug())) {
                        AuthorTagCategory category = AuthorTagCategory.findForSlug(r, getTopicSlug(), "tag");
                        if (category != null) {
                            mCurrentTimeline = AudioManager.PlayingTimeline.createForTopic(category.getObjectId(), !mTopicAllMessages);
                        }
                    }
                    r.close();
                } else {
                    if (mSelectedMenu == null) {
                        mCurrentTimeline = AudioManager.PlayingTimeline.createForTitulka(null);
                    }
                }
            }
        }
        return mCurrentTimeline;
    }

    /**
     * Follows the same branches as getOpenedTimeline. Returns null for a topic with neither id nor
     * slug, or for an unknown category or tag.
     */
    private String getBeamListingUrl() {
        if (mSelectedMenu != null) {
            if (mSelectedMenu.isCategory()) {
                String categoryId = mSelectedMenu.getCategoryId();
                Realm r = Realm.getDefaultInstance();
                AuthorTagCategory category = AuthorTagCategory.find(r, categoryId, "category");
                String url = null;
                if (category != null) {
                    url = category.getUrl();
                }
                r.close();
                return url;
            } else if (mSelectedMenu.isImportant()) {
                return BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getTimelineImportantListingUrl();
            } else if (mSelectedMenu.isMainItem()) {
                return BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getTimelineListingUrl();
            }
        } else {
            if (isTopicMode()) {
                Realm r = Realm.getDefaultInstance();
                if (!TextUtils.isEmpty(getTopicId())) {
                    AuthorTagCategory category = AuthorTagCategory.find(r, getTopicId(), "tag");
                    String url = null;
                    if (category != null) {
                        url = category.getUrl();
                    }
                    r.close();
                    return url;
                } else if (!TextUtils.isEmpty(getTopicSlug())) {
                    AuthorTagCategory category = AuthorTagCategory.findForSlug(r, getTopicSlug(), "tag");
                    String url = null;
                    if (category != null) {
                        url = category.getUrl();
                    }
                    r.close();
                    return url;
                }
                r.close();
            } else if (mSelectedMenu == null) {
                return BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getTimelineListingUrl();
            }
        }
        return null;
    }


    /**
     * Each call opens a new listing session and replaces the stored id.
     */
    public void createBeamEvent() {
        Realm realm = Realm.getDefaultInstance();
        mBeamListingSessionId = BeamListingSession.createSession(realm, getBeamListingUrl(), getBeamReferer());
        realm.close();
    }

    public BeamListingSession getBeamListingSession(Realm realm) {
        if (mBeamListingSessionId != null) {
            return BeamListingSession.find(realm, mBeamListingSessionId);
        }
        return null;
    }

    private void showAlphaAnim(View v) {
        AlphaAnimation animIn = new AlphaAnimation(0.0f, 1.0f);
        animIn.setDuration(400);
        v.startAnimation(animIn);
    }

    /**
     * Reads the playing post from Realm, so it is used when something is already playing.
     */
    private void showAudioPlayPopup(View anchorView) {
        final PopupWindow popupWindow = new PopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_player_overlay, null);

        View colorHolder = layout.findViewById(R.id.color_holder);

        LinearLayout play = layout.findViewById(R.id.audio_overlay_play);
        ImageView playIcon = layout.findViewById(R.id.audio_overlay_play_icon);
        TextView playLabel = layout.findViewById(R.id.audio_overlay_play_label);

        LinearLayout continuePlaying = layout.findViewById(R.id.audio_overlay_continue);
        ImageView continueIcon = layout.findViewById(R.id.audio_overlay_continue_icon);
        TextView continueLabel = layout.findViewById(R.id.audio_overlay_continue_label);
        TextView playingMpmLabel = layout.findViewById(R.id.audio_overlay_playing_mpm_label);
        TextView playingMpmTitle = layout.findViewById(R.id.audio_overlay_playing_mpm_title);

        LinearLayout timeline = layout.findViewById(R.id.audio_overlay_timeline_holder);
        TextView timelineTitle = layout.findViewById(R.id.audio_overlay_timeline_label);

        View separator1 = layout.findViewById(R.id.audio_overlay_separator_1);
        View separator2 = layout.findViewById(R.id.audio_overlay_separator_2);
        View separator3 = layout.findViewById(R.id.audio_overlay_separator_timeline);

        colorHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bckg_popup_dark : R.drawable.bckg_popup);

        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(playIcon);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(continueIcon);

        BaseApplication.getInstance().getColoringUtils().tintBlackText(playLabel);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(continueLabel);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(playingMpmLabel);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(playingMpmTitle);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(timelineTitle);

        BaseApplication.getInstance().getColoringUtils().tintSeparator(separator1);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(separator2);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(separator3);
        BaseApplication.getInstance().getColoringUtils().ripple(play);

        continuePlaying.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bckg_popup_ripple_bot_dark : R.drawable.bckg_popup_ripple_bot);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrashlytics.getInstance().log("Click on play timeline from beginning");
                startPlayingAudio(true, null, getOpenedTimeline());
                popupWindow.dismiss();
            }
        });
        continuePlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrashlytics.getInstance().log("Click on continue playing timeline");
                startPlayingAudio(false, null, getOpenedTimeline());
                popupWindow.dismiss();
            }
        });

        Realm realm = Realm.getDefaultInstance();
        timelineTitle.setText(getOpenedTimeline().getTitle(this, realm));

        String mpmDate = Post.find(realm, BaseApplication.getInstance().getAudioManager().getPlayingPostId()).getDateStringShort(this);
        //append the playing timeline title when it is not this screen
        if (!isPlayingInCurrentScreen()) {
            mpmDate += (" - " + BaseApplication.getInstance().getAudioManager().getPlayingTimeline().getTitle(this, realm));
        }
        playingMpmLabel.setText(mpmDate);

        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(layout);
        popupWindow.setBackgroundDrawable(null);

        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * The feature refreshes only when the theme actually changed since the last check. The stored
     * value is updated either way.
     */
    private void refreshFeatureIfThemeChanged() {
        if (lastDarkMode != BaseApplication.getInstance().isDarkModeActive()) {
            refreshFeatureWeb(RefreshFeatureMode.THEME);
        }
        lastDarkMode = BaseApplication.getInstance().isDarkModeActive();
    }

    private void refreshFeatureIfOrientationChanged() {
        if (lastOrientation != getResources().getConfiguration().orientation) {
            refreshFeatureWeb(RefreshFeatureMode.SIZE);
        }
        lastOrientation = getResources().getConfiguration().orientation;
    }

    private void saveConfigValues() {
        lastDarkMode = BaseApplication.getInstance().isDarkModeActive();
        lastOrientation = getResources().getConfiguration().orientation;
    }

    public static void startForCategory(Context context, int categoryId, String categoryTitle) {
        startForCategory(context, categoryId, categoryTitle, null);
    }

    public static void startForCategory(Context context, int categoryId, String categoryTitle, String referer) {
        context.startActivity(getIntentForCategory(context, categoryId, categoryTitle, referer));
    }

    /**
     * Category screens get a Parameters with mode CATEGORY. A referer is attached only when it is
     * non-empty.
     */
    public static Intent getIntentForCategory(Context context, int categoryId, String categoryTitle, String referer) {
        Intent intent = new Intent(context, MainActivity.class);

        Parameters params = new Parameters();
        params.categoryId = categoryId;
        params.title = categoryTitle;
        params.mode = Mode.CATEGORY;
        intent.putExtra(PARAMS, params);

        if (!TextUtils.isEmpty(referer)) {
            addBeamRefererToIntent(intent, referer);
        }

        return intent;
    }

    public static void startForTopic(Context context, String topicId, String topicSlug, String topicName) {
        context.startActivity(getIntentForTopic(context, topicId, topicSlug, topicName, false));
        BaseApplication.getInstance().getAnalyticsTrackers().logViewItem(topicId, "topic");
    }

    public static void startForTopic(Context context, String topicId, String topicSlug, String topicName, String beamReferer) {
        Intent topicIntent = getIntentForTopic(context, topicId, topicSlug, topicName, false);
        if (!TextUtils.isEmpty(beamReferer)) {
            addBeamRefererToIntent(topicIntent, beamReferer);
        }
        context.startActivity(topicIntent);
        BaseApplication.getInstance().getAnalyticsTrackers().logViewItem(topicId, "topic");
    }

    public static Intent getIntentForImportant(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        Parameters params = new Parameters();
        params.mode = Mode.ONLY_IMPORTANT_MESSAGES;
        intent.putExtra(PARAMS, params);
        return intent;
    }

    public static Intent getIntentForNewest(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        Parameters params = new Parameters();
        params.mode = Mode.NEWEST;
        intent.putExtra(PARAMS, params);
        return intent;
    }

    public static Intent getIntentForTopic(Context context, String topicId, String topicSlug, String topicName, boolean openDashboardWhenGoingBack) {
        Intent intent = new Intent(context, MainActivity.class);

        Parameters params = new Parameters();
        params.topicId = topicId;
        params.topicSlug = topicSlug;
        // When no name is given, the title is looked up in Realm by id, or else by slug. It stays
        // null if the tag is unknown.
        if (TextUtils.isEmpty(topicName)) {
            Realm realm = Realm.getDefaultInstance();
            if (!TextUtils.isEmpty(topicId)) {
                AuthorTagCategory topic = AuthorTagCategory.find(realm, topicId, "tag");
                if (topic != null) {
                    params.title = topic.getName();
                }
            } else if (!TextUtils.isEmpty(topicSlug)) {
                AuthorTagCategory topic = AuthorTagCategory.findForSlug(realm, topicSlug, "tag");
                if (topic != null) {
                    params.title = topic.getName();
                }
            }
            realm.close();
        } else {
            params.title = topicName;
        }
        params.mode = Mode.TOPIC;
        intent.putExtra("PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK", openDashboardWhenGoingBack);
        intent.putExtra(PARAMS, params);
        return intent;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity.
     */
    public static void startAsMainActivity(Context context) {
        Intent mainActivity = new Intent(context, MainActivity.class);
        mainActivity.addCategory("android.intent.category.HOME");
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainActivity);
    }

    /**
     * Describes a sub screen; a null instance means the default main timeline.
     */
    private static class Parameters implements Parcelable {

        Mode mode;
        String topicId;
        String title;
        String topicSlug;
        /**
         * -1 means no category. onCreate builds a category menu only when this differs from -1.
         */
        int categoryId = -1;

        public Parameters() {

        }

        /**
         * Fields are read in exactly the order writeToParcel writes them. Changing one side
         * without the other corrupts every field after the change.
         */
        protected Parameters(Parcel in) {
            int tmpMode = in.readInt();
            // -1 encodes a null mode, and every other value is an enum ordinal. Reordering or
            // inserting Mode constants changes what a saved parcel restores to, for example after
            // the process was killed.
            mode = tmpMode == -1 ? null : Mode.values()[tmpMode];
            topicId = in.readString();
            title = in.readString();
            topicSlug = in.readString();
            categoryId = in.readInt();
        }

        boolean isOnlyImportantMode() {
            return mode == Mode.ONLY_IMPORTANT_MESSAGES;
        }

        boolean isNewest() {
            return mode == Mode.NEWEST;
        }

        boolean isTopicDetail() {
            return mode == Mode.TOPIC;
        }

        boolean isCategory() {
            return mode == Mode.CATEGORY;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mode == null ? -1 : mode.ordinal());
            dest.writeString(topicId);
            dest.writeString(title);
            dest.writeString(topicSlug);
            dest.writeInt(categoryId);
        }

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters(in);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
    }

}
