/*
 * Collects an email and password, checks them locally and passes them to LoginWithPassService,
 * then waits for that service's result as a sticky EventBus event. onLoginClick can be reached
 * from the login button or from the Done or Enter key on the password field. It sends the request
 * only when every check passes, and shows a progress dialog that onLoginFinished hides. The
 * activity is subscribed only between onResume and onPause, and sticky delivery means a result
 * posted while it is paused arrives on the next resume. A successful login returns RESULT_OK to
 * the caller that used startActivity with a request code.
 */
package com.zenririx.android.minutapominute.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.zenririx.android.minutapominute.services.newauth.auth.LoginWithPassService;
import com.zenririx.android.minutapominute.ui.HtmlActivity;
import com.zenririx.android.minutapominute.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.minutapominute.ui.views.CustomEditText;
import com.zenririx.android.minutapominute.utils.KeyboardUtils;
import com.zenririx.android.minutapominute.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginWithPassActivity extends BaseActivity {

    // EXTRAS
    private static final String PARAM_EMAIL = "PARAM_EMAIL";
    /**
     * Dialog id given to the choice dialog on bad credentials and matched again in onDialogResult
     * to tell that dialog's answer apart.
     */
    private static final int DIALOG_PASS_RECOVERY = 1;

    // VIEWS
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.colorHolder)
    View mColorHolder;
    @BindView(R.id.login_title)
    TextView mTitle;
    @BindView(R.id.login_subtitle)
    TextView mSubitle;
    @BindView(R.id.login_button)
    TextView mLoginButton;
    @BindView(R.id.login_button_help)
    TextView mHelpButton;
    @BindView(R.id.login_email)
    CustomEditText mEmail;
    @BindView(R.id.login_pass)
    CustomEditText mPass;
    @BindView(R.id.image)
    ImageView mImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_pass);
        ButterKnife.bind(this);

        setupToolbarNavigationBack(mToolbar);
        setTitle(R.string.login_screen_title);

        // fill email if given here
        if (savedInstanceState == null) {
            // The email is prefilled only on first creation, so text restored after a
            // configuration change is not overwritten by the extra.
            mEmail.setText(getIntent().getStringExtra(PARAM_EMAIL));
        }

        // setup edit texts
        mPass.setAsPassword();
        mPass.show(getString(R.string.login_hint_pass));
        mEmail.setAsEmail();
        mEmail.show(getString(R.string.login_hint_email));
        // Lets the keyboard's Done action, or an Enter key event, submit the form the same way as
        // the login button; returning false leaves the default editor handling in place.
        mPass.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    onLoginClick();
                }
                return false;
            }
        });

        // Colours are applied after the edit texts are set up, and applied again from
        // changeNightModeColors when the theme switches.
        showColors();

        mImage.setImageResource(R.drawable.shooty_login_cz);
    }

    @Override
    public String getScreenName() {
        return "Prihlasenie s heslom ";
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribed only while resumed; sticky results posted in the meantime are delivered as
        // soon as the activity registers again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDialogResult(int dialogId, int choice) {
        super.onDialogResult(dialogId, choice);
        // The positive button of the wrong-credentials dialog opens the same password-reset page
        // as the help button.
        if (dialogId == DIALOG_PASS_RECOVERY && choice == ChoiceBottomDialog.BUTTON_POSITIVE) {
            HtmlActivity.startActivityForUrl(this, "https://account.example/users/users/request-password");
        }
    }

    @OnClick(R.id.login_button_help)
    void onHelpClick() {
        HtmlActivity.startActivityForUrl(this, "https://account.example/users/users/request-password");
    }

    /**
     * Every field is checked before anything is sent, so all errors show at once. For example, an
     * empty email and an empty password both get the mandatory message, while an email such as abc
     * with a password gets only the invalid-email message; no request is sent in either case.
     */
    @OnClick(R.id.login_button)
    void onLoginClick() {
        KeyboardUtils.hideKeyboard(this);
        mEditTextClicked = false;

        // CHECK CONDITIONS
        boolean ok = true;

        // email
        if (mEmail.getText().isEmpty()) {
            // An empty email gets the mandatory message and skips the format check, so the email
            // field shows at most one error.
            ok = false;
            mEmail.showError(getString(R.string._mandatory));
        } else if (!StringUtils.isValidEmail(mEmail.getText())) {
            ok = false;
            mEmail.showError(getString(R.string._email_invalid));
        }

        // pass
        if (mPass.getText().isEmpty()) {
            ok = false;
            mPass.showError(getString(R.string._mandatory));
        }

        // The progress dialog opens right after the request starts and is closed by
        // onLoginFinished whatever the outcome.
        if (ok) {
            LoginWithPassService.login(this, mEmail.getText(), mPass.getText().toString());
            showProgressDialog();
        }
    }

    /**
     * Handles the service result on the main thread, with three outcomes: success returns
     * RESULT_OK and closes; a wrong email or password offers a password reset through
     * DIALOG_PASS_RECOVERY; anything else is shown as a network error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginFinished(LoginWithPassService.LoginResponse response) {
        hideProgressDialog();

        if (response.isOk()) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (response.isWrongEmailOrPassError()) {
            getChoiceDialog().showDialog(DIALOG_PASS_RECOVERY, getString(R.string.login_error_title), getString(R.string.login_error_message, "Example News"), getString(R.string.login_reset_password), true);
        } else {
            response.showNetworkError(this);
        }

        // The sticky event is removed once handled, so it is not delivered again when the activity
        // next registers in onResume.
        EventBus.getDefault().removeStickyEvent(response);
    }

    // *********************************************************************************************
    // PRIVATE METHODS
    // *********************************************************************************************

    private void showColors() {
        // Tints each bound view through the app's shared colouring utilities: the login button
        // gets white text on a rounded red background, and the help link gets red text with a
        // ripple.
        BaseApplication.getInstance().getColoringUtils().tintToolbar(this, mToolbar, null);
        BaseApplication.getInstance().getColoringUtils().tintScreenBackground(mColorHolder);
        BaseApplication.getInstance().getColoringUtils().tintBlackText(mTitle);
        BaseApplication.getInstance().getColoringUtils().tintGrayText(mSubitle);
        BaseApplication.getInstance().getColoringUtils().tintTextAlwaysWhite(mLoginButton);
        BaseApplication.getInstance().getColoringUtils().tintRedBackgroundWithRadius(mLoginButton);
        BaseApplication.getInstance().getColoringUtils().tintRedText(mHelpButton);
        BaseApplication.getInstance().getColoringUtils().ripple(mHelpButton);

        // The custom edit texts apply their own colours.
        mEmail.showColors();
        mPass.showColors();
    }

    // *********************************************************************************************
    // STATIC METHODS
    // *********************************************************************************************

    public static Intent getIntent(Context context, String email) {
        // Builds the launch intent that carries the email to prefill; startActivity uses it.
        Intent intent = new Intent(context, LoginWithPassActivity.class);
        intent.putExtra(PARAM_EMAIL, email);
        return intent;
    }

    /**
     * Starts the screen for a result, so the caller's onActivityResult receives RESULT_OK under
     * the given request code after a successful login.
     */
    public static void startActivity(AppCompatActivity activity, String email, int requestCode) {
        activity.startActivityForResult(getIntent(activity, email), requestCode);
    }
}
