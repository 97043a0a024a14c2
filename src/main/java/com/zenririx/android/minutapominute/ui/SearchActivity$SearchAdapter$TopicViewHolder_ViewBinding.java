/*
 * Binds a topic row's three views onto TopicViewHolder. The same holder wraps full search rows and
 * the smaller popular-topic chips. rowHolder is optional, topicHolder and topic are required, and
 * all three are nulled on unbind.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

public class SearchActivity$SearchAdapter$TopicViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchAdapter.TopicViewHolder target;

  public SearchActivity$SearchAdapter$TopicViewHolder_ViewBinding(
      SearchActivity.SearchAdapter.TopicViewHolder target, View source) {
    this.target = target;

    // A plain findViewById leaves rowHolder null when the layout has no row_holder.
    // TopicViewHolder.show checks for that before setting its click listener.
    target.rowHolder = source.findViewById(R.id.row_holder);
    // Required, because show always sets a background and click listener on it.
    target.topicHolder = Utils.findRequiredView(source, R.id.holder, "field 'topicHolder'");
    target.topic = Utils.findRequiredViewAsType(source, R.id.topicTitle, "field 'topic'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchActivity.SearchAdapter.TopicViewHolder target = this.target;
    // Repeated unbind is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowHolder = null;
    target.topicHolder = null;
    target.topic = null;
  }
}
