/*
 * Fills BaseActivity's view fields from a view tree when constructed and sets every one of them
 * back to null in unbind. The constructor does all lookups at once. A missing choice dialog aborts
 * it with an exception naming the field, while the other fields simply stay null. unbind works
 * only once: it clears target first, and it treats a null target as already unbound.
 */
package com.zenririx.android.minutapominute;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.ui.dialog.ChoiceBottomDialog;

/**
 * Binds the views every BaseActivity layout may share. Only the choice dialog is required; the
 * no connection views and the toolbar separator stay null when the layout lacks them.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: it is non-null from construction until the first unbind.
   */
  private BaseActivity target;

  /**
   * Searches the window's decor view, so the activity's layout must already be set, or the
   * required dialog lookup fails.
   */
  public BaseActivity_ViewBinding(BaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    target.mChoiceDialog = Utils.findRequiredViewAsType(source, R.id.choice_dialog, "field 'mChoiceDialog'", ChoiceBottomDialog.class);
    // Plain findViewById gives null when the id is absent and does no type check, so the field
    // only needs to be a View.
    target.mBottomNoConnectionHolder = source.findViewById(R.id.no_connection_bottom_holder);
    target.mBottomNoConnectionIconHolder = source.findViewById(R.id.no_connection_bottom_icon_holder);
    // Null when absent, but a view found under this id that has another type fails the cast.
    target.mBottomNoConnectionImage = Utils.findOptionalViewAsType(source, R.id.no_connection_bottom_icon, "field 'mBottomNoConnectionImage'", ImageView.class);
    target.mBottomNoConnectionTitle = Utils.findOptionalViewAsType(source, R.id.no_connection_bottom_title, "field 'mBottomNoConnectionTitle'", TextView.class);
    target.mBottomNoConnectionMessage = Utils.findOptionalViewAsType(source, R.id.no_connection_bottom_message, "field 'mBottomNoConnectionMessage'", TextView.class);
    target.mBottomNoConnectionOffsetView = source.findViewById(R.id.no_connection_bottom_offset_view);
    target.mMainNoConnectionHolder = source.findViewById(R.id.no_connection_holder);
    target.mMainNoConnectionIcon = Utils.findOptionalViewAsType(source, R.id.no_connection_icon, "field 'mMainNoConnectionIcon'", ImageView.class);
    target.mMainNoConnectionTitle = Utils.findOptionalViewAsType(source, R.id.no_connection_title, "field 'mMainNoConnectionTitle'", TextView.class);
    target.mMainNoConnectionMessage = Utils.findOptionalViewAsType(source, R.id.no_connection_message, "field 'mMainNoConnectionMessage'", TextView.class);
    target.mMainNoConnectionRetry = Utils.findOptionalViewAsType(source, R.id.no_connection_retry, "field 'mMainNoConnectionRetry'", TextView.class);
    target.mToolbarSeparator = source.findViewById(R.id.toolbar_separator);
  }

  @Override
  public void unbind() {
    BaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so that a later call hits the check above.
    this.target = null;

    target.mChoiceDialog = null;
    target.mBottomNoConnectionHolder = null;
    target.mBottomNoConnectionIconHolder = null;
    target.mBottomNoConnectionImage = null;
    target.mBottomNoConnectionTitle = null;
    target.mBottomNoConnectionMessage = null;
    target.mBottomNoConnectionOffsetView = null;
    target.mMainNoConnectionHolder = null;
    target.mMainNoConnectionIcon = null;
    target.mMainNoConnectionTitle = null;
    target.mMainNoConnectionMessage = null;
    target.mMainNoConnectionRetry = null;
    target.mToolbarSeparator = null;
  }
}
