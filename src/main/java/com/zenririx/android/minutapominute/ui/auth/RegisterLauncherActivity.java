/*
 * Entry screen for signing in or registering, by email or with a Google account, or for continuing
 * without signing in. The email path validates the address, starts UserCreateService and waits for
 * its sticky event in onCreateUserFinish. That handler opens a registration-success or magic-link
 * screen, and either one returning RESULT_OK finishes this screen with RESULT_LOGGED_IN. The
 * Google path runs the Google sign-in intent, passes its tokens to GoogleLoginService and waits
 * for onGoogleLoginFinish. A progress dialog covers each wait, and events are received only
 * between onResume and onPause.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.services.newauth.auth.GoogleLoginService;
import com.zenririx.android.minutapominute.services.newauth.auth.UserCreateService;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.views.CustomEditText;
import com.zenririx.android.minutapominute.utils.KeyboardUtils;
import com.zenririx.android.minutapominute.utils.MyGoogleSignInButton;
import com.zenririx.android.minutapominute.utils.StringUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterLauncherActivity extends BaseActivity {

    /**
     * Both codes lie outside RESULT_OK (-1) and RESULT_CANCELED (0). The caller can therefore tell
     * a login (100), an explicit skip (101) and a screen closed without a result apart.
     */
    public static final int RESULT_LOGGED_IN = 100;
    public static final int RESULT_CONTINUE_WHOUT_LOGGIN = 101;

    /**
     * Intent extra key for an email to prefill; getIntent always writes it, possibly as null.
     */
    private static final String PARAM_EMAIL = "PARAM_EMAIL";

    /**
     * Request codes that let onActivityResult tell the magic-link, registration-success and Google
     * sign-in screens apart.
     */
    private final static int ACTIVITY_LOGIN_MAGIC_LINK = 1;
    private final static int ACTIVITY_REGISTRATION_SUCCESS = 2;
    private final static int ACTIVITY_GOOGLE_LOGIN = 3;

    @SuppressWarnings("unused")
    @BindView(R.id.colorHolder)
    View mColorHolder;
    @SuppressWarnings("unused")
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.register_launcher_title)
    TextView mTitle;
    @BindView(R.id.register_launcher_subtitle)
    TextView mSubitle;
    @BindView(R.id.register_launcher_button)
    TextView mButton;
    @BindView(R.id.register_launcher_without_login)
    TextView mContinueWithoutLogin;

    @BindView(R.id.register_launcher_email)
    CustomEditText mEmail;
    @BindView(R.id.register_launcher_agreement)
    TextView mAgreementLabel;
    @BindView(R.id.register_launcher_agreement_policy)
    TextView mAgreementTermsLabel;
    @BindView(R.id.image)
    ImageView mImage;

    @BindView(R.id.register_launcher_google_button)
    MyGoogleSignInButton mGoogleSignInButton;
    @BindView(R.id.register_launcher_separator_holder)
    View mSeparatorHolder;
    @BindView(R.id.register_launcher_separator_left)
    View mSeparatorLeft;
    @BindView(R.id.register_launcher_separator_right)
    View mSeparatorRight;
    @BindView(R.id.register_launcher_separator_text)
    TextView mSeparatorText;

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_launcher);
        ButterKnife.bind(this);

        setupToolbarNavigationBack(mToolbar);
        setTitle(R.string.login_screen_title);
        mToolbar.setVisibility(View.GONE);

        // Only phones in landscape lose the illustration; tablets keep it in either orientation.
        if (!BaseApplication.getInstance().isRunningOnTablet() &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mImage.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats a missing extra (null, which both startActivity helpers pass)
        // and an empty string alike, leaving the field blank.
        String email = getIntent().getStringExtra(PARAM_EMAIL);
        if (!TextUtils.isEmpty(email)) {
            mEmail.setText(email);
        }

        mEmail.setAsEmail();
        mEmail.show(getString(R.string.login_hint_email));

        mAgreementTermsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HtmlActivity.startActivityForUrl(RegisterLauncherActivity.this, "https://newsroom.example/vseobecne-obchodni-podminky/");
            }
        });

        showColors();
        mImage.setImageResource(R.drawable.shooty_login_cz);


        mGoogleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog stays up while the Google screen is open. onActivityResult
                // hides it for ACTIVITY_GOOGLE_LOGIN whatever the outcome.
                showProgressDialog();
                Intent signInIntent = BaseApplication.getInstance().getGoogleLoginManager().getClient().getSignInIntent();
                startActivityForResult(signInIntent, ACTIVITY_GOOGLE_LOGIN);
            }
        });

        // While the soft keyboard is open, the separator row and the Google button are hidden;
        // they are shown again when the keyboard closes.
        KeyboardUtils.setKeyboardVisibilityListener(getWindow().getDecorView(), new KeyboardUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChange(boolean keyboardVisible) {
                if (keyboardVisible) {
                    mSeparatorHolder.setVisibility(View.GONE);
                    mGoogleSignInButton.setVisibility(View.GONE);
                } else {
                    mSeparatorHolder.setVisibility(View.VISIBLE);
                    mGoogleSignInButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume delivers the latest sticky event of each subscribed type. A
        // response posted while this screen was paused is therefore still handled once the screen
        // returns.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exception from unregistering is swallowed, so onPause always completes.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ignored) {
        }
    }

    /*
     * User interface
     */
    @OnClick(R.id.register_launcher_button)
    void onLoginRegisterClick() {
        KeyboardUtils.hideKeyboard(this);
        mEditTextClicked = false;

        boolean canContinue = true;
        // The empty check comes first, so only one error shows at a time. "" gets the mandatory
        // message, "abc" the invalid-email message, and only an address that passes both checks
        // starts registration.
        if (mEmail.getText().isEmpty()) {
            canContinue = false;
            mEmail.showError(getString(R.string._mandatory));
        } else if (!StringUtils.isValidEmail(mEmail.getText())) {
            canContinue = false;
            mEmail.showError(getString(R.string._email_invalid));
        }

        if (canContinue) {
            // The request finishes asynchronously; its outcome arrives in onCreateUserFinish,
            // which hides this progress dialog.
            UserCreateService.createUser(this, mEmail.getText());
            showProgressDialog();
        }
    }

    @OnClick(R.id.register_launcher_without_login)
    void onContinueWithoutLoginClick() {
        // Skipping login closes the screen with RESULT_CONTINUE_WHOUT_LOGGIN (101).
        finishProcess();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Magic-link login and registration success both count as a login, but only when they
        // return RESULT_OK; any other result leaves this screen open.
        if (requestCode == ACTIVITY_LOGIN_MAGIC_LINK && resultCode == RESULT_OK) {
            finishLoginProces();
        } else if (requestCode == ACTIVITY_REGISTRATION_SUCCESS && resultCode == RESULT_OK) {
            finishLoginProces();
        } else if (requestCode == ACTIVITY_GOOGLE_LOGIN) {
            // The dialog shown before launching Google sign-in is hidden first, on success,
            // failure and cancel alike.
            hideProgressDialog();
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, so the next
                // two lines run only with a signed-in account.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // The ID token and server auth code go to the app's Google login service. A new
                // progress dialog then covers that call until onGoogleLoginFinish.
                GoogleLoginService.launchGoogleLogin(this, account.getIdToken(), account.getServerAuthCode());
                showProgressDialog();
            } catch (ApiException e) {
                final int statusCode = e.getStatusCode();
                // The error handling is posted to this thread's Handler queue, so it runs after
                // onActivityResult has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A network error shows the default error view with a null message,
                            // and a user cancel shows nothing. Any other code shows a message
                            // built from the status code and status.
                            if (statusCode == CommonStatusCodes.NETWORK_ERROR) {
                                showNetworkErrorView(null);
                            } else if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                                // cancelled by the user, nothing to show
                            } else {
                                showNetworkErrorView("Google sign in failed with code " + statusCode + " and status: " + e.getStatus());
                            }
                        } catch (Exception ex) {
                            // An exception thrown while showing the error is recorded in
                            // Crashlytics instead of escaping the posted Runnable.
                            FirebaseCrashlytics.getInstance().recordException(ex);
                        }
                    }
                });
            }


        }
    }

    /**
     * Because the subscription is sticky and on the main thread, a response posted before
     * registration, or from a background thread, is still delivered here on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCreateUserFinish(UserCreateService.UserCreateResponse e) {
        // A new account goes to the registration-success screen, and an address already in use
        // goes to magic-link login with the same email. Anything else shows the response's network
        // error and keeps this screen open.
        if (e.isOk()) {
            RegistrationSuccessActivity.startActivity(this, mEmail.getText(), ACTIVITY_REGISTRATION_SUCCESS);
        } else if (e.isEmailTaken()) {
            MagicLinkActivity.startActivity(this, mEmail.getText(), null, ACTIVITY_LOGIN_MAGIC_LINK);
        } else {
            e.showNetworkError(this);
        }

        // The dialog is hidden and the sticky event removed in every branch, so the same response
        // is not handled again on the next onResume.
        hideProgressDialog();
        EventBus.getDefault().removeStickyEvent(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGoogleLoginFinish(GoogleLoginService.GoogleLoginResponse e) {
        if (e.isOk()) {
            finishLoginProces();
        } else {
            e.showNetworkError(this);
            // A failed app login also signs out of the Google client, so the next attempt starts
            // from a signed-out Google state.
            BaseApplication.getInstance().getGoogleLoginManager().signOut();
        }

        hideProgressDialog();
        EventBus.getDefault().removeStickyEvent(e);
    }

    /*
     * Finish with result
     */
    private void finishProcess() {
        // The result is set before finish so the caller receives this code.
        setResult(RESULT_CONTINUE_WHOUT_LOGGIN);
        finish();
    }

    private void finishLoginProces() {
        setResult(RESULT_LOGGED_IN);
        finish();
    }

    /**
     * Runs in onCreate and again on each night-mode change, so every themed view has to be tinted
     * here for the new mode to take effect.
     */
    private void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mColorHolder);
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, null);

        BaseApplication.getInstance().getColoringUtils().tintBlackText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(mSubitle);

        BaseApplication.getInstance().getColoringUtils().tintGrayText(mAgreementLabel);
        BaseApplication.getInstance().getColoringUtils().tintRedText(mAgreementTermsLabel);
        mEmail.showColors();

        BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mButton);
        BaseApplication.getInstance().getColoringUtils().tintRedBackgroundWithRadius(mButton);
        BaseApplication.getInstance().getColoringUtils().tintRedText(mContinueWithoutLogin);
        BaseApplication.getInstance().getColoringUtils().ripple(mContinueWithoutLogin);
        BaseApplication.getInstance().getColoringUtils().ripple(mAgreementTermsLabel);

        mGoogleSignInButton.updateColors();
        BaseApplication.getInstance().getColoringUtils().tintGrayText(mSeparatorText);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(mSeparatorLeft);
        BaseApplication.getInstance().getColoringUtils().tintSeparator(mSeparatorRight);
    }

    /*
     * Utils
     */
    public static Intent getIntent(Context context, String email) {
        Intent intent = new Intent(context, RegisterLauncherActivity.class);
        intent.putExtra(PARAM_EMAIL, email);
        return intent;
    }

    /**
     * Plain start from any Context: no result is delivered back, so this caller cannot tell a
     * login from a skip.
     */
    public static void startActivity(Context context) {
        context.startActivity(getIntent(context, null));
    }

    /**
     * For-result launch, so RESULT_LOGGED_IN or RESULT_CONTINUE_WHOUT_LOGGIN reaches the caller's
     * onActivityResult under requestCode.
     */
    public static void startActivity(AppCompatActivity activity, int requestCode) {
        activity.startActivityForResult(getIntent(activity, null), requestCode);
    }

    @Override
    public String getScreenName() {
        return "Prihlasenie / Registracia";
    }
}
