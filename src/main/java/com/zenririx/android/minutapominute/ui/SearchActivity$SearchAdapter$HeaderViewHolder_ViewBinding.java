/*
 * Binds the search section header's title text and its padded container onto HeaderViewHolder
 * using typed, required lookups. unbind nulls both fields and refuses to run twice.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

public class SearchActivity$SearchAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchAdapter.HeaderViewHolder target;

  public SearchActivity$SearchAdapter$HeaderViewHolder_ViewBinding(
      SearchActivity.SearchAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    // R.id.title is bound to headerName; the typed lookup fails if the id is missing or the view
    // is not a TextView.
    target.headerName = Utils.findRequiredViewAsType(source, R.id.title, "field 'headerName'", TextView.class);
    // The padding that makes the header's top margin is applied to this container, not to the
    // text.
    target.mLoadingHolder = Utils.findRequiredViewAsType(source, R.id.loadingHolder, "field 'mLoadingHolder'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SearchActivity.SearchAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call hit the check above.
    this.target = null;

    target.headerName = null;
    target.mLoadingHolder = null;
  }
}
