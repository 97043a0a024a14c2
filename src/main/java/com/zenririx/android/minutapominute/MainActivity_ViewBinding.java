/*
 * Extends the BaseActivity binding for the timeline screen. The constructor first lets the base
 * bind the shared views, then looks up the timeline's own views in the same tree. Each of those
 * must exist with the declared type, or construction fails. unbind clears the timeline fields and
 * then hands over to the base, which clears the shared ones. The two classes keep separate target
 * fields and each checks its own, so one unbind call clears both.
 */
package com.zenririx.android.minutapominute;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.ui.ShareView;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationCategoriesDialog;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationTypePickerDialog;
import com.zenririx.android.minutapominute.ui.views.SwipeRefreshLayoutWithFeatureWebScrollingFix;
import com.facebook.shimmer.ShimmerFrameLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Binds the timeline layout views to MainActivity fields. All lookups are required. unbind must be
 * called exactly once.
 */
public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * A second reference, typed as MainActivity, since the base keeps its own target private and
   * typed as BaseActivity.
   */
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view holds the whole window, so the activity's layout must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    // Runs first, so a missing shared view such as the choice dialog throws before any timeline
    // field is assigned.
    super(target, source);

    // Set only after super returns, so if the base throws, this binding never holds a target.
    this.target = target;

    target.mTimelineLoading = Utils.findRequiredViewAsType(source, R.id.timelineLoadingHolder, "field 'mTimelineLoading'", FrameLayout.class);
    target.mFullScreenShimmer = Utils.findRequiredViewAsType(source, R.id.shimmer_view_fullscreen_container, "field 'mFullScreenShimmer'", ShimmerFrameLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutWithFeatureWebScrollingFix.class);
    // The list uses the platform's android.R.id.list, not an id from the app's own R.
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", StickyListHeadersListView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mUnreadIcon = Utils.findRequiredViewAsType(source, R.id.unread_icon, "field 'mUnreadIcon'", ImageView.class);
    target.mUnreadLabel = Utils.findRequiredViewAsType(source, R.id.unread_label, "field 'mUnreadLabel'", TextView.class);
    // findRequiredView returns a plain View with no cast, for fields typed View.
    target.mUnreadHolder = Utils.findRequiredView(source, R.id.unread_holder, "field 'mUnreadHolder'");
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mToastOffsetView = Utils.findRequiredView(source, R.id.toast_offset_view, "field 'mToastOffsetView'");
    target.mToastView = Utils.findRequiredViewAsType(source, R.id.toast_holder, "field 'mToastView'", LinearLayout.class);
    target.mNotificationTypesDialog = Utils.findRequiredViewAsType(source, R.id.notification_types_dialog, "field 'mNotificationTypesDialog'", NotificationTypePickerDialog.class);
    target.mNotificationCategoriesDialog = Utils.findRequiredViewAsType(source, R.id.notification_categories_dialog, "field 'mNotificationCategoriesDialog'", NotificationCategoriesDialog.class);
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
    target.mToolbarLogo = Utils.findRequiredViewAsType(source, R.id.toolbar_mpm_logo, "field 'mToolbarLogo'", ImageView.class);
    target.mNotificationsHolder = Utils.findRequiredViewAsType(source, R.id.stickyNotifications, "field 'mNotificationsHolder'", LinearLayout.class);
    target.mNotificationsClickHolder = Utils.findRequiredViewAsType(source, R.id.stickyNotificationsPaddingHolder, "field 'mNotificationsClickHolder'", LinearLayout.class);
    target.mNotificationsTopSeparator = Utils.findRequiredView(source, R.id.notificationsTopSeparator, "field 'mNotificationsTopSeparator'");
    target.mNotificationsIcon = Utils.findRequiredViewAsType(source, R.id.notificationsIcon, "field 'mNotificationsIcon'", ImageView.class);
    target.mNotificationsTitle = Utils.findRequiredViewAsType(source, R.id.notificationsTitle, "field 'mNotificationsTitle'", TextView.class);
    target.mActivityBackground = Utils.findRequiredView(source, R.id.activity_background, "field 'mActivityBackground'");
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A repeated unbind throws here, before super.unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls only the fields this class assigned; the shared ones are left to the base unbind.
    target.mTimelineLoading = null;
    target.mFullScreenShimmer = null;
    target.mSwipeRefreshLayout = null;
    target.mListView = null;
    target.mToolbar = null;
    target.mUnreadIcon = null;
    target.mUnreadLabel = null;
    target.mUnreadHolder = null;
    target.mDrawerLayout = null;
    target.mToastOffsetView = null;
    target.mToastView = null;
    target.mNotificationTypesDialog = null;
    target.mNotificationCategoriesDialog = null;
    target.mShareView = null;
    target.mToolbarLogo = null;
    target.mNotificationsHolder = null;
    target.mNotificationsClickHolder = null;
    target.mNotificationsTopSeparator = null;
    target.mNotificationsIcon = null;
    target.mNotificationsTitle = null;
    target.mActivityBackground = null;

    // Called last, so the timeline fields are already null when the base clears its own fields and
    // sets its target to null.
    super.unbind();
  }
}
