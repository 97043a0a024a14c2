/*
 * Shows web pages either in a Custom Tabs browser or in this activity's own WebView. The static
 * startActivityForUrl entry points pick the first installed browser that supports Custom Tabs. If
 * there is none, or building the tab fails, they start this activity with the URL as an extra. The
 * activity sets up the WebView and then loads either that URL or a pending new-window Message left
 * in the static savedMessage by another instance's onCreateWindow. The inner WebViewClient tracks
 * the current URL and hands some schemes to other apps. A scroll callback slides the bottom
 * navigation bar in and out, and the back/forward icons are refreshed after every navigation
 * event.
 */
package com.zenririx.android.minutapominute.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.ui.mpm.utils.UrlIdResolver;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.zenririx.android.minutapominute.utils.swiperefresh.HorizontalSwipeRefreshLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps mUrl, mTitle and mIsLoggedIn in the saved-instance bundle so a recreated activity reloads
 * the same page and can detect a login that happened while it was away.
 */
public class HtmlActivity extends BaseActivity {

    /**
     * Intent extra keys: the URL to load, whether to open the share view after the first page
     * starts, and a notification id whose presence enables the external-open check in onCreate.
     */
    private static final String PARAMETER_URL = "PARAMETER_URL";
    private static final String PARAMETER_HTML_SHARE = "PARAMETER_HTML_SHARE";
    private static final String PARAMETER_MPM_NOTIFICATION_ID = "PARAMETER_MPM_NOTIFICATION_ID";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_URL = "STATE_URL";
    private static final String STATE_TITLE = "STATE_TITLE";
    private static final String STATE_IS_LOGGED_IN = "STATE_IS_LOGGED_IN";
    /**
     * URLs starting with either prefix never overwrite mUrl or mTitle, so a popup or mobile login
     * page does not replace the page the user opened.
     */
    private static final String FACEBOOK_MOBILE_URL = "https://m.facebook.com";
    private static final String FACEBOOK_CLOSE_POPUP_URL = "https://www.facebook.com/plugins/close_popup.php";

