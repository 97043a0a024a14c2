/*
 * Binds the activity's toolbar, colour holder, list and empty-state view after the base class
 * binding has filled its own fields from the same source view.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;

public class TrendingTopicsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private TrendingTopicsActivity target;

  public TrendingTopicsActivity_ViewBinding(TrendingTopicsActivity target) {
    // With no explicit source, views are searched from the window's decor view, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public TrendingTopicsActivity_ViewBinding(TrendingTopicsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mColorHolder = Utils.findRequiredView(source, R.id.holder, "field 'mColorHolder'");
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecycler'", RecyclerView.class);
    target.mEmptyStateHolder = Utils.findRequiredView(source, R.id.no_connection_holder, "field 'mEmptyStateHolder'");
  }

  @Override
  public void unbind() {
    TrendingTopicsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind hit the exception above.
    this.target = null;

    target.mToolbar = null;
    target.mColorHolder = null;
    target.mRecycler = null;
    target.mEmptyStateHolder = null;

    // Base fields are released last, the reverse of the constructor, where super binds first.
    super.unbind();
  }
}
