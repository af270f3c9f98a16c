/*
 * Runs a sign-in in two stages. First the platform SDK for the platform extra signs the user in
 * and returns a token. Then onSignedIn starts a UserInfoThread that hands the token to the server,
 * and the reply arrives on the handler as a Message. Every path ends in finishWith, which sets the
 * result and finishes the activity. Facebook and Twitter results only arrive if onActivityResult
 * forwards them to their managers, and Google's result is handled there too, so the activity must
 * stay alive until the platform screen returns.
 */
package com.ss.android.application.social;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.social.login.SocialLoginManager;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.toast.ToastUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Signs in with a third-party platform and then has the server finish the login with the token
 * that the platform gave. Extras: platform (google, facebook, twitter or another key of
 * SocialLoginManager), login_type ("bind" links the platform to the signed-in account),
 * allow_subscription (1 subscribes to the newsletter). Finishes with RESULT_OK once the account
 * is signed in, with RESULT_CANCELED otherwise.
 */
public class SSOActivity extends AbsActivity {
    /**
     * Sent to UserInfoThread and checked again in msg.arg2, so only replies to this activity's own
     * request are handled.
     */
    private static final int REQUEST_CODE = 1;

    private String platform;
    private int subscribeNewsletter;
    private GoogleSignInManager googleSignInManager;
    /**
     * True only between starting the server request and its reply; this lets a reply be handled at
     * most once.
     */
    private boolean waitingForServer;

