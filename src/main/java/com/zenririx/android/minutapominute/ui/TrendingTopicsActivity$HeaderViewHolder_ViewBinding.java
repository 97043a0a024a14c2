/*
 * Binds the header row's title text view from the source view into a HeaderViewHolder and clears
 * it again on unbind. The constructor must run first, and unbind may be called only once per
 * binding.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

public class TrendingTopicsActivity$HeaderViewHolder_ViewBinding implements Unbinder {
  private TrendingTopicsActivity.HeaderViewHolder target;

  public TrendingTopicsActivity$HeaderViewHolder_ViewBinding(
      TrendingTopicsActivity.HeaderViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    TrendingTopicsActivity.HeaderViewHolder target = this.target;
    // A second unbind finds target already null and fails here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
