/*
 * Wires a NavigationDrawerFragment to the views of its inflated drawer layout and later undoes
 * that wiring. The constructor looks up each required view under the given source view and stores
 * it in a field of the fragment. For clickable rows it also attaches a listener that forwards the
 * click to a no-argument handler method on the fragment. unbind() reverses both steps: it clears
 * the fragment's view fields, detaches every listener and drops this object's own view references,
 * and it may succeed only once.
 */
package com.zenririx.android.minutapominute;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

/**
 * Holds the only link from the clickable views back to the fragment, through the listeners it
 * installs, so the fragment must call unbind() before it drops the views it bound.
 */
public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind(); unbind() uses a null here to detect a
   * second call.
   */
  private NavigationDrawerFragment target;

  /**
   * Each view field below keeps a view that received a click listener, so unbind() can detach that
   * listener later. Some of these views are also stored on the fragment, and others, such as the
   * night mode row, are held only here.
   */
  private View view7f0901d1;

  private View view7f090254;

  private View view7f090274;

  private View view7f090229;

  private View view7f0901df;

  private View view7f0901e2;

  private View view7f090238;

  private View view7f0901cd;

  private View view7f0901f1;

  private View view7f0901f0;

  private View view7f0901e6;

  private View view7f0901e4;

  private View view7f0901d0;

  private View view7f0901cc;

  private View view7f0901d6;

  private View view7f0901e1;

  private View view7f0901db;

  /**
   * The source view must contain every requested id. A missing view or one of the wrong class
   * stops construction with an exception, so a layout change that drops any of these ids fails
   * here and not at first use.
   */
  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field only so the lookup error can say which binding failed.
    target.colorHolder = Utils.findRequiredViewAsType(source, R.id.colorHolder, "field 'colorHolder'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ObservableScrollView.class);
    // This is an untyped lookup, so the fragment receives a plain View with no cast.
    target.mTopSeparator = Utils.findRequiredView(source, R.id.separator, "field 'mTopSeparator'");
    target.mSwitchSport = Utils.findRequiredViewAsType(source, R.id.menu_switchSport, "field 'mSwitchSport'", SwitchCompat.class);
    target.mSwitchOpenLinksExternally = Utils.findRequiredViewAsType(source, R.id.menu_switchLinksExternally, "field 'mSwitchOpenLinksExternally'", SwitchCompat.class);
    target.mSwitchAudioScroll = Utils.findRequiredViewAsType(source, R.id.menu_switchAudio, "field 'mSwitchAudioScroll'", SwitchCompat.class);
    target.mTimeZoneHolder = Utils.findRequiredViewAsType(source, R.id.menu_timeZoneHolder, "field 'mTimeZoneHolder'", LinearLayout.class);
    target.mSwitchSlovakTimeZone = Utils.findRequiredViewAsType(source, R.id.menu_timeZoneSwitch, "field 'mSwitchSlovakTimeZone'", SwitchCompat.class);
    target.mGoToWebLabel = Utils.findRequiredViewAsType(source, R.id.menu_go_to_web, "field 'mGoToWebLabel'", TextView.class);
    target.mGoToAppLabel = Utils.findRequiredViewAsType(source, R.id.menu_go_to_app, "field 'mGoToAppLabel'", TextView.class);
    // This view feeds both a fragment field and a click handler, so the error text names both.
    view = Utils.findRequiredView(source, R.id.menu_dennikApp, "field 'mOpenRegularAppHolder' and method 'onDennikAppClick'");
    target.mOpenRegularAppHolder = view;
    view7f0901d1 = view;
    // The listener filters rapid repeat clicks before doClick runs, so a double tap triggers the
    // handler once. The clicked view argument is ignored, and the handler takes no parameters.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // target is the final constructor parameter captured by the listener. Once unbind()
        // removes the listener, this call cannot reach a fragment whose fields have been cleared.
        target.onDennikAppClick();
      }
    });
    target.mOpenInZenriRixHolder = Utils.findRequiredView(source, R.id.menu_switchOpenInZenriRixHolder, "field 'mOpenInZenriRixHolder'");
    target.mSwitchOpenInZenriRix = Utils.findRequiredViewAsType(source, R.id.menu_switchOpenInZenriRix, "field 'mSwitchOpenInZenriRix'", SwitchCompat.class);
    target.mNightModeValue = Utils.findRequiredViewAsType(source, R.id.menu_nightModeValue, "field 'mNightModeValue'", TextView.class);
    target.mPlaybackSpeedValue = Utils.findRequiredViewAsType(source, R.id.menu_playbackSpeedValue, "field 'mPlaybackSpeedValue'", TextView.class);
    target.mMenuItemsHolder = Utils.findRequiredViewAsType(source, R.id.menu_items_holder, "field 'mMenuItemsHolder'", LinearLayout.class);
    target.mDeveloperHolder = Utils.findRequiredView(source, R.id.menu_developer_holder, "field 'mDeveloperHolder'");
    target.mDeveloperRefreshSetupHolder = Utils.findRequiredView(source, R.id.menu_developer_refresh_setup, "field 'mDeveloperRefreshSetupHolder'");
    target.mDeveloperTestArticleHolder = Utils.findRequiredView(source, R.id.menu_developer_test_article, "field 'mDeveloperTestArticleHolder'");
    target.mDeveloperTestLiveHolder = Utils.findRequiredView(source, R.id.menu_developer_test_live, "field 'mDeveloperTestLiveHolder'");
    // The view is fetched untyped because setOnClickListener needs only a View. The next line
    // casts the same object to TextView for the fragment's field.
    view = Utils.findRequiredView(source, R.id.navigation_login_button, "field 'mLoginButton' and method 'onLoginRegisterClick'");
    target.mLoginButton = Utils.castView(view, R.id.navigation_login_button, "field 'mLoginButton'", TextView.class);
    view7f090254 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLoginRegisterClick();
      }
    });
    // The user holder is stored untyped on the fragment, and it also opens the user handler when
    // tapped.
    view = Utils.findRequiredView(source, R.id.navigation_user_holder, "field 'mUserHolder' and method 'onUserClick'");
    target.mUserHolder = view;
    view7f090274 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onUserClick();
      }
    });
    // The user name and subscription label are display-only views, so they get no listener.
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.navigation_user_name, "field 'mUserName'", TextView.class);
    target.mUserLabel = Utils.findRequiredViewAsType(source, R.id.navigation_user_subscription, "field 'mUserLabel'", TextView.class);
    // The logout view is fetched untyped and then cast, like the login button, because it is both
    // a TextView field and a click source.
    view = Utils.findRequiredView(source, R.id.navigation_account_logout, "field 'mLogout' and method 'onSignoutClick'");
    target.mLogout = Utils.castView(view, R.id.navigation_account_logout, "field 'mLogout'", TextView.class);
    view7f090229 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSignoutClick();
      }
    });
    target.mUserForwardIcon = Utils.findRequiredViewAsType(source, R.id.navigation_user_forward_icon, "field 'mUserForwardIcon'", ImageView.class);
    target.mBookmarksCount = Utils.findRequiredViewAsType(source, R.id.menu_bookmarks_count, "field 'mBookmarksCount'", TextView.class);
    target.mAudioHolder = Utils.findRequiredView(source, R.id.navigation_audio_part_holder, "field 'mAudioHolder'");
    // Only a click handler is bound here, with no fragment field. The reference in view7f0901df is
    // the only way unbind() can reach this view again.
    view = Utils.findRequiredView(source, R.id.menu_nightModeHolder, "method 'onNightModeClick'");
    view7f0901df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNightModeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_playbackSpeedHolder, "method 'onPlaybackSpeedClick'");
    view7f0901e2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPlaybackSpeedClick();
      }
    });
    // Tapping the close view calls the fragment's close handler. Its reference is kept only in
    // view7f090238.
    view = Utils.findRequiredView(source, R.id.navigation_close, "method 'onCloseClick'");
    view7f090238 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_bookmarks, "method 'onBookmarksClick'");
    view7f0901cd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBookmarksClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_trending, "method 'onTrendingClick'");
    view7f0901f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTrendingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_tips, "method 'onTipsClick'");
    view7f0901f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTipsClick();
      }
    });
    // shareApp and aboutApp are bound like the on-prefixed handlers, because the binding depends
    // only on the method name and its empty parameter list.
    view = Utils.findRequiredView(source, R.id.menu_shareApp, "method 'shareApp'");
    view7f0901e6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.shareApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_rateOnPlay, "method 'onRateAppClick'");
    view7f0901e4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRateAppClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_dennik, "method 'onDennikClick'");
    view7f0901d0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDennikClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_aboutApp, "method 'aboutApp'");
    view7f0901cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.aboutApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_fontSize, "method 'onFontSizeClick'");
    view7f0901d6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFontSizeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_notifications_topics, "method 'onNotificationTopicsClick'");
    view7f0901e1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNotificationTopicsClick();
      }
    });
    // This is the last lookup. It also fails construction if the id is missing, even though every
    // earlier binding has already been applied to the fragment.
    view = Utils.findRequiredView(source, R.id.menu_important_notifications, "method 'onImportantNotificationClick'");
    view7f0901db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImportantNotificationClick();
      }
    });
  }

  /**
   * Clears what the constructor set, in two passes: first the fragment's fields, then the
   * listeners and the view references held here.
   */
  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // A second call finds target already null and throws, so callers must pair each binding with
    // exactly one unbind().
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the remaining work, and the local copy carries the fragment
    // through the rest of the method. Any later call therefore sees the cleared state.
    this.target = null;

    // Nulling every view field leaves the fragment holding no references to views of this layout.
    // Any later use of these fields must check for null or wait for a new binding.
    target.colorHolder = null;
    target.mScrollView = null;
    target.mTopSeparator = null;
    target.mSwitchSport = null;
    target.mSwitchOpenLinksExternally = null;
    target.mSwitchAudioScroll = null;
    target.mTimeZoneHolder = null;
    target.mSwitchSlovakTimeZone = null;
    target.mGoToWebLabel = null;
    target.mGoToAppLabel = null;
    // mOpenRegularAppHolder, mLoginButton, mUserHolder and mLogout are cleared here, and their
    // listeners are removed below through the view fields of this class.
    target.mOpenRegularAppHolder = null;
    target.mOpenInZenriRixHolder = null;
    target.mSwitchOpenInZenriRix = null;
    target.mNightModeValue = null;
    target.mPlaybackSpeedValue = null;
    target.mMenuItemsHolder = null;
    target.mDeveloperHolder = null;
    target.mDeveloperRefreshSetupHolder = null;
    target.mDeveloperTestArticleHolder = null;
    target.mDeveloperTestLiveHolder = null;
    target.mLoginButton = null;
    target.mUserHolder = null;
    target.mUserName = null;
    target.mUserLabel = null;
    target.mLogout = null;
    target.mUserForwardIcon = null;
    target.mBookmarksCount = null;
    target.mAudioHolder = null;

    // Removing each listener breaks the path from the view to the fragment through the captured
    // target, so a view that outlives this binding cannot call a handler later. Each field is
    // nulled right after its listener is removed, so this object keeps no views.
    view7f0901d1.setOnClickListener(null);
    view7f0901d1 = null;
    view7f090254.setOnClickListener(null);
    view7f090254 = null;
    view7f090274.setOnClickListener(null);
    view7f090274 = null;
    view7f090229.setOnClickListener(null);
    view7f090229 = null;
    view7f0901df.setOnClickListener(null);
    view7f0901df = null;
    view7f0901e2.setOnClickListener(null);
    view7f0901e2 = null;
    view7f090238.setOnClickListener(null);
    view7f090238 = null;
    view7f0901cd.setOnClickListener(null);
    view7f0901cd = null;
    view7f0901f1.setOnClickListener(null);
    view7f0901f1 = null;
    view7f0901f0.setOnClickListener(null);
    view7f0901f0 = null;
    view7f0901e6.setOnClickListener(null);
    view7f0901e6 = null;
    view7f0901e4.setOnClickListener(null);
    view7f0901e4 = null;
    view7f0901d0.setOnClickListener(null);
    view7f0901d0 = null;
    view7f0901cc.setOnClickListener(null);
    view7f0901cc = null;
    view7f0901d6.setOnClickListener(null);
    view7f0901d6 = null;
    view7f0901e1.setOnClickListener(null);
    view7f0901e1 = null;
    // This mirrors the final binding in the constructor. Every listener installed there is removed
    // here, in the same order as the field declarations.
    view7f0901db.setOnClickListener(null);
    view7f0901db = null;
  }
}
