/*
 * Lets the user choose how notifications for one topic behave: all, only important, none, or
 * unfollow and delete. The choice is then applied. show preselects the radio button that matches
 * the state stored in shared prefs, wires the Save button, and opens the dialog with the topic
 * name in the title. On Save, a changed choice maps to an Action and an optional notification
 * value. A logged-in user's choice goes to TopicFollowUnfollowService; otherwise it is written
 * straight into local prefs. Either way the listener is told, and hide clears the radio group so
 * the next show starts from its own preselection.
 */
package com.zenririx.android.minutapominute.ui.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.NotificationData;
import com.zenririx.android.minutapominute.services.TopicFollowUnfollowService;
import com.zenririx.android.minutapominute.ui.dialog.BaseDialog;

public class NotificationTypePickerDialog extends BaseDialog {

  private TextView mButtonSave;
  private RadioGroup mValues;
  private AppCompatRadioButton mValueAll;
  private AppCompatRadioButton mValueOnlyImportant;
  private AppCompatRadioButton mValueNoNotif;
  private AppCompatRadioButton mValueDelete;

  public NotificationTypePickerDialog(Context context) {
    super(context);
  }

  public NotificationTypePickerDialog(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NotificationTypePickerDialog(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public NotificationTypePickerDialog(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override public int getLayoutXml() {
    return R.layout.dialog_notification_types;
  }

  @Override public void referenceViews(View rootView) {
    mButtonSave = rootView.findViewById(R.id.dialogNotifSave);
    mValueAll = rootView.findViewById(R.id.dialogNotifValueAll);
    mValueOnlyImportant = rootView.findViewById(R.id.dialogNotifValueOnlyImportant);
    mValueNoNotif = rootView.findViewById(R.id.dialogNotifValueNoNotif);
    mValueDelete = rootView.findViewById(R.id.dialogNotifValueDelete);
    mValues = rootView.findViewById(R.id.dialogNotifValues);
  }

  @Override public void showColors() {
    super.showColors();
    BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mButtonSave);
    BaseApplication.getInstance().getColoringUtils().tintRedBackgroundWithRadius(mButtonSave);
    BaseApplication.getInstance().getColoringUtils().tintRadioButton(mValueAll);
    BaseApplication.getInstance().getColoringUtils().tintRadioButton(mValueOnlyImportant);
    BaseApplication.getInstance().getColoringUtils().tintRadioButton(mValueNoNotif);
    BaseApplication.getInstance().getColoringUtils().tintRadioButton(mValueDelete);
    BaseApplication.getInstance().getColoringUtils().tintGrayText(mValueAll);
    BaseApplication.getInstance().getColoringUtils().tintGrayText(mValueOnlyImportant);
    BaseApplication.getInstance().getColoringUtils().tintGrayText(mValueNoNotif);
    BaseApplication.getInstance().getColoringUtils().tintGrayText(mValueDelete);
  }

  /**
   * Clearing the check on every hide means a reopened dialog shows only the preselection from
   * show, not the previous pick.
   */
  @Override public void hide() {
    mValues.clearCheck();
    super.hide();
  }

  public void show(String topicName, String topicId, NotificationTypePickerListener listener,
      boolean showDelete, boolean showNoNotif) {
    // Example: a topic that is enabled with value NOTIFICATION_TAG_ALL preselects All. If it is
    // enabled with any other value, Only important is preselected. If it is not enabled, No
    // notifications is preselected. Delete is never preselected.
    int idToPreselect;
    if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData()
        .isTopicNotificationEnabled(topicId)) {
      if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData()
          .getTopicNotificationValue(topicId).intValue() == NotificationData.NOTIFICATION_TAG_ALL) {
        idToPreselect = mValueAll.getId();
      } else {
        idToPreselect = mValueOnlyImportant.getId();
      }
    } else {
      idToPreselect = mValueNoNotif.getId();
    }

    mValues.check(idToPreselect);
    mValueNoNotif.setVisibility(showNoNotif ? View.VISIBLE : View.GONE);
    mValueDelete.setVisibility(showDelete ? View.VISIBLE : View.GONE);

    // The anonymous listener can read only effectively final locals, so the preselection is copied
    // and serves as the baseline for detecting a change.
    final int finalIdToPreselect = idToPreselect;
    mButtonSave.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Saving an unchanged choice just closes. There is no service call, listener callback,
        // permission prompt or analytics event.
        if (finalIdToPreselect == mValues.getCheckedRadioButtonId()) {
          hide();
          return;
        }

        // Only FOLLOW sets notificationValue, to 30 or 20. Both unfollow actions leave it null.
        Integer notificationValue = null;
        Action action;
        if (mValues.getCheckedRadioButtonId() == mValueAll.getId()) {
          notificationValue = NotificationData.NOTIFICATION_TAG_ALL;
          action = Action.FOLLOW;
        } else if (mValues.getCheckedRadioButtonId() == mValueOnlyImportant.getId()) {
          notificationValue = NotificationData.NOTIFICATION_TAG_VYBER;
          action = Action.FOLLOW;
        } else if (mValues.getCheckedRadioButtonId() == mValueNoNotif.getId()) {
          action = Action.UNFOLLOW;
        } else {
          action = Action.UNFOLLOW_AND_DELETE;
        }

        // Logged in: the change goes through TopicFollowUnfollowService and this code does not
        // touch local prefs. The listener receives true.
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
          TopicFollowUnfollowService
              .startFollowService(getContext(), topicId, action, notificationValue);
          listener.onNotificationTypePicked(action, true);
        } else {
          // not logged in - the choice is stored only locally
          if (action == Action.FOLLOW) {
            BaseApplication.getInstance().getSharedPrefsData().getNotificationsData()
                .addTopic(topicId, notificationValue);
          } else {
            BaseApplication.getInstance().getSharedPrefsData().getNotificationsData()
                .removeTopic(topicId);
            // Only delete also drops the topic from followed history; plain unfollow keeps the
            // history entry.
            if (action == Action.UNFOLLOW_AND_DELETE) {
              BaseApplication.getInstance().getSharedPrefsData()
                  .deleteFollowedTopicFromHistory(topicId);
            }
          }
          listener.onNotificationTypePicked(action, false);
        }

        // The permission prompt follows only a follow, whether the user is logged in or not.
        if (action == Action.FOLLOW) {
          BaseApplication.getInstance().showNotificationPermissionDialog(getContext());
        }

        // Both unfollow actions log null here, so this value cannot tell unfollow from delete.
        BaseApplication.getInstance().getAnalyticsTrackers().logFollowUnfollow(notificationValue);

        hide();
      }
    });

    // The title is the prefix string, a space, then the topic name; for the topic Sport that is
    // the prefix followed by " Sport".
    show(null,
        getContext().getString(R.string.notifications_value_title) + " " + topicName, true);
  }

  /**
   * Called once per Save that changes the choice; loggedIn is true when the service handled it and
   * false when only local prefs changed.
   */
  public interface NotificationTypePickerListener {
    // State Changes After User Presses Save
    void onNotificationTypePicked(Action action, boolean loggedIn);
  }

  /**
   * Only FOLLOW carries a notification value; the two unfollow actions carry none.
   */
  public enum Action {
    FOLLOW,
    UNFOLLOW,
    UNFOLLOW_AND_DELETE
  }
}