    /**
     * Bound to the main looper, so the server reply is handled on the UI thread and can safely
     * finish the activity.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onServerResult(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Intent intent = getIntent();
        platform = intent == null ? null : intent.getStringExtra("platform");
        subscribeNewsletter = intent == null ? 0 : intent.getIntExtra("allow_subscription", 0);
        // A missing intent or an empty platform cancels at once, with no toast.
        if (TextUtils.isEmpty(platform)) {
            finishWith(false);
            return;
        }
        if (savedState == null) {
            startSignIn(intent.getStringExtra("ext_json"));
        } else {
            // Recreated (rotation is handled in place, see the manifest): the sign-in that was
            // running belonged to the old instance, so this one can only end it.
            finishWith(false);
        }
    }

    private void startSignIn(String extJson) {
        // Any exception while setting up or starting Google sign-in is treated as a failed
        // sign-in, which shows a toast and cancels.
        if ("google".equals(platform)) {
            googleSignInManager = new GoogleSignInManager(this);
            try {
                googleSignInManager.initWithAutoManage(this, null, extJson);
                googleSignInManager.startSignIn();
            } catch (Exception e) {
                onSignInFailed(null);
            }
        } else if ("facebook".equals(platform)) {
            FacebookManager.getInstance(this).login(this, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    AccessToken token = result == null ? null : result.getAccessToken();
                    if (token == null) {
                        onSignInFailed(null);
                        return;
                    }
                    // Turns the absolute expiry time into seconds from now; a token that expires
                    // 3,600,000 ms from now gives "3600". A token that has already expired gives a
                    // negative number.
                    long expiresIn = (token.getExpires().getTime() - System.currentTimeMillis()) / 1000;
                    onSignedIn(token.getToken(), null, String.valueOf(expiresIn), token.getUserId(), null);
                }

                @Override
                public void onCancel() {
                    // A cancel by the user finishes without a toast, unlike the error path.
                    finishWith(false);
                }

                @Override
                public void onError(FacebookException error) {
                    onSignInFailed(error == null ? null : error.getMessage());
                }
            }, false);
        } else if ("twitter".equals(platform)) {
            TwitterLoginManager.getInstance().login(this, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterSession session = result == null ? null : result.data;
                    if (session == null || session.getAuthToken() == null) {
                        onSignInFailed(null);
                        return;
                    }
                    // Twitter passes the token secret and no expiry, since its session carries no
                    // expiry time here.
                    onSignedIn(session.getAuthToken().token, session.getAuthToken().secret, null,
                            String.valueOf(session.getUserId()), null);
                }

                @Override
                public void failure(TwitterException exception) {
                    onSignInFailed(exception == null ? null : exception.getMessage());
                }
            });
        } else {
            // For any other platform, login returns false when it could not start; in that case
            // the callback is not expected, so the failure is reported here.
            boolean started = SocialLoginManager.getInstance().login(this, new SocialLoginManager.LoginCallback() {
                @Override
                public void onResult(SocialLoginManager.LoginResult result) {
                    if (result == null || result.user == null || TextUtils.isEmpty(result.user.accessToken)) {
                        onSignInFailed(result == null ? null : result.message);
                        return;
                    }
                    long expiresIn = (result.user.expireTime - System.currentTimeMillis()) / 1000;
                    onSignedIn(result.user.accessToken, null, String.valueOf(expiresIn), result.user.userId, null);
                }
            });
            if (!started) {
                onSignInFailed(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The platform SDKs get their results through this forwarding; without it their callbacks
        // above would never run.
        if ("facebook".equals(platform)) {
            FacebookManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
        } else if ("twitter".equals(platform)) {
            TwitterLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if ("google".equals(platform) && googleSignInManager != null) {
            try {
                googleSignInManager.handleActivityResult(requestCode, resultCode, data,
                        new GoogleSignInManager.SignInCallback() {
                            @Override
                            public void onResult(GoogleSignInResult result) {
                                GoogleSignInAccount account = result != null && result.isSuccess()
                                        ? result.getSignInAccount() : null;
                                // A failed or cancelled Google sign-in finishes silently, with no
                                // toast.
                                if (account == null) {
                                    finishWith(false);
                                    return;
                                }
                                // Google passes the ID token and the server auth code, with no
                                // secret and no expiry.
                                onSignedIn(account.getIdToken(), null, null, account.getId(),
                                        account.getServerAuthCode());
                            }
                        });
            } catch (Exception e) {
                onSignInFailed(null);
            }
        }
    }

    /**
     * The platform signed in: the server checks the token and signs the account in.
     */
    private void onSignedIn(String accessToken, String secret, String expiresIn, String uid, String code) {
        // A platform callback that arrives after the activity started finishing starts no server
        // request.
        if (isFinishing()) {
            return;
        }
        waitingForServer = true;
        // Any login_type other than "bind" is sent as null.
        String type = "bind".equals(getIntent().getStringExtra("login_type")) ? "bind" : null;
        new UserInfoThread(this, new EventParams(SSOActivity.class), handler, REQUEST_CODE, platform,
                accessToken, secret, expiresIn, uid, 0, type, subscribeNewsletter, code).start();
    }

    private void onServerResult(Message msg) {
        // Ignores replies that arrive when no request is pending, and replies whose arg2 is not
        // this activity's request code.
        if (!waitingForServer || msg.arg2 != REQUEST_CODE) {
            return;
        }
        waitingForServer = false;
        // Only what == 1001 counts as success; any other value goes down the failure path with the
        // generic message.
        if (msg.what == 1001) {
            // The local session is refreshed for this platform before RESULT_OK is returned, so
            // the caller sees the new sign-in state.
            SocialAccountManager.getInstance().refreshSession(getApplicationContext(), platform);
            finishWith(true);
        } else {
            onSignInFailed(null);
        }
    }

    private void onSignInFailed(String message) {
        // Uses the platform's message when there is one, and the generic unknown-error string
        // otherwise.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message, Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(getString(com.ss.android.article.pagenewark.R.string.ss_error_unknown), Toast.LENGTH_SHORT);
        }
        finishWith(false);
    }

    private void finishWith(boolean success) {
        // Finishing only once keeps a second result, such as a late callback, from replacing the
        // first.
        if (isFinishing()) {
            return;
        }
        Intent data = new Intent();
        // The platform is returned with both success and cancel, so the caller can tell which
        // sign-in ended.
        data.putExtra("platform", platform);
        setResult(success ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
