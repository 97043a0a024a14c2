/*
 * Connects RegistrationSuccessActivity's annotated fields and click handlers to views in the
 * layout, and detaches them again. The constructor finds each required view, stores it in the
 * activity, and attaches debouncing listeners that call onDoneClick and onGoBackClick. unbind
 * nulls every field, removes both listeners and then lets the base class clean up; it may run only
 * once per binding.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;

public class RegistrationSuccessActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private RegistrationSuccessActivity target;

  /**
   * Kept only so that unbind can remove this button's click listener.
   */
  private View doneButtonView;

  private View goBackButtonView;

  @UiThread
  public RegistrationSuccessActivity_ViewBinding(RegistrationSuccessActivity target) {
    // The window's decor view is the root, so every view of the inflated content can be found from
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegistrationSuccessActivity_ViewBinding(final RegistrationSuccessActivity target,
      View source) {
    // The base binding runs first and fills the fields declared in the base activity.
    super(target, source);

    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.registration_success_title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.registration_success_subtitle, "field 'mSubtitle'", TextView.class);
    target.mSubtitleTwo = Utils.findRequiredViewAsType(source, R.id.registration_success_subtitle_two, "field 'mSubtitleTwo'", TextView.class);
    View view;
    // One lookup serves both the field and the click handler; the description string is used in
    // the error thrown if the id is missing or has the wrong type.
    view = Utils.findRequiredView(source, R.id.registration_success_button, "field 'mButton' and method 'onDoneClick'");
    target.mButton = Utils.castView(view, R.id.registration_success_button, "field 'mButton'", TextView.class);
    doneButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so finish and setResult run once per tap
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.registration_success_button_two, "field 'mButtonTwo' and method 'onGoBackClick'");
    target.mButtonTwo = Utils.castView(view, R.id.registration_success_button_two, "field 'mButtonTwo'", TextView.class);
    goBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoBackClick();
      }
    });
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    RegistrationSuccessActivity target = this.target;
    // Calling unbind twice throws instead of clearing the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubtitle = null;
    target.mSubtitleTwo = null;
    target.mButton = null;
    target.mButtonTwo = null;
    target.mImage = null;

    // Removing the listeners stops the views from holding references back to the activity after
    // unbinding.
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
    goBackButtonView.setOnClickListener(null);
    goBackButtonView = null;

    // Base fields are cleared last, reversing the order used by the constructor.
    super.unbind();
  }
}
