/*
 * Runs the app's navigation drawer panel. It binds the drawer layout's views, saves each switch
 * and dialog choice through BaseApplication's shared-prefs data, and builds the category list from
 * MpmMenu records read from Realm. onCreateView binds the views and wires the switches. onResume
 * then re-reads stored state and refreshes every row, so a setting changed on another screen
 * appears whenever the fragment resumes. The host must implement NavigationDrawerCallbacks and
 * must also be a MainActivity, because several handlers cast getActivity() to it to close the
 * drawer, recolor the screen or show the logout dialog. Category taps reach the host through
 * onCategorySelected, and updateColors re-tints the panel when the theme changes.
 */
package com.zenririx.android.minutapominute;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.minutapominute.audio.PlaybackSpeed;
import com.zenririx.android.minutapominute.models.MpmMenu;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.services.SetupService;
import com.zenririx.android.minutapominute.ui.AboutActivity;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.ImportantNotificationsActivity;
import com.zenririx.android.minutapominute.ui.LiveActivity;
import com.zenririx.android.minutapominute.ui.NewMpmDetailActivity;
import com.zenririx.android.minutapominute.ui.NotificationTopicsActivity;
import com.zenririx.android.minutapominute.ui.TrendingTopicsActivity;
import com.zenririx.android.minutapominute.ui.auth.ProfileActivity;
import com.zenririx.android.minutapominute.ui.auth.RegisterLauncherActivity;
import com.zenririx.android.minutapominute.ui.bookmarks.list.BookmarksActivity;
import com.zenririx.android.minutapominute.ui.mpm.utils.DennikArticleOpenner;
import com.zenririx.android.minutapominute.utils.OnSingleClickListener;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle order matters: onAttach stores the callbacks, onCreateView binds views, and onResume
 * fills them. The package-visible refresh methods (updateColors, updateSportSwitchState, showMenu,
 * showBookmarksCount, showHideUserMenuItems) touch bound views or getView(), so callers may use
 * them only after onCreateView has run.
 */
public class NavigationDrawerFragment extends Fragment {

  /**
   * Delay in milliseconds before the sport switch handler closes the drawer. onCategorySelected is
   * called at once, and the drawer closes 330 ms later.
   */
  private static final int DURATION_POST_DELAYED_CLOSE_DRAWER = 330;

  /**
   * Root panel whose background updateColors tints with the secondary screen color.
   */
  @BindView(R.id.colorHolder)
  LinearLayout colorHolder;
  /**
   * Its scroll offset decides whether mTopSeparator is shown: hidden at offset 0 or less, visible
   * otherwise.
   */
  @BindView(R.id.scrollView)
  ObservableScrollView mScrollView;
  /**
   * showMenu removes every child from this container and inflates the menu rows again on each
   * call, so it never holds stale rows.
   */
  @BindView(R.id.menu_items_holder)
  LinearLayout mMenuItemsHolder;
  /**
   * Shown only while no user is logged in, as decided by showHideUserMenuItems.
   */
  @BindView(R.id.navigation_login_button)
  TextView mLoginButton;
  @BindView(R.id.navigation_account_logout)
  TextView mLogout;
  /**
   * Starts from isAlsoSportNewsActive. Toggling it may reload the currently selected category
   * through the host.
   */
  @BindView(R.id.menu_switchSport)
  SwitchCompat mSwitchSport;
  /**
   * Holds the label for the stored night mode state. showNightModeRow writes it, and updateColors
   * tints it red.
   */
  @BindView(R.id.menu_nightModeValue)
  TextView mNightModeValue;
  /**
   * Visible only inside mOpenInZenriRixHolder, which showHideOpenInZenriRix hides when
   * DennikArticleOpenner reports the app is not installed.
   */
  @BindView(R.id.menu_switchOpenInZenriRix)
  SwitchCompat mSwitchOpenInZenriRix;
  @BindView(R.id.menu_switchLinksExternally)
  SwitchCompat mSwitchOpenLinksExternally;
  @BindView(R.id.menu_switchOpenInZenriRixHolder)
  View mOpenInZenriRixHolder;
  @BindView(R.id.menu_dennikApp)
  View mOpenRegularAppHolder;
  /**
   * This label and mGoToAppLabel get their text once in onCreateView, from string resources with a
   * formatted argument.
   */
  @BindView(R.id.menu_go_to_web)
  TextView mGoToWebLabel;
  @BindView(R.id.menu_go_to_app)
  TextView mGoToAppLabel;
  /**
   * Bound in onResume by showTimeZoneOption rather than in onCreateView, so its listener is set
   * again on each resume.
   */
  @BindView(R.id.menu_timeZoneSwitch)
  SwitchCompat mSwitchSlovakTimeZone;
  @BindView(R.id.menu_timeZoneHolder)
  LinearLayout mTimeZoneHolder;
  @BindView(R.id.navigation_user_holder)
  View mUserHolder;
  @BindView(R.id.navigation_user_name)
  TextView mUserName;
  @BindView(R.id.navigation_user_subscription)
  TextView mUserLabel;
  @BindView(R.id.navigation_user_forward_icon)
  ImageView mUserForwardIcon;
  /**
   * These developer rows get click listeners only in showDeveloperMenu, and only while developer
   * mode is on.
   */
  @BindView(R.id.menu_developer_holder)
  View mDeveloperHolder;
  @BindView(R.id.menu_developer_refresh_setup)
  View mDeveloperRefreshSetupHolder;
  @BindView(R.id.menu_developer_test_article)
  View mDeveloperTestArticleHolder;
  @BindView(R.id.menu_developer_test_live)
  View mDeveloperTestLiveHolder;
  /**
   * Badge with the logged-in user's bookmark count. showBookmarksCount hides it when the count is
   * 0 or when no one is logged in.
   */
  @BindView(R.id.menu_bookmarks_count)
  TextView mBookmarksCount;
  @BindView(R.id.menu_playbackSpeedValue)
  TextView mPlaybackSpeedValue;
  /**
   * Thin line at the top of the panel. It is invisible while the scroll view sits at its top and
   * visible once it is scrolled.
   */
  @BindView(R.id.separator)
  View mTopSeparator;
  @BindView(R.id.menu_switchAudio)
  SwitchCompat mSwitchAudioScroll;
  @BindView(R.id.navigation_audio_part_holder)
  View mAudioHolder;

