/*
 * Looks up the five views of a trending-topic row in the source view and stores them in the
 * holder's fields, and unbind later nulls the same five fields and drops the holder reference.
 * ButterKnife's required lookups fail with an error naming the field when an id is absent from the
 * inflated layout.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.R;

public class TrendingTopicsActivity$TrendingTopicViewHolder_ViewBinding implements Unbinder {
  private TrendingTopicsActivity.TrendingTopicViewHolder target;

  public TrendingTopicsActivity$TrendingTopicViewHolder_ViewBinding(
      TrendingTopicsActivity.TrendingTopicViewHolder target, View source) {
    this.target = target;

    target.trendingTopicName = Utils.findRequiredViewAsType(source, R.id.trending_topic_name, "field 'trendingTopicName'", TextView.class);
    target.trendingTopicLabel = Utils.findRequiredViewAsType(source, R.id.trending_topic_label, "field 'trendingTopicLabel'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.trending_topic_arrow, "field 'arrow'", ImageView.class);
    // separator and mHolder are bound as plain View, so no type cast is checked for them.
    target.separator = Utils.findRequiredView(source, R.id.trending_topic_separator, "field 'separator'");
    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
  }

  @Override
  public void unbind() {
    TrendingTopicsActivity.TrendingTopicViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeated unbind hit the exception above.
    this.target = null;

    target.trendingTopicName = null;
    target.trendingTopicLabel = null;
    target.arrow = null;
    target.separator = null;
    target.mHolder = null;
  }
}
