/*
 * Shows one short post ("minute") by id. The post is read from Realm; if it is absent or flagged
 * for reload, a detail service is started and its sticky EventBus response fills it in. Once
 * loaded, the post is rendered as locally built HTML in a WebView, and Java then calls the page's
 * script functions to remove links, set the content width and switch dark mode. A bottom bar
 * copies the link, shares, opens the story image and toggles a bookmark; bookmarks go through
 * separate services whose result also comes back as a sticky event. A Beam reading session opens
 * only when the Realm opened in onResume is live and the page has finished loading; a one-second
 * timer updates it while the screen is resumed, and it is released when the activity finishes.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.MainActivity;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.Asset;
import com.zenririx.android.minutapominute.models.BeamArticleSession;
import com.zenririx.android.minutapominute.models.Bookmark;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.MpmDetailService;
import com.zenririx.android.minutapominute.services.SetupService;
import com.zenririx.android.minutapominute.services.bookmarks.AddBookmarkService;
import com.zenririx.android.minutapominute.services.bookmarks.ArchiveBookmarkService;
import com.zenririx.android.minutapominute.services.bookmarks.BookmarksService;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Share callbacks from the interface all open the embedded ShareView, so tap and long tap do the
 * same thing, whether given a post or a plain URL.
 */
public class NewMpmDetailActivity extends BaseActivity implements ShareView.ShareHandler {

    /**
     * Intent extra holding the id of the post to show; read once in initActivity.
     */
    private static final String PARAMETER_MPM_ID = "PARAMETER_MPM_ID";
    /**
     * Intent extra asking for the share view to open as soon as the post has loaded.
     */
    private static final String PARAMETER_MPM_SHARE = "PARAMETER_MPM_SHARE";
    /**
     * Saved-state keys that let a recreated activity keep the pending share flag and continue the
     * same Beam session instead of opening a new one.
     */
    private static final String BUNDLE_SHARE = "BUNDLE_SHARE";
    private static final String BUNDLE_SESSION_ID = "BUNDLE_SESSION_ID";

    @BindView(R.id.time) TextView mToolbarSubtitle;
    @BindView(R.id.date) TextView mToolbarTitle;
    @BindView(R.id.holder) LinearLayout mHolder;
    @BindView(R.id.dateTimeHolder) LinearLayout mTopDateTimeHolder;
    @BindView(R.id.toast_holder) LinearLayout mToastView;
    @BindView(R.id.mpmBottomBarSeparator) View mShareBottomBarSeparator;
    @BindView(R.id.share_view) ShareView mShareView;
    @BindView(R.id.mpmBottomBarHolder) View mBottomBarHolder;
    @BindView(R.id.mpmBottomBarIconsHolder) View mBottomBarIconsHolder;
    @BindView(R.id.mpmBottomBarBookmarkLoadingHolder) View mBookmarkLoadingHolder;
    @BindView(R.id.mpmBottomBarBookmarkLoadingProgress) ProgressWheel mBookmarkLoadingProgress;
    @BindView(R.id.webview_holder) FrameLayout mWebViewHolder;
    @BindView(R.id.webview) ObservableWebView mWebView;

