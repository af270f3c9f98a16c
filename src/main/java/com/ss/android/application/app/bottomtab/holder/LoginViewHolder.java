/*
 * Drives a sign-in area: refresh() shows either the logged-in view (name and avatar) or the
 * logged-out row of provider buttons, depending on SocialAccountManager. The logged-out path
 * always shows Facebook and Twitter first. It then asks each provider's update method to show or
 * hide its button, while two counters track how many providers exist and how many fit. The row
 * holds at most four buttons, and an arrow appears when some providers are left out.
 * registerLoginListener hooks refresh() to login status changes and is paired with
 * unregisterLoginListener. A static last-avatar URL, shared by every instance, skips reloading an
 * unchanged avatar.
 */
package com.ss.android.application.app.bottomtab.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.LegalTextHelper;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.fantasy.FantasyHelper;
import com.ss.android.application.social.GoogleSignInManager;
import com.ss.android.application.social.SocialPlatformAdapter;
import com.ss.android.application.social.StatusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.tracker.FacebookTracker;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.uilib.base.SSImageView;

import java.util.Locale;

public class LoginViewHolder extends BottomTabHolder {

    /**
     * Shared by all instances; showLoggedInView compares the current URL with it to skip reloading
     * the same avatar, and bindData clears it.
     */
    private static String lastAvatarUrl;
    /**
     * Created once, lazily, and then reused, so unregisterLoginListener removes the same object
     * that registerLoginListener added.
     */
    private StatusListener loginListener;
    public LinearLayout logInLayout;

    /**
     * Each provider has a button and a separate spacer view; every update path sets both to the
     * same visibility, so the row spacing follows the visible buttons.
     */
    public View facebookLoginButton;
    public View facebookSpace;

    public View twitterLoginButton;
    public View twitterSpace;

    public View googleLoginButton;
    public View googleSpace;

    public View lineLoginButton;
    public View lineSpace;

    public View phoneLoginButton;
    public View phoneSpace;

    public View emailLoginButton;
    public View emailSpace;

    public View loginArrow;
    public RelativeLayout loggedInLayout;
    public TextView legalText;

    private SSImageView avatar;
    private TextView userNameText;
    private TextView profileText;

    public LoginViewHolder(View view) {
        super(view);
        logInLayout = view.findViewById(R.id.log_in_layout);
        facebookLoginButton = view.findViewById(R.id.login_with_facebook);
        facebookSpace = view.findViewById(R.id.login_with_facebook_space);
        twitterLoginButton = view.findViewById(R.id.login_with_twitter);
        twitterSpace = view.findViewById(R.id.login_with_twitter_space);
        googleLoginButton = view.findViewById(R.id.login_with_google);
        googleSpace = view.findViewById(R.id.login_with_google_space);
        lineLoginButton = view.findViewById(R.id.login_with_line);
        lineSpace = view.findViewById(R.id.login_with_line_space);
        phoneLoginButton = view.findViewById(R.id.login_with_phone);
        phoneSpace = view.findViewById(R.id.login_with_phone_space);
        emailLoginButton = view.findViewById(R.id.login_with_email);
        emailSpace = view.findViewById(R.id.login_with_email_space);
        loginArrow = view.findViewById(R.id.login_with_arrow);
        loggedInLayout = view.findViewById(R.id.logged_in_layout);
        legalText = view.findViewById(R.id.legal_text);
        avatar = view.findViewById(R.id.avatar);
        userNameText = view.findViewById(R.id.logged_in_user_name);
        profileText = view.findViewById(R.id.profile);
    }

    @Override
    public void bindData() {
        // With the shared URL cleared, the next showLoggedInView call with a non-empty avatar URL
        // passes its check and reloads the image.
        lastAvatarUrl = null;
    }

    /**
     * One listener receives clicks from the logged-in area, every login button and the arrow, so
     * it has to tell them apart by the clicked view; the legal text is not wired here.
     */
    public void setClickListener(View.OnClickListener listener) {
        loggedInLayout.setOnClickListener(listener);
        facebookLoginButton.setOnClickListener(listener);
        twitterLoginButton.setOnClickListener(listener);
        lineLoginButton.setOnClickListener(listener);
        googleLoginButton.setOnClickListener(listener);
        loginArrow.setOnClickListener(listener);
        emailLoginButton.setOnClickListener(listener);
        phoneLoginButton.setOnClickListener(listener);
    }

    /**
     * Re-run after any login state change; the listener from registerLoginListener calls it on
     * every status callback.
     */
    public void refresh() {
        if (SocialAccountManager.getInstance().isLoggedIn()) {
            showLoggedInView();
        } else {
            showLoggedOutView();
        }
    }

