/*
 * Connects NewMpmDetailActivity's view fields to views found by id and wires five bottom-bar
 * controls to its handler methods; unbind undoes all of it. The base binding runs first, then each
 * required lookup throws with the field or method name if the id is missing or has the wrong type.
 * Clickable views are kept in this class's own fields, so unbind can remove their listeners even
 * after the activity's fields have been nulled. The share control takes both a click and a
 * long-click handler; the other four take only clicks.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.ObservableWebView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class NewMpmDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private NewMpmDetailActivity target;

  /**
   * These hold the views that carry listeners and are needed only so unbind can detach those
   * listeners.
   */
  private View mActionImageView;
  private View mActionCopyView;
  private View mActionShareView;
  private View mActionBookmarkView;
  private View mActionMoreView;

  @UiThread
  public NewMpmDetailActivity_ViewBinding(NewMpmDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewMpmDetailActivity_ViewBinding(final NewMpmDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    // Reused for each clickable view: first it is looked up, then it is cast into the field and
    // given its listener.
    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mHolder = Utils.findRequiredViewAsType(source, R.id.holder, "field 'mHolder'", LinearLayout.class);
    target.mToolbarSubtitle = Utils.findRequiredViewAsType(source, R.id.time, "field 'mToolbarSubtitle'", TextView.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.date, "field 'mToolbarTitle'", TextView.class);
    target.mTopDateTimeHolder = Utils.findRequiredViewAsType(source, R.id.dateTimeHolder, "field 'mTopDateTimeHolder'", LinearLayout.class);
    target.mLoadingHolder = Utils.findRequiredView(source, R.id.loadingProgressHolder, "field 'mLoadingHolder'");
    target.mLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgressBar, "field 'mLoadingProgressBar'", ProgressWheel.class);
    target.mBottomBarHolder = Utils.findRequiredView(source, R.id.mpmBottomBarHolder, "field 'mBottomBarHolder'");
    target.mBottomBarIconsHolder = Utils.findRequiredView(source, R.id.mpmBottomBarIconsHolder, "field 'mBottomBarIconsHolder'");
    target.mShareBottomBarSeparator = Utils.findRequiredView(source, R.id.mpmBottomBarSeparator, "field 'mShareBottomBarSeparator'");
    // The description names both the field and the handler, so a missing id reports both.
    view = Utils.findRequiredView(source, R.id.mpmBottomBarImage, "field 'mActionImage' and method 'onShowMpmImageClick'");
    // castView checks that the found view is an ImageView before assigning it.
    target.mActionImage = Utils.castView(view, R.id.mpmBottomBarImage, "field 'mActionImage'", ImageView.class);
    mActionImageView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowMpmImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mpmBottomBarCopy, "field 'mActionCopy' and method 'onCopyClick'");
    target.mActionCopy = Utils.castView(view, R.id.mpmBottomBarCopy, "field 'mActionCopy'", ImageView.class);
    mActionCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mpmBottomBarShare, "field 'mActionShare', method 'onShareClick', and method 'onLongShareClick'");
    target.mActionShare = Utils.castView(view, R.id.mpmBottomBarShare, "field 'mActionShare'", ImageView.class);
    mActionShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
    // Long clicks are not debounced. If onLongShareClick returns true the event is consumed and no
    // click follows; if it returns false the click handler also runs.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mpmBottomBarBookmark, "field 'mActionBookmark' and method 'onBookmarkClick'");
    target.mActionBookmark = Utils.castView(view, R.id.mpmBottomBarBookmark, "field 'mActionBookmark'", ImageView.class);
    mActionBookmarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBookmarkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mpmBottomBarDots, "field 'mActionMore' and method 'onMoreInfoClick'");
    target.mActionMore = Utils.castView(view, R.id.mpmBottomBarDots, "field 'mActionMore'", ImageView.class);
    mActionMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreInfoClick();
      }
    });
    target.mBookmarkLoadingHolder = Utils.findRequiredView(source, R.id.mpmBottomBarBookmarkLoadingHolder, "field 'mBookmarkLoadingHolder'");
    target.mBookmarkLoadingProgress = Utils.findRequiredViewAsType(source, R.id.mpmBottomBarBookmarkLoadingProgress, "field 'mBookmarkLoadingProgress'", ProgressWheel.class);
    // ShareView is resolved from this same package, so it needs no import.
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
    target.mWebViewHolder = Utils.findRequiredViewAsType(source, R.id.webview_holder, "field 'mWebViewHolder'", FrameLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", ObservableWebView.class);
    target.mToastView = Utils.findRequiredViewAsType(source, R.id.toast_holder, "field 'mToastView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NewMpmDetailActivity target = this.target;
    // A second unbind fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mHolder = null;
    target.mToolbarSubtitle = null;
    target.mToolbarTitle = null;
    target.mTopDateTimeHolder = null;
    target.mLoadingHolder = null;
    target.mLoadingProgressBar = null;
    target.mBottomBarHolder = null;
    target.mBottomBarIconsHolder = null;
    target.mShareBottomBarSeparator = null;
    target.mActionImage = null;
    target.mActionCopy = null;
    target.mActionShare = null;
    target.mActionBookmark = null;
    target.mActionMore = null;
    target.mBookmarkLoadingHolder = null;
    target.mBookmarkLoadingProgress = null;
    target.mShareView = null;
    target.mWebViewHolder = null;
    target.mWebView = null;
    target.mToastView = null;

    // The anonymous listeners capture the activity, so they are detached here so that the views no
    // longer hold it.
    mActionImageView.setOnClickListener(null);
    mActionImageView = null;
    mActionCopyView.setOnClickListener(null);
    mActionCopyView = null;
    mActionShareView.setOnClickListener(null);
    // The share view is the only one with a long-click listener as well, so both listeners are
    // cleared.
    mActionShareView.setOnLongClickListener(null);
    mActionShareView = null;
    mActionBookmarkView.setOnClickListener(null);
    mActionBookmarkView = null;
    mActionMoreView.setOnClickListener(null);
    mActionMoreView = null;

    // The base binding is released last, after this class's own fields.
    super.unbind();
  }
}
