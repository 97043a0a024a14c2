/*
 * Provides the shared behavior of the app's activities: night mode and theme, slide or X-style
 * transitions, back navigation, a progress dialog that survives recreation, offline banners, a
 * timed toast, toolbar separator and title updates on scroll, shimmer loader colors and Beam
 * session timing. Lifecycle callbacks drive most of it. onCreate applies night mode and theme
 * before super.onCreate and restores the dialog state, and onPostCreate styles the bound
 * no-connection views. onResume reloads subscriptions, rechecks night mode and registers the
 * network receiver, which onPause unregisters. Subclasses must supply getScreenName and can
 * override hooks such as getNavigationMode, performOnBackPressedAction,
 * onFullScreenErrorRefreshClick and getBeamListingSessionId. A night-mode change fans out through
 * changeNightModeColors, which overriding subclasses must call through super.
 */
package com.zenririx.android.minutapominute;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zenririx.android.minutapominute.models.BeamListingSession;
import com.zenririx.android.minutapominute.services.newauth.auth.SubscriptionsService;
import com.zenririx.android.minutapominute.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.minutapominute.utils.CrashlyticsUtils;
import com.zenririx.android.minutapominute.utils.FontLineHeightFixSpan;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * BaseActivity has application specific methods that will be available to its subclasses.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Keys used by intent extras and saved instance state. */
    public static final String PARAM_BEAM_REFERER = "PARAM_BEAM_REFERER";
    /**
     * Saved-state keys for whether the progress dialog was up and for the current
     * mFirstOnResumeCalled value; onSaveInstanceState writes both and onCreate reads them back.
     */
    private static final String BUNDLE_PROGRESS_SHOWN = "BUNDLE_PROGRESS_SHOWN";
    private static final String BUNDLE_FIRST_ON_RESUME = "BUNDLE_FIRST_ON_RESUME";
    /**
     * Boolean extra read once in onCreate. When true, the toolbar up button restarts MainActivity
     * in place of the back stack, and system back removes the whole task instead of returning to
     * the previous screen.
     */
    public static final String PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK = "PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK";
    /**
     * Boolean extra written by addOpenedFromNotificationToIntent and read by
     * isOpenedFromNotification; an absent extra reads as false.
     */
    public static final String PARAM_OPENED_FROM_NOTIFICATION = "PARAM_OPENED_FROM_NOTIFICATION";

    /**
     * True from onResume until onPause; exposed through isActivityResumed.
     */
    private boolean mIsResumed = false;

    /** Progress dialog used for runtime. */
    private Dialog mProgressDialog;
    /** Flag that helps us persistent saving dialog on device rotation. */
    private boolean mProgressBarShown;

    /** Indicates if first onResume() was called or not. Used for some preprocessing. */
    protected boolean mFirstOnResumeCalled = true;

    //All possible navigation modes.
    public enum NavigationMode {
        /**
         * BACK uses the horizontal slide animations and the default up arrow; X uses the
         * x_in/x_out animations and a clear icon in the toolbar.
         */
        BACK, X
    }

    /** Timer used for hiding the toast popup. */
    private Timer mTimer;

    /** Flag indicating if dashboard should be opened when going back. */
    private boolean mOpenDashboardWhenGoingBack = false;

    /** Timer used for Beam session recording. */
    private Timer mBeamTimer;

    /** Choice dialog appearing as bottom sheet. */
    @BindView(R.id.choice_dialog)
    public ChoiceBottomDialog mChoiceDialog;

    /** Bottom no connection views. */
    @Nullable @BindView(R.id.no_connection_bottom_holder)
    public View mBottomNoConnectionHolder;
    /**
     * These banner parts stay null when the layout lacks them. The code below checks only
     * mBottomNoConnectionHolder, so once the holder exists the other banner views are assumed
     * present too.
     */
    @Nullable @BindView(R.id.no_connection_bottom_icon_holder)
    View mBottomNoConnectionIconHolder;
    @Nullable @BindView(R.id.no_connection_bottom_icon)
    ImageView mBottomNoConnectionImage;
    @Nullable @BindView(R.id.no_connection_bottom_title)
    TextView mBottomNoConnectionTitle;
    @Nullable @BindView(R.id.no_connection_bottom_message)
    TextView mBottomNoConnectionMessage;
    @Nullable @BindView(R.id.no_connection_bottom_offset_view)
    public View mBottomNoConnectionOffsetView;
    /**
     * Pending auto-hide task for the bottom banner. It is kept so a later showNetworkErrorView
     * call can cancel it before scheduling a new one, and it is cleared when the banner hides
     * early.
     */
    protected Runnable mNetworkErrorRunnable;
    /**
     * The no-argument constructor binds the handler to the looper of the thread that constructs
     * the activity, which for system-started activities is the main thread, so the banner's hide
     * task runs on the UI thread.
     */
    protected Handler mNetworkErrorHandler = new Handler();
    /** How long will be toast with network error visible. */
    public final static int NETWORK_ERROR_DURATION = 2500;

    /** Main no connection fullscreen views. */
    @Nullable @BindView(R.id.no_connection_holder)
    public View mMainNoConnectionHolder;
    @Nullable @BindView(R.id.no_connection_icon)
    public ImageView mMainNoConnectionIcon;
    @Nullable @BindView(R.id.no_connection_title)
    public TextView mMainNoConnectionTitle;
    @Nullable @BindView(R.id.no_connection_message)
    public TextView mMainNoConnectionMessage;
    @Nullable @BindView(R.id.no_connection_retry)
    public TextView mMainNoConnectionRetry;

    /** Toolbar separator that may or may not appear under toolbar. */
    @Nullable @BindView(R.id.toolbar_separator)
    public View mToolbarSeparator;

    protected boolean mEditTextClicked;

    /** Transition duration. */
    public final static int TRANSITION_DURATION = 250;

    /** Flag indicating if user was in dark mode after onResume() call to detect changes. */
    boolean mOldDarkMode;

    /**
     * Subclasses receive night mode and theme already applied when their own onCreate runs after
     * super, because both are set here before super.onCreate inflates anything.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // needs to be set before setContentView()
        BaseApplication.getInstance().getSharedPrefsData().changeNightModeIfAutomatic(this);
        // The theme is applied only when overideTheme() returns true; isSecondaryScreen() is
        // passed along to the coloring helper.
        if (overideTheme()) {
            BaseApplication.getInstance().getColoringUtils().setTheme(this, isSecondaryScreen());
        }

        super.onCreate(savedInstanceState);

        // Baseline for changeNightModeIfAutomatic, which compares against it on every resume and
        // configuration change to decide whether colors need repainting.
        mOldDarkMode = BaseApplication.getInstance().isDarkModeActive();

        // retrieve and store flag indicating if dashboard should be opened when going back
        mOpenDashboardWhenGoingBack = getIntent().getBooleanExtra(PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK, false);
        if (savedInstanceState == null) {
            // perform transition animation only if starting new activity and not on orientation change
            if (getNavigationMode() == NavigationMode.BACK) {
                // BACK slides the new screen in from the right, while X uses the x_in/x_none pair;
                // finish() plays the reverse pair for the same mode.
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            } else {
                overridePendingTransition(R.anim.x_in, R.anim.x_none);
            }
        }

        if (savedInstanceState != null) {
            // check if some dialog is supposed to be showing
            mFirstOnResumeCalled = savedInstanceState.getBoolean(BUNDLE_FIRST_ON_RESUME);
            mProgressBarShown = savedInstanceState.getBoolean(BUNDLE_PROGRESS_SHOWN, false);
            // onDestroy of the previous instance dismissed its dialog, so a new one is built for
            // this window.
            if (mProgressBarShown) {
                showProgressDialog();
            }
        }

        BaseApplication.getInstance().getAnalyticsTrackers().setUserIdIfNeeded();
        // Applied once here and again from changeNightModeColors whenever dark mode flips.
        BaseApplication.getInstance().getColoringUtils().setupStatusBarAndNavigationBarColors(this);
    }

    /**
     * Runs after the subclass's onCreate and reads the bound no-connection fields, so subclasses
     * must set their content view and bind views before this point.
     */
    @CallSuper @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (mBottomNoConnectionHolder != null) {
            // The bottom banner starts hidden and showNetworkErrorView fades it in on demand; the
            // offset view is assumed present whenever the holder is.
            mBottomNoConnectionHolder.setVisibility(View.GONE);
            mBottomNoConnectionOffsetView.setVisibility(View.GONE);
        }

        // Looked up directly in the content view, not taken from the binding. It is null when the
        // layout has no separator, and handleToolbarElevation needs it to be present.
        mToolbarSeparator = findViewById(R.id.toolbar_separator);
        updateErrorViewColors();
        updateFullscreenErrorColors();

        // Retry clicks are routed to onFullScreenErrorRefreshClick, which is empty here and which
        // subclasses override to reload their content.
        if (mMainNoConnectionRetry != null) {
            mMainNoConnectionRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFullScreenErrorRefreshClick();
                }
            });
        }
    }

    /**
     * Both flags must be saved for onCreate to restore them. Without the progress flag, a dialog
     * shown before rotation would not reappear on the recreated screen.
     */
    @CallSuper @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean(BUNDLE_PROGRESS_SHOWN, mProgressBarShown);
        savedInstanceState.putBoolean(BUNDLE_FIRST_ON_RESUME, mFirstOnResumeCalled);
    }

    @CallSuper @Override
    protected void onResume() {
        super.onResume();

        mIsResumed = true;

        // reload subscriptions if needed
        reloadSubsIfNeeded();

        // Rechecked on every resume so that a mode change made while the activity was paused is
        // picked up and repainted through changeNightModeColors.
        changeNightModeIfAutomatic();

        // Logged on each resume, not only on creation. The screen name comes from the abstract
        // getScreenName and the class name from getScreenClass.
        BaseApplication.getInstance().getAnalyticsTrackers().logScreenName(getScreenName(), getScreenClass());

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver belongs to the application object and is shared by all activities.
        // Registering on each resume and unregistering in onPause ties it to the activity
        // currently in front.
        registerReceiver(((BaseApplication)getApplication()).mNetworkChangeReceiver, intentFilter);


        //update Beam session if needed
        BaseApplication.getInstance().updateBeamSessionIfNeeded();
    }

    @CallSuper @Override
    protected void onPostResume() {
        super.onPostResume();

        // Cleared after the whole resume pass, so subclasses that read mFirstOnResumeCalled inside
        // their onResume see true only on the first resume of a fresh activity.
        mFirstOnResumeCalled = false;
    }

    @CallSuper @Override
    protected void onPause() {
        super.onPause();

        mIsResumed = false;

        // Stamps the Beam session's last-use time each time the activity leaves the foreground.
        BaseApplication.getInstance().updateBeamSessionLastUseDate();

        // Unregistering a receiver that is not registered throws IllegalArgumentException. The
        // exception is logged to Crashlytics and swallowed, so pausing does not crash.
        try {
            unregisterReceiver(((BaseApplication)getApplication()).mNetworkChangeReceiver);
        } catch (IllegalArgumentException ex) {
            // receiver was not registered
            CrashlyticsUtils.logException(ex);
        }
    }

    @CallSuper @Override
    protected void onDestroy() {
        super.onDestroy();

        // On a configuration change isFinishing() is false, so the toast timer is cancelled only
        // by an activity that is really finishing.
        if (isFinishing()) {
            if (mTimer != null) {
                mTimer.cancel();
            }
        }

        // The progress dialog window belongs to this activity instance and is closed with it;
        // mProgressBarShown is kept so a recreated activity shows the dialog again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * The exit animation mirrors the enter animation chosen in onCreate for the same navigation
     * mode. overridePendingTransition has to be called right after super.finish() to apply to this
     * exit.
     */
    @Override
    public void finish() {
        super.finish();

        if (getNavigationMode() == NavigationMode.BACK) {
            overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
        } else {
            overridePendingTransition(R.anim.x_none, R.anim.x_out);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Prevent showing native popup menu when hardware menu button is pressed.
            case KeyEvent.KEYCODE_MENU:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lets the shared-prefs helper switch night mode if it is set to automatic, then compares the
     * result with mOldDarkMode. Example: old false and new true repaints once and stores true, so
     * the next call that also sees true does nothing.
     */
    private void changeNightModeIfAutomatic() {
        BaseApplication.getInstance().getSharedPrefsData().changeNightModeIfAutomatic(this);

        boolean newDarkMode = BaseApplication.getInstance().isDarkModeActive();
        if (mOldDarkMode != newDarkMode) {
            // apply new colors for night mode
            changeNightModeColors();
        }
        mOldDarkMode = newDarkMode;
    }

    /**
     * Configuration changes delivered here instead of by recreation can include a UI-mode change,
     * so night mode is checked again and the choice dialog recomputes its padding.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        changeNightModeIfAutomatic();

        if (mChoiceDialog != null) {
            mChoiceDialog.updatePadding();
        }
    }

    /**
     * Use this method to set title in case of various design elements required
     * due to tablet implementation.
     * @param title Title to be set to native toolbar title.
     * @param textView Custom title (TextView) used on tablets and on phones in portrait orientation.
     */
    public void setTitle(String title, TextView textView) {
        // Tablets and portrait phones show the title in the custom TextView and blank the toolbar
        // title, while landscape phones use the toolbar title and hide the TextView, so only one
        // of the two is shown. getSupportActionBar() must be non-null here, so setSupportActionBar
        // has to be called first, for example through setupToolbarNavigationBack.
        if (BaseApplication.getInstance().isRunningOnTablet() || isPortrait()) {
            setTitle(null);
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
        } else {
            setTitle(title);
            textView.setText(null);
            textView.setVisibility(View.GONE);
        }

        //clear subtitle from toolbar
        getSupportActionBar().setSubtitle(null);
    }

    /**
     * Each subclass can define its navigation mode.
     * Return BACK navigation by default, X mode must be overridden if needed.
     */
    public NavigationMode getNavigationMode() {
        // onCreate, finish and setupToolbarNavigationBack all read this, so an override must
        // return the same value for the activity's whole life to keep enter and exit animations
        // paired.
        return NavigationMode.BACK;
    }

    /**
     * Describes which screen is current and will be logged in analytics.
     */
    public abstract String getScreenName();

    /**
     * Override this method returning true if activity should be treated as Secondary screen.
     */
    public boolean isSecondaryScreen() {
        // Passed to the coloring helper when onCreate applies the theme.
        return false;
    }

    /**
     * Returns true if overriding theme is applicable.
     */
    public boolean overideTheme() {
        // Returning false skips only the theme call in onCreate; night mode is still applied.
        return true;
    }

    /**
     * Returns class simple name of the activity.
     */
    public String getScreenClass() {
        // getSimpleName() gives the unqualified class name, so a subclass named SettingsActivity
        // is logged as "SettingsActivity".
        return this.getClass().getSimpleName();
    }

    /**
     * Helper for toggling night/light mode colors
     */
    @CallSuper
    protected void changeNightModeColors() {
        // Repaints everything this class owns in the new mode: system bars, both no-connection
        // layouts and the choice dialog. Overriding subclasses must call super to keep these in
        // step.
        BaseApplication.getInstance().getColoringUtils().setupStatusBarAndNavigationBarColors(this);
        updateErrorViewColors();
        updateFullscreenErrorColors();

        if (mChoiceDialog != null) {
            mChoiceDialog.showColors();
        }
    }

    public boolean isActivityResumed() {
        return mIsResumed;
    }

    /**
     * Sets up toolbar with back navigation.
     */
    public void setupToolbarNavigationBack(Toolbar toolbar) {
        // setSupportActionBar must come first so that getSupportActionBar() returns the action bar
        // for this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK set, the up button replaces the back
                // stack with a fresh MainActivity instead of returning to the caller. Otherwise it
                // takes the same path as the system back key, with fromToolbar true.
                if (mOpenDashboardWhenGoingBack) {
                    // clear any previous activity left in background before opening new one
                    finishAffinity();
                    finishAndRemoveTask();
                    MainActivity.startAsMainActivity(BaseActivity.this);
                } else {
                    performOnBackPressed(true);
                }
            }
        });
        // X mode swaps the up arrow for the clear icon; BACK keeps the default arrow.
        if (getNavigationMode() == NavigationMode.X) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white);
        }

        // hide title
        setTitle((String)null);
    }

    /**
     * Hides choice dialog if it is shown, otherwise performs back action.
     * @param fromToolbar indicates if click was performed inside toolbar back button.
     */
    public void performOnBackPressed(boolean fromToolbar) {
        // An open choice dialog takes precedence. Back closes it if the dialog allows that; if it
        // does not, the press is consumed with no other effect.
        if (mChoiceDialog != null && mChoiceDialog.isShown()) {
            if (mChoiceDialog.canBeHiddenOnBackPress()) {
                mChoiceDialog.hide();
            }
        } else {
            // RESULT_CANCELED is set before the subclass hook runs, so a hook that calls setResult
            // replaces it.
            setResult(RESULT_CANCELED);
            // If performOnBackPressedAction returns false, handling stops here and the activity
            // stays open.
            if (performOnBackPressedAction(fromToolbar)) {
                if (mOpenDashboardWhenGoingBack) {
                    // finish the whole task
                    finishAndRemoveTask();
                } else {
                    // Delegates to the dispatcher, which runs any registered back callbacks or
                    // else its default back handling.
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through performOnBackPressed with fromToolbar false, so
        // dialog handling and the dashboard flag apply to both back sources.
        performOnBackPressed(false);
    }

    /**
     * Override return value to false in case you don't want to do default on back pressed action.
     */
    public boolean performOnBackPressedAction(boolean fromToolbar) {
        // fromToolbar tells the override whether the toolbar button or the back key triggered the
        // call.
        return true;
    }

    /**
     * Callback method for dialog result
     */
    public void onDialogResult(int requestCode, int resultCode) {
    }

    /**
     * Hook for subclasses; the flag says whether the network is connected.
     */
    public void onNetworkConnected(boolean isConnected) {
    }

    /**
     * Logs in twitter guest, if implemented.
     */
    public void loginTwitterGuest() {
    }

    /**
     * Hides progress dialog.
     */
    protected void hideProgressDialog() {
        // Does nothing when no dialog exists, so mProgressBarShown changes only when a dialog is
        // actually dismissed.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            mProgressBarShown = false;
        }
    }

    /**
     * Creates and shows progress dialog.
     */
    protected void showProgressDialog() {
        // The flag is set first, so onSaveInstanceState records the dialog as shown even if state
        // is saved right after this call.
        mProgressBarShown = true;
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the dialog supplies its container later through
        // addContentView.
        LinearLayout progressLayout = (LinearLayout) inflater.inflate(R.layout.dialog_progressbar, null);

        ProgressWheel progressBar = progressLayout.findViewById(R.id.dialogProgress);
        progressBar.setBarColor(getResources().getColor(R.color.red));
        mProgressDialog = new Dialog(this);
        // requestFeature has to run before any content is added to the window, so FEATURE_NO_TITLE
        // comes before addContentView.
        mProgressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.addContentView(progressLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The dialog is not cancelable, so back presses and outside touches cannot close it; only
        // hideProgressDialog or onDestroy dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // The transparent window background leaves only the inflated layout with the red wheel
        // visible.
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Sets toolbar height to the action bar size defined by theme.
     */
    protected void updateToolbarHeight(Toolbar toolbar) {
        // Both the layout height and the minimum height are set to the theme's action bar size, so
        // the toolbar takes that size.
        int actionBarSize = getToolbarSize();
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height = actionBarSize;
        toolbar.setMinimumHeight(actionBarSize);
        toolbar.setLayoutParams(layoutParams);
    }

    /**
     * Updates no connection side padding
     */
    protected void updateOfflineViewPadding() {
        int padding = BaseApplication.getInstance().getPaddingData().getMainPadding();
        // The holder must be present, and its parent must be a LinearLayout because its params are
        // cast to LinearLayout.LayoutParams.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBottomNoConnectionHolder.getLayoutParams();
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        mBottomNoConnectionHolder.setLayoutParams(layoutParams);
    }

    /**
     * Shows and hides network error view with animation.
     */
    protected void showNetworkErrorView(String message) {
        // Padding and labels are refreshed on every call, even while the banner is visible, so a
        // new message replaces the old one in place.
        updateOfflineViewPadding();
        setBottomErrorLabels(message);

        // The banner fades in only from a hidden state; a banner that is already visible is not
        // animated again.
        if (mBottomNoConnectionHolder.getVisibility() != View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility is switched at animation start, so the view is shown while its
                    // alpha fades from 0 to 1 over 300 ms.
                    mBottomNoConnectionHolder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mBottomNoConnectionHolder.startAnimation(animation);
        }

        // Any pending hide is cancelled and rescheduled, so the banner stays
        // NETWORK_ERROR_DURATION after the latest call. With calls at 0 ms and 2000 ms, the
        // fade-out starts at 4500 ms and lasts 300 ms.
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

    protected void hideNetworkErrorToastView() {
        // Only a visible banner is faded out; calling this while it is gone leaves any pending
        // runnable untouched.
        if (mBottomNoConnectionHolder.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only when the fade ends, so the 300 ms fade-out is seen.
                    mBottomNoConnectionHolder.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mBottomNoConnectionHolder.startAnimation(animation);

            // Cancels the scheduled auto-hide when the banner is hidden early, so it does not fire
            // later.
            if (mNetworkErrorRunnable != null) {
                mNetworkErrorHandler.removeCallbacks(mNetworkErrorRunnable);
                mNetworkErrorRunnable = null;
            }
        }
    }

    /**
     * Get action bar size defined by theme
     */
    protected int getToolbarSize() {
        // Resolves actionBarSize from the theme. getDimensionPixelSize returns the -1 default if
        // the attribute has no value, and the TypedArray is recycled after use as its API
        // requires.
        int[] textSizeAttr = new int[]{R.attr.actionBarSize};
        TypedValue typedValue = new TypedValue();
        TypedArray actionBarSize = obtainStyledAttributes(typedValue.data, textSizeAttr);
        int actionBar = actionBarSize.getDimensionPixelSize(0, -1);
        actionBarSize.recycle();
        return actionBar;
    }

    /**
     * Handle scroll view toolbar elevation and title update if scrolled out of view
     */
    public void handleToolbarElevation(final ObservableScrollView scrollView, final String title) {
        // offset is the scroll distance in pixels within which the title stays hidden. With offset
        // 100, scrollY 50 shows the separator but no title, and scrollY 150 shows both.
        final int offset = getResources().getDimensionPixelSize(R.dimen.header_title_offset);
        // Posted to run after the pending layout pass, so the separator and title match the
        // current scroll position before any scroll event arrives. An exception here, such as a
        // null separator, is recorded to Crashlytics instead of crashing.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mToolbarSeparator.setVisibility(scrollView.getScrollY() > 0 ? View.VISIBLE : View.INVISIBLE);
                    updateTitleAfterScroll(scrollView.getScrollY() <= offset, title);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        });
        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

                // These callback updates are not wrapped in try, so mToolbarSeparator must be
                // non-null once scrolling starts.
                if (scrollY <= 0) {
                    mToolbarSeparator.setVisibility(View.INVISIBLE);
                } else {
                    mToolbarSeparator.setVisibility(View.VISIBLE);
                }
                updateTitleAfterScroll(scrollY <= offset, title);
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });
    }

    /**
     * Handle toolbar elevation and title update if scrolled out of view
     */
    public void handleToolbarElevation(RecyclerView recyclerView, final String title) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Requires a LinearLayoutManager (or a subclass) and an attached adapter; an empty
                // list leaves the separator and title unchanged.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null && recyclerView.getAdapter().getItemCount() > 0) {

                    // we have first visible item in RecyclerView, we check two things - if
                    // it is TOP item (sticky top) and if it's completely visible (top offset is 0)
                    if (layoutManager.findFirstVisibleItemPosition() <= 0) {

                        // findFirstVisibleItemPosition returns -1 (NO_POSITION) when nothing is
                        // laid out, and the <= 0 test covers that case too. findViewByPosition(0)
                        // then returns null and nothing changes. A top of exactly 0 means the list
                        // is unscrolled.
                        View view = layoutManager.findViewByPosition(0);
                        if (view != null) {
                            // it is in visible area, check top offset
                            if (Math.abs(view.getTop()) == 0) {
                                // not scrolled for elevation
                                mToolbarSeparator.setVisibility(View.INVISIBLE);
                            } else {
                                mToolbarSeparator.setVisibility(View.VISIBLE);
                            }

                            // hide title
                            updateTitleAfterScroll(true, title);
                        }
                    } else {
                        // TOP item is no longer visible (we scrolled)
                        mToolbarSeparator.setVisibility(View.VISIBLE);
                        // Once the first item is off screen, the separator stays visible and the
                        // title shows, however far the list is scrolled.
                        updateTitleAfterScroll(false, title);
                    }
                }
            }
        });
    }

    /**
     * Updates toolbar title after scroll.
     * Hides title if hideTitle is true, otherwise shows it.
     */
    public void updateTitleAfterScroll(boolean hideTitle, String title) {
        // A null or empty title leaves the toolbar title untouched, so screens without a title can
        // still use the scroll helpers.
        if (!TextUtils.isEmpty(title)) {
            if (hideTitle) {
                setTitle(null);
            } else {
                setTitle(title);
            }
        }
    }

    /**
     * Simple action toast popup.
     * Show toast popup with animation
     */
    public void showToast(final View toast, final int icon, final int string) {

        // Tint, icon and text are applied on every call, even while a toast is already shown, so a
        // repeated call changes the label without restarting the hide timer.
        BaseApplication.getInstance().getColoringUtils().tintToast(toast);
        ImageView toastICon = toast.findViewById(R.id.toast_icon);
        TextView toastText = toast.findViewById(R.id.toast_label);
        toastICon.setImageResource(icon);
        toastText.setText(string);

        // timer already showing
        if (mTimer != null) {
            // A non-null mTimer means a toast is still being shown. For example, calls at 0 s and
            // 1 s both update the label, but the toast still starts hiding 3 s after the first
            // call.
            return;
        }

        // Scales from 0 to full size around the view's centre over 200 ms; the clearAnimation call
        // below drops any animation still running on the view.
        Animation scaleDown = new ScaleAnimation(0, 1, 0, 1,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleDown.setDuration(200);
        scaleDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                toast.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        toast.clearAnimation();
        toast.startAnimation(scaleDown);

        // start new timer to automatically hide toast after some time
        mTimer = new Timer();
        // java.util.Timer runs the task on its own thread, so the hide animation is posted to the
        // main looper before any view is touched.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Animation scaleUp = new ScaleAnimation(1, 0, 1, 0,
                                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                        scaleUp.setDuration(200);
                        scaleUp.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                toast.setVisibility(View.GONE);
                                // mTimer is cleared only after the 200 ms shrink finishes, and
                                // that is what lets the next showToast call animate again.
                                mTimer = null;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        toast.startAnimation(scaleUp);
                    }
                });
            }
        }, 3000);
    }

    /**
     * Sets colors of bottom no connection views.
     */
    private void updateErrorViewColors() {
        // Skipped for layouts without the bottom banner. The background and the icon circle switch
        // between dark and light drawables, while the icon is tinted white in both modes.
        if (mBottomNoConnectionHolder != null) {
            BaseApplication.getInstance().getColoringUtils().tintBlackText(mBottomNoConnectionTitle);
            BaseApplication.getInstance().getColoringUtils().tintGrayText(mBottomNoConnectionMessage);

            mBottomNoConnectionHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.no_connection_background_dark : R.drawable.no_connection_background);
            mBottomNoConnectionImage.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_red_dark : R.drawable.circle_red);
            BaseApplication.getInstance().getColoringUtils().tintAlwaysWhiteIcon(mBottomNoConnectionImage);
        }
    }

    /**
     * Set views colors to Full size screen no connection.
     */
    private void updateFullscreenErrorColors() {
        // Skipped for layouts without the full-screen error. Title, message and icon are tinted,
        // the icon ring is chosen by mode, and the retry label gets a ripple and red text.
        if (mMainNoConnectionHolder != null) {
            BaseApplication.getInstance().getColoringUtils().tintBlackText(mMainNoConnectionTitle);
            BaseApplication.getInstance().getColoringUtils().tintGrayText(mMainNoConnectionMessage);
            BaseApplication.getInstance().getColoringUtils().tintRedIcon(mMainNoConnectionIcon);
            mMainNoConnectionIcon.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_border_gray_dark : R.drawable.circle_border_gray);

            BaseApplication.getInstance().getColoringUtils().ripple(mMainNoConnectionRetry);
            BaseApplication.getInstance().getColoringUtils().tintRedText(mMainNoConnectionRetry);
        }
    }

    /**
     * Sets texts to no connection views.
     */
    public void setFullscreenErrorLabels(String downloadError) {
        // Empty input shows the generic offline texts. Otherwise the error title is used and the
        // detail follows the error message after a blank line, so "Timeout" ends up as the error
        // message, two newlines, then Timeout. The full-screen views must exist.
        if (TextUtils.isEmpty(downloadError)) {
            mMainNoConnectionTitle.setText(R.string.no_connection_title);
            mMainNoConnectionMessage.setText(R.string.no_connection_message);
        } else {
            mMainNoConnectionTitle.setText(R.string.no_connection_error_title);
            FontLineHeightFixSpan.setText(mMainNoConnectionMessage, getString(R.string.no_connection_error_message) + "\n\n" + downloadError);
        }
    }

    public void setBottomErrorLabels(String downloadError) {
        // The same choice for the bottom banner, with its own texts; here the detail is joined to
        // the error message by a single space, so "Timeout" follows on the same line.
        if (TextUtils.isEmpty(downloadError)) {
            mBottomNoConnectionTitle.setText(R.string.no_connection_actualization_title);
            mBottomNoConnectionMessage.setText(R.string.no_connection_actualization_message);
        } else {
            mBottomNoConnectionTitle.setText(R.string.no_connection_error_title);
            FontLineHeightFixSpan.setText(mBottomNoConnectionMessage, getString(R.string.no_connection_error_message) + " " + downloadError);
        }
    }

    /**
     * Update colors of full size screen loading shimmers.
     */
    public void updateFullSizeLoadingColors(ShimmerFrameLayout shimmerFrameLayout) {
        // Expects the full-size timeline loader layout. The eight rows may be absent because
        // updateLoadingRowColors skips null, but the sticky holder and its five placeholders are
        // used directly and must exist.
        View separator1 = findViewById(R.id.timeline_loading_separator_1);
        View separator2 = findViewById(R.id.timeline_loading_separator_2);
        View separator3 = findViewById(R.id.timeline_loading_separator_3);
        View separator4 = findViewById(R.id.timeline_loading_separator_4);
        View separator5 = findViewById(R.id.timeline_loading_separator_5);
        View separator6 = findViewById(R.id.timeline_loading_separator_6);
        View separator7 = findViewById(R.id.timeline_loading_separator_7);

        BaseApplication.getInstance().getColoringUtils().tintSeparator(separator1);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(separator2);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(separator3);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(separator4);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(separator5);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(separator6);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(separator7);

        final View row1 = findViewById(R.id.timeline_loading_row_1);
        final View row2 = findViewById(R.id.timeline_loading_row_2);
        final View row3 = findViewById(R.id.timeline_loading_row_3);
        final View row4 = findViewById(R.id.timeline_loading_row_4);
        final View row5 = findViewById(R.id.timeline_loading_row_5);
        final View row6 = findViewById(R.id.timeline_loading_row_6);
        final View row7 = findViewById(R.id.timeline_loading_row_7);
        final View row8 = findViewById(R.id.timeline_loading_row_8);

        updateLoadingRowColors(row1);
        updateLoadingRowColors(row2);
        updateLoadingRowColors(row3);
        updateLoadingRowColors(row4);
        updateLoadingRowColors(row5);
        updateLoadingRowColors(row6);
        updateLoadingRowColors(row7);
        updateLoadingRowColors(row8);

        View stickyPlaceholderHolder = findViewById(R.id.loading_placeholder_sticky_holder);
        stickyPlaceholderHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_sticky_loader_dark : R.color.bckg_sticky_loader);

        View stickyPlaceholderAuthor = findViewById(R.id.loading_placeholder_sticky_1);
        stickyPlaceholderAuthor.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);

        View stickyPlaceholderLogo = findViewById(R.id.loading_placeholder_sticky_2);
        stickyPlaceholderLogo.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);

        View stickyPlaceholderTitle = findViewById(R.id.loading_placeholder_sticky_3);
        stickyPlaceholderTitle.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);

        View stickyPlaceholderTopic = findViewById(R.id.loading_placeholder_sticky_4);
        stickyPlaceholderTopic.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);

        View stickyPlaceholderArrow = findViewById(R.id.loading_placeholder_sticky_5);
        stickyPlaceholderArrow.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);

        // A new Shimmer is set so the sweep uses the current mode's base and highlight colors.
        shimmerFrameLayout.setShimmer(getShimmer());
    }

    /**
     * Update Shimmer colors for loader with direct items only.
     */
    public void updateShimmerLoadingColors(View loaderContainer) {
        // Does nothing when the container has no shimmer_view_container. Otherwise the container
        // itself is treated as a row, and its placeholders are recolored.
        ShimmerFrameLayout shimmerFrameLayout = loaderContainer.findViewById(R.id.shimmer_view_container);
        if (shimmerFrameLayout != null) {
            shimmerFrameLayout.setShimmer(getShimmer());

            updateLoadingRowColors(loaderContainer);
        }
    }

    /**
     * Simply sets colors to placeholder views.
     */
    public void updateLoadingRowColors(View row) {
        // A null row is skipped, but a non-null row must contain all six placeholders.
        if (row != null) {
            View placeholder1 = row.findViewById(R.id.loading_placeholder_1);
            View placeholder2 = row.findViewById(R.id.loading_placeholder_2);
            View placeholder3 = row.findViewById(R.id.loading_placeholder_3);
            View placeholder4 = row.findViewById(R.id.loading_placeholder_4);
            View placeholder5 = row.findViewById(R.id.loading_placeholder_5);
            View placeholder6 = row.findViewById(R.id.loading_placeholder_6);

            placeholder1.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
            placeholder2.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
            placeholder3.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
            placeholder4.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
            placeholder5.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
            placeholder6.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.shimmer_loader_bckg_dark : R.drawable.shimmer_loader_bckg);
        }
    }

    public Shimmer getShimmer() {
        // Built fresh on each call from the current mode: gray border base, shimmer highlight, a
        // 1.2 s sweep, intensity and dropoff of 0.9, and a fully opaque base.
        return new Shimmer.ColorHighlightBuilder()
                .setBaseColor(ContextCompat.getColor(this, BaseApplication.getInstance().isDarkModeActive() ? R.color.gray_border_dark : R.color.gray_border))
                .setHighlightColor(ContextCompat.getColor(this, BaseApplication.getInstance().isDarkModeActive() ? R.color.shimmer_dark : R.color.shimmer))
                .setDuration(1200L)
                .setIntensity(0.9f)
                .setDropoff(0.9f)
                .setBaseAlpha(1.0f)
                .build();
    }

    /**
     * Informs if device is in portrait orientation.
     */
    public boolean isPortrait() {
        // Any orientation value other than portrait returns false.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * Returns choice bottom dialog.
     */
    public ChoiceBottomDialog getChoiceDialog() {
        return mChoiceDialog;
    }

    /**
     * Called by the retry label's click listener set in onPostCreate.
     */
    public void onFullScreenErrorRefreshClick() {
        // reload items (overriden)
    }

    /**
     * Compares stored amount of subscriptions with current to satisfy premium benefits changes.
     * Also reloads subscriptions if user is logged in and at least 1 minute passed since last success subscriptions load.
     */
    private void reloadSubsIfNeeded() {
        // Users who are not logged in skip the whole check, including the stored-count update.
        if (!BaseApplication.getInstance().isUserLoggedIn()) {
            return;
        }

        // if stored amount of subs differs, mark subscriptions for reload
        int numberOfActiveSubs = BaseApplication.getInstance().getSubscriptionsData().getValidSubscriptions().size();
        // On first run the stored count is null, so no comparison is made. For example, a stored 2
        // and 3 valid subscriptions now marks a reload.
        if (BaseApplication.getInstance().getAppData().mLastKnownNumberOfActiveSubscriptions != null && BaseApplication.getInstance().getAppData().mLastKnownNumberOfActiveSubscriptions != numberOfActiveSubs) {
            BaseApplication.getInstance().getAppData().reloadSubscriptions = true;
        }

        // we should reload if there was more than 1 minute between last subscription load and now
        Date lastSubscriptionLoad = BaseApplication.getInstance().getSharedPrefsData().getLastSuccessSubscriptionLoad();
        if (lastSubscriptionLoad == null) {
            // never loaded, reload
            BaseApplication.getInstance().getAppData().reloadSubscriptions = true;
        } else {
            // compare number of minutes
            long diffInMillis = new Date().getTime() - lastSubscriptionLoad.getTime();
            // toMinutes truncates, so this check sets the flag only from two whole minutes on: 119
            // s gives 1 and no reload, while 120 s gives 2 and a reload.
            long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diffInMillis);
            if (diffInMinutes > 1) {
                BaseApplication.getInstance().getAppData().reloadSubscriptions = true;
            }
        }

        // load actual number of subscriptions and store it for comparision next time
        BaseApplication.getInstance().getAppData().mLastKnownNumberOfActiveSubscriptions = BaseApplication.getInstance().getSubscriptionsData().getValidSubscriptions().size();

        // This method never sets reloadSubscriptions back to false, so a pending reload carries
        // over to later resumes until a connection is available.
        if (BaseApplication.getInstance().getAppData().reloadSubscriptions) {
            // if not connected, we keep flag for reload in next resume
            if (NetworkingUtils.isConnected(this)) {
                // reload subscriptions
                SubscriptionsService.loadSubscriptions(this);
            }
        }
    }

    /**
     * Sets custom height to placeholder image part in Fullscreen platform view for Phones in portrait orientation only
     */
    public void setPlaceholderImageHeight(ImageView imageView) {
        // Only phones in portrait get a custom height, and dpHeight is the screen height in dp.
        // For example, 1920 px at density 3.0 is 640 dp and gets the regular height, while 1600 px
        // is about 533 dp and gets the smaller one.
        if (!BaseApplication.getInstance().isRunningOnTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

            // on smaller screens use smaller height so it won't be too huge
            if (dpHeight < 620) {
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.fullsize_image_height_smaller_size);
            } else {
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.fullsize_image_height);
            }
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Stores the string extra that getBeamReferer reads back in the started activity; a null
     * referer reads back as null.
     */
    public static void addBeamRefererToIntent(Intent intent, String beamReferer) {
        intent.putExtra(PARAM_BEAM_REFERER, beamReferer);
    }

    public String getBeamReferer() {
        return getIntent().getStringExtra(PARAM_BEAM_REFERER);
    }

    /**
     * Pairs with isOpenedFromNotification through the same extra key.
     */
    public static void addOpenedFromNotificationToIntent(Intent intent, boolean openedFromNotification) {
        intent.putExtra(PARAM_OPENED_FROM_NOTIFICATION, openedFromNotification);
    }

    public boolean isOpenedFromNotification() {
        return getIntent().getBooleanExtra(PARAM_OPENED_FROM_NOTIFICATION, false);
    }

    /**
     * As soon as there is Beam session, measure each second used by the user and store it to realm Beam session.
     */
    public void startBeamListingTimer() {
        // Starting twice is harmless: while mBeamTimer exists, the call does nothing.
        if (mBeamTimer == null) {
            mBeamTimer = new Timer();
            // Runs on the timer's own thread, first after 1 s and then every second. Each tick
            // opens and closes its own Realm instance, because a Realm instance is tied to the
            // thread that opened it.
            mBeamTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // update time in realm for each passing second
                    String sessionId = getBeamListingSessionId();
                    // getBeamListingSessionId returns null by default, so ticks do nothing unless
                    // a subclass supplies an id.
                    if (sessionId != null) {
                        Realm realm = Realm.getDefaultInstance();
                        BeamListingSession listingSession = BeamListingSession.find(realm, sessionId);
                        if (listingSession != null) {
                            // An exception that escapes a TimerTask ends the Timer's thread, so an
                            // IllegalStateException from increaseTimer is swallowed to keep later
                            // ticks running.
                            try {
                                listingSession.increaseTimer();
                            } catch (IllegalStateException e) {
                                // ignored
                            }
                        }
                        realm.close();
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Cancels the timer so no further ticks are scheduled and resets the field so
     * startBeamListingTimer can start again, then closes the session.
     */
    public void stopBeamListingTimer() {
        if (mBeamTimer != null) {
            mBeamTimer.cancel();
            mBeamTimer = null;
        }

        finishBeamSession();
    }

    /**
     * Uses its own Realm instance on the calling thread and closes it afterwards; does nothing
     * without a session id or a stored session for it.
     */
    public void finishBeamSession() {
        // finish open session
        String sessionId = getBeamListingSessionId();
        if (sessionId != null) {
            Realm realm = Realm.getDefaultInstance();
            BeamListingSession listingSession = BeamListingSession.find(realm, sessionId);
            if (listingSession != null) {
                listingSession.finishSession(realm);
            }
            realm.close();
        }
    }

    public String getBeamListingSessionId() {
        // Returning null by default turns the Beam timer ticks and finishBeamSession into no-ops.
        return null;
    }
}