    private void showLoggedOutView() {
        logInLayout.setVisibility(View.VISIBLE);
        loggedInLayout.setVisibility(View.GONE);

        // Combines the static config, platform support and the AppCore switch; only the test-mode
        // branch reads this flag.
        boolean phoneLoginEnabled = com.topbuzz.account.phone.login.PhoneLoginConfig.enabled &&
                com.topbuzz.account.phone.login.PhoneLoginConfig.isSupported() &&
                AppCore.getInstance().isPhoneLoginEnabled();

        // Facebook and Twitter are always enable.
        facebookLoginButton.setVisibility(View.VISIBLE);
        facebookSpace.setVisibility(View.VISIBLE);
        twitterLoginButton.setVisibility(View.VISIBLE);
        twitterSpace.setVisibility(View.VISIBLE);

        // realSignInItems counts providers available here; showSignInItems counts those placed in
        // the row. Both start at 2 for Facebook and Twitter, and each update method shows its
        // button only while showSignInItems is below 4.
        int realSignInItems = 2;
        int showSignInItems = 2;


        // Test mode tries phone, Line, Google, phone in a later slot, then email; the normal path
        // tries Google, phone for the US locale only, then email, and always hides Line.
        if (AppLog.isAnyTestMode()) {
            // Slot 2 is the count after Facebook and Twitter, so the phone button always fits when
            // it is tried here.
            int phoneLoginPos = 2;
            // This condition reduces to phoneLoginEnabled. The later check covers the case where
            // config and support pass but the AppCore switch is off, so phone is tried at most
            // once.
            if (com.topbuzz.account.phone.login.PhoneLoginConfig.enabled && phoneLoginEnabled && com.topbuzz.account.phone.login.PhoneLoginConfig
                    .isSupported()) {
                if (updatePhoneLogin(phoneLoginPos)) {
                    realSignInItems += 1;
                    showSignInItems += 1;
                }
            }

            // Line is never reported as available, so this call only hides its button and leaves
            // both counters unchanged.
            boolean[] result = updateLineLogin(showSignInItems);
            if (result[0]) {
                realSignInItems++;
            }
            if (result[1]) {
                showSignInItems++;
            }

            result = updateGoogleLogin(showSignInItems);
            if (result[0]) {
                realSignInItems++;
            }
            if (result[1]) {
                showSignInItems++;
            }

            if (com.topbuzz.account.phone.login.PhoneLoginConfig.enabled && !phoneLoginEnabled && com.topbuzz.account.phone.login.PhoneLoginConfig
                    .isSupported()) {
                if (updatePhoneLogin(showSignInItems)) {
                    realSignInItems++;
                    showSignInItems++;
                }
            }

            // Example: phone shown (3), Line skipped, Google shown (4). Email is enabled but 4 is
            // not below 4, so it is hidden, real becomes 5 against 4 shown, and the arrow appears.
            result = updateEmailLogin(showSignInItems);
            if (result[0]) {
                realSignInItems++;
            }
            if (result[1]) {
                showSignInItems++;
            }
        } else {
            /// Google login
            boolean[] result = updateGoogleLogin(showSignInItems);
            if (result[0]) {
                realSignInItems++;
            }
            if (result[1]) {
                showSignInItems++;
            }

            // Phone login
            // Phone login is only enabled for the United States.
            if (com.topbuzz.account.phone.login.PhoneLoginConfig.enabled && com.topbuzz.account.phone.login.PhoneLoginConfig.isSupported() && Locale.US.equals
                    (AppCore.getInstance().getAppLocale())) {
                // A phone button hidden for lack of room adds to neither counter, since
                // updatePhoneLogin reports only whether it was shown.
                if (updatePhoneLogin(showSignInItems)) {
                    realSignInItems++;
                    showSignInItems++;
                }
            }

            // Email login
            result = updateEmailLogin(showSignInItems);
            if (result[0]) {
                realSignInItems++;
            }
            if (result[1]) {
                showSignInItems++;
            }

            // Line login is disabled by default
            lineLoginButton.setVisibility(View.GONE);
            lineSpace.setVisibility(View.GONE);
        }


        // Display arrow only when not all of sign in icons are fit in one line
        if (realSignInItems > showSignInItems) {
            loginArrow.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space in the layout.
            loginArrow.setVisibility(View.INVISIBLE);
        }


        // The legal text is set and shown only when FantasyHelper reports support, so the flag
        // passed to setLegalText is always true here.
        if (FantasyHelper.isSupported()) {
            LegalTextHelper.setLegalText(context,legalText, FantasyHelper.isSupported());
            legalText.setVisibility(View.VISIBLE);
        } else {
            legalText.setVisibility(View.GONE);
        }
    }

