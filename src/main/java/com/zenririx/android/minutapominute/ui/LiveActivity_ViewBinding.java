/*
 * Assigns the annotated view fields of LiveActivity from the layout after the parent binding has
 * assigned its own fields, and sets them back to null on unbind. Each lookup is required, so a
 * missing id or a view of the wrong type fails at bind time with a message naming the field.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.facebook.shimmer.ShimmerFrameLayout;

public class LiveActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LiveActivity target;

  @UiThread
  public LiveActivity_ViewBinding(LiveActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveActivity_ViewBinding(LiveActivity target, View source) {
    // The parent binding runs first, so the base activity's fields are bound before these ones.
    super(target, source);

    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // mHolder and liveBadgeDot are typed as plain View, so their lookups need no type check.
    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", ObservableWebView.class);
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
    target.mTimelineLoading = Utils.findRequiredViewAsType(source, R.id.timelineLoadingHolder, "field 'mTimelineLoading'", FrameLayout.class);
    target.mFullScreenShimmer = Utils.findRequiredViewAsType(source, R.id.shimmer_view_fullscreen_container, "field 'mFullScreenShimmer'", ShimmerFrameLayout.class);
    target.mToolbarCustomHolder = Utils.findRequiredViewAsType(source, R.id.toolbar_custom_holder, "field 'mToolbarCustomHolder'", LinearLayout.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.liveBadgeHolder = Utils.findRequiredViewAsType(source, R.id.live_badge_holder, "field 'liveBadgeHolder'", LinearLayout.class);
    target.liveBadgeText = Utils.findRequiredViewAsType(source, R.id.live_badge_text, "field 'liveBadgeText'", TextView.class);
    target.liveBadgeDot = Utils.findRequiredView(source, R.id.live_badge_dot, "field 'liveBadgeDot'");
  }

  @Override
  public void unbind() {
    LiveActivity target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mHolder = null;
    target.mWebView = null;
    target.mShareView = null;
    target.mTimelineLoading = null;
    target.mFullScreenShimmer = null;
    target.mToolbarCustomHolder = null;
    target.mToolbarTitle = null;
    target.liveBadgeHolder = null;
    target.liveBadgeText = null;
    target.liveBadgeDot = null;

    // The parent's fields are cleared only after this class's fields.
    super.unbind();
  }
}