  /**
   * Set from the host context in onAttach and cleared in onDetach. Every call through it therefore
   * needs the fragment to be attached, or it is null.
   */
  private NavigationDrawerCallbacks mCallbacks;

  /**
   * setDebug(true) makes ButterKnife log its binding steps. setHasOptionsMenu lets the fragment
   * take part in the options menu.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.setDebug(true);
    setHasOptionsMenu(true);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
  }

  /**
   * Each refresh reads current stored or app-wide state, so the order of these calls does not
   * change the result. showMenu rebuilds every category row on each resume.
   */
  @Override
  public void onResume() {
    super.onResume();

    showTimeZoneOption();
    showNotificationTopicsCount();
    showHideUserMenuItems();
    showHideOpenInZenriRix();
    showNightModeRow();
    showPlaybackSpeedRow();
    showMenu();
    showDeveloperMenu();
    showBookmarksCount();
    showNeuralAudioSettings();
  }

  /**
   * The host must implement NavigationDrawerCallbacks. A failed cast is rethrown with a message
   * naming that requirement, so the mismatch shows up at attach time rather than on the first tap.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      mCallbacks = (NavigationDrawerCallbacks) context;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the host reference so a detached fragment does not keep its old activity reachable.
    mCallbacks = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    ButterKnife.bind(this, rootView);

    //SPORT
    boolean alsoSportNewsActive = BaseApplication.getInstance().getSharedPrefsData().isAlsoSportNewsActive();
    // The switch state is set before its listener is attached, so loading the stored value does
    // not run the save logic. The other switches below follow the same order.
    mSwitchSport.setChecked(alsoSportNewsActive);
    // On a toggle, the listener saves the new value first and then opens a Realm to find the
    // selected menu item. Only when that item is an important or main item does it ask the host to
    // reload it, so the feed follows the new sport setting. Other selections just keep the saved
    // flag.
    mSwitchSport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BaseApplication.getInstance().getSharedPrefsData().saveAlsoSportNews(isChecked);
        Realm realm = Realm.getDefaultInstance();
        MpmMenu selectedMenuItem = MpmMenu.getSelectedMenu(realm);

        if (selectedMenuItem != null && (selectedMenuItem.isImportant() || selectedMenuItem.isMainItem())) {
          // Uses a Handler on the calling thread, which is the main thread for a click listener.
          // The drawer closes after DURATION_POST_DELAYED_CLOSE_DRAWER, while the category
          // callback just below runs right away.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              closeDrawer();
            }
          }, DURATION_POST_DELAYED_CLOSE_DRAWER);

          mCallbacks.onCategorySelected(selectedMenuItem);
        }

        // Realm instances are reference-counted per thread. Each getDefaultInstance needs a
        // matching close, which runs here on both branches.
        realm.close();
      }
    });

    //OPEN LINKS EXTERNALLY
    boolean openLinksExternallyActive = BaseApplication.getInstance().getSharedPrefsData().isOpenLinksExternallyActive();
    mSwitchOpenLinksExternally.setChecked(openLinksExternallyActive);
    mSwitchOpenLinksExternally.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BaseApplication.getInstance().getSharedPrefsData().saveOpenLinksExternally(isChecked);
      }
    });

    //OPEN IN ZENRIRIX
    boolean openInZenriRixActive = BaseApplication.getInstance().getSharedPrefsData().isOpenInZenriRixActive();
    mSwitchOpenInZenriRix.setChecked(openInZenriRixActive);
    mSwitchOpenInZenriRix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BaseApplication.getInstance().getSharedPrefsData().saveOpenInZenriRix(isChecked);
      }
    });

    // Same pattern as the switches above: restore the stored value first, then save on each later
    // toggle.
    boolean audioScrollEnabled = BaseApplication.getInstance().getSharedPrefsData().isAudioScrollEnabled();
    mSwitchAudioScroll.setChecked(audioScrollEnabled);
    mSwitchAudioScroll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BaseApplication.getInstance().getSharedPrefsData().saveAudioScrollEnabled(isChecked);
      }
    });

    showNotificationTopicsCount();

    // The web label's argument is lower-cased before being passed to the format string. The app
    // label gets its argument unchanged.
    mGoToWebLabel.setText(getString(R.string.menu_dennik, "Dailynews.example".toLowerCase()));
    mGoToAppLabel.setText(getString(R.string.menu_dennik_app, "Daily News"));

    // Posted to the view's message queue so the check runs after the current layout pass and reads
    // a settled scroll position. Any exception is reported to Crashlytics instead of crashing the
    // drawer.
    mScrollView.post(new Runnable() {
      @Override
      public void run() {
        try {
          mTopSeparator.setVisibility(mScrollView.getScrollY() <= 0 ? View.INVISIBLE : View.VISIBLE);
        } catch (Exception e) {
          FirebaseCrashlytics.getInstance().recordException(e);
        }
      }
    });

    // Only onScrollChanged does work here. The separator toggles each time the offset crosses 0,
    // for example scrollY 12 shows it and 0 hides it.
    mScrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
      @Override
      public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (scrollY <= 0) {
          mTopSeparator.setVisibility(View.INVISIBLE);
        } else {
          mTopSeparator.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onDownMotionEvent() {
      }

      @Override
      public void onUpOrCancelMotionEvent(ScrollState scrollState) {
      }
    });

    return rootView;
  }

  /**
   * Taps while logged out do nothing. The request code ACTIVITY_PROFILE lets MainActivity
   * recognise the result when the profile screen returns.
   */
  @OnClick(R.id.navigation_user_holder)
  void onUserClick() {
    if (BaseApplication.getInstance().isUserLoggedIn()) {
      ProfileActivity.startActivity((MainActivity) getActivity(), MainActivity.ACTIVITY_PROFILE);
    }
  }