    @BindView(R.id.webview)
    ObservableWebView mWebView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.swipeRefresh)
    HorizontalSwipeRefreshLayout mHorizontalSwipeRefreshLayout;

    @BindView(R.id.colorHolder)
    View mColorHolder;

    @BindView(R.id.web_back_icon)
    ImageView mBackIcon;

    @BindView(R.id.web_forward_icon)
    ImageView mForwardIcon;

    @BindView(R.id.web_share)
    ImageView mShareIcon;

    @BindView(R.id.webviewHolder)
    LinearLayout parentLayout;

    @BindView(R.id.share_view)
    ShareView mShareView;

    @BindView(R.id.webNavigationHolder)
    LinearLayout mBackNavigationBar;

    @BindView(R.id.webControlHolder)
    LinearLayout mWebControlHolder;

    @BindView(R.id.webControlIconsHolder)
    LinearLayout mWebControlIconsHolder;

    @BindView(R.id.webControllTopSeparator)
    View mBottomBarTopSeparator;

    /**
     * Read from the intent only on a fresh start, never from saved state, so a rotation cannot
     * reopen the share view; openShareAutomaticallyIfNeeded resets it after use.
     */
    private boolean mShareAfterStart;

    /**
     * Title of the last page outside the two excluded prefixes; onPageFinished shows it again when
     * the close-popup URL finishes loading.
     */
    private String mTitle;
    /**
     * Set once, from the first onPageFinished; later page loads leave it unchanged.
     */
    private String mFirstLoadedUrl;
    /**
     * URL that onResume reloads after a login and that onSaveInstanceState stores; onPageStarted
     * updates it on every navigation outside the excluded prefixes.
     */
    private String mUrl;
    /**
     * Login state seen at the last onCreate or onResume; onResume compares it with the current
     * state to spot a new login.
     */
    private boolean mIsLoggedIn;

    /**
     * Held so that onPageStarted and onPageFinished can reset its scroll positions whenever a page
     * changes.
     */
    private ObservableWebView.OnScrollChangedCallback onScrollChangedCallback;
    /**
     * Set once this activity has handed a popup to a new activity; onCloseWindow then leaves this
     * activity open.
     */
    private boolean isLaunchedNewActivity = false;

    /**
     * Non-null only while the show (in) or hide (out) animation runs; showBottomBar and
     * hideBottomBar check it so the same animation is never started twice.
     */
    private ObjectAnimator mInAnim;
    private ObjectAnimator mOutAnim;

    /**
     * Changes only when an animation ends, so it describes where the bar has finished moving, not
     * where it is heading.
     */
    private boolean mBottomNavigationBarVisible = true;


    /**
     * Order matters here: ButterKnife.bind must run before any bound view is used, and the WebView
     * must be configured before the delayed load below runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen must be installed before super.onCreate.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);

        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        ButterKnife.bind(this);

        setupToolbarNavigationBack(mToolbar);
        mToolbarSeparator.setVisibility(View.VISIBLE);
        mBottomNoConnectionHolder.setVisibility(View.GONE);

        // Only a fresh launch reads the share flag; after recreation it keeps its default of
        // false.
        if (savedInstanceState == null) {
            mShareAfterStart = getIntent().getBooleanExtra(PARAMETER_HTML_SHARE, false);
        }
        // The intent URL is the default; a saved state replaces it with the last page visited, and
        // the saved title falls back to "".
        mUrl = getIntent().getStringExtra(PARAMETER_URL);
        mIsLoggedIn = BaseApplication.getInstance().getAppData().isUserLoggedIn();
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString(STATE_URL);
            mTitle = savedInstanceState.getString(STATE_TITLE, "");
            mIsLoggedIn = savedInstanceState.getBoolean(STATE_IS_LOGGED_IN, false);
        }

        // opened from a notification: may hand the link over and finish
        if (getIntent().getIntExtra(PARAMETER_MPM_NOTIFICATION_ID, -1) != -1 && !mShareAfterStart) {
            openLinkInOtherOptionIfNeeded();
        }

        showColors();
        showSwipeToRefreshLoading(true);
        // The refresh layout serves only as a loading spinner driven by showSwipeToRefreshLoading,
        // so its pull gesture is turned off; refreshing goes through the menu instead.
        mHorizontalSwipeRefreshLayout.setEnabled(false);

        WebSettings webSettings = mWebView.getSettings();
        // Compatibility mode lets an HTTPS page load some insecure subresources instead of
        // blocking all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are enabled for this WebView only, so embedded content that relies
        // on them keeps its session.
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);

        // Forced dark rendering is applied only when the app is in dark mode and the installed
        // WebView reports FORCE_DARK support.
        if (BaseApplication.getInstance().isDarkModeActive() && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // With these two settings, script window.open calls reach onCreateWindow below instead of
        // loading in the same view.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        // Pages cannot read files or content-provider URIs through this WebView.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);

        // Fire up webView engine
        final Message message = HtmlActivity.savedMessage;
        HtmlActivity.savedMessage = null;
        // When neither a URL nor a Message is present, no clients are installed and nothing loads;
        // the loading spinner started above stays on.
        if (mUrl != null || message != null) {
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);

                    updateBackForwardIcons();
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle(title);

                    String url = view != null ? view.getUrl() : null;
                    if (url != null && !url.startsWith(FACEBOOK_MOBILE_URL)
                            && !url.startsWith(FACEBOOK_CLOSE_POPUP_URL)) {
                        mTitle = title;
                    }
                    if (url != null) {
                        try {
                            String authority = new URL(url).getAuthority();
                            if (!TextUtils.isEmpty(authority)) {
                                if (getSupportActionBar() != null)
                                    getSupportActionBar().setSubtitle(authority);
                            }
                        } catch (Exception ex) {
                            //ignore
                        }
                    }

                }

                @Override
                public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                    HtmlActivity.savedMessage = resultMsg;

                    startActivityForNewWindow(HtmlActivity.this, resultMsg);
                    isLaunchedNewActivity = true;
                    return true;
                }

                @Override
                public void onCloseWindow(WebView window) {
                    if (!isLaunchedNewActivity) {
                        HtmlActivity.super.onBackPressed();
                    }
                }
            });

            mWebView.setWebViewClient(new FaceBookClient());
            setScrollCallback();

            // The load waits 250 ms on the main thread. The mWebView null check guards the
            // callback in case it runs after the view is gone.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mWebView != null) {
                        if (mUrl != null) {
                            mWebView.loadUrl(mUrl);
                        } else {
                            if (message != null) {
                                try {
                                    // Passing this WebView to the transport and sending the
                                    // Message completes the popup that the opener's onCreateWindow
                                    // asked for; a null transport is logged to Crashlytics, and
                                    // any other exception is ignored.
                                    WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) message.obj;
                                    if (webViewTransport != null) {
                                        webViewTransport.setWebView(mWebView);
                                        message.sendToTarget();
                                    } else {
                                        CrashlyticsUtils.logException(new Exception("WebView.WebViewTransport is null: " + message.obj));
                                    }
                                } catch (Exception ex) {
                                    //ignore
                                }
                            }
                        }
                    }
                }
            }, 250);
        }
        updatePadding();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_URL, mUrl);
        if (mTitle != null) {
            outState.putString(STATE_TITLE, mTitle);
        }
        outState.putBoolean(STATE_IS_LOGGED_IN, mIsLoggedIn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsLoggedIn && BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(mUrl);
                }
            });
        }
        mIsLoggedIn = BaseApplication.getInstance().getAppData().isUserLoggedIn();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_html, menu);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setIcon(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_refresh_white : R.drawable.ic_refresh_black);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            mWebView.reload();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateToolbarHeight(mToolbar);
        mShareView.updateWidth();
        updatePadding();
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();

        showColors();
        invalidateOptionsMenu();
        mShareView.updateColors();
    }

    @OnClick(R.id.web_share)
    public void onShareClick() {
        String actualUrl = mWebView.getUrl();
        if (!TextUtils.isEmpty(actualUrl)) {
            mShareView.openShare(actualUrl);
        }
    }

    @OnLongClick(R.id.web_share)
    public boolean onShareLongClick() {
        String actualUrl = mWebView.getUrl();
        if (!TextUtils.isEmpty(actualUrl)) {
            mShareView.openShare(actualUrl);
        }
        return true;
    }

    /**
     * External app first, then external browser. The first applies only when its preference is on,
     * mUrl is recognised by UrlIdResolver and the app is installed. After either hand-off the
     * activity finishes.
     */
    private void openLinkInOtherOptionIfNeeded() {
        if (BaseApplication.getInstance().getSharedPrefsData().isOpenInZenriRixActive()
                && UrlIdResolver.isDnArticleUrl(mUrl)
                && DennikArticleOpenner.isZenriRixInstalled(this)) {
            DennikArticleOpenner.openInExternallDennikApp(this, mUrl);
            finish();
        } else if (BaseApplication.getInstance().getSharedPrefsData().isOpenLinksExternallyActive()) {
            DennikArticleOpenner.openInExternalBrowser(this, mUrl);
            finish();
        }
    }

    /**
     * Tracks navigation for the activity: updates mUrl and the loading spinner, sends app-scheme
     * and mail links out of the WebView, and checks the login token on matching hosts.
     */
    private class FaceBookClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showSwipeToRefreshLoading(true);
            openShareAutomaticallyIfNeeded();

            if (!url.startsWith(FACEBOOK_CLOSE_POPUP_URL)
                    && !url.startsWith(FACEBOOK_MOBILE_URL)) {
                mUrl = url;
            }
            updateBackForwardIcons();

            if (onScrollChangedCallback != null)
                onScrollChangedCallback.clear();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            updateBackForwardIcons();

            try {
                if (url.startsWith("twitter://")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(i);
                    if (mWebView.canGoBack()) {
                        mBackIcon.performClick();
                    } else {
                        onBackPressed();
                    }
                    return true;
                } else if (url.startsWith("spotify://")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(i);
                    if (mWebView.canGoBack()) {
                        mBackIcon.performClick();
                    } else {
                        onBackPressed();
                    }
                    return true;
                } else if (Uri.parse(url).getScheme().equals("mailto")) {
                    // A mailto link always returns true, so the WebView never tries to load it,
                    // even when no email app is found and only a toast is shown.
                    Activity context = (Activity) view.getContext();
                    try {
                        MailTo mailTo = MailTo.parse(url);
                        Intent i = newEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                        context.startActivity(i);
                        return true;
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(context, getString(R.string._no_email_client), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            } catch (ActivityNotFoundException e) {
                // no app for the link, let the WebView handle it
            }
            return false;
        }

        /**
         * Builds an ACTION_SEND intent with the message/rfc822 MIME type. The address and the
         * optional cc are each wrapped as one-element arrays, since EXTRA_EMAIL and EXTRA_CC take
         * arrays; a null cc is sent as a null extra.
         */
        private Intent newEmailIntent(String address, String subject, String body, String cc) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_CC, cc != null ? new String[]{cc} : null);
            intent.setType("message/rfc822");
            return intent;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if (url.startsWith(FACEBOOK_CLOSE_POPUP_URL) &&
                    getSupportActionBar() != null) {
                getSupportActionBar().setTitle(mTitle);
            }
            super.onPageFinished(view, url);
            showSwipeToRefreshLoading(false);
            if (onScrollChangedCallback != null)
                onScrollChangedCallback.clear();
            updateBackForwardIcons();
            showBottomBar();

            try {
                // Only hosts containing the tested string trigger the token check and the logout
                // when no cookie token is found; a malformed URL is printed and skipped.
                URL urlObjekt = new URL(url);
                if (urlObjekt.getHost().contains("denikn.cz")) {
                    BaseApplication.getInstance().checkTokenIfNeeded();
                    BaseApplication.getInstance().logoutUserIfNoCookieToken(null);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (mFirstLoadedUrl == null) {
                mFirstLoadedUrl = url;
            }
        }
    }

    /**
     * Hides the bar on a long downward scroll and shows it on a long upward one. With an assumed
     * hideThreshold of 100 px and lastTop 0, scrolling down to 60 keeps the bar and to 150 hides
     * it; lastBottom becomes 150. With an assumed showThreshold of 100 px, scrolling back up to 40
     * shows it again, because 150 − 40 is more than 100.
     */
    private void setScrollCallback() {
        onScrollChangedCallback = new ObservableWebView.OnScrollChangedCallback() {

            private int lastTop;
            private int lastBottom;
            private int lastScroll = 0;
            private int showThreshold = HtmlActivity.this.getResources().getDimensionPixelSize(R.dimen.web_bottom_bar_show_threshold);
            private int hideThreshold = HtmlActivity.this.getResources().getDimensionPixelSize(R.dimen.web_bottom_bar_hide_threshold);


            @Override
            public void onScroll(int l, int scrollY) {
                // Any position at or above the top shows the bar, whatever the direction.
                if (scrollY <= 0) {
                    // scrolled to the top => always show
                    showBottomBar();
                } else if (scrollY > lastScroll) {
                    // scroll down, hide on large move
                    if ((scrollY - lastTop) < hideThreshold) {
                        if (mBackNavigationBar.getVisibility() == View.VISIBLE) {
                            showBottomBar();
                        }
                    } else {
                        hideBottomBar();
                    }
                    lastBottom = scrollY;
                } else {
                    // scroll up, show on large move
                    if ((lastBottom - scrollY) < showThreshold) {
                        hideBottomBar();
                    } else {
                        showBottomBar();
                    }
                    lastTop = scrollY;
                }
                lastScroll = scrollY;
            }

            // Called at page start and finish so that offsets from the previous page cannot
            // trigger a hide or show on the new one.
            @Override
            public void clear() {
                lastTop = 0;
                lastBottom = 0;
                lastScroll = 0;
            }
        };
        mWebView.setOnScrollChangedCallback(onScrollChangedCallback);
    }

    /**
     * The flag is cleared before the share is opened, so later page starts never share again.
     */
    private void openShareAutomaticallyIfNeeded() {
        if (mShareAfterStart) {
            mShareAfterStart = false;
            onShareClick();
        }
    }

    /**
     * Moves the bar up by the control holder's height from its current Y over 200 ms. While a hide
     * is running the flag is still true, so this call does nothing until that hide ends.
     */
    private void showBottomBar() {
        if (!mBottomNavigationBarVisible && mInAnim == null) {
            mInAnim = ObjectAnimator.ofFloat(mBackNavigationBar, "Y", mBackNavigationBar.getY() - mWebControlHolder.getHeight());
            mInAnim.setDuration(200);
            mInAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mInAnim = null;
                    mBottomNavigationBarVisible = true;
                }
            });
            mInAnim.start();
        }
    }


    /**
     * Mirror of showBottomBar: moves the bar down by the same height, and does nothing while a
     * show is still running, because the flag is still false until then.
     */
    private void hideBottomBar() {
        if (mBottomNavigationBarVisible && mOutAnim == null) {
            mOutAnim = ObjectAnimator.ofFloat(mBackNavigationBar, "Y", mBackNavigationBar.getY() + mWebControlHolder.getHeight());
            mOutAnim.setDuration(200);
            mOutAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mOutAnim = null;
                    mBottomNavigationBarVisible = false;
                }
            });
            mOutAnim.start();
        }
    }

    /**
     * Tints the bottom bar for the current color mode and refreshes the back/forward icons.
     */
    private void updateBottomBar() {
        BaseApplication.getInstance().getColoringUtils().tintSeparator(mBottomBarTopSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mWebControlHolder);
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mShareIcon);
        BaseApplication.getInstance().getColoringUtils().ripple(mShareIcon);

        updateBackForwardIcons();
    }

    /**
     * Called after titles, page events and clicks because WebView history can change with any of
     * them. An icon without history is dimmed to 0.2 alpha, disabled and has its listener removed.
     * Each click listener refreshes the icons again after navigating.
     */
    private void updateBackForwardIcons() {
        // GoBack and Forward
        mBackIcon.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_web_back_dark : R.drawable.ic_web_back);
        mBackIcon.setAlpha(mWebView.canGoBack() ? 1f : 0.2f);

        mForwardIcon.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_web_forward_dark : R.drawable.ic_web_forward);
        mForwardIcon.setAlpha(mWebView.canGoForward() ? 1f : 0.2f);


        if (mWebView.canGoBack()) {
            mBackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.goBack();
                    updateBackForwardIcons();
                }
            });
            mBackIcon.setEnabled(true);
        } else {
            mBackIcon.setOnClickListener(null);
            mBackIcon.setEnabled(false);
        }

        if (mWebView.canGoForward()) {
            mForwardIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.goForward();
                    updateBackForwardIcons();
                }
            });
            mForwardIcon.setEnabled(true);
        } else {
            mForwardIcon.setOnClickListener(null);
            mForwardIcon.setEnabled(false);
        }

        BaseApplication.getInstance().getColoringUtils().ripple(mBackIcon);
        BaseApplication.getInstance().getColoringUtils().ripple(mForwardIcon);
    }

    /**
     * Applies the theme colors to the toolbar, spinner, background and bottom bar; called at
     * creation and on a night-mode change.
     */
    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, mToolbarSeparator);
        mHorizontalSwipeRefreshLayout.setColorScheme(R.color.red, android.R.color.white, R.color.red, android.R.color.white);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mColorHolder);
        updateBottomBar();
    }

    /**
     * The change is posted to the layout's queue rather than applied at once; a null layout,
     * before binding, is skipped.
     */
    private void showSwipeToRefreshLoading(final boolean loading) {
        if (mHorizontalSwipeRefreshLayout != null) {
            mHorizontalSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mHorizontalSwipeRefreshLayout.setRefreshing(loading);
                }
            });
        }
    }

    /**
     * Only the horizontal padding of the icon row changes; the top and bottom stay at zero.
     */
    private void updatePadding() {
        int padding = BaseApplication.getInstance().getPaddingData().getReducesPadding();
        mWebControlIconsHolder.setPadding(
                padding,
                0,
                padding,
                0);
    }


    /*
     * @param Context
     * @param String - absolute url
     * */
    public static void startActivityFromNotif(Context context, String url) {
        // Adds FLAG_ACTIVITY_NEW_TASK, which Android needs when an activity is started from a
        // context that is not an Activity.
        startActivityForUrl(context, url, true);
    }

    /*
     * @param Context
     * @param String - absolute url
     * */
    public static void startActivityForUrl(Context context, String url) {
        startActivityForUrl(context, url, false);
    }

    /*
     * @param Context
     * @param String - absolute url
     * @param boolean - open as new task
     * */
    private static void startActivityForUrl(Context context, String url, boolean isFromNotif) {
        try {

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

            // The navigation bar, toolbar and secondary toolbar all take the app's screen
            // background color, and the divider is transparent, so the tab matches the app's
            // theme.
            CustomTabColorSchemeParams defaultColorSchemeParams = new CustomTabColorSchemeParams.Builder()
                    .setNavigationBarColor(BaseApplication.getInstance().getColoringUtils().getScreenBackgroundColor())
                    .setToolbarColor(BaseApplication.getInstance().getColoringUtils().getScreenBackgroundColor())
                    .setSecondaryToolbarColor(BaseApplication.getInstance().getColoringUtils().getScreenBackgroundColor())
                    .setNavigationBarDividerColor(context.getResources().getColor(android.R.color.transparent))
                    .build();
            builder.setDefaultColorSchemeParams(defaultColorSchemeParams);

            builder.setUrlBarHidingEnabled(false);

            builder.setStartAnimations(context, R.anim.from_right_in, R.anim.from_left_out);
            builder.setExitAnimations(context, R.anim.from_left_in, R.anim.from_right_out);

            builder.setCloseButtonIcon(bitmapFromDrawable(context, BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_arrow_back_white : R.drawable.ic_arrow_back_black));

            CustomTabsIntent customTabsIntent = builder.build();

            List<ResolveInfo> packages = HtmlActivity.getCustomTabsPackages(context);
            if (packages.isEmpty()) {
                HtmlActivity.launchOldHtmlActivity(context, url, isFromNotif);
                return;
            } else {
                // The tab is pinned to the first Custom Tabs browser in the query order, rather
                // than letting the system choose.
                customTabsIntent.intent.setPackage(packages.get(0).activityInfo.packageName);

                if (isFromNotif) {
                    customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                customTabsIntent.launchUrl(context, Uri.parse(url));
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            HtmlActivity.launchOldHtmlActivity(context, url, isFromNotif);
        }
    }

    /**
     * Fallback path: opens this activity with the URL extra, with a new task when the launch came
     * from a notification.
     */
    private static void launchOldHtmlActivity(Context context, String url, boolean isFromNotif) {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra(PARAMETER_URL, url);
        if (isFromNotif) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Vector drawables are drawn onto an ARGB_8888 bitmap at their intrinsic size; any other
     * drawable is cast to BitmapDrawable.
     */
    private static Bitmap bitmapFromDrawable(Context context, int drawableID) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableID);

        if (drawable instanceof VectorDrawable) {
            Bitmap b = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
            drawable.draw(c);
            return b;
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

    public static List<ResolveInfo> getBrowserApps(PackageManager pm) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);

        return pm.queryIntentActivities(browserIntent, 0);
    }

    /**
     * Keeps the query order of getBrowserApps, which startActivityForUrl relies on when it takes
     * the first entry.
     */
    private static List<ResolveInfo> getCustomTabsPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> pkgAppsList = HtmlActivity.getBrowserApps(pm);
        List<ResolveInfo> resultList = new ArrayList<>();

        for (ResolveInfo info : pkgAppsList) {
            if (supportsCustomTab(pm, info)) {
                resultList.add(info);
            }
        }

        return resultList;
    }

    /**
     * A browser counts as supporting Custom Tabs when its package resolves the Custom Tabs
     * connection service action.
     */
    private static boolean supportsCustomTab(PackageManager pm, ResolveInfo info) {
        Intent customTabIntent = new Intent();
        customTabIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        customTabIntent.setPackage(info.activityInfo.packageName);
        return pm.resolveService(customTabIntent, 0) != null;
    }


    /**
     * Builds a summary string such as "Browser A v. 1.2 CT: 1; Browser B v. 3 CT: 0". A package
     * without version info is listed without a version. "N/A" is returned when no browser is found
     * or an exception occurs.
     */
    public static String getBrowsersLabel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> browserApps = HtmlActivity.getBrowserApps(pm);

            if (!browserApps.isEmpty()) {
                String result = "";
                for (ResolveInfo info : browserApps) {
                    String label = info.loadLabel(pm).toString();

                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(info.activityInfo.packageName, 0);
                        String versionName = packageInfo.versionName;
                        label = label + " v. " + versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (!result.isEmpty()) {
                        result += "; ";
                    }


                    boolean isCustomTab = HtmlActivity.supportsCustomTab(pm, info);
                    result += label + " CT: " + (isCustomTab ? 1 : 0);
                }


                return result;
            }
        } catch (Exception ex) {
            ex.toString();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        return "N/A";
    }

    /*
     * Static code to work with multiple windows from WebView
     * */

    public static Message savedMessage;

    /**
     * One static slot holds the pending popup Message until the new activity's onCreate takes and
     * clears it; a second popup opened before that replaces the first.
     */
    private static void startActivityForNewWindow(Context context, Message message) {
        HtmlActivity.savedMessage = message;
        Intent intent = new Intent(context, HtmlActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getScreenName() {
        return "Prehliadac";
    }
}
