/*
 * Connects five BookmarksActivity fields to their layout views, after the base binding has filled
 * the base fields, and clears them on unbind. No click handlers are attached here. Calling unbind
 * a second time throws.
 */
package com.zenririx.android.minutapominute.ui.bookmarks.list;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.ShareView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BookmarksActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BookmarksActivity target;

  @UiThread
  public BookmarksActivity_ViewBinding(BookmarksActivity target) {
    // The window's decor view is the root used for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookmarksActivity_ViewBinding(BookmarksActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", StickyListHeadersListView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    // The background is bound as a plain View, so no type cast is checked.
    target.mActivityBackground = Utils.findRequiredView(source, R.id.activity_background, "field 'mActivityBackground'");
    target.mShareView = Utils.findRequiredViewAsType(source, R.id.share_view, "field 'mShareView'", ShareView.class);
  }

  @Override
  public void unbind() {
    BookmarksActivity target = this.target;
    // Calling unbind a second time throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
    target.mSwipeRefresh = null;
    target.mActivityBackground = null;
    target.mShareView = null;

    // The base class fields are cleared after this class's own fields.
    super.unbind();
  }
}
