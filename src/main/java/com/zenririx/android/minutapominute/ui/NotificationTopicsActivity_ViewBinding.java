/*
 * Binds the views of NotificationTopicsActivity's layout to that activity's fields, and clears
 * them again on unbind. The constructor runs the parent binding first, then looks up each id under
 * the source view and assigns the result to the matching field. unbind nulls those same fields and
 * then hands off to the parent's unbind. A second call to unbind throws IllegalStateException,
 * because the first call drops the stored target.
 */
package com.zenririx.android.minutapominute.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.dialogs.NotificationTypePickerDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class NotificationTopicsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private NotificationTopicsActivity target;

  public NotificationTopicsActivity_ViewBinding(NotificationTopicsActivity target) {
    // Using the window's decor view as the source means every id is searched across the whole
    // window, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public NotificationTopicsActivity_ViewBinding(NotificationTopicsActivity target, View source) {
    // The parent binding runs before any field of this class is assigned.
    super(target, source);

    this.target = target;

    // Each findRequired call throws if the id is absent under source; the AsType variants also
    // throw if the view is not of the given class. The quoted text names the field in that error
    // message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mColorHolder = Utils.findRequiredView(source, R.id.holder, "field 'mColorHolder'");
    target.mTopicsHolder = Utils.findRequiredViewAsType(source, R.id.topicsHolder, "field 'mTopicsHolder'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ObservableScrollView.class);
    target.mPaddingHolder = Utils.findRequiredViewAsType(source, R.id.paddingHolder, "field 'mPaddingHolder'", LinearLayout.class);
    target.mLoadingHolder = Utils.findRequiredView(source, R.id.loadingProgressHolder, "field 'mLoadingHolder'");
    target.mLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgressBar, "field 'mLoadingProgressBar'", ProgressWheel.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mNotificationTypePicker = Utils.findRequiredViewAsType(source, R.id.notification_types_dialog, "field 'mNotificationTypePicker'", NotificationTypePickerDialog.class);
    target.mLimitErrorHolder = Utils.findRequiredViewAsType(source, R.id.limit_error_holder, "field 'mLimitErrorHolder'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NotificationTopicsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before the fields are nulled is what makes a repeated unbind fail at the
    // check above.
    this.target = null;

    target.mToolbar = null;
    target.mColorHolder = null;
    target.mTopicsHolder = null;
    target.mScrollView = null;
    target.mPaddingHolder = null;
    target.mLoadingHolder = null;
    target.mLoadingProgressBar = null;
    target.mTitle = null;
    target.mNotificationTypePicker = null;
    target.mLimitErrorHolder = null;

    super.unbind();
  }
}
