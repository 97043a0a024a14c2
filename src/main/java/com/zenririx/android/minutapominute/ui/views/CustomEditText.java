/*
 * A compound input view that inflates a layout holding an edit field, an error row (holder,
 * divider, icon, label) and a show-password toggle. Callers configure it as a password or email
 * field and call show to apply the hint, the theme tints and a watcher that hides the error on any
 * edit. showError and hideError switch the error row. The entered text is saved in a Bundle
 * alongside the parent state and put back by posting setText to the field.
 */
package com.zenririx.android.minutapominute.ui.views;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;

public class CustomEditText extends LinearLayout {

    private static final String STATE_SUPER_CLASS = "super";
    private static final String BUNDLE_TEXT = "BUNDLE_TEXT";

    private AppCompatEditText mEditText;
    private View mErrorHolder;
    private View mErrorDivider;
    private ImageView mErrorIcon;
    private TextView mErrorLabel;
    private ImageView mShowPassIcon;

    public CustomEditText(Context context) {
        super(context);
        initialize(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER_CLASS, super.onSaveInstanceState());
        // Only the plain string is kept, so spans and cursor position are not saved.
        bundle.putString(BUNDLE_TEXT, mEditText.getText().toString());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable(STATE_SUPER_CLASS);
            // The parent's state is unwrapped from the Bundle first. A View rejects a restore
            // state that is not an AbsSavedState, so passing the Bundle itself would fail.
            super.onRestoreInstanceState(superState);
            String text = bundle.getString(BUNDLE_TEXT);
            // A ViewGroup restores its children after its own state, so the field's own restore
            // runs after this method. Posting makes the saved text apply afterwards.
            mEditText.post(new Runnable() {
                @Override
                public void run() {
                    mEditText.setText(text);
                }
            });
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Inflates into this view, so the inner views become its children and findViewById can
        // reach them.
        inflate(getContext(), R.layout.view_custom_edittext, this);

        mEditText = findViewById(R.id.custom_edittext_edittext);
        mErrorHolder = findViewById(R.id.custom_edittext_error_holder);
        mErrorDivider = findViewById(R.id.custom_edittext_error_divider);
        mErrorIcon = findViewById(R.id.custom_edittext_error_icon);
        mErrorLabel = findViewById(R.id.custom_edittext_error_label);
        mShowPassIcon = findViewById(R.id.custom_edittext_show_pass);

        // Starts as plain text. setAsPassword and setAsEmail change this later.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mShowPassIcon.setVisibility(GONE);
        mShowPassIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation means the text is visible. Each click flips between hidden
                // and visible and swaps the icon to match.
                if (mEditText.getTransformationMethod() == null) {
                    mEditText.setTransformationMethod(new PasswordTransformationMethod());
                    mShowPassIcon.setImageResource(R.drawable.ic_visibility);
                } else {
                    mEditText.setTransformationMethod(null);
                    mShowPassIcon.setImageResource(R.drawable.ic_visibility_off);
                }

                // Keeps the caret at the end after the toggle.
                mEditText.setSelection(mEditText.getText().length());
            }
        });

        // The error row starts hidden.
        hideError();
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setAsPassword() {
        mShowPassIcon.setVisibility(VISIBLE);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEditText.setTransformationMethod(new PasswordTransformationMethod());
        mShowPassIcon.setImageResource(R.drawable.ic_visibility);
        // setAutofillHints exists only from API 26, so it is skipped on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mEditText.setAutofillHints("password");
        }
    }

    public void setAsEmail() {
        mShowPassIcon.setVisibility(GONE);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void show(String hint) {
        showColors();
        mEditText.setHint(hint);
        // Each call adds a further watcher. Any edit then hides the error.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hideError();
            }
        });
    }

    public void showColors() {
        BaseApplication.getInstance().getColoringUtils().tintEditText(mEditText);
        BaseApplication.getInstance().getColoringUtils().tintRedText(mErrorLabel);
        BaseApplication.getInstance().getColoringUtils().tintRedIcon(mErrorIcon);
        BaseApplication.getInstance().getColoringUtils().tintGrayIcon(mShowPassIcon);
        BaseApplication.getInstance().getColoringUtils().ripple(mShowPassIcon);

        mErrorDivider.setBackgroundColor(BaseApplication.getInstance().getColoringUtils().getPrimaryRedColor());
    }

    public void hideError() {
        mErrorHolder.setVisibility(GONE);
        // The holder is removed from the layout, while the divider stays INVISIBLE and keeps its
        // space.
        mErrorDivider.setVisibility(INVISIBLE);
    }

    public void showError(String message) {
        mErrorHolder.setVisibility(VISIBLE);
        mErrorDivider.setVisibility(VISIBLE);
        mErrorLabel.setText(message);
    }

    public EditText getEditText() {
        return mEditText;
    }
}
