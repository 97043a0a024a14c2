/*
 * Binds MagicLinkActivity's annotated view fields to its layout, and sends clicks on the send-link
 * button to onSendMagicLinkClick and on the password link to onLoginWithPassClick. The base
 * binding runs first; then each required view is found, cast and stored on the target. unbind may
 * be called only once: it nulls the fields, detaches both listeners and then calls the base
 * unbind.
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

public class MagicLinkActivity_ViewBinding extends BaseActivity_ViewBinding {
    private MagicLinkActivity target;

    private View magicLinkButtonView;
    private View loginWithPassView;

    public MagicLinkActivity_ViewBinding(MagicLinkActivity target) {
        // The decor view is the search root, so the whole activity window is covered.
        this(target, target.getWindow().getDecorView());
    }

    public MagicLinkActivity_ViewBinding(final MagicLinkActivity target, View source) {
        super(target, source);

        this.target = target;

        // A missing or wrongly typed view fails at bind time, and the quoted text names the field
        // and method concerned.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mColorHolder = Utils.findRequiredView(source, R.id.colorHolder, "field 'mColorHolder'");
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.magic_link_title, "field 'mTitle'", TextView.class);
        target.mSubitle = Utils.findRequiredViewAsType(source, R.id.magic_link_subtitle, "field 'mSubitle'", TextView.class);
        View magicLinkButton = Utils.findRequiredView(source, R.id.magic_link_button, "field 'mButton' and method 'onSendMagicLinkClick'");
        target.mButton = Utils.castView(magicLinkButton, R.id.magic_link_button, "field 'mButton'", TextView.class);
        // Kept only so that unbind can detach the listener.
        magicLinkButtonView = magicLinkButton;
        // Debounced, so a rapid double tap does not send two link requests.
        magicLinkButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendMagicLinkClick();
            }
        });
        View loginWithPassButton = Utils.findRequiredView(source, R.id.magic_link_login_with_pass, "field 'mLoginWithPass' and method 'onLoginWithPassClick'");
        target.mLoginWithPass = Utils.castView(loginWithPassButton, R.id.magic_link_login_with_pass, "field 'mLoginWithPass'", TextView.class);
        loginWithPassView = loginWithPassButton;
        loginWithPassButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLoginWithPassClick();
            }
        });
        target.mMagicLinkImage = Utils.findRequiredViewAsType(source, R.id.magic_link_image, "field 'mMagicLinkImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        MagicLinkActivity target = this.target;
        // A null target marks a binding that has already been unbound.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mColorHolder = null;
        target.mTitle = null;
        target.mSubitle = null;
        target.mButton = null;
        target.mLoginWithPass = null;
        target.mMagicLinkImage = null;

        // Detaching the listeners drops the reference to the activity that they hold.
        magicLinkButtonView.setOnClickListener(null);
        magicLinkButtonView = null;
        loginWithPassView.setOnClickListener(null);
        loginWithPassView = null;

        super.unbind();
    }
}
