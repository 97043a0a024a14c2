package com.zenririx.android.minutapominute.ui.mpm;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;

/**
 * Holds a section header label and the separator under it.
 */
public class HeaderViewHolder {

  public TextView headerLabel;
  public View headerSeparator;

  public HeaderViewHolder(View rootView) {
    headerLabel = rootView.findViewById(R.id.header);
    headerSeparator = rootView.findViewById(R.id.header_separator);
  }

  public void updatePadding() {
    int paddingMain =
        BaseApplication.getInstance().getPaddingData().getMainPadding();

    // The cast requires the label's parent to be a LinearLayout. Setting the params again applies
    // the new margins.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerLabel.getLayoutParams();
    params.leftMargin = paddingMain;
    params.rightMargin = paddingMain;
    headerLabel.setLayoutParams(params);
  }

  public void showLabel(Context context, String headerText) {
    headerLabel.setVisibility(View.VISIBLE);
    headerLabel.setTextColor(context.getResources().getColor(
        BaseApplication.getInstance().isDarkModeActive() ? R.color.white : R.color.black));

    // Only the first character is uppercased, e.g. "dnes" becomes "Dnes". headerText must be
    // non-empty, or charAt(0) throws.
    StringBuilder headerStringBuilder = new StringBuilder(headerText);
    headerStringBuilder
        .setCharAt(0, Character.toUpperCase(headerStringBuilder.charAt(0)));
    headerLabel.setText(headerStringBuilder.toString());

    BaseApplication.getInstance().getColoringUtils().tintSeparator(headerSeparator);
  }
}
