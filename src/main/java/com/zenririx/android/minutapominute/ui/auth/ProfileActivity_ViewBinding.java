/*
 * Connects ProfileActivity's annotated fields to the views of its layout and installs its click
 * handlers. The constructor looks up each view by id under the source view and throws, naming the
 * field, when an id is missing or the view has the wrong class. unbind undoes all of this. The
 * base binding is set up first and cleared last, and unbind may run only once.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;

public class ProfileActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ProfileActivity target;

  /**
   * Kept so unbind can detach the profile button's listener; the next field does the same for the
   * logout link.
   */
  private View view7f0902b1;

  private View view7f09019a;

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // With no source given, the window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mScreenBackground = Utils.findRequiredView(source, R.id.screenBackground, "field 'mScreenBackground'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.profile_title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.profile_subtitle, "field 'mSubtitle'", TextView.class);
    // One lookup serves the field and both click methods bound to this id.
    view = Utils.findRequiredView(source, R.id.profile_button, "field 'mButton', method 'onProfileClick', and method 'onWebClick'");
    target.mButton = Utils.castView(view, R.id.profile_button, "field 'mButton'", TextView.class);
    view7f0902b1 = view;
    // The debouncing listener drops repeat clicks that arrive before the previous click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every click runs both handlers in this order: onProfileClick first, then onWebClick.
        target.onProfileClick();
        target.onWebClick();
      }
    });
    target.mProfileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'mProfileImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.logout, "field 'mLogout' and method 'onLogout'");
    target.mLogout = Utils.castView(view, R.id.logout, "field 'mLogout'", TextView.class);
    view7f09019a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogout();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // A second unbind fails here because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mScreenBackground = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mButton = null;
    target.mProfileImage = null;
    target.mLogout = null;

    // Removing the listeners stops the views from calling back into an activity whose fields are
    // now null.
    view7f0902b1.setOnClickListener(null);
    view7f0902b1 = null;
    view7f09019a.setOnClickListener(null);
    view7f09019a = null;

    super.unbind();
  }
}
