/*
 * Connects LoginWithPassActivity's annotated fields to views in its layout, and sends clicks on
 * the login and help buttons to onLoginClick and onHelpClick. After the base binding has handled
 * the inherited views, the constructor looks up each required view in source, casts it to the
 * field's type and stores it on the target. unbind reverses this: it clears every field and both
 * click listeners, then lets the base class unbind. A binding can be unbound only once.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.minutapominute.BaseActivity_ViewBinding;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.ui.views.CustomEditText;

public class LoginWithPassActivity_ViewBinding extends BaseActivity_ViewBinding {
    private LoginWithPassActivity target;

    private View loginButtonView;
    private View helpButtonView;

    public LoginWithPassActivity_ViewBinding(LoginWithPassActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity's content
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    public LoginWithPassActivity_ViewBinding(final LoginWithPassActivity target, View source) {
        super(target, source);

        this.target = target;

        // The quoted text names the field or method in the error raised when a required view is
        // missing or has the wrong type.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mColorHolder = Utils.findRequiredView(source, R.id.colorHolder, "field 'mColorHolder'");
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.login_title, "field 'mTitle'", TextView.class);
        target.mSubitle = Utils.findRequiredViewAsType(source, R.id.login_subtitle, "field 'mSubitle'", TextView.class);
        View loginButton = Utils.findRequiredView(source, R.id.login_button, "field 'mLoginButton' and method 'onLoginClick'");
        target.mLoginButton = Utils.castView(loginButton, R.id.login_button, "field 'mLoginButton'", TextView.class);
        // The raw view is kept only so that unbind can remove its listener.
        loginButtonView = loginButton;
        // The debouncing listener drops rapid repeat clicks, so a quick double tap does not start
        // two logins.
        loginButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLoginClick();
            }
        });
        View helpButton = Utils.findRequiredView(source, R.id.login_button_help, "field 'mHelpButton' and method 'onHelpClick'");
        target.mHelpButton = Utils.castView(helpButton, R.id.login_button_help, "field 'mHelpButton'", TextView.class);
        helpButtonView = helpButton;
        helpButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHelpClick();
            }
        });
        target.mEmail = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'mEmail'", CustomEditText.class);
        target.mPass = Utils.findRequiredViewAsType(source, R.id.login_pass, "field 'mPass'", CustomEditText.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        LoginWithPassActivity target = this.target;
        // A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mColorHolder = null;
        target.mTitle = null;
        target.mSubitle = null;
        target.mLoginButton = null;
        target.mHelpButton = null;
        target.mEmail = null;
        target.mPass = null;
        target.mImage = null;

        // Clearing the listeners drops the reference to the activity that the anonymous listeners
        // hold.
        loginButtonView.setOnClickListener(null);
        loginButtonView = null;
        helpButtonView.setOnClickListener(null);
        helpButtonView = null;

        super.unbind();
    }
}
