/*
 * Binds the loading row's shimmer container onto LoaderViewHolder's holder field, and nulls that
 * field on unbind. A second unbind throws.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

public class SearchActivity$SearchAdapter$LoaderViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchAdapter.LoaderViewHolder target;

  public SearchActivity$SearchAdapter$LoaderViewHolder_ViewBinding(
      SearchActivity.SearchAdapter.LoaderViewHolder target, View source) {
    this.target = target;

    // The field named holder is filled from R.id.loadingHolder, not from R.id.holder as in the
    // footer binding.
    target.holder = Utils.findRequiredView(source, R.id.loadingHolder, "field 'holder'");
  }

  @Override
  public void unbind() {
    SearchActivity.SearchAdapter.LoaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, the binding holds no target and can't be reused.
    this.target = null;

    target.holder = null;
  }
}
