/*
 * Binds InternalWebViewActivity's annotated fields to views found by id under a root view, and
 * routes clicks on the close view to onClose; unbind reverses all of this. Each lookup fails with
 * the quoted field name in its message if the view is missing or has the wrong type.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class InternalWebViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  private InternalWebViewActivity target;

  private View closeView;

  /**
   * Uses the window's decor view as the root, so every bound id must be somewhere in the
   * activity's window.
   */
  public InternalWebViewActivity_ViewBinding(InternalWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InternalWebViewActivity_ViewBinding(final InternalWebViewActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", ObservableWebView.class);
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
    target.mLoadingHolder = Utils.findRequiredView(source, R.id.loadingProgressHolder, "field 'mLoadingHolder'");
    target.mLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgressBar, "field 'mLoadingProgressBar'", ProgressWheel.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mCustomToolbarHolder = Utils.findRequiredView(source, R.id.customToolbarHolder, "field 'mCustomToolbarHolder'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // The close view is fetched once as a plain View, cast for the field, and kept in closeView so
    // that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.close, "field 'mClose' and method 'onClose'");
    target.mClose = Utils.castView(view, R.id.close, "field 'mClose'", ImageView.class);
    closeView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so one tap does not run onClose, and with it back navigation, twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    target.mLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    InternalWebViewActivity target = this.target;
    // A second unbind throws instead of silently doing nothing, because the first call clears
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mHolder = null;
    target.mWebView = null;
    target.mShareView = null;
    target.mLoadingHolder = null;
    target.mLoadingProgressBar = null;
    target.mSwipeRefresh = null;
    target.mCustomToolbarHolder = null;
    target.mTitle = null;
    target.mClose = null;
    target.mLogo = null;

    // Detaching the listener drops the reference that the click handler holds to the activity.
    closeView.setOnClickListener(null);
    closeView = null;

    super.unbind();
  }
}