    /**
     * result[0] comes from SocialPlatformAdapter.isFeatureEnabled. The button and spacer show only
     * when that is true and fewer than four items are in the row; otherwise both are set GONE.
     */
    private boolean[] updateEmailLogin(int showSignInItems) {
        boolean[] result = new boolean[2];
        // result[0],  whether has this login button
        // result[1],  whether display this login button in the login row
        result[0] = SocialPlatformAdapter.isFeatureEnabled();
        if (result[0] && showSignInItems < 4) {
            result[1] = true;
            emailLoginButton.setVisibility(View.VISIBLE);
            emailSpace.setVisibility(View.VISIBLE);
        } else {
            result[1] = false;
        }

        if (!result[1]) {
            emailLoginButton.setVisibility(View.GONE);
            emailSpace.setVisibility(View.GONE);
        }

        return result;
    }

    /**
     * Every call reports Line as unavailable and not shown, ignoring showSignInItems, and hides
     * the button and spacer.
     */
    private boolean[] updateLineLogin(int showSignInItems) {
        boolean[] result = new boolean[2];
        // result[0],  whether has this login button
        // result[1],  whether display this login button in the login row
        result[0] = false;
        lineLoginButton.setVisibility(View.GONE);
        lineSpace.setVisibility(View.GONE);
        result[1] = false;

        return result;
    }

    /**
     * Callers check availability, so this method only decides on room: below four shown items it
     * shows the button and spacer and returns true; otherwise it hides both and returns false.
     */
    private boolean updatePhoneLogin(int showSignInItems) {
        boolean displayed = false;
        if (showSignInItems < 4) {
            phoneLoginButton.setVisibility(View.VISIBLE);
            phoneSpace.setVisibility(View.VISIBLE);
            displayed = true;
        } else {
            phoneLoginButton.setVisibility(View.GONE);
            phoneSpace.setVisibility(View.GONE);
        }
        return displayed;
    }

    /**
     * Availability means Google Play services are present; when they are missing, result[1] stays
     * false and the button is hidden. Example: available with showSignInItems 3 gives {true,
     * true}; with 4 it gives {true, false} and hides the button.
     */
    private boolean[] updateGoogleLogin(int showSignInItems) {
        boolean[] result = new boolean[2];
        // result[0],  whether has this login button
        // result[1],  whether display this login button in the login row
        result[0] = GoogleSignInManager.isPlayServicesAvailable(BaseApplication
                .getInstance());
        if (result[0]) {
            result[0] = true;
            if (showSignInItems < 4) {
                result[1] = true;
                googleLoginButton.setVisibility(View.VISIBLE);
                googleSpace.setVisibility(View.VISIBLE);
            } else {
                result[1] = false;
            }
        }
        if (!result[1]) {
            googleLoginButton.setVisibility(View.GONE);
            googleSpace.setVisibility(View.GONE);
        }
        return result;
    }

    /**
     * Switches layouts and fills in the trimmed user name; the avatar is touched only when the
     * host context is an Activity that is not finishing.
     */
    private void showLoggedInView() {
        logInLayout.setVisibility(View.GONE);
        loggedInLayout.setVisibility(View.VISIBLE);
        userNameText.setText(SocialAccountManager.getInstance().getUserName().trim());
        FacebookTracker.getInstance().track(userNameText);
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            String url  = SocialAccountManager.getInstance().getAvatarUrl();
            // Loads when a URL appears after none was recorded, or when a recorded URL differs
            // from the current one. Example: last null and url set gives a load; last equal to url
            // gives a skip; last set and url null passes the second clause, and last becomes null.
            if ((!TextUtils.isEmpty(url) && TextUtils.isEmpty(lastAvatarUrl))
                    || (lastAvatarUrl != null && !lastAvatarUrl.equals(url))) {
                ImageLoader.loadImage(context,url, avatar, R.drawable.ic_user_avatar_default);
                lastAvatarUrl = url;
            }
        }
    }

    /**
     * Each status callback ignores success and errorCode and just re-runs refresh on this holder.
     */
    public void registerLoginListener() {
        if (loginListener == null) {
            loginListener = new StatusListener() {
                @Override
                public void onStatus(boolean success, int errorCode) {
                    refresh();
                }
            };
        }
        SocialAccountManager.getInstance().addListener(loginListener);
    }

    /**
     * Removes the listener that registerLoginListener created; pair each register call with this
     * one.
     */
    public void unregisterLoginListener() {
        SocialAccountManager.getInstance().removeListener(loginListener);
    }
}
