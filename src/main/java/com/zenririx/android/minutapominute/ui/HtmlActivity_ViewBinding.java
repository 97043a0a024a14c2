/*
 * Binds HtmlActivity's web view, toolbar, swipe refresh layout, control bar and navigation views
 * by id, throwing when one is missing or has an unexpected type. The share icon gets two
 * listeners: a debouncing click that calls onShareClick and a long click that calls
 * onShareLongClick. unbind nulls every field, removes both listeners from the share icon and then
 * clears the base binding; calling it twice throws.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.zenririx.android.minutapominute.utils.swiperefresh.HorizontalSwipeRefreshLayout;

public class HtmlActivity_ViewBinding extends BaseActivity_ViewBinding {
  private HtmlActivity target;

  /**
   * Keeps the share icon so that both of its listeners can be removed in unbind.
   */
  private View view7f0903e0;

  public HtmlActivity_ViewBinding(HtmlActivity target) {
    // Searches the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public HtmlActivity_ViewBinding(final HtmlActivity target, View source) {
    // The base binding sets its fields before this class binds its own.
    super(target, source);

    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", ObservableWebView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mColorHolder = Utils.findRequiredView(source, R.id.colorHolder, "field 'mColorHolder'");
    target.mHorizontalSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'mHorizontalSwipeRefreshLayout'", HorizontalSwipeRefreshLayout.class);
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.webviewHolder, "field 'parentLayout'", LinearLayout.class);
    target.mWebControlHolder = Utils.findRequiredViewAsType(source, R.id.webControlHolder, "field 'mWebControlHolder'", LinearLayout.class);
    target.mWebControlIconsHolder = Utils.findRequiredViewAsType(source, R.id.webControlIconsHolder, "field 'mWebControlIconsHolder'", LinearLayout.class);
    target.mBottomBarTopSeparator = Utils.findRequiredView(source, R.id.webControllTopSeparator, "field 'mBottomBarTopSeparator'");
    // A single lookup serves the mShareIcon field and both share handlers.
    view = Utils.findRequiredView(source, R.id.web_share, "field 'mShareIcon', method 'onShareClick', and method 'onShareLongClick'");
    target.mShareIcon = Utils.castView(view, R.id.web_share, "field 'mShareIcon'", ImageView.class);
    view7f0903e0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    // The boolean from onShareLongClick is returned to the framework; true consumes the long
    // press, so no click follows it on release.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onShareLongClick();
      }
    });
    target.mBackIcon = Utils.findRequiredViewAsType(source, R.id.web_back_icon, "field 'mBackIcon'", ImageView.class);
    target.mForwardIcon = Utils.findRequiredViewAsType(source, R.id.web_forward_icon, "field 'mForwardIcon'", ImageView.class);
    target.mBackNavigationBar = Utils.findRequiredViewAsType(source, R.id.webNavigationHolder, "field 'mBackNavigationBar'", LinearLayout.class);
    // ShareView resolves from this same package because it is not imported.
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
  }

  @Override
  public void unbind() {
    HtmlActivity target = this.target;
    // target is nulled right after this check, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mToolbar = null;
    target.mColorHolder = null;
    target.mHorizontalSwipeRefreshLayout = null;
    target.parentLayout = null;
    target.mWebControlHolder = null;
    target.mWebControlIconsHolder = null;
    target.mBottomBarTopSeparator = null;
    target.mShareIcon = null;
    target.mBackIcon = null;
    target.mForwardIcon = null;
    target.mBackNavigationBar = null;
    target.mShareView = null;

    // Both listeners are removed because either one would still reach the activity through the
    // captured target.
    view7f0903e0.setOnClickListener(null);
    view7f0903e0.setOnLongClickListener(null);
    view7f0903e0 = null;

    super.unbind();
  }
}
