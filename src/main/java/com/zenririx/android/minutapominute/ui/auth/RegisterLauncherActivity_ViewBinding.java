/*
 * Connects RegisterLauncherActivity's annotated fields to the views of its layout. It installs
 * click handlers for the login/register button and the continue-without-login link. Each view is
 * found by id under the source view, and a missing id or a view of the wrong class throws, naming
 * the field. unbind clears the target, every field and both listeners, and a second call throws.
 * The base binding is set up first and torn down last.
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
import com.zenririx.android.minutapominute.ui.views.CustomEditText;
import com.zenririx.android.minutapominute.utils.MyGoogleSignInButton;

public class RegisterLauncherActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; a null value marks bindings already cleared.
   */
  private RegisterLauncherActivity target;

  /**
   * Holds the login/register button so unbind can detach its listener; the next field does the
   * same for the continue-without-login link.
   */
  private View view7f0902c2;

  private View view7f0902cb;

  @UiThread
  public RegisterLauncherActivity_ViewBinding(RegisterLauncherActivity target) {
    // Without an explicit source, the window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterLauncherActivity_ViewBinding(final RegisterLauncherActivity target, View source) {
    // The base binding is set up before any field here is assigned.
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mColorHolder = Utils.findRequiredView(source, R.id.colorHolder, "field 'mColorHolder'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.register_launcher_title, "field 'mTitle'", TextView.class);
    target.mSubitle = Utils.findRequiredViewAsType(source, R.id.register_launcher_subtitle, "field 'mSubitle'", TextView.class);
    // One lookup both fills mButton and attaches the click that calls onLoginRegisterClick.
    view = Utils.findRequiredView(source, R.id.register_launcher_button, "field 'mButton' and method 'onLoginRegisterClick'");
    target.mButton = Utils.castView(view, R.id.register_launcher_button, "field 'mButton'", TextView.class);
    view7f0902c2 = view;
    // The debouncing listener drops a repeat tap that arrives before the previous click has been
    // handled. A quick double tap therefore does not run validation and the create-user request
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginRegisterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_launcher_without_login, "field 'mContinueWithoutLogin' and method 'onContinueWithoutLoginClick'");
    target.mContinueWithoutLogin = Utils.castView(view, R.id.register_launcher_without_login, "field 'mContinueWithoutLogin'", TextView.class);
    view7f0902cb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueWithoutLoginClick();
      }
    });
    // The remaining views are bound without click handlers; the Google button and the terms label
    // get their listeners in onCreate instead.
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.register_launcher_email, "field 'mEmail'", CustomEditText.class);
    target.mAgreementLabel = Utils.findRequiredViewAsType(source, R.id.register_launcher_agreement, "field 'mAgreementLabel'", TextView.class);
    target.mAgreementTermsLabel = Utils.findRequiredViewAsType(source, R.id.register_launcher_agreement_policy, "field 'mAgreementTermsLabel'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    // Binding fails at this point unless the layout's view is a MyGoogleSignInButton.
    target.mGoogleSignInButton = Utils.findRequiredViewAsType(source, R.id.register_launcher_google_button, "field 'mGoogleSignInButton'", MyGoogleSignInButton.class);
    target.mSeparatorHolder = Utils.findRequiredView(source, R.id.register_launcher_separator_holder, "field 'mSeparatorHolder'");
    target.mSeparatorLeft = Utils.findRequiredView(source, R.id.register_launcher_separator_left, "field 'mSeparatorLeft'");
    target.mSeparatorRight = Utils.findRequiredView(source, R.id.register_launcher_separator_right, "field 'mSeparatorRight'");
    target.mSeparatorText = Utils.findRequiredViewAsType(source, R.id.register_launcher_separator_text, "field 'mSeparatorText'", TextView.class);
  }

  @Override
  public void unbind() {
    RegisterLauncherActivity target = this.target;
    // Calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.mToolbar = null;
    target.mColorHolder = null;
    target.mTitle = null;
    target.mSubitle = null;
    target.mButton = null;
    target.mContinueWithoutLogin = null;
    target.mEmail = null;
    target.mAgreementLabel = null;
    target.mAgreementTermsLabel = null;
    target.mImage = null;
    target.mGoogleSignInButton = null;
    target.mSeparatorHolder = null;
    target.mSeparatorLeft = null;
    target.mSeparatorRight = null;
    target.mSeparatorText = null;

    // Detaching both listeners keeps the views from calling into an activity whose fields are now
    // null.
    view7f0902c2.setOnClickListener(null);
    view7f0902c2 = null;
    view7f0902cb.setOnClickListener(null);
    view7f0902cb = null;

    // The base binding is cleared last, the reverse of the construction order.
    super.unbind();
  }
}