  @OnClick(R.id.menu_nightModeHolder)
  void onNightModeClick() {
    // Maps stored flags to the dialog index, and automatic wins over the on/off flag. For example,
    // automatic=true with night mode active still preselects 2, and automatic=false with
    // active=true gives 0.
    int selectedIndex;
    if (BaseApplication.getInstance().getSharedPrefsData().isNightModeAutomatic()) {
      selectedIndex = 2;
    } else if (BaseApplication.getInstance().getSharedPrefsData().isNightModeActive()) {
      selectedIndex = 0;
    } else {
      selectedIndex = 1;
    }

    // The list order must match both selectedIndex above and the which branches below: 0 dark on,
    // 1 dark off, 2 automatic. Only the wording of item 2 changes with system dark mode support.
    List<String> list = new ArrayList<>();
    list.add(getString(R.string.night_mode_dark_on));
    list.add(getString(R.string.night_mode_dark_off));
    if (BaseApplication.getInstance().isSystemWithDarkMode()) {
      list.add(getString(R.string.night_mode_auto_system));
    } else {
      list.add(getString(R.string.night_mode_auto_clock));
    }

    new MaterialDialog.Builder(getActivity())
      .title(R.string.menu_nightMode)
      .items(list)
      .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
        @Override
        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
          // Choices 0 and 1 set the mode and clear the automatic flag. Choice 2 sets automatic and
          // then calls changeNightModeIfAutomatic, which needs the flag already saved. Each choice
          // logs its value (ON, OFF or AUTO) under the same analytics event.
          if (which == 0) {
            BaseApplication.getInstance().getSharedPrefsData().saveNightMode(true);
            BaseApplication.getInstance().getSharedPrefsData().saveNightModeAutomatic(false);
            BaseApplication.getInstance().getAnalyticsTrackers().logEventWithValue("tmavy_rezim", "ON");
          } else if (which == 1) {
            BaseApplication.getInstance().getSharedPrefsData().saveNightMode(false);
            BaseApplication.getInstance().getSharedPrefsData().saveNightModeAutomatic(false);
            BaseApplication.getInstance().getAnalyticsTrackers().logEventWithValue("tmavy_rezim", "OFF");
          } else if (which == 2) {
            BaseApplication.getInstance().getSharedPrefsData().saveNightModeAutomatic(true);
            BaseApplication.getInstance().getSharedPrefsData().changeNightModeIfAutomatic(getContext());
            BaseApplication.getInstance().getAnalyticsTrackers().logEventWithValue("tmavy_rezim", "AUTO");
          }

          ((MainActivity) getActivity()).changeNightModeColors();
          // Runs after MainActivity has recolored, so the row label matches the new state.
          // Returning true tells MaterialDialogs to accept the selection.
          showNightModeRow();

          return true;
        }
      })
      .positiveText(R.string._set)
      .show();
  }

  @OnClick(R.id.menu_playbackSpeedHolder)
  void onPlaybackSpeedClick() {
    // The stored speed's enum ordinal is used as the preselected list index. The list below must
    // therefore follow the enum declaration order, because getPlaybackSpeed(which) converts the
    // chosen index back to a constant.
    int selectedIndex = BaseApplication.getInstance().getSharedPrefsData().getPlaybackSpeed().ordinal();

    List<String> list = new ArrayList<>();
    list.add(PlaybackSpeed.ZERO_EIGHT.label);
    list.add(PlaybackSpeed.ONE.label);
    list.add(PlaybackSpeed.ONE_TWO.label);
    list.add(PlaybackSpeed.ONE_FIVE.label);
    list.add(PlaybackSpeed.ONE_EIGHT.label);
    list.add(PlaybackSpeed.TWO.label);

    new MaterialDialog.Builder(getActivity())
      .title(R.string.menu_playback_speed)
      .items(list)
      .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
        @Override
        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
          // Saves the chosen speed, refreshes the row label, then notifies the app's audio manager
          // so it can apply the new speed.
          BaseApplication.getInstance().getSharedPrefsData().setPlaybackSpeed(PlaybackSpeed.getPlaybackSpeed(which));

          showPlaybackSpeedRow();
          BaseApplication.getInstance().getAudioManager().notifyAboutPlaybackSpeedChange();

          return true;
        }
      })
      .positiveText(R.string._set)
      .show();
  }

  @OnClick(R.id.navigation_login_button)
  void onLoginRegisterClick() {
    RegisterLauncherActivity.startActivity(getActivity());
  }

  /**
   * MainActivity owns the choice dialog. DIALOG_LOGOUT identifies the confirmation when
   * MainActivity handles the user's answer.
   */
  @OnClick(R.id.navigation_account_logout)
  void onSignoutClick() {
    ((MainActivity)getActivity()).getChoiceDialog().showDialog(MainActivity.DIALOG_LOGOUT, getString(R.string.signout_dialog_title),
      getString(R.string.signout_dialog_message, "Daily News"), getString(R.string.signout_dialog_signout), true);
  }

  @OnClick(R.id.navigation_close)
  public void onCloseClick() {
    closeDrawer();
  }

  /**
   * A logged-in user gets the bookmarks screen, started from a post on the fragment's view queue.
   * Otherwise the login flow starts with ACTIVITY_LOGIN_FOR_BOOKMARKS, so MainActivity can tell
   * why the login ran when it returns.
   */
  @OnClick(R.id.menu_bookmarks)
  void onBookmarksClick() {
    if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
      getView().post(new Runnable() {
        @Override
        public void run() {
          BookmarksActivity.start(getActivity());
        }
      });
    } else {
      RegisterLauncherActivity.startActivity((AppCompatActivity) getActivity(), MainActivity.ACTIVITY_LOGIN_FOR_BOOKMARKS);
    }
  }

  @OnClick(R.id.menu_trending)
  void onTrendingClick() {
    TrendingTopicsActivity.start(getActivity(), true);
  }

  @OnClick(R.id.menu_tips)
  void onTipsClick() {
    giveFeedback(getActivity());
  }

  @OnClick(R.id.menu_shareApp)
  void shareApp() {
    // Plain-text send intent wrapped in a chooser, so the user picks the sharing app each time.
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    String text = getString(R.string.share_app_text, getString(R.string.app_name), "#dailynews #live", "https://play.google.com/store/apps/details?id=sk.zenririx.cz.android.minutapominute");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    startActivity(Intent.createChooser(intent, getString(R.string._share_app)));
  }

  @OnClick(R.id.menu_rateOnPlay)
  void onRateAppClick() {
    // Goes through openGooglePlay, which falls back to the web store page when no app handles
    // market links.
    openGooglePlay("sk.zenririx.cz.android.minutapominute");
  }

  @OnClick(R.id.menu_dennik)
  void onDennikClick() {
    // A plain VIEW intent, so whichever app handles http links opens the address.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("http://www.dailynews.example/?ref=ampm"));
    startActivity(intent);
  }

  @OnClick(R.id.menu_dennikApp)
  void onDennikAppClick() {
    // If the app is installed, it opens through its custom URI scheme. Otherwise its store listing
    // opens instead.
    if (DennikArticleOpenner.isZenriRixInstalled(getContext())) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("dennikncz://open")));
    } else {
      openGooglePlay("cz.npress.zenririx.zenririx");
    }
  }

  @OnClick(R.id.menu_aboutApp)
  void aboutApp() {
    AboutActivity.start(getActivity());
  }

  @OnClick(R.id.menu_fontSize)
  void onFontSizeClick() {
    // Font changes are delegated to the host, which owns that screen.
    mCallbacks.showFontChangeScreen();
  }

  @OnClick(R.id.menu_notifications_topics)
  void onNotificationTopicsClick() {
    NotificationTopicsActivity.start(getActivity());
  }

  @OnClick(R.id.menu_important_notifications)
  void onImportantNotificationClick() {
    ImportantNotificationsActivity.start(getActivity());
  }

  /**
   * The row is visible only when isNotSlovakTimeZoneSet is true. The listener ignores isChecked,
   * because saveUsingSlovakTimeZone takes no argument. After saving, the host is told through
   * onTimeZoneSettingChange so it can redraw time values.
   */
  private void showTimeZoneOption() {
    mTimeZoneHolder.setVisibility(BaseApplication.getInstance().getSharedPrefsData().isNotSlovakTimeZoneSet() ? View.VISIBLE : View.GONE);

    boolean usingSlovakTimeZone = BaseApplication.getInstance().getSharedPrefsData().isUsingSlovakTimeZone();
    mSwitchSlovakTimeZone.setChecked(usingSlovakTimeZone);
    mSwitchSlovakTimeZone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BaseApplication.getInstance().getSharedPrefsData().saveUsingSlovakTimeZone();
        mCallbacks.onTimeZoneSettingChange();
      }
    });
  }

  /**
   * Builds a pre-filled feedback email: a mailto ACTION_SENDTO intent with recipient, subject and
   * a body of diagnostic lines. ctx is cast to AppCompatActivity to reach its window manager, so
   * callers must pass an activity, as onTipsClick does with getActivity().
   */
  private static void giveFeedback(Context ctx) {
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setData(Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@dailynews.example"});
    intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.email_feedback_subject, "2.2.5"));

    String message = ctx.getString(R.string.email_feedback_message);
    message += ctx.getString(R.string.email_feedback_message_app_version, "2.2.5 - 2250");

    message += ctx.getString(R.string.email_feedback_message_phone_os, Build.VERSION.RELEASE + " - API: " + Build.VERSION.SDK_INT);
    message += ctx.getString(R.string.email_feedback_message_phone, Build.MANUFACTURER + " - " + Build.MODEL);
    // Display.getSize fills the Point with the display's width and height in pixels. For example,
    // 1080 by 2340 becomes "1080x2340" in the body.
    Display display = ((AppCompatActivity) ctx).getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    message += ctx.getString(R.string.email_feedback_message_resolution, size.x + "x" + size.y);
    message += ctx.getString(R.string.email_feedback_message_browser, HtmlActivity.getBrowsersLabel(ctx));

    // The notification line is added only when notification data is stored. With user id "abc", an
    // empty push token, level 0, topics "x" and "y" and sport on, the appended text is " OS: abc /
    // AT: 0 / L: 0 / T: x,y / S: 1".
    if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData() != null) {
      OSDeviceState deviceState = OneSignal.getDeviceState();
      String userId = deviceState.getUserId();

      String additional = " OS: " + userId + " / AT: " + (TextUtils.isEmpty(deviceState.getPushToken()) ?  "0": "1") +
        " / L: " + (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().level == 0 ? "0" : "1") +
        " / T: " + TextUtils.join(",", BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getTopicsWithValues()) +
        " / S: " + (BaseApplication.getInstance().getSharedPrefsData().isAlsoSportNewsActive() ? "1" : "0");
      message += ctx.getString(R.string.email_feedback_message_notifications, additional);
    }
    intent.putExtra(Intent.EXTRA_TEXT, message);

    // When no installed app handles mailto intents, startActivity throws
    // ActivityNotFoundException, and a toast is shown instead.
    try {
      ctx.startActivity(intent);
    } catch (ActivityNotFoundException ex) {
      Toast.makeText(ctx, R.string._no_email_client, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Run on every resume, so the row appears or disappears to match whether the app is currently
   * installed. When the row is shown, the switch is re-synced from the stored preference.
   */
  private void showHideOpenInZenriRix() {
    if (DennikArticleOpenner.isZenriRixInstalled(getActivity())) {
      mOpenInZenriRixHolder.setVisibility(View.VISIBLE);

      boolean openInZenriRixActive = BaseApplication.getInstance().getSharedPrefsData().isOpenInZenriRixActive();
      mSwitchOpenInZenriRix.setChecked(openInZenriRixActive);
    } else {
      mOpenInZenriRixHolder.setVisibility(View.GONE);
    }
  }

  /**
   * Uses the same precedence as onNightModeClick: automatic first, then the on/off flag. The
   * automatic label depends on system dark mode support.
   */
  private void showNightModeRow() {
    if (BaseApplication.getInstance().getSharedPrefsData().isNightModeAutomatic()) {
      if (BaseApplication.getInstance().isSystemWithDarkMode()) {
        mNightModeValue.setText(R.string.night_mode_auto_system);
      } else {
        mNightModeValue.setText(R.string.night_mode_auto_clock);
      }
    } else if (BaseApplication.getInstance().getSharedPrefsData().isNightModeActive()) {
      mNightModeValue.setText(R.string.night_mode_dark_on);
    } else {
      mNightModeValue.setText(R.string.night_mode_dark_off);
    }
  }

  private void showPlaybackSpeedRow() {
    mPlaybackSpeedValue.setText(BaseApplication.getInstance().getSharedPrefsData().getPlaybackSpeed().label);
  }

  /**
   * The market scheme opens the store app. FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the
   * history stack once the user leaves it. Without a store app, startActivity throws, and the same
   * listing opens as a web page.
   */
  private void openGooglePlay(String applicationId) {
    Uri uri = Uri.parse("market://details?id=" + applicationId);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + applicationId)));
    }
  }

  /**
   * The host implements these methods. This fragment calls onCategorySelected after a category
   * choice or sport toggle, showFontChangeScreen from the font row, and onTimeZoneSettingChange
   * from the time zone switch.
   */
  public interface NavigationDrawerCallbacks {
    void onCategorySelected(MpmMenu menuItem);
    void showFontChangeScreen();
    void onTimeZoneSettingChange();
    void onFontSizeChange();
  }

  /**
   * Re-syncs the sport switch from storage for callers outside this fragment. The onCreateView
   * listener is still attached, so setChecked runs it whenever the stored value differs from the
   * shown state. After that, a main or important selection is sent to the host again.
   */
  void updateSportSwitchState() {
    boolean alsoSportNewsActive = BaseApplication.getInstance().getSharedPrefsData().isAlsoSportNewsActive();
    mSwitchSport.setChecked(alsoSportNewsActive);

    Realm realm = Realm.getDefaultInstance();
    MpmMenu selectedMenuItem = MpmMenu.getSelectedMenu(realm);

    if (selectedMenuItem != null && (selectedMenuItem.isMainItem() || selectedMenuItem.isImportant())) {
      mCallbacks.onCategorySelected(selectedMenuItem);
    }

    realm.close();
  }

  /**
   * showMenu runs first so the category rows are inflated with the current theme's check icon
   * before the rest of the panel is tinted. getView() is used throughout, so this must run only
   * while the view exists.
   */
  void updateColors() {
    showMenu();

    BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(colorHolder);
    // The layout must contain navigation_separator_1 to 29, navigation_header_1 to 6 and
    // navigation_label_1 to 19. The headers and labels must be TextViews for the tint methods.
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_1));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_2));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_3));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_4));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_5));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_6));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_7));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_8));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_9));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_10));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_11));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_12));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_13));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_14));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_15));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_16));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_17));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_18));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_19));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_20));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_21));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_22));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_23));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_24));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_25));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_26));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_27));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_28));
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(getView().findViewById(R.id.navigation_separator_29));
    // The scroll separator is tinted like the numbered layout separators, so it matches them
    // whenever it becomes visible.
    BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(mTopSeparator);

    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_header_1));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_header_2));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_header_3));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_header_4));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_header_5));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_header_6));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_1));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_2));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_3));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_4));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_5));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_6));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_7));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_8));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_9));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_10));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_11));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_12));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_13));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_14));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_15));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_16));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_17));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_18));
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_label_19));

    // The title and account heading use different tints. The logout label is red and also gets a
    // ripple, because it is clickable.
    BaseApplication.getInstance().getColoringUtils().tintBlackText(getView().findViewById(R.id.navigation_title));
    BaseApplication.getInstance().getColoringUtils().tintGrayText(getView().findViewById(R.id.navigation_account_title));
    BaseApplication.getInstance().getColoringUtils().tintRedText(mLogout);
    BaseApplication.getInstance().getColoringUtils().ripple(mLogout);
    BaseApplication.getInstance().getColoringUtils().tintBlackText(mGoToWebLabel);
    BaseApplication.getInstance().getColoringUtils().tintBlackText(mGoToAppLabel);
    BaseApplication.getInstance().getColoringUtils().tintRedText(mNightModeValue);
    BaseApplication.getInstance().getColoringUtils().tintRedText(mPlaybackSpeedValue);
    BaseApplication.getInstance().getColoringUtils().tintBlackIcon(getView().findViewById(R.id.navigation_close));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.navigation_close));
    BaseApplication.getInstance().getColoringUtils().tintBlackIcon(getView().findViewById(R.id.menu_go_to_web_icon));

    // navigation_arrow_1 to 6 must be ImageViews for the tint methods.
    BaseApplication.getInstance().getColoringUtils().tintGrayIcon(getView().findViewById(R.id.navigation_arrow_1));
    BaseApplication.getInstance().getColoringUtils().tintGrayIcon(getView().findViewById(R.id.navigation_arrow_2));
    BaseApplication.getInstance().getColoringUtils().tintGrayIcon(getView().findViewById(R.id.navigation_arrow_3));
    BaseApplication.getInstance().getColoringUtils().tintGrayIcon(getView().findViewById(R.id.navigation_arrow_4));
    BaseApplication.getInstance().getColoringUtils().tintGrayIcon(getView().findViewById(R.id.navigation_arrow_5));
    BaseApplication.getInstance().getColoringUtils().tintGrayIcon(getView().findViewById(R.id.navigation_arrow_6));

    // The login button's background and text color are chosen here directly from isDarkModeActive
    // rather than through ColoringUtils: white text in dark mode, red otherwise.
    mLoginButton.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.read_more_black_selector : R.drawable.read_more_selector);
    mLoginButton.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.white : R.color.red));

    mUserHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.menu_user_bg_dark_selector : R.drawable.menu_user_bg_selector);
    BaseApplication.getInstance().getColoringUtils().tintBlackText(mUserName);
    BaseApplication.getInstance().getColoringUtils().tintGrayText(mUserLabel);

    // Each clickable row gets a ripple from ColoringUtils so its touch feedback follows the
    // current theme.
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_trending));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_bookmarks));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_important_notifications));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_notifications_topics));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_fontSize));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_nightModeHolder));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_playbackSpeedHolder));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_sitchSportHolder));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_switchOpenInZenriRixHolder));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_switchOpenInExternalBrowserHolder));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_timeZoneHolder));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_tips));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_shareApp));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_rateOnPlay));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_aboutApp));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_dennik));
    BaseApplication.getInstance().getColoringUtils().ripple(getView().findViewById(R.id.menu_dennikApp));

    BaseApplication.getInstance().getColoringUtils().ripple(mDeveloperTestArticleHolder);
    BaseApplication.getInstance().getColoringUtils().ripple(mDeveloperRefreshSetupHolder);
    BaseApplication.getInstance().getColoringUtils().tintWhiteText(mBookmarksCount);

    // The badge circle flips with the theme, white in dark mode and black otherwise, while its
    // text goes through tintWhiteText.
    mBookmarksCount.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_white : R.drawable.circle_black);

    // Switches are tinted one by one, so a newly added switch needs its own line here to follow
    // theme changes.
    BaseApplication.getInstance().getColoringUtils().tintSwitch(mSwitchSport);
    BaseApplication.getInstance().getColoringUtils().tintSwitch(mSwitchOpenInZenriRix);
    BaseApplication.getInstance().getColoringUtils().tintSwitch(mSwitchSlovakTimeZone);
    BaseApplication.getInstance().getColoringUtils().tintSwitch(mSwitchOpenLinksExternally);

    BaseApplication.getInstance().getColoringUtils().tintRedIcon(mUserForwardIcon);
  }

  void showNotificationTopicsCount() {
  }

  void showBookmarksCount() {
    if (BaseApplication.getInstance().isUserLoggedIn()) {
      // The count comes from the logged-in user's bookmark list as returned by
      // getBookmarksToShow(null, false).
      int bookmarksCount = BaseApplication.getInstance().getLoggedUser().getBookmarksToShow(null, false).size();

      // Joined with "" to make a String. Passing the int straight to setText would pick the
      // overload that treats it as a string resource id. For example, 3 becomes "3".
      mBookmarksCount.setText("" + bookmarksCount);
      mBookmarksCount.setVisibility(bookmarksCount > 0 ? View.VISIBLE : View.GONE);
    } else {
      mBookmarksCount.setVisibility(View.GONE);
    }
  }

  /**
   * Listeners are set again on each resume while developer mode is on. When developer mode is off,
   * the section is hidden and no new listeners are added.
   */
  private void showDeveloperMenu() {
    if (BaseApplication.getInstance().getSharedPrefsData().isDeveloperMode()) {
      mDeveloperHolder.setVisibility(View.VISIBLE);

      mDeveloperRefreshSetupHolder.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          SetupService.forceLoad(getContext());
        }
      });

      mDeveloperTestArticleHolder.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Does nothing when no test post id is stored. Otherwise any stored copy of that post is
          // deleted from Realm before the detail screen opens it, and the Realm is closed first.
          String postId = BaseApplication.getInstance().getSharedPrefsData().getTestPostId();

          if (!TextUtils.isEmpty(postId)) {
            Realm realm = Realm.getDefaultInstance();
            Post.delete(realm, postId);
            realm.close();

            NewMpmDetailActivity.startActivity(getContext(), postId);
          }
        }
      });

      mDeveloperTestLiveHolder.setOnClickListener(new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          LiveActivity.start(getActivity(),
            "https://newsdaily.example/app-feed/live/15243/kauza-dobytkar-17-06-2022",
            "https://newsdaily.example/minuta/live/15243/kauza-dobytkar-17-06-2022",
            "Pokračuje súd v kauze Dobytkár, vypovedal aj finančník Horák");
        }
      });

    } else {
      mDeveloperHolder.setVisibility(View.GONE);
    }
  }

  private void showNeuralAudioSettings() {
    mAudioHolder.setVisibility(View.GONE);
  }

  /**
   * Rebuilds the category rows from scratch. Each Realm record is copied out with copyFromRealm,
   * because the click listeners run after realm.close() below, and only unmanaged copies stay
   * readable then. Records of type UNKNOWN or LIVES get no row.
   */
  void showMenu() {
    mMenuItemsHolder.removeAllViews();
    Realm realm = Realm.getDefaultInstance();
    final RealmResults<MpmMenu> allMenuItems = MpmMenu.getAll(realm);

    LayoutInflater inflater = LayoutInflater.from(getContext());
    for(int i = 0; i < allMenuItems.size(); i++) {
      final MpmMenu menuItem = realm.copyFromRealm(allMenuItems.get(i));

      if (menuItem.getType() != MpmMenu.MenuType.UNKNOWN && menuItem.getType() != MpmMenu.MenuType.LIVES) {
        LinearLayout menuItemView = (LinearLayout) inflater.inflate(R.layout.listitem_menu, mMenuItemsHolder, false);
        TextView itemLabel = menuItemView.findViewById(R.id.menu_label);
        View itemSeparator = menuItemView.findViewById(R.id.menu_separator);
        ImageView itemCheck = menuItemView.findViewById(R.id.menu_check);

        itemLabel.setText(menuItem.getName());
        itemCheck.setVisibility(menuItem.isSelected() ? View.VISIBLE : View.GONE);
        // The check mark shows only on the selected item, and its drawable follows the current
        // theme.
        itemCheck.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_menu_check_dark : R.drawable.ic_menu_check);

        BaseApplication.getInstance().getColoringUtils().tintBlackText(itemLabel);
        BaseApplication.getInstance().getColoringUtils().ripple(menuItemView);
        BaseApplication.getInstance().getColoringUtils().tintSeparatorSecondary(itemSeparator);

        // The last record's separator has its side margins zeroed so it spans the full width. The
        // index counts all records, so this applies only when the final record is of a shown type.
        if (i == allMenuItems.size() - 1) {
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemSeparator.getLayoutParams();
          params.leftMargin = 0;
          params.rightMargin = 0;
          itemSeparator.setLayoutParams(params);
        }

        // LINK opens its URL and TAG opens MainActivity for that topic, both followed by closing
        // the drawer. CATEGORY, IMPORTANT and LATEST are marked selected in storage, sent to the
        // host, and then showMenu rebuilds the list so the check mark moves. A tap on any other
        // type does nothing.
        menuItemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (menuItem.getType() == MpmMenu.MenuType.LINK) {
              DennikArticleOpenner.openWeb(getContext(), menuItem.getUrl(), null, false);
              closeDrawer();
            } else if (menuItem.getType() == MpmMenu.MenuType.TAG) {
              MainActivity.startForTopic(getContext(), "" + menuItem.getObjectId(), null, menuItem.getName());
              closeDrawer();
            } else if (menuItem.getType() == MpmMenu.MenuType.CATEGORY || menuItem.getType() == MpmMenu.MenuType.IMPORTANT || menuItem.getType() == MpmMenu.MenuType.LATEST) {
              MpmMenu.markItemAsSelected(menuItem);
              mCallbacks.onCategorySelected(menuItem);
              closeDrawer();
              showMenu();
            }
          }
        });

        mMenuItemsHolder.addView(menuItemView);
      }
    }

    for (MpmMenu menuItem : allMenuItems) {

    }

    // Closed after the loop. The rows hold only the unmanaged copies made above, so they stay
    // usable.
    realm.close();
  }

  /**
   * Logged in: the user header shows the name from getEmailOrName and the subscription label, and
   * the login button is hidden. Logged out: the header is hidden and the login button shown.
   */
  void showHideUserMenuItems() {
    if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
      mUserHolder.setVisibility(View.VISIBLE);

      mLoginButton.setVisibility(View.GONE);
      mUserName.setText(BaseApplication.getInstance().getAppData().getLoggedUser().getEmailOrName());
      mUserLabel.setText(BaseApplication.getInstance().getSubscriptionsData().getSubscriptionLabel(getActivity(), true));

      mLogout.setVisibility(View.INVISIBLE);
    } else {
      mUserHolder.setVisibility(View.GONE);

      mLoginButton.setVisibility(View.VISIBLE);
      mLogout.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Delegates to MainActivity, which owns the drawer. The fragment must be attached when this
   * runs, including from the delayed close in the sport switch listener.
   */
  void closeDrawer() {
    ((MainActivity)getActivity()).closeDrawer();
  }

}
