/*
 * Shows a live feed page in a WebView, using either a URL passed in the intent or, when only an id
 * is given, a URL looked up in Realm or fetched through LiveDetailService, whose result arrives as
 * a sticky EventBus event. onCreate reads the extras, resolves the data, binds the views,
 * configures the WebView and calls loadOrShowWeb, which either loads the page or starts the
 * service behind a loading view. Each page stage and each resume pushes font sizes, dark mode and
 * container width into the page through javascript: URLs. One second after a page finishes, the
 * WebView is revealed and a listing session may be created. The share view and the toolbar title
 * react to menu taps, back presses, scroll offset and share fragments in URLs.
 */
package com.zenririx.android.minutapominute.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.BeamListingSession;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.services.LiveDetailService;
import com.zenririx.android.minutapominute.ui.mpm.items.MpmItemMainItem;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.utils.AnimUtils;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LiveActivity extends BaseActivity {

    // params
    private final static String PARAM_LIVE_NAME = "PARAM_LIVE_NAME";
    private final static String PARAM_LIVE_URL = "PARAM_LIVE_URL";
    private final static String PARAM_LIVE_SHARE_URL = "PARAM_LIVE_SHARE_URL";
    private final static String PARAM_LIVE_ID = "PARAM_LIVE_ID";

    /**
     * Bundle key that keeps the listing session id across activity recreation; onCreate reads it
     * back before any page loads.
     */
    private final static String BUNDLE_BEAM_SESSION_ID = "BUNDLE_BEAM_SESSION";

    // views
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.holder)
    View mHolder;
    @BindView(R.id.webview)
    ObservableWebView mWebView;
    @BindView(R.id.share_view)
    ShareView mShareView;
    @BindView(R.id.timelineLoadingHolder)
    FrameLayout mTimelineLoading;
    @BindView(R.id.shimmer_view_fullscreen_container)
    ShimmerFrameLayout mFullScreenShimmer;
    @BindView(R.id.toolbar_custom_holder)
    LinearLayout mToolbarCustomHolder;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @BindView(R.id.live_badge_holder)
    LinearLayout liveBadgeHolder;
    @BindView(R.id.live_badge_text)
    TextView liveBadgeText;
    @BindView(R.id.live_badge_dot)
    View liveBadgeDot;


    // params
    private String mUrl;
    private String mShareUrl;
    private String mName;
    private String mId;
    /**
     * Set to true only by the delayed runnable after onPageFinished and never reset;
     * createBeamEvent does nothing while it is false.
     */
    private boolean mWebIsShown;

    /**
     * Milliseconds between onPageFinished and revealing the WebView, hiding the loading view and
     * possibly creating a session.
     */
    private static final int SHOW_HTML_DELAY = 1000;

    // beam ---------------------------------------
    private String mBeamListingSessionId;


    /**
     * Carries only the live id, so onCreate must find the URL, share URL and name through Realm or
     * LiveDetailService; the dashboard flag uses a literal key that this class never reads.
     */
    public static Intent getIntentToLoadLive(Context pContext, final String pId, boolean pOpenDashboardOnExit) {
        Intent i = new Intent(pContext, LiveActivity.class);
        i.putExtra(PARAM_LIVE_ID, pId);
        i.putExtra("PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK", pOpenDashboardOnExit);
        return i;
    }

    /**
     * Carries the URL, share URL and name, so loadOrShowWeb can load at once; with no id, mId
     * stays null and onLiveLoaded ignores every response for this screen.
     */
    public static Intent getIntent(Context pContext, final String pLiveUrl, final String pLiveShareUrl, final String pLiveName, boolean pOpenDashboardOnExit) {
        Intent i = new Intent(pContext, LiveActivity.class);
        i.putExtra(PARAM_LIVE_URL, pLiveUrl);
        i.putExtra(PARAM_LIVE_SHARE_URL, pLiveShareUrl);
        i.putExtra(PARAM_LIVE_NAME, pLiveName);
        i.putExtra("PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK", pOpenDashboardOnExit);
        return i;
    }

    public static void start(FragmentActivity pActivity, final String pLiveUrl, final String pLiveShareUrl, final String pLiveName) {
        // Always passes false for the dashboard flag.
        pActivity.startActivity(getIntent(pActivity, pLiveUrl, pLiveShareUrl, pLiveName, false));
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        // Depending on which factory built the intent, either the three URL and name values or the
        // id are present; the others stay null.
        mUrl = getIntent().getStringExtra(PARAM_LIVE_URL);
        mShareUrl = getIntent().getStringExtra(PARAM_LIVE_SHARE_URL);
        mName = getIntent().getStringExtra(PARAM_LIVE_NAME);
        mId = getIntent().getStringExtra(PARAM_LIVE_ID);

        if (savedInstanceState != null) {
            mBeamListingSessionId = savedInstanceState.getString(BUNDLE_BEAM_SESSION_ID);
        }

        // Runs before ButterKnife.bind because it touches only string fields, and it does work
        // only when the URL is empty and an id exists.
        getLiveData();

        ButterKnife.bind(this);
        setupToolbarNavigationBack(mToolbar);
        // The scroll value is ignored; the separator is simply made visible.
        updateToolbarSeparator(mWebView.getScrollY());
        setupWebView();

        // The custom title stays hidden until the scroll callback sees the offset passed.
        mToolbarCustomHolder.setVisibility(View.GONE);

        showColors();

        loadOrShowWeb();

        AnimUtils.launchLiveDotAnimation(liveBadgeDot);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stored id may be null when no session has been created yet.
        outState.putString(BUNDLE_BEAM_SESSION_ID, mBeamListingSessionId);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share view, and only a second back leaves the screen.
        if (mShareView.isOpened()) {
            mShareView.hideShare();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);

        MenuItem itemShare = menu.findItem(R.id.action_share);
        // invalidateOptionsMenu in changeNightModeColors re-runs this method, so the icon follows
        // a mode switch.
        itemShare.setIcon(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_share_white : R.drawable.ic_share_black);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // Uses the current mShareUrl, which for id-launched screens is set only once
            // getLiveData finds the record.
            mShareView.openShare(mShareUrl);
        }

        // Reports every item as handled, not just share.
        return true;
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();

        showColors();

        // showColors recolors the native views, while the page itself is recolored through its
        // setDarkMode script function.
        showHtmlColor();

        mShareView.updateColors();
        invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width changes on rotation, so the container width is recomputed and pushed to the
        // page.
        setHtmlMargin();
        updateToolbarHeight(mToolbar);
        updateOfflineViewPadding();
        mShareView.updateWidth();
    }

    @Override
    public void onFullScreenErrorRefreshClick() {
        super.onFullScreenErrorRefreshClick();

        // A retry goes through the same decision again: load the page, start the service, or show
        // the error view.
        loadOrShowWeb();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pushes font sizes, colors and width again so the page matches current settings on every
        // resume.
        setMainDataToWebViewUrl();

        // This returns early until the page has been shown, so on first resume nothing is created
        // and the onPageFinished runnable creates the session instead.
        createBeamEvent();
        startBeamListingTimer();
        // Registration pairs with unregistering in onPause; because the subscriber is sticky, a
        // response posted while paused is delivered on the next register.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopBeamListingTimer();
        try {
            // A failing unregister is logged rather than crashing onPause.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
        }
    }

    @Override
    public String getScreenName() {
        return null;
    }


    @Override
    public String getBeamListingSessionId() {
        return mBeamListingSessionId;
    }


    /**
     * Runs on the main thread, and only a response whose id equals mId is acted on.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLiveLoaded(LiveDetailService.LiveDetailResponse pResponse) {
        if (mId != null && mId.equals(pResponse.id)) {
            if (pResponse.isOk()) {
                // Reloads from Realm, expecting the service to have stored the record; with mUrl
                // now set, loadOrShowWeb loads the page instead of starting the service.
                getLiveData();
                loadOrShowWeb();
            } else {
                // Both branches show the error view, which resets its labels to the defaults
                // first, so only a non-network error then replaces them with the response message.
                if (pResponse.isNetworkError()) {
                    showFullscreenNetworkError();
                } else {
                    showFullscreenNetworkError();
                    setFullscreenErrorLabels(pResponse.getErrorMessage());
                }
            }
        }
        // Every delivered response is removed, including those for other ids, so it is not
        // delivered again on the next register.
        EventBus.getDefault().removeStickyEvent(pResponse);
    }

    private void getLiveData() {
        if (TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mId)) {
            // The instance is closed below whether or not a record is found.
            Realm realm = Realm.getDefaultInstance();
            // Looks the id up with the type "live"; when nothing is found, the URL, share URL and
            // name stay empty and loadOrShowWeb will start the service.
            AuthorTagCategory authorTagCategory = AuthorTagCategory.find(realm, mId, "live");

            if (authorTagCategory != null) {
                mUrl = authorTagCategory.getAppUrl();
                mShareUrl = authorTagCategory.getUrl();
                mName = authorTagCategory.getName();
            }

            realm.close();
        }
    }


    // setup ---------------------------------------------------------------------------------------------------------
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Fixed at 100 so system text scaling does not also scale the page; the page's sizes come
        // from setFontSize instead.
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        try {
            // A failure here is recorded and setup carries on.
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Scroll offset in pixels past which the toolbar shows the live name.
        final int offsetToShowTitle = getResources().getDimensionPixelSize(R.dimen.live_show_title_offset);
        mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                updateToolbarSeparator(t);

                // For example, with an offset of 200 px, t = 150 hides the title and t = 200 sets
                // it to mName and shows it.
                if (t < offsetToShowTitle) {
                    mToolbarCustomHolder.setVisibility(View.GONE);
                } else {
                    mToolbarTitle.setText(mName);
                    mToolbarCustomHolder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void clear() {

            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link navigation is handed to the opener and true is returned, so the
                // WebView never follows links itself.
                DennikArticleOpenner.openSupportedScreenOrWeb(LiveActivity.this, url, null);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Settings are pushed at page start, commit and finish, so the page receives them
                // again as it loads.
                setMainDataToWebViewUrl();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Fires for sub-resources too, so only a failed main page blanks the page and
                // shows the error view.
                if (request.isForMainFrame()) {
                    // The page is blanked and the fullscreen error view is shown in its place.
                    mWebView.loadUrl("about:blank");
                    showFullscreenNetworkError();
                }
            }


            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                setMainDataToWebViewUrl();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                setMainDataToWebViewUrl();

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebIsShown = true;
                        hideLoading();
                        if (isActivityResumed() && mBeamListingSessionId == null) {
                            createBeamEvent();
                        }
                    }
                }, SHOW_HTML_DELAY);

                // Everything after the first "#share:" becomes the share id; for example,
                // "...#share:abc" gives "abc", which is appended to the fixed prefix and opened in
                // the share view.
                if (url.contains("#share:")) {
                    String shareId = url.substring(url.indexOf("#share:") + "#share:".length());
                    String shareUrl = "https://denikn.cz/minuta/" + shareId;
                    mShareView.openShare(shareUrl);
                }
            }
        });
    }


    // showing -------------------------------------------------------------------------------------------------------

    private void loadOrShowWeb() {
        // When offline, only the error view is shown and the WebView is left as it is.
        if (NetworkingUtils.isConnected(this)) {
            if (TextUtils.isEmpty(mUrl)) {
                // need to call MpmService to get url
                LiveDetailService.startLiveDetailService(this, mId);
                hideFullScreenNetworkError();
                showLoading();
            } else {
                // Settings are pushed right after starting the load, and again by the page
                // callbacks once the new document exists.
                mWebView.loadUrl(mUrl);
                hideFullScreenNetworkError();
                showLoading();
                setMainDataToWebViewUrl();
            }
        } else {
            showFullscreenNetworkError();
        }
    }

    private void showFullscreenNetworkError() {
        // Labels go back to the defaults first, so callers must set a custom message after this
        // call.
        setFullscreenErrorLabels(null);
        mTimelineLoading.setVisibility(View.GONE);
        mMainNoConnectionHolder.setVisibility(View.VISIBLE);
        // The WebView stays visible underneath the no-connection view.
        mWebView.setVisibility(View.VISIBLE);
    }

    private void hideFullScreenNetworkError() {
        // Hiding the error view reveals the loading holder, and showLoading follows.
        mTimelineLoading.setVisibility(View.VISIBLE);
        mMainNoConnectionHolder.setVisibility(View.GONE);
    }

    private void showLoading() {
        mTimelineLoading.setVisibility(View.VISIBLE);
        // The WebView is hidden with INVISIBLE, so it keeps its layout size while loading.
        mWebView.setEnabled(false);
        mWebView.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        mTimelineLoading.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mTimelineLoading);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, mToolbarSeparator);
        // The WebView background matches the current mode behind the page content.
        mWebView.setBackgroundColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_black : R.color.bckg_white));
        updateFullSizeLoadingColors(mFullScreenShimmer);

        mToolbarTitle.setTextAppearance(this, BaseApplication.getInstance().isDarkModeActive() ? R.style.ToolbarTitleDark : R.style.ToolbarTitle);

        liveBadgeHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bckg_live_dark : R.drawable.bckg_live);
        liveBadgeDot.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_black : R.drawable.circle_white);
        BaseApplication.getInstance().getColoringUtils().tintWhiteText(liveBadgeText);
    }

    // html ----------------------------------------------------------------------------------------------------------
    private void setMainDataToWebViewUrl() {
        setFontSizes();
        showHtmlColor();
        setHtmlMargin();
        // Exposes JsInterface to page scripts under the name "app".
        mWebView.addJavascriptInterface(new JsInterface(), "app");
    }

    private void setFontSizes() {
        float mpmFontSize = MpmItemMainItem.getMpmFontSize();
        float mpmImportantFontSize = MpmItemMainItem.getMpmImportantFontSize();

        // Each array holds the base size and 1.5 times it as strings; for example, 16 gives
        // ["16.0","24.0"].
        String fontSize = "[\"" + mpmFontSize + "\",\"" + (mpmFontSize * 1.5f) + "\"]";
        String importantModifier = "[\"" + mpmImportantFontSize + "\",\"" + (mpmImportantFontSize * 1.5f) + "\"]";

        mWebView.loadUrl("javascript:setFontSize(" + fontSize + "," + importantModifier + ");");
    }


    private void showHtmlColor() {
        String darkMode = BaseApplication.getInstance().isDarkModeActive() ? "true" : "false";
        // Passes the literal true or false to the page function.
        mWebView.loadUrl("javascript:setDarkMode(" + darkMode + ");");
    }



    private void setHtmlMargin() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // margin of web
        int margin = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        float density = getResources().getDisplayMetrics().density;
        // Converts pixels to density-independent units and subtracts the margin on both sides; for
        // example, 1080 px width, density 2.75 and a 44 px margin give 392.7 - 32 = 360.7.
        mWebView.loadUrl("javascript:setContainerWidth(" + ((width / density) - (2 * (margin / density))) + ");");

        // margin of loading
        int shimmerMargin = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        // Gives the shimmer the same side padding as the page content; the cast needs the
        // shimmer's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFullScreenShimmer.getLayoutParams();
        layoutParams.leftMargin = shimmerMargin;
        layoutParams.rightMargin = shimmerMargin;
        mFullScreenShimmer.setLayoutParams(layoutParams);
    }

    // util ----------------------------------------------------------------------------------------------------------
    private void updateToolbarSeparator(int pScrollY) {
        mToolbarSeparator.setVisibility(View.VISIBLE);
    }

    // JS
    public class JsInterface {

        /**
         * Callable from page scripts as app.postMessage; these calls run off the main thread, so
         * each overload posts to the main looper.
         */
        @JavascriptInterface
        public void postMessage(String msg) {
            new Handler(Looper.getMainLooper()).post(() -> {
            });
        }

        @JavascriptInterface
        public void postMessage(JsonObject msg) {
            new Handler(Looper.getMainLooper()).post(() -> {
            });
        }

        @JavascriptInterface
        public void postMessage(JSONObject msg) {
            new Handler(Looper.getMainLooper()).post(() -> {

            });
        }

        @JavascriptInterface
        public void postMessage() {
            new Handler(Looper.getMainLooper()).post(() -> {
            });
        }

    }

    // util
    private void createBeamEvent() {
        // A session needs a share URL and a page already shown; either guard returns and leaves
        // any existing id untouched.
        if (TextUtils.isEmpty(mShareUrl)) {
            return;
        }

        if (!mWebIsShown) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        // create session
        mBeamListingSessionId = BeamListingSession.createSession(realm, mShareUrl, getBeamReferer());
        realm.close();
    }


}
