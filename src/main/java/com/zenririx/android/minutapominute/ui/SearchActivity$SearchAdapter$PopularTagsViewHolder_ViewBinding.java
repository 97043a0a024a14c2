/*
 * Binds the popular-topics row's AutoArrangeLayout, which holds one chip per trending tag, onto
 * PopularTagsViewHolder. It clears the field on unbind, and a repeated unbind throws.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.utils.AutoArrangeLayout;

public class SearchActivity$SearchAdapter$PopularTagsViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchAdapter.PopularTagsViewHolder target;

  public SearchActivity$SearchAdapter$PopularTagsViewHolder_ViewBinding(
      SearchActivity.SearchAdapter.PopularTagsViewHolder target, View source) {
    this.target = target;

    // The typed lookup requires R.id.tagsHolder to be an AutoArrangeLayout, because the holder
    // adds chip views to it directly.
    target.autoArrangeLayout = Utils.findRequiredViewAsType(source, R.id.tagsHolder, "field 'autoArrangeLayout'", AutoArrangeLayout.class);
  }

  @Override
  public void unbind() {
    SearchActivity.SearchAdapter.PopularTagsViewHolder target = this.target;
    // Guards against unbinding twice, which would otherwise null the fields of a holder that is no
    // longer tracked.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.autoArrangeLayout = null;
  }
}
