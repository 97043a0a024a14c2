/*
 * Connects FontSizeActivity's view fields to the views of its layout and later tears them down
 * again. The constructor first lets the base binding set its own fields. It then finds each view
 * by id, throwing an exception that names the field when a view is absent or has the wrong type.
 * The reset view also gets a debouncing click listener that calls onReset. unbind reverses all of
 * this: it nulls every field, detaches the listener, then unbinds the base, and it throws if the
 * bindings were already cleared.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

public class FontSizeActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Cleared in unbind, which is how a second unbind call is detected.
   */
  private FontSizeActivity target;

  /**
   * Holds the reset view so unbind can still remove its click listener after the mReset field is
   * nulled.
   */
  private View view7f090137;

  public FontSizeActivity_ViewBinding(FontSizeActivity target) {
    // Uses the window's decor view as the search root, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public FontSizeActivity_ViewBinding(final FontSizeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    target.mMpmOne = Utils.findRequiredView(source, R.id.font_size_mpm_one, "field 'mMpmOne'");
    target.mMpmTwo = Utils.findRequiredView(source, R.id.font_size_mpm_two, "field 'mMpmTwo'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.about_title, "field 'mTitle'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ObservableScrollView.class);
    target.mSnapsHolder = Utils.findRequiredViewAsType(source, R.id.font_size__snaps_holder, "field 'mSnapsHolder'", LinearLayout.class);
    target.mSeekbarSnapOne = Utils.findRequiredView(source, R.id.font_size_seekbar_snap_one, "field 'mSeekbarSnapOne'");
    target.mSeekbarSnapTwo = Utils.findRequiredView(source, R.id.font_size_seekbar_snap_two, "field 'mSeekbarSnapTwo'");
    target.mSeekbarSnapThree = Utils.findRequiredView(source, R.id.font_size_seekbar_snap_three, "field 'mSeekbarSnapThree'");
    // Looked up as a plain View first because it serves both the mReset field and the onReset
    // click handler.
    view = Utils.findRequiredView(source, R.id.font_size_reset, "field 'mReset' and method 'onReset'");
    target.mReset = Utils.castView(view, R.id.font_size_reset, "field 'mReset'", TextView.class);
    view7f090137 = view;
    // The debouncing listener drops further clicks until the main thread has handled the current
    // one, so rapid taps do not reset twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReset();
      }
    });
    target.mTextIconRight = Utils.findRequiredViewAsType(source, R.id.font_size_icon_right, "field 'mTextIconRight'", ImageView.class);
    target.mTextIconLeft = Utils.findRequiredViewAsType(source, R.id.font_size_icon_left, "field 'mTextIconLeft'", ImageView.class);
    target.mBottomBar = Utils.findRequiredView(source, R.id.font_size_bottom_bar, "field 'mBottomBar'");
    target.mBottomBarPaddingHolder = Utils.findRequiredView(source, R.id.font_size_bottom_bar_padding_holder, "field 'mBottomBarPaddingHolder'");
    target.mBottomBarTopSeparator = Utils.findRequiredView(source, R.id.bottomBarTopSeparator, "field 'mBottomBarTopSeparator'");
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.font_size_bottom_bar_seekbar, "field 'mSeekBar'", AppCompatSeekBar.class);
  }

  @Override
  public void unbind() {
    FontSizeActivity target = this.target;
    // Clearing target before the fields means a repeated call throws here instead of acting on
    // views that are already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mHolder = null;
    target.mMpmOne = null;
    target.mMpmTwo = null;
    target.mTitle = null;
    target.mScrollView = null;
    target.mSnapsHolder = null;
    target.mSeekbarSnapOne = null;
    target.mSeekbarSnapTwo = null;
    target.mSeekbarSnapThree = null;
    target.mReset = null;
    target.mTextIconRight = null;
    target.mTextIconLeft = null;
    target.mBottomBar = null;
    target.mBottomBarPaddingHolder = null;
    target.mBottomBarTopSeparator = null;
    target.mSeekBar = null;

    // Detaching the listener stops the view from keeping a reference to the activity through
    // onReset.
    view7f090137.setOnClickListener(null);
    view7f090137 = null;

    // Base fields are cleared last, mirroring the constructor, which bound them first.
    super.unbind();
  }
}
