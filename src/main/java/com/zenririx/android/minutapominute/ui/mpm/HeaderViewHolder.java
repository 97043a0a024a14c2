/*
 * Holds and fills the views of a list row's day header: a label and a separator. getHeaderView
 * inflates a new row or reuses one through its view tag. It then resets the row's visibility and
 * opacity and tints its background. It applies the main padding as label margins and either hides
 * the label for today or shows the date string with its first letter capitalised.
 */
package com.zenririx.android.minutapominute.ui.mpm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;

public class HeaderViewHolder {

  public TextView headerLabel;
  public View headerSeparator;

  public HeaderViewHolder(View rootView) {
    headerLabel = rootView.findViewById(R.id.header);
    headerSeparator = rootView.findViewById(R.id.header_separator);
  }

  /**
   * Both side margins take the main padding; the cast requires the label's parent to be a
   * LinearLayout, or a ClassCastException is thrown.
   */
  public void updatePadding() {
    int paddingMain =
        BaseApplication.getInstance().getPaddingData().getMainPadding();

    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerLabel.getLayoutParams();
    params.leftMargin = paddingMain;
    params.rightMargin = paddingMain;
    // Reassigning the edited params makes the label lay out again with the new margins.
    headerLabel.setLayoutParams(params);
  }

  public void showLabel(Context context, String headerText) {
    // Made visible again because a reused row may have had its label hidden for today.
    headerLabel.setVisibility(View.VISIBLE);
    headerLabel.setTextColor(context.getResources().getColor(
        BaseApplication.getInstance().isDarkModeActive() ? R.color.white : R.color.black));

    // Only the first character is upper-cased, so "monday 5" becomes "Monday 5"; an empty
    // headerText makes charAt(0) throw.
    StringBuilder headerStringBuilder = new StringBuilder(headerText);
    headerStringBuilder
        .setCharAt(0, Character.toUpperCase(headerStringBuilder.charAt(0)));
    headerLabel.setText(headerStringBuilder.toString());

    BaseApplication.getInstance().getColoringUtils().tintSeparator(headerSeparator);
  }

  /**
   * The sticky day header of a list row: a day label, hidden for today. Reuses convertView when
   * the list hands one back.
   */
  public static View getHeaderView(Context context, LayoutInflater inflater, View convertView, ViewGroup parent,
                                   boolean isToday, String dateString) {
    HeaderViewHolder holder;

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.listitem_mpm_item_header, parent, false);
      holder = new HeaderViewHolder(convertView);
      // Storing the holder in the tag lets reused rows skip the findViewById lookups.
      convertView.setTag(holder);
    } else {
      holder = (HeaderViewHolder) convertView.getTag();
    }

    // Full visibility and opacity are restored on every call, whatever state a reused view was
    // left in.
    convertView.setVisibility(View.VISIBLE);
    convertView.setAlpha(1f);

    BaseApplication.getInstance().getColoringUtils().tintScreenBackgroundSecondary(convertView);

    holder.updatePadding();

    // For today only the label is hidden; the background tint and margins still apply.
    if (isToday) {
      holder.headerLabel.setVisibility(View.GONE);
    } else {
      holder.showLabel(context, dateString);
    }

    return convertView;
  }
}
