/*
 * Binds the footer row's one view, looked up by R.id.holder in the row's root view, onto the
 * holder's holder field. unbind clears that field again so the holder stops referencing the row.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

public class SearchActivity$SearchAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchAdapter.FooterViewHolder target;

  public SearchActivity$SearchAdapter$FooterViewHolder_ViewBinding(
      SearchActivity.SearchAdapter.FooterViewHolder target, View source) {
    this.target = target;

    // A required lookup fails with an exception when the layout has no view with this id.
    target.holder = Utils.findRequiredView(source, R.id.holder, "field 'holder'");
  }

  @Override
  public void unbind() {
    SearchActivity.SearchAdapter.FooterViewHolder target = this.target;
    // The target is nulled on the first call, so a second unbind fails instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holder = null;
  }
}
