/*
 * Runs an email-and-password sign-in screen. As the user types, both fields are validated, and the
 * login button is enabled only when the password is non-empty and the trimmed email passes
 * isValidEmail. A click sends the trimmed email and the raw password to
 * SocialAccountManager.loginWithEmail. The EmailLoginCallback declared at the bottom receives the
 * outcome, and its handlers post their view changes with runOnUiThread. The emailError and
 * passwordError flags record which field shows an error, so that typing can clear it. initViews
 * uses userManager and inputMethodManager, which setupWindow assigns.
 */
package com.ss.android.application.social.email;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.mainpage.CircularProgressView;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class EmailLoginActivity extends AbsSlideBackActivity implements View.OnClickListener {
    /**
     * Shared account singleton: it supplies the last logged-in email for the prefill, runs the
     * login, and stores the email after a success.
     */
    private SocialAccountManager userManager;
    private TextInputLayout emailLayout;
    private EditText emailInput;
    private TextInputLayout passwordLayout;
    private EditText passwordInput;
    private LinearLayout loginButton;
    private TextView loginButtonText;
    private CircularProgressView loginProgressBar;
    /**
     * True while emailLayout shows the invalid-email error set on focus loss; the email watcher
     * clears both the error and the flag once the text becomes a valid address.
     */
    private boolean emailError;
    /**
     * True after a login attempt fails with a non-empty server message; clearPasswordError touches
     * passwordLayout only while this is set.
     */
    private boolean passwordError;
    private Editable lastPassword;
    private InputMethodManager inputMethodManager;
    /**
     * Optional JSON string from the "ext_json" extra; when non-empty it is merged into the
     * login-click and login-success analytics events.
     */
    private String extJson;

    @Override
    protected int getLayoutId() {
        return R.layout.login_with_email_activity;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        userManager = SocialAccountManager.getInstance();
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText.setText(com.ss.android.ad.R.string.log_in);

        emailLayout = (TextInputLayout) findViewById(R.id.input_email);
        emailLayout.setHint(getResources().getString(com.ss.android.ad.R.string.Email));

        loginButtonText = (TextView) findViewById(R.id.login_button_text);
        loginProgressBar = (CircularProgressView) findViewById(R.id.login_button_progress_bar);

        loginButton = (LinearLayout) findViewById(R.id.login_button);
        // Starts disabled; the watchers on both fields enable it through updateLoginButton.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(this);

        passwordLayout = (TextInputLayout) findViewById(R.id.input_password);
        passwordLayout.setHint(getResources().getString(com.ss.android.ad.R.string.password));
        passwordInput = passwordLayout.getEditText();
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only clear the password error when the content actually changes
                if (lastPassword == null || !lastPassword.toString().equals(s.toString())) {
                    lastPassword = s;
                    clearPasswordError();
                }
                // emailInput is assigned further below, but this watcher runs only on later
                // password edits, by which time it is set.
                updateLoginButton(emailInput.getText(), s);
            }
        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isViewCreated()) {
                    // Actions GO and IME_NULL both submit; IME_NULL is what the Enter key reports.
                    // Clicking only when the button is enabled keeps the same validation as a tap.
                    // Returns true, so every editor action is consumed.
                    boolean doneAction = (EditorInfo.IME_ACTION_GO == actionId) || actionId == EditorInfo.IME_NULL;
                    if (doneAction && loginButton.isEnabled()) {
                        loginButton.performClick();
                    }
                }
                return true;
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }
            }
        });

        emailInput = emailLayout.getEditText();
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an error raised on focus loss is cleared here, and only once the text is
                // valid; a still-invalid address keeps its error until the next focus change.
                if (emailError) {
                    if (StringUtils.isValidEmail(s.toString().trim())) {
                        emailLayout.setError(null);
                        emailError = false;
                    }
                }
                // Any email edit also drops a server error shown under the password field; the
                // flag check inside makes this a no-op otherwise.
                clearPasswordError();
                updateLoginButton(s, passwordInput.getText());
                // An emptied field loses its error text, but emailError keeps its value.
                if (TextUtils.isEmpty(s)) {
                    emailLayout.setError(null);
                }
            }
        });
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String email = emailInput.getText().toString();
                    // Empty text is never flagged, and trimming matches the check in
                    // updateLoginButton and the value later sent to login, so surrounding spaces
                    // alone never raise the error.
                    if (!TextUtils.isEmpty(email) && !StringUtils.isValidEmail(email.trim())) {
                        emailLayout.setError(getResources().getString(com.ss.android.ad.R.string.email_invalid));
                        emailError = true;
                    }

                    hideKeyboard();
                }
            }
        });

        // Prefills the email saved by onLoginSuccess and puts the cursor at its end. setText fires
        // the email watcher, which runs updateLoginButton with the still-empty password, so the
        // button stays disabled.
        String lastEmail = userManager.getLatestLoggedEmail();
        if (!TextUtils.isEmpty(lastEmail)) {
            emailInput.setText(lastEmail);
            emailInput.setSelection(lastEmail.length());
            passwordInput.requestFocus();
            // Posted to run after initViews returns and the password field has taken focus,
            // instead of being called directly during setup.
            passwordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 200);
        }

        TextView forgetPasswordBtn = (TextView) findViewById(R.id.reset_email_password);
        forgetPasswordBtn.setOnClickListener(this);
        extJson = getIntent().getStringExtra("ext_json");

    }

    /**
     * Clears only an error left by a failed login; otherwise it leaves passwordLayout untouched.
     */
    private void clearPasswordError() {
        if (passwordError) {
            passwordLayout.setError(null);
            passwordError = false;
        }
    }

    /**
     * Enables the button only when both fields are non-empty and the trimmed email passes
     * isValidEmail; the password content is not checked beyond being non-empty.
     */
    private void updateLoginButton(Editable email, Editable password) {
        loginButton.setEnabled(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && StringUtils.isValidEmail(email.toString().trim()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                if (!TextUtils.isEmpty(emailInput.getText()) && !TextUtils.isEmpty(passwordInput.getText())) {
                    if (!StringUtils.isValidEmail(emailInput.getText().toString().trim())) {
                        emailLayout.setError(getResources().getString(com.ss.android.ad.R.string.email_invalid));
                    }
                }
                //Analytics
                ArticleEvents.LoginClick loginClick = new ArticleEvents.LoginClick();
                if (!StringUtils.isEmpty(extJson)) {
                    loginClick.combineJsonObject(extJson);
                }
                Map<String, String> values = new HashMap<String, String>();
                values.put("View", "Email Login Page");
                loginClick.combineMap(values);
                loginClick.mLoginType = "Email";
                EventReporter.report(this, loginClick);

                // Offline, the no-connection text goes under the password, the button keeps its
                // normal state and no request is sent; passwordError is not set, so later typing
                // does not clear this text.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    passwordLayout.setError(getString(com.ss.android.ad.R.string.ss_error_no_connections));
                    return;
                }
                // Enters the loading state (selected button, "logging in" label, visible spinner);
                // onLoginError reverses all three, while success finishes the activity instead.
                loginButton.setSelected(true);
                loginButtonText.setText(com.ss.android.ad.R.string.logging_in);
                loginProgressBar.setVisibility(View.VISIBLE);
                hideKeyboard();
                passwordLayout.setError(null);
                // Only the email is trimmed; the password is sent exactly as typed, spaces
                // included.
                login(emailInput.getText().toString().trim(), passwordInput.getText().toString());
                break;
            case R.id.reset_email_password:
                // Passes the untrimmed email text, which the forgot-password screen uses to
                // prefill its field.
                Intent intent = new Intent(this, EmailLoginForgotPasswordActivity.class);
                intent.putExtra("email", emailInput.getText().toString());
                startActivity(intent);
                break;
        }
    }

    private void login(String email, String password) {
        userManager.loginWithEmail(this, email, password, new EmailLoginCallback() {
            @Override
            public void onLoginSuccess() {
                //Analytics
                ArticleEvents.LoginSuccess loginSuccess = new ArticleEvents.LoginSuccess();
                // Analytics, result tracking and saving the email run on the thread that invokes
                // the callback; only finish is posted to the UI thread.
                if (!StringUtils.isEmpty(extJson)) {
                    loginSuccess.combineJsonObject(extJson);
                }
                loginSuccess.mLoginType = "Email";
                EventReporter.report(EmailLoginActivity.this, loginSuccess);
                trackLoginResult(true);
                userManager.saveLatestEmail(email);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onLoginError(final String errorMsg) {
                // A null or empty message leaves the flag false, so typing will not clear what
                // showLoginError displays for that attempt.
                EmailLoginActivity.this.passwordError = !TextUtils.isEmpty(errorMsg);
                trackLoginResult(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Maps the server code to text under the password field; with a null
                        // message no text is shown, but the loading state is still reset.
                        EmailLoginTask.showLoginError(passwordLayout, EmailLoginActivity.this, errorMsg);
                        loginButton.setSelected(false);
                        loginButtonText.setText(com.ss.android.ad.R.string.log_in);
                        loginProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Reports a result event for both outcomes, labelled "success" or "failed", with login
     * parameters filled from eventParamHelper.
     */
    private void trackLoginResult(boolean success) {
        StatEventLabels.LoginResultEvent loginResultEvent = new StatEventLabels.LoginResultEvent(eventParamHelper);
        loginResultEvent.mLoginResult = success ? "success" : "failed";
        loginResultEvent.mLoginType = "email";
        Map<String, Object> loginParams = EventParams2.fillLoginParams(eventParamHelper, null);
        loginResultEvent.combineMapV3(loginParams);
        EventReporter.report(this, loginResultEvent);
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
    }

    private void showKeyboard() {
        inputMethodManager.showSoftInput(passwordInput, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    /**
     * The activity's implementation posts its view changes to the UI thread, so a caller may
     * invoke either method from any thread.
     */
    public interface EmailLoginCallback {
        void onLoginSuccess();

        void onLoginError(String errorMessage);
    }
}
