/*
 * Binds ShareView's child views to that view's own fields. Unlike the activity bindings, it
 * implements Unbinder directly and has no parent binding, so unbind only nulls the fields assigned
 * here. The first unbind drops the target, so a second call throws IllegalStateException.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

public class ShareView_ViewBinding implements Unbinder {
  private ShareView target;

  public ShareView_ViewBinding(ShareView target) {
    // The ShareView is both the target and the search root, so every id is looked up among its own
    // descendants.
    this(target, target);
  }

  public ShareView_ViewBinding(ShareView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or, for the AsType calls, if the view
    // is of another class.
    target.mBackground = Utils.findRequiredView(source, R.id.share_view_background, "field 'mBackground'");
    target.mHandle = Utils.findRequiredView(source, R.id.share_view_handle, "field 'mHandle'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.share_view_title, "field 'mTitle'", TextView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.share_view_text, "field 'mText'", TextView.class);
    target.mCopyHolder = Utils.findRequiredView(source, R.id.share_view_copy_holder, "field 'mCopyHolder'");
    target.mCopyIcon = Utils.findRequiredViewAsType(source, R.id.share_view_copy_icon, "field 'mCopyIcon'", ImageView.class);
    target.mCopyText = Utils.findRequiredViewAsType(source, R.id.share_view_copy_text, "field 'mCopyText'", TextView.class);
    target.separator = Utils.findRequiredView(source, R.id.share_view_divider, "field 'separator'");
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.shareViewRecyclerView, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ShareView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first is what makes a repeated unbind hit the check above.
    this.target = null;

    target.mBackground = null;
    target.mHandle = null;
    target.mTitle = null;
    target.mText = null;
    target.mCopyHolder = null;
    target.mCopyIcon = null;
    target.mCopyText = null;
    target.separator = null;
    target.mRecycler = null;
  }
}
