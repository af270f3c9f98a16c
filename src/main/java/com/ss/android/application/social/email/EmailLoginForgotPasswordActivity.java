/*
 * Lets a user request a password-reset email. The field is prefilled from the "email" extra, and
 * the submit button is marked activated only for a well-formed address. A submit sends the trimmed
 * address to the reset endpoint through an RxJava Observable that works on ThreadPools.io and
 * reports on the main thread. On success, the form is swapped for the reminder view; the "not
 * received" link swaps it back so the user can send again. Server error codes appear under the
 * email field via EmailLoginTask.showLoginError, and emailError lets typing clear a format error
 * once the address is valid.
 */
package com.ss.android.application.social.email;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.app.mainpage.CircularProgressView;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.RequestParams;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class EmailLoginForgotPasswordActivity extends AbsSlideBackActivity
        implements View.OnClickListener{

    private TextInputLayout emailLayout;
    private EditText emailInput;
    private TextView introText;
    private TextView submitButtonText;
    private LinearLayout submitButton;
    /**
     * Shown only after a successful request, in place of the form; setResetFormVisible toggles it
     * against the form views.
     */
    private LinearLayout checkReminder;
    private CircularProgressView submitProgressBar;
    /**
     * Set when submit rejects a malformed address; the watcher clears the error only while this is
     * true.
     */
    private boolean emailError;
    private InputMethodManager inputMethodManager;

    @Override
    protected int getLayoutId() {
        return R.layout.forgot_email_password_activity;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText.setText(com.ss.android.ad.R.string.forget_password_title);
        emailLayout = (TextInputLayout) findViewById(R.id.input_email);
        emailLayout.setHint(getResources().getString(com.ss.android.ad.R.string.Email));

        emailInput = emailLayout.getEditText();
        emailInput.requestFocus();
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (emailError) {
                    if (StringUtils.isValidEmail(s.toString().trim())) {
                        // Errors are cleared with an empty string, which TextInputLayout treats as
                        // no error text.
                        emailLayout.setError("");
                        emailError = false;
                    }
                }
                // Runs on every edit, so the activated state tracks the text as typed.
                updateSubmitButton(s);
                if(TextUtils.isEmpty(s)){
                    emailLayout.setError("");
                }
            }
        });
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });

        introText = (TextView) findViewById(R.id.forget_email_intro);
        submitButtonText = (TextView) findViewById(R.id.submit_button_text);
        submitButton = (LinearLayout) findViewById(R.id.submit_button);
        // Activated means ready and selected means loading; the button is never disabled, so
        // clicks always reach onClick, which validates again.
        submitButton.setActivated(false);
        submitButton.setOnClickListener(this);
        submitProgressBar = (CircularProgressView) findViewById(R.id.submit_button_progress_bar);
        checkReminder = (LinearLayout) findViewById(R.id.check_reminder);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing or empty extra leaves the field blank and the button not activated.
            String email = intent.getStringExtra("email");
            if (!TextUtils.isEmpty(email)) {
                emailInput.setText(email);
                emailInput.setSelection(email.length());
                updateSubmitButton(emailInput.getText());
            }
        }

        TextView emailReset = (TextView) findViewById(R.id.email_not_received);
        emailReset.setOnClickListener(this);
    }

    private void updateSubmitButton(Editable email) {
        submitButton.setActivated(!TextUtils.isEmpty(email) && StringUtils.isValidEmail(email.toString().trim()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns from the reminder to the form and resets the loading state so another reset
            // email can be requested; SHOW_FORCED opens the keyboard on the refocused field.
            case R.id.email_not_received:
                setResetFormVisible(true);
                submitButton.setSelected(false);
                ViewUtils.setVisibility(submitButtonText, View.VISIBLE);
                ViewUtils.setVisibility(submitProgressBar, View.GONE);
                emailInput.requestFocus();
                inputMethodManager.showSoftInput(emailInput, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.submit_button:
                // Empty text is ignored without any message; a malformed address shows the error
                // and sets emailError so that the watcher can clear it once the text becomes
                // valid.
                if (!TextUtils.isEmpty(emailInput.getText())) {
                    if (!TextUtils.isEmpty(emailInput.getText()) && !StringUtils.isValidEmail(emailInput.getText().toString().trim())) {
                        emailLayout.setError(getString(com.ss.android.ad.R.string.email_invalid));
                        emailError = true;
                        return;
                    }
                    // Loading state: the button is selected, its label hidden and the spinner
                    // shown; stopLoading in the subscriber reverses this for every result.
                    submitButton.setSelected(true);
                    ViewUtils.setVisibility(submitButtonText, View.GONE);
                    ViewUtils.setVisibility(submitProgressBar, View.VISIBLE);
                    hideKeyboard();
                    emailLayout.setError("");
                    // Sends the trimmed address, whereas the text that arrived in the intent extra
                    // was not trimmed.
                    requestPasswordReset(emailInput.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * true shows the input, submit button and intro and hides the reminder; false does the
     * reverse. Only a successful request passes false.
     */
    private void setResetFormVisible(boolean resetFormVisible) {
        if (resetFormVisible) {
            ViewUtils.setVisibility(emailLayout, View.VISIBLE);
            ViewUtils.setVisibility(submitButton, View.VISIBLE);
            ViewUtils.setVisibility(introText, View.VISIBLE);
            ViewUtils.setVisibility(checkReminder, View.GONE);
        } else {
            ViewUtils.setVisibility(checkReminder, View.VISIBLE);
            ViewUtils.setVisibility(emailLayout, View.GONE);
            ViewUtils.setVisibility(submitButton, View.GONE);
            ViewUtils.setVisibility(introText, View.GONE);
        }
    }

    /**
     * Runs the request on ThreadPools.io and delivers the result on the main thread. An emitted
     * null means success; a string is an error code or message. When offline or if the request
     * throws, onError resets the loading state and shows the no-connection text.
     */
    private void requestPasswordReset(final String email) {
        // With the raw OnSubscribe and Subscriber types, call receives the subscriber as Object
        // and onNext receives the value as Object, so both need casts.
        Observable.create(new Observable.OnSubscribe() {

            @Override
            public void call(Object o) {
                requestInBackground((Subscriber) o);
            }

            public void requestInBackground(Subscriber<? super String> subscriber) {
                RequestParams params = new RequestParams();
                params.setPath(ApiPaths.LOGIN_RESET_PASSWORD);
                params.put("email", email);
                String result;
                try {
                    // Connectivity is checked before the request. When offline, onError is
                    // raised and the no-connection text is shown.
                    if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        subscriber.onError(new Exception("no connection"));
                    } else {
                        // The call returns its result string directly, so it runs on the io thread
                        // chosen by subscribeOn below.
                        result = RetrofitApiClient.getInstance().resolveStaticDns(params.build());
                        // A response that is not a JSON object throws JSONException, which the
                        // catch turns into onError and the no-connection text.
                        JSONObject jsonObject = new JSONObject(result);
                        // A "message" of "success" emits null. Anything else emits
                        // "error_message", and optString gives an empty string when that key is
                        // absent, which showLoginError renders as its default mismatch text.
                        if (jsonObject.optString("message").equals("success")) {
                            subscriber.onNext(null);
                        } else {
                            subscriber.onNext(jsonObject.optString("error_message"));
                        }
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(ThreadPools.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        stopLoading();
                        emailLayout.setError(getString(com.ss.android.ad.R.string.ss_error_no_connections));
                    }

                    @Override
                    public void onNext(Object o) {
                        showResult((String) o);
                    }

                    public void showResult(String errorMessage) {
                        stopLoading();

                        // null is the success marker emitted above and shows the reminder; any
                        // string, empty included, goes to showLoginError under the email field.
                        if (errorMessage == null) {
                            setResetFormVisible(false);
                        } else {
                            EmailLoginTask.showLoginError(emailLayout, EmailLoginForgotPasswordActivity.this, errorMessage);
                        }
                    }

                    private void stopLoading() {
                        submitButton.setSelected(false);
                        ViewUtils.setVisibility(submitButtonText, View.VISIBLE);
                        ViewUtils.setVisibility(submitProgressBar, View.GONE);
                    }
                });
    }

    private void hideKeyboard() {
        // Uses the submit button's window token, which hides the keyboard whichever view opened
        // it.
        inputMethodManager.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
    }
}
