/*
 * Binds SearchActivity's views to its fields and wires a click on the clear button to
 * onClearClick. The clear button's view is also kept in this binding. unbind nulls the activity's
 * fields, detaches that listener and then calls the parent's unbind. Calling unbind after the
 * first time throws IllegalStateException.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;

public class SearchActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SearchActivity target;

  /**
   * Held only so unbind can remove the click listener; by then the activity's own mClear field has
   * already been nulled.
   */
  private View clearView;

  public SearchActivity_ViewBinding(SearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'mEditText'", EditText.class);
    // The view is looked up once and used both for the field and for the click handler, so the
    // error text names both. castView then checks that it is an ImageView.
    View view = Utils.findRequiredView(source, R.id.search_clear, "field 'mClear' and method 'onClearClick'");
    target.mClear = Utils.castView(view, R.id.search_clear, "field 'mClear'", ImageView.class);
    clearView = view;
    // The debouncing listener ignores further clicks until its post back to the main thread has
    // run, so a quick double tap calls onClearClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
    target.mToolbarHolder = Utils.findRequiredView(source, R.id.toolbar_holder, "field 'mToolbarHolder'");
    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mEditText = null;
    target.mClear = null;
    target.mToolbarHolder = null;
    target.mHolder = null;
    target.mRecycler = null;
    target.mSwipeRefresh = null;
    target.mShareView = null;

    // Removing the listener stops a later tap from calling onClearClick on an activity whose bound
    // fields are now null.
    clearView.setOnClickListener(null);
    clearView = null;

    super.unbind();
  }
}
