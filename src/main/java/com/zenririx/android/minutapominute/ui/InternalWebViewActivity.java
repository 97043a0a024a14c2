/*
 * Shows one URL inside a full-screen WebView, with its own title bar, a loading overlay, an
 * offline error view, pull-to-refresh and a share sheet. Loading begins in onCreate through
 * loadWebUrl, which checks connectivity and then either calls forceLoadUrl with the loading
 * overlay shown or shows the error view. The page is revealed by showWeb, reached from the
 * DOM-loaded callback or from a delayed check after onPageFinished, whichever comes first. The
 * flags mWebLoadIsStarted and mWebLoaded block repeated loads and decide whether a refresh reloads
 * or only refreshes content. Configuration changes are compared with values stored by
 * saveConfigValues to reapply the page theme or width.
 */
package com.zenririx.android.minutapominute.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

public class InternalWebViewActivity extends BaseActivity {

    private static final String PARAM_URL = "PARAM_URL";

    /**
     * Milliseconds to wait after onPageFinished before revealing the page, if the DOM-loaded
     * callback has not already done so.
     */
    private static final int SHOW_HTML_DELAY = 500;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.holder)
    View mHolder;
    @BindView(R.id.webview)
    ObservableWebView mWebView;
    @BindView(R.id.share_view)
    ShareView mShareView;
    @BindView(R.id.loadingProgressHolder)
    View mLoadingHolder;
    @BindView(R.id.loadingProgressBar)
    ProgressWheel mLoadingProgressBar;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.customToolbarHolder)
    View mCustomToolbarHolder;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.close)
    ImageView mClose;
    @BindView(R.id.logo)
    ImageView mLogo;

    /**
     * Address taken from the launching intent; it is both loaded and passed to the share sheet.
     */
    private String mUrl;
    /**
     * Set by showWeb and never cleared here; once true, pull-to-refresh only refreshes the page
     * content instead of starting a new load.
     */
    private boolean mWebLoaded = false;
    /**
     * True from forceLoadUrl until a host-lookup or connect error; it stops loadWebUrl from
     * starting a second load and cancels the delayed reveal after such an error.
     */
    private boolean mWebLoadIsStarted;

    /**
     * Orientation and dark-mode state seen at the last saveConfigValues call, used by
     * onConfigurationChanged to tell which of them changed.
     */
    private int lastOrientation;
    private boolean lastDarkMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_webview);
        // Records the starting orientation and dark mode so the first configuration change has
        // values to compare against.
        saveConfigValues();

        mUrl = getIntent().getStringExtra(PARAM_URL);

        // Views are bound here, so mTitle, mWebView and the others must not be touched before this
        // call.
        ButterKnife.bind(this);

        setTitle(null);
        mTitle.setText(null);
        mLogo.setImageResource(R.drawable.ic_mpm_launcher_cz);

        // Pull-to-refresh stays off until showWeb enables it, so the gesture cannot fire while
        // loading or while the error view is showing.
        mSwipeRefresh.setEnabled(false);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A loaded page is refreshed in place; otherwise a new load starts directly,
                // skipping the connectivity check and started flag used by loadWebUrl.
                if (mWebLoaded) {
                    mSwipeRefresh.setRefreshing(false);
                    FeatureWebUtils.refresh(mWebView);
                } else {
                    forceLoadUrl();
                }
            }
        });

        setupToolbarNavigationBack(mToolbar);
        mToolbar.setVisibility(View.GONE);
        updateToolbarSeparator(mWebView.getScrollY());

        initWebView();

        showColors();

        loadWebUrl();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share sheet, and only a second press leaves the screen.
        if (mShareView.isOpened()) {
            mShareView.hideShare();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates no menu itself but still reports the menu as handled.
        return true;
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the share action does anything, and every item is reported as handled by returning
        // true.
        if (id == R.id.action_share) {
            mShareView.openShare(mUrl);
        }
        return true;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    protected void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
        mShareView.updateColors();
        invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Each check compares against the values stored before this change, and the page update is
        // posted to run 50 ms after this callback returns.
        if (lastDarkMode != BaseApplication.getInstance().isDarkModeActive()) {
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FeatureWebUtils.setTheme(mWebView);
                }
            }, 50);
        }

        if (lastOrientation != newConfig.orientation) {
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FeatureWebUtils.setWebViewWidth(InternalWebViewActivity.this, mWebView);
                }
            }, 50);
        }

        // Must come after both comparisons, because it overwrites the stored values they read.
        saveConfigValues();
        updateToolbarHeight(mToolbar);
        updateOfflineViewPadding();
        mShareView.updateWidth();
    }

    @Override
    public void onNetworkConnected(boolean connected) {
        super.onNetworkConnected(connected);
        // loadWebUrl does nothing once a load has started, so a reconnect only reloads after a
        // start failed or a network error reset the flag.
        if (connected) loadWebUrl();
    }

    @Override
    public void onFullScreenErrorRefreshClick() {
        super.onFullScreenErrorRefreshClick();
        loadWebUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.resumeTimers();
            mWebView.onResume();
            // Timers resumed here undo pauseTimers from onPause; the page content is also
            // refreshed whenever the inherited mFirstOnResumeCalled flag is false.
            if (!mFirstOnResumeCalled) {
                FeatureWebUtils.refresh(mWebView);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.pauseTimers();
            mWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Nulling the field after destroy lets the delayed-reveal and DOM-loaded callbacks,
            // which check for null, skip their work once the screen is gone.
            mWebView.destroy();
            mWebView = null;
        }
    }

    @OnClick(R.id.close)
    public void onClose() {
        onBackPressed();
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        // A failure while setting render priority is only recorded to Crashlytics, so the rest of
        // the WebView setup still runs.
        try {
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title fills both the activity title and the custom title view.
                setTitle(title);
                mTitle.setText(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed inside the page is handed to DennikArticleOpenner, and
                // returning true keeps the WebView itself from navigating.
                DennikArticleOpenner.openSupportedScreenOrWeb(InternalWebViewActivity.this, url, null);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                FeatureWebUtils.registerDomLoadedListener(mWebView);
                // onPageCommitVisible only exists from Android M onward, so older versions run the
                // same page setup when loading starts.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    FeatureWebUtils.callAllNeededMethods(InternalWebViewActivity.this, mWebView, false);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Only DNS and connection failures switch to the error view. Clearing the started
                // flag lets a reconnect or the retry button load again, and it makes the pending
                // delayed reveal skip.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT) {
                    mWebLoadIsStarted = false;
                    showFullscreenNetworkError();
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FeatureWebUtils.callAllNeededMethods(InternalWebViewActivity.this, mWebView, false);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Fallback reveal in case the DOM-loaded callback has not shown the page; it runs
                // SHOW_HTML_DELAY (500) ms later on a Handler tied to the current thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped after destroy, or after a network error has reset
                        // mWebLoadIsStarted.
                        if (mWebView != null && mWebLoadIsStarted) {
                            showWeb();
                        }
                    }
                }, SHOW_HTML_DELAY);
            }
        });
        mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int dx, int dy) {
                updateToolbarSeparator(dy);
            }

            @Override
            public void clear() {
            }
        });
    }

    private void loadWebUrl() {
        // Called from onCreate, on reconnect and from the error retry button; the flag turns
        // repeated calls into no-ops until an error resets it.
        if (!mWebLoadIsStarted) {
            if (NetworkingUtils.isConnected(this)) {
                forceLoadUrl();
                showLoading();
            } else {
                showFullscreenNetworkError();
            }
        }
    }

    private void forceLoadUrl() {
        // Set before the load begins, so an early error callback can reset it and the delayed
        // reveal sees a started load.
        mWebLoadIsStarted = true;
        FeatureWebUtils.loadFeatureUrl(mWebView, mUrl, new FeatureWebUtils.FeatureHandler() {
            @Override
            public void onDOMContentLoaded() {
                // runOnUiThread moves showWeb onto the main thread, where view changes are made,
                // and the null check skips it once the WebView is destroyed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            showWeb();
                        }
                    }
                });
            }
        });
    }

    private void showFullscreenNetworkError() {
        setFullscreenErrorLabels(null);
        mLoadingHolder.setVisibility(View.GONE);
        mMainNoConnectionHolder.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the WebView's layout space.
        mWebView.setVisibility(View.INVISIBLE);
        mSwipeRefresh.setEnabled(false);
    }

    private void showLoading() {
        mMainNoConnectionHolder.setVisibility(View.GONE);
        mLoadingHolder.setVisibility(View.VISIBLE);
        // The WebView stays laid out but is hidden and disabled while the overlay shows.
        mWebView.setEnabled(false);
        mWebView.setVisibility(View.INVISIBLE);
        mSwipeRefresh.setEnabled(false);
    }

    private void showWeb() {
        // Marks the page as loaded, so later pull-to-refresh refreshes it in place; this also
        // stops any running refresh spinner.
        mWebLoaded = true;
        mMainNoConnectionHolder.setVisibility(View.GONE);
        mLoadingHolder.setVisibility(View.GONE);
        mWebView.setEnabled(true);
        mWebView.setVisibility(View.VISIBLE);
        mSwipeRefresh.setEnabled(true);
        mSwipeRefresh.setRefreshing(false);
    }

    private void saveConfigValues() {
        lastDarkMode = BaseApplication.getInstance().isDarkModeActive();
        lastOrientation = getResources().getConfiguration().orientation;
    }

    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mHolder);
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, mToolbarSeparator);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mLoadingHolder);
        BaseApplication.getInstance().getColoringUtils().tintProgressView(mLoadingProgressBar);
        mCustomToolbarHolder.setBackgroundColor(BaseApplication.getInstance().getColoringUtils().getScreenBackgroundColor());
        // The title style follows the current dark-mode state, which is why this method is rerun
        // from changeNightModeColors.
        if (BaseApplication.getInstance().isDarkModeActive()) {
            mTitle.setTextAppearance(this, R.style.ToolbarTitleDark);
        } else {
            mTitle.setTextAppearance(this, R.style.ToolbarTitle);
        }
        BaseApplication.getInstance().getColoringUtils().tintBlackIcon(mClose);
        BaseApplication.getInstance().getColoringUtils().ripple(mClose);
    }

    private void updateToolbarSeparator(int offset) {
        mToolbarSeparator.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the launch intent, carrying the URL under PARAM_URL for onCreate to read back.
     */
    public static Intent getIntent(Context context, String url) {
        Intent intent = new Intent(context, InternalWebViewActivity.class);
        intent.putExtra(PARAM_URL, url);
        return intent;
    }

    public static void start(Context context, String url) {
        Intent starter = getIntent(context, url);
        context.startActivity(starter);
    }

}