    //ICONS
    @BindView(R.id.mpmBottomBarImage) ImageView mActionImage;
    @BindView(R.id.mpmBottomBarCopy) ImageView mActionCopy;
    @BindView(R.id.mpmBottomBarShare) ImageView mActionShare;
    @BindView(R.id.mpmBottomBarBookmark) ImageView mActionBookmark;
    @BindView(R.id.mpmBottomBarDots) ImageView mActionMore;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.loadingProgressHolder) View mLoadingHolder;
    @BindView(R.id.loadingProgressBar) ProgressWheel mLoadingProgressBar;

    /**
     * Request code for the login screen; a logged-in result in onActivityResult retries the
     * bookmark tap.
     */
    private static final int ACTIVITY_BOOKMARK_LOGIN = 1;

    /**
     * Post being shown; null until it is found in Realm or delivered by the detail service.
     */
    private Post mItem;
    /**
     * Realm used for Beam sessions. It is opened in onResume and closed and nulled in onPause, so
     * it is null whenever the activity is paused.
     */
    private Realm mRealm;
    private String mpmId;

    /**
     * True until the share view has been opened once after load; it is saved so that rotation does
     * not open it again.
     */
    private boolean mShareAfterStart;
    private String mBeamArticleSessionId;
    /**
     * Repeating timer that updates the Beam session every second; created once and cancelled in
     * onDestroy.
     */
    private Timer mBeamTimer;

    /**
     * Set once the post HTML has been handed to the WebView; the JavaScript calls below run only
     * after this.
     */
    private boolean mWebShown = false;
    /**
     * Set when the page finishes loading; together with mWebShown it gates creation of the Beam
     * session.
     */
    private boolean mWebLoaded = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_detail);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        ButterKnife.bind(this);

        // initActivity uses the bound views, so it runs after ButterKnife.bind.
        initActivity(savedInstanceState);
        mToastView.setVisibility(View.INVISIBLE);

        // The scrollbar stays hidden until shortly after the page finishes, when onPageFinished
        // turns it back on.
        mWebView.setVerticalScrollBarEnabled(false);

        hideBookmarkProgressBar();
        updateToolbarSeparator(mWebView.getScrollY());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Opened here and closed in onPause. createBeamEventIfNeeded does nothing without it, so
        // the session is created either here or in onPageFinished, whichever runs last.
        mRealm = Realm.getDefaultInstance();
        createBeamEventIfNeeded();

        // Registering delivers any sticky detail or bookmark response posted while the activity
        // was paused.
        EventBus.getDefault().register(this);

        // Fetches only when no usable post exists, so returning to the screen does not reload a
        // post already shown.
        if (!postIsLoaded()) {
            loadData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The session is released only when the activity is really going away, not on every pause.
        // The usage count drop and the finish check run in one Realm transaction, before the
        // app-wide Beam sync.
        if (isFinishing()) {
            if (!TextUtils.isEmpty(mBeamArticleSessionId)) {
                mRealm.beginTransaction();
                BeamArticleSession eventSession = BeamArticleSession.find(mRealm, mBeamArticleSessionId);
                if (eventSession != null) {
                    eventSession.decreaseNumberOfUsages();
                    eventSession.syncSessionIfFinished();
                }
                mRealm.commitTransaction();
                BaseApplication.getInstance().syncBeam();
            }
        }

        // Closing and nulling here makes the timer ticks and createBeamEventIfNeeded skip their
        // work until the next onResume.
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        // Any exception from unregister is logged to Crashlytics instead of being thrown.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroys the WebView and cancels the timer so no more ticks are posted to the UI thread.
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (mBeamTimer != null) {
            mBeamTimer.cancel();
            mBeamTimer = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(BUNDLE_SHARE, mShareAfterStart);
        outState.putString(BUNDLE_SESSION_ID, mBeamArticleSessionId);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open share view first, and leaves the screen only when none is open.
        if (mShareView.isOpened()) {
            mShareView.hideShare();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the user logs in from the bookmark prompt, the same bookmark tap is repeated, so
        // the action completes without a second tap.
        if ((requestCode == ACTIVITY_BOOKMARK_LOGIN) && (resultCode == RegisterLauncherActivity.RESULT_LOGGED_IN)) {
            onBookmarkClick();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the native parts for the new configuration, then sends the width to the page
        // again because the screen width may have changed.
        if (postIsLoaded()) {
            showData();
        }
        updateToolbarHeight(mToolbar);
        updatePadding();
        mShareView.updateWidth();
        setWebViewWidth();
    }

    @Override
    protected void changeNightModeColors() {
        // Native views are recoloured first; then the page is told the new mode through _darkMode
        // and resized.
        super.changeNightModeColors();
        showColors();
        showLoadingOrData();
        showHtmlColor();
        setWebViewWidth();
        mShareView.updateColors();
    }

    @Override
    public void onFullScreenErrorRefreshClick() {
        loadData();
    }

    @OnClick(R.id.mpmBottomBarDots)
    public void onMoreInfoClick() {
        // Only the error-report entry is handled. Other menu ids are consumed without action,
        // because the listener always returns true.
        PopupMenu popup = new PopupMenu(this, mActionMore);
        popup.inflate(R.menu.menu_mpm_detail_actions);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_error:
                        ShareView.shareErrorInMpm(NewMpmDetailActivity.this, mItem);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    @OnClick(R.id.mpmBottomBarBookmark)
    public void onBookmarkClick() {
        onBookmarkIconClick();
    }

    @OnClick(R.id.mpmBottomBarImage)
    public void onShowMpmImageClick() {
        // showData disables this button when the image URL is empty, so it runs only when a URL
        // exists.
        MpmPhotoActivity.start(this, mItem.getMpmInstaStoryImageUrl(), mItem.getIdString());
    }

    @OnClick(R.id.mpmBottomBarCopy)
    public void onCopyClick() {
        // The link is copied as plain text labelled "mpm", and a small toast confirms it.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("mpm", mItem.getUrlForItem());
        clipboard.setPrimaryClip(clip);

        showToast(mToastView, R.drawable.ic_copy_small_white, R.string.toast_link_copied);
    }

    @OnClick(R.id.mpmBottomBarShare)
    public void onShareClick() {
        onShareClick(mItem);
    }

    @OnLongClick(R.id.mpmBottomBarShare)
    public boolean onLongShareClick() {
        onLongShareClick(mItem);
        return true;
    }

    @Override
    public void onShareClick(final String shareUrl) {
        mShareView.openShare(shareUrl);
    }

    @Override
    public void onShareClick(final Post item) {
        mShareView.openShare(item);
    }

    @Override
    public void onLongShareClick(final Post item) {
        mShareView.openShare(item);
    }

    @Override
    public void onLongShareClick(final String shareUrl) {
        mShareView.openShare(shareUrl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMpmItemLoaded(MpmDetailService.DetailResponse response) {
        // Responses for other post ids are ignored, but every response is removed from the sticky
        // store at the end so it is not delivered again.
        if (mpmId.equals(response.id)) {
            if (response.isOk()) {
                Realm defaultRealm = Realm.getDefaultInstance();
                // The post is re-read from Realm instead of being taken from the response, and the
                // Realm is closed at once.
                mItem = Post.findOutsideRealm(defaultRealm, mpmId);
                defaultRealm.close();

                showData();

                // The flag is cleared after the first share so that a later reload or
                // configuration change does not open the share view again.
                if (mShareAfterStart) {
                    onShareClick();
                    mShareAfterStart = false;
                }
            } else if (response.isNetworkError()) {
                showFullscreenNetworkErrorView(null);
            } else {
                showFullscreenNetworkErrorView(response.getErrorMessage());
            }
        }

        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBookmarkFinished(BookmarksService.BookmarksResponse response) {
        // Hides the bookmark progress and redraws the icon from the user's current bookmark state
        // before choosing a toast.
        hideProgressDialog();
        showBookmarkIcon();
        if (response.isOk()) {
            Bookmark bookmark = BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarkForMpmId(mItem.getId());
            // The saved toast needs the new bookmark to exist and be showable; an archiving result
            // shows the removed toast instead.
            if (response.isAddingBookmark && bookmark != null && bookmark.canBeShown()) {
                showToast(mToastView, R.drawable.ic_mpm_detail_bookmark_black, R.string.toast_bookmark_saved);
            } else if (response.isArchivingBookmark) {
                showToast(mToastView, R.drawable.ic_mpm_detail_bookmark_outline_black, R.string.toast_bookmark_removed);
            }
        } else if (response.isNetworkError()) {
            showNetworkErrorView(null);
        } else {
            showNetworkErrorView(response.getErrorMessage());
        }

        // Removed after handling so the same result is not shown again on the next register.
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Override
    public String getScreenName() {
        return "Detail minuty";
    }

    public void initActivity(final Bundle savedInstanceState) {
        // Intent values are read first, then saved state overrides the share flag and restores the
        // session id. Example: a share intent sets the flag to true, the share opens after load
        // and clears it, and after rotation the saved false wins over the intent's true.
        mpmId = getIntent().getStringExtra(PARAMETER_MPM_ID);
        mShareAfterStart = getIntent().getBooleanExtra(PARAMETER_MPM_SHARE, false);

        if (savedInstanceState != null) {
            mShareAfterStart = savedInstanceState.getBoolean(BUNDLE_SHARE);
            mBeamArticleSessionId = savedInstanceState.getString(BUNDLE_SESSION_ID);
        }

        // The post may already be in Realm from an earlier fetch, in which case onResume skips
        // loading.
        Realm defaultRealm = Realm.getDefaultInstance();
        mItem = Post.findOutsideRealm(defaultRealm, mpmId);
        defaultRealm.close();

        mMainNoConnectionHolder.setVisibility(View.GONE);

        setupToolbarNavigationBack(mToolbar);
        showColors();
        showLoadingOrData();
        // The WebView is configured here, before showData loads any HTML.
        setupWebView();
    }

    private void updateToolbarSeparator(int yPosition) {
        mToolbarSeparator.setVisibility(View.VISIBLE);
    }

    private void updatePadding() {
        // The same horizontal padding also reduces the width sent to the page in setWebViewWidth.
        int reduces = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        mBottomBarIconsHolder.setPadding(reduces, 0, reduces, 0);
    }

    private void showLoadingOrData() {
        // When no post is ready, only the backgrounds are tinted and the loading view stays in
        // front.
        if (postIsLoaded()) {
            showData();
        } else {
            BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
            BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mLoadingHolder);
        }
    }

    private void loadData() {
        // The service is started, then the loading view is brought to the front, hiding the web
        // content, bottom bar and date until onPageFinished shows them.
        showLoadingOrData();
        MpmDetailService.startMpmService(this, mpmId);
        hideNetworkErrorView();

        mLoadingHolder.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        mBottomBarHolder.setVisibility(View.GONE);
        mTopDateTimeHolder.setVisibility(View.GONE);
    }


    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mLoadingHolder);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mWebView);

        // Title and subtitle are white in dark mode and black otherwise.
        mToolbarTitle.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? android.R.color.white : android.R.color.black));
        mToolbarSubtitle.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? android.R.color.white : android.R.color.black));
        BaseApplication.getInstance().getColoringUtils().tintSeparator(mShareBottomBarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mBottomBarHolder);

        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mActionImage);
        BaseApplication.getInstance().getColoringUtils().ripple(mActionImage);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mActionCopy);
        BaseApplication.getInstance().getColoringUtils().ripple(mActionCopy);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mActionShare);
        BaseApplication.getInstance().getColoringUtils().ripple(mActionShare);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mActionBookmark);
        BaseApplication.getInstance().getColoringUtils().ripple(mActionBookmark);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mActionMore);
        BaseApplication.getInstance().getColoringUtils().ripple(mActionMore);

        BaseApplication.getInstance().getColoringUtils().tintProgressView(mBookmarkLoadingProgress);
        BaseApplication.getInstance().getColoringUtils().tintProgressView(mLoadingProgressBar);
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, mToolbarSeparator);
        // The WebView background follows the mode: black in dark mode, white otherwise.
        mWebView.setBackgroundColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_black : R.color.bckg_white));

        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mLoadingHolder);
    }

    /**
     * Replaces the loading view with the full-screen error; its refresh action calls loadData
     * again.
     */
    protected void showFullscreenNetworkErrorView(final String errorMessage) {
        setFullscreenErrorLabels(errorMessage);
        mMainNoConnectionHolder.setVisibility(View.VISIBLE);
        mLoadingHolder.setVisibility(View.GONE);
    }

    private void hideNetworkErrorView() {
        mMainNoConnectionHolder.setVisibility(View.GONE);
    }

    private void showData() {
        updatePadding();
        showBookmarkIcon();

        // The loading view is shown and the content hidden first; only the else branch below, for
        // an already rendered page, reveals the content directly.
        mLoadingHolder.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        mBottomBarHolder.setVisibility(View.GONE);
        mTopDateTimeHolder.setVisibility(View.VISIBLE);

        // A post from today shows only its time as the title, with the subtitle hidden. An older
        // post shows its date, with the time below.
        if (mItem.isToday()) {
            mToolbarTitle.setText(mItem.getTimeString());
            mToolbarSubtitle.setVisibility(View.GONE);
            mToolbarSubtitle.setText("");
        } else {
            mToolbarTitle.setText(mItem.getDateString());
            mToolbarSubtitle.setText(mItem.getTimeString());
        }

        // Without a story image URL, the image button is disabled and dimmed to 40 percent
        // opacity.
        if (TextUtils.isEmpty(mItem.getMpmInstaStoryImageUrl())) {
            mActionImage.setEnabled(false);
            mActionImage.setAlpha(0.4f);
        } else {
            mActionImage.setEnabled(true);
            mActionImage.setAlpha(1f);
        }

        // The HTML is loaded only once per activity. Later calls, such as after rotation or a mode
        // change, just reveal the page already rendered.
        if (!mWebShown) {
            // The HTML needs local assets. If none exist, a setup load is forced and a dialog
            // appears whose OK button closes the screen. mWebShown stays false, so the next
            // showData tries again.
            if (!Asset.someAssetsExists()) {
                //show error
                SetupService.forceLoad(this);
                new MaterialDialog.Builder(this)
                        .title(R.string.setup_missing_error)
                        .content(R.string.connection_error_network_error_message)
                        .positiveText(R.string._ok)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                finish();
                                super.onPositive(dialog);
                            }
                        }).autoDismiss(true)
                        .cancelable(true)
                        .show();
            } else {
                // The base URL is the app's files directory, so relative paths in the generated
                // HTML resolve to local files; setupWebView enables file access.
                String baseUrl = "file://" + getFilesDir().getAbsolutePath() + "/";
                mWebView.loadDataWithBaseURL(baseUrl, HtmlForWebView.getPostHtml(this, mItem), "text/html", "UTF-8", null);
                mWebShown = true;
            }
        } else {
            mWebView.setVisibility(View.VISIBLE);
            mLoadingHolder.setVisibility(View.GONE);
            mBottomBarHolder.setVisibility(View.VISIBLE);
        }
    }

    private void showHtmlColor() {
        if (mWebShown) {
            // Passes a bare JavaScript boolean literal to the page's _darkMode function.
            String isDark = BaseApplication.getInstance().isDarkModeActive() ? "true" : "false";
            mWebView.loadUrl("javascript:_darkMode(" + isDark + ");");
        }
    }

    private void setWebViewWidth() {
        if (mWebShown) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int reduces = BaseApplication.getInstance().getPaddingData().getReducesPadding();

            float scale = getResources().getDisplayMetrics().density;
            // Converts to CSS pixels: screen width divided by density, minus the padding on both
            // sides. Example: a 1080 px screen at density 3.0 with 48 px padding gives 360 - 16 *
            // 2 = 328, sent as "328.0px".
            float widthInPx = (width / scale) - ((reduces / scale) * 2);

            String widthCss = widthInPx + "px";
            mWebView.loadUrl("javascript:_set_width(\"" + widthCss + "\");");
        }
    }

    private void deleteLinks() {
        if (mWebShown) {
            // Asks the page script to remove links containing the post's build-up URL. It is
            // called at page start, commit and finish.
            mWebView.loadUrl("javascript:_removeLinkContaining(\"" + mItem.getBuildUpUrl() + "\");");
        }
    }

    private void setupWebView() {
        // JavaScript is needed for the _darkMode, _set_width and _removeLinkContaining calls. Text
        // zoom is fixed at 100 so the system font scale does not change the page layout.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A fresh copy of the post is read here and shadows the field. The Realm stays
                // open for the tag and category lookups and is closed before returning.
                Realm realm = Realm.getDefaultInstance();
                final Post mItem = Post.findOutsideRealm(realm, mpmId);

                // The page marks its own actions with prefixes in the URL: main image, embed
                // button, topic and category. Any other URL is treated as a plain link.
                if (url.contains("_main_img:")) {
                    // The main image opens its target link when it has one that differs from the
                    // preview; otherwise it opens the photo viewer with the preview and the full
                    // image.
                    if (mItem.getImage().getTargetLink() != null && !mItem.getImage().getTargetLink().equals(mItem.getImage().getImagePreview())) {
                        DennikArticleOpenner.openWeb(NewMpmDetailActivity.this, mItem.getImage().getTargetLink(), mItem.getIdString(), false);
                    } else {
                        PhotoActivity.start(NewMpmDetailActivity.this, mItem.getImage().getImagePreview(), mItem.getImage().getImage(), null);
                    }

                } else if (url.contains("_embeed_button:")) {
                    DennikArticleOpenner.openSupportedScreenOrWeb(NewMpmDetailActivity.this, mItem.getLinkEmbed(), null);

                } else if (url.contains("_topic:")) {
                    // The id is the text after the last "_topic:" marker; for example "x_topic:42"
                    // gives "42". Its name is then looked up as a tag.
                    String[] urlParts = url.split("_topic:");
                    String topicId = urlParts[urlParts.length - 1];
                    String topicName = AuthorTagCategory.find(realm, topicId, "tag").getName();

                    MainActivity.startForTopic(NewMpmDetailActivity.this, topicId, null, topicName);

                } else if (url.contains("_category:")) {
                    // Categories are parsed the same way, but the id must be numeric because it is
                    // passed on as an int; for example "x_category:7" gives 7.
                    String[] urlParts = url.split("_category:");
                    String categoryId = urlParts[urlParts.length - 1];
                    String categoryName = AuthorTagCategory.find(realm, categoryId, "category").getName();

                    MainActivity.startForCategory(NewMpmDetailActivity.this, Integer.parseInt(categoryId), categoryName);

                } else {
                    DennikArticleOpenner.openSupportedScreenOrWeb(NewMpmDetailActivity.this, url, mItem);
                }

                realm.close();

                // Returning true stops the WebView from ever navigating by itself; every link is
                // handled by the code above.
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Links are removed and the width is set as soon as loading starts, and again at
                // the later stages.
                deleteLinks();
                setWebViewWidth();
            }

            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

                deleteLinks();
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                deleteLinks();
                setWebViewWidth();

                // The scrollbar is turned back on 100 ms after the page finishes; any exception
                // there is ignored.
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mWebView.setVerticalScrollBarEnabled(true);

                        } catch (Exception ignored) {

                        }
                    }
                }, 100);

                // The content replaces the loading view only now, once the page has finished.
                mWebView.setVisibility(View.VISIBLE);
                mLoadingHolder.setVisibility(View.GONE);
                mBottomBarHolder.setVisibility(View.VISIBLE);

                // Marks the page as ready, then tries to open the Beam session, which also needs
                // the open Realm from onResume.
                mWebLoaded = true;
                createBeamEventIfNeeded();
            }
        });
    }

    private void showBookmarkIcon() {
        // Progress is hidden first. The icon is filled only for a logged-in user who has a
        // showable bookmark for this post, and outlined otherwise.
        hideBookmarkProgressBar();

        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            Bookmark bookmark = BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarkForMpmId(mItem.getId());
            if (bookmark != null && bookmark.canBeShown()) {
                mActionBookmark.setImageResource(R.drawable.ic_mpm_detail_bookmark_black);
            } else {
                mActionBookmark.setImageResource(R.drawable.ic_mpm_detail_bookmark_outline_black);
            }
        } else {
            mActionBookmark.setImageResource(R.drawable.ic_mpm_detail_bookmark_outline_black);
        }

    }

    private void hideBookmarkProgressBar() {
        mBookmarkLoadingHolder.setVisibility(View.GONE);
        mActionBookmark.setVisibility(View.VISIBLE);
    }

    private void showBookmarkProgressBar() {
        mBookmarkLoadingHolder.setVisibility(View.VISIBLE);
        mActionBookmark.setVisibility(View.GONE);
    }

    /**
     * Logged-out users go to the login screen with a request code, and onActivityResult retries
     * the tap after login.
     */
    private void onBookmarkIconClick() {
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            addOrRemoveBookmark();
        } else {
            RegisterLauncherActivity.startActivity(this, ACTIVITY_BOOKMARK_LOGIN);
        }
    }

    private void addOrRemoveBookmark() {
        // When offline, the network error is shown without the progress spinner. When online,
        // progress is shown and later hidden in onBookmarkFinished.
        if (NetworkingUtils.isConnected(this)) {
            showBookmarkProgressBar();

            Bookmark bookmark = BaseApplication.getInstance().getAppData().getLoggedUser().getBookmarkForMpmId(mItem.getId());
            // Works as a toggle: an existing showable bookmark is archived; otherwise a new one is
            // added with the URL from getUrlForItemWithoutRef.
            if (bookmark != null && bookmark.canBeShown()) {
                //archive bookmark
                ArchiveBookmarkService.archiveBookmark(this, bookmark);
            } else {
                //add bookmark
                AddBookmarkService.addBookmark(this, mItem.getUrlForItemWithoutRef(), mItem.getId());
            }
        } else {
            showNetworkErrorView(null);
        }
    }

    private void createBeamEventIfNeeded() {
        // Needs the live Realm and a page that is both handed over and finished. A session already
        // found under the stored id, for example one restored after rotation, is reused.
        if (mRealm != null && !mRealm.isClosed() && mWebShown && mWebLoaded) {
            if (getBeamSession(mRealm) == null) {
                BeamArticleSession articleSession = BeamArticleSession.createSession(mRealm, null, mpmId, null, isOpenedFromNotification(), false, getBeamReferer(), false);
                mBeamArticleSessionId = articleSession.getId();
            }
        }
        // The timer is started on every call, even when no session exists yet; its ticks skip
        // their work until one does.
        createTimeSpentTimerIfNeeded();
    }

    private BeamArticleSession getBeamSession(Realm realm) {
        return BeamArticleSession.find(realm, mBeamArticleSessionId);
    }

    private void createTimeSpentTimerIfNeeded() {
        // Only one timer per activity: the first tick comes after one second, then one every
        // second.
        if (mBeamTimer == null) {
            mBeamTimer = new Timer();
            mBeamTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ticks arrive on the Timer thread and are posted to the UI thread, where
                    // mRealm was opened, because a Realm instance is bound to its thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the tick while paused (Realm null or closed) or before a
                            // session exists, so only time spent resumed updates the session.
                            if (!(TextUtils.isEmpty(mBeamArticleSessionId) || mRealm == null || mRealm.isClosed())) {
                                BeamArticleSession articleSession = getBeamSession(mRealm);
                                if (articleSession != null) {
                                    articleSession.updateBeamData(null, null);
                                }
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    private boolean postIsLoaded() {
        // A post flagged for reload counts as not loaded, so onResume fetches it again.
        return mItem != null && !mItem.shouldReloadPost();
    }

    public static void startActivity(final Context context, final String mpmId, final String referer) {
        Intent starter = getIntent(context, mpmId, false);
        // The referer is added only when it is non-empty.
        if (!TextUtils.isEmpty(referer)) {
            addBeamRefererToIntent(starter, referer);
        }
        context.startActivity(starter);
    }

    public static void startActivity(final Context context, final String mpmId) {
        startActivity(context, mpmId, null);
    }

    public static Intent getIntent(final Context context, final String mpmId, boolean openDashboardWhenGoingBack) {
        // Every intent built here logs a view of the post to analytics, even before the activity
        // starts.
        BaseApplication.getInstance().getAnalyticsTrackers().logViewItem(mpmId, "minuta");

        Intent starter = new Intent(context, NewMpmDetailActivity.class);
        starter.putExtra(PARAMETER_MPM_ID, mpmId);
        starter.putExtra("PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK", openDashboardWhenGoingBack);
        return starter;
    }

    public static Intent getIntentForNotification(final Context context, final String mpmId) {
        // Notification intents go back to the dashboard on back and are marked as opened from a
        // notification. Unlike getIntent, they do not log an analytics view.
        Intent starter = new Intent(context, NewMpmDetailActivity.class);
        starter.putExtra(PARAMETER_MPM_ID, mpmId);
        starter.putExtra("PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK", true);

        BaseActivity.addOpenedFromNotificationToIntent(starter, true);

        return starter;
    }

    public static Intent getIntentToShare(final Context context, final String mpmId) {
        // Sets the share flag so the share view opens once the post has loaded; back also returns
        // to the dashboard. No analytics view is logged.
        Intent starter = new Intent(context, NewMpmDetailActivity.class);
        starter.putExtra(PARAMETER_MPM_ID, mpmId);
        starter.putExtra(PARAMETER_MPM_SHARE, true);
        starter.putExtra("PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK", true);
        return starter;
    }
}
