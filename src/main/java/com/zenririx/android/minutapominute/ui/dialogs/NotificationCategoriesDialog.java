/*
 * Builds a dialog that lists notification categories and offers one red positive button. The rows
 * come from ImportantNotificationsActivity.showCategories, written into a holder layout found in
 * referenceViews. Both showColors and showImportantCategoriesPopup rebuild that list. Pressing the
 * button closes this dialog and then asks BaseApplication to show the notification permission
 * dialog.
 */
package com.zenririx.android.minutapominute.ui.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.ImportantNotificationsActivity;
import com.zenririx.android.minutapominute.ui.dialog.BaseDialog;

public class NotificationCategoriesDialog extends BaseDialog {

  public NotificationCategoriesDialog(Context context) {
    super(context);
  }

  public NotificationCategoriesDialog(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NotificationCategoriesDialog(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public NotificationCategoriesDialog(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Set in referenceViews; addData dereferences it, so referenceViews must run before showColors
   * or showImportantCategoriesPopup.
   */
  private LinearLayout mCategoriesHolder;
  private TextView mPositiveButtonView;

  @Override public int getLayoutXml() {
    return R.layout.dialog_notification_categories;
  }

  @Override public void referenceViews(View rootView) {
    mCategoriesHolder = rootView.findViewById(R.id.dialog_notification_categories_holder);
    mPositiveButtonView = rootView.findViewById(R.id.dialog_notification_categories_positive_button);
    mPositiveButtonView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Closes this dialog before asking for the permission dialog, so the categories step
        // always ends in that request.
        hide();
        BaseApplication.getInstance().showNotificationPermissionDialog(getContext());
      }
    });
  }

  @Override public void showColors() {
    super.showColors();
    BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mPositiveButtonView);
    BaseApplication.getInstance().getColoringUtils().tintRedBackgroundWithRadius(mPositiveButtonView);

    // Each colour pass also rebuilds the category rows, so rows made before it are replaced.
    addData();
  }

  private void addData() {
    // Without this clear, each call would append a second copy of every category row.
    mCategoriesHolder.removeAllViews();
    ImportantNotificationsActivity.showCategories(getContext(), mCategoriesHolder, false);
  }

  public void showImportantCategoriesPopup() {
    // Rows are filled before show, so the dialog never opens with rows left from an earlier call.
    addData();
    show(null, getContext().getString(R.string.notif_intro_dialog_categories_title), false);
  }
}
