/*
 * Shows a login dialog offering Facebook, Twitter, Google, email and phone sign-in, built through
 * Builder. Each button click reports analytics and starts EmailLoginActivity or SSOActivity with
 * the chosen platform. The dialog then waits as a SocialAccountManager listener, and onStatus
 * forwards the result and dismisses. Events go two ways: through the weakly held
 * ArticleEventReporter, skipped when none is set or it was collected, and through EventReporter
 * for show and click.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.LegalTextHelper;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.fantasy.FantasyHelper;
import com.ss.android.application.social.email.EmailLoginActivity;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.dialog.BaseDialog;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;
import com.topbuzz.account.phone.login.PhoneLoginConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LoginDialog extends BaseDialog implements View.OnClickListener, StatusListener, DialogInterface.OnDismissListener {
    public static final String TAG = LoginDialog.class.getSimpleName();
    /**
     * Weak references, so the dialog does not keep the reporter or Activity alive; both getters
     * return null once the target is collected.
     */
    private WeakReference<ArticleEventReporter> actionHandlerRef;
    private WeakReference<Activity> activityRef;
    private DismissListener dismissListener;
    private TextView legalText;
    private SSImageView signInPic;
    /**
     * 1 selects the large layout; any other value uses the compact, centered one.
     */
    private final int layoutStyle;
    /**
     * A negative value, the Builder default -1, keeps the image set in the layout.
     */
    private final int imageRes;
    private final boolean showCloseButton;
    private View facebookButton;
    private View twitterButton;
    private IconFontImageView cancelButton;
    private CheckBox subscribeCheckBox;
    private SocialAccountManager accountManager;
    private TextView loginContentView;
    private GoogleSignInManager loginHelper;
    public String loginFrom;
    private ProgressBar progressBar;
    private LoginResultListener resultListener;
    private EventParams statsParams;
    private View googleButton;
    private View emailButton;
    private String title;
    private String extJson;
    private boolean clicked = false;

    /**
     * Private; instances come from Builder. The listeners are attached here so that show, cancel
     * and dismiss report or clean up no matter how the dialog is later used.
     */
    private LoginDialog(Activity activiy, EventParams statsParams, String loginFrom, String title, int styleRes, int
            layoutStyle, String extJson, int imageRes, boolean showCloseButton) {
        super(activiy, styleRes);

        // The locale is applied before any view is inflated, so texts load in the chosen language.
        LocaleSettingController.applyLocale(activiy);

        this.activityRef = new WeakReference<>(activiy);
        this.statsParams = statsParams;

        // In this class the GoogleSignInManager is read only through servicesAvailable, to decide
        // whether the Google button is shown.
        loginHelper = new GoogleSignInManager(activiy);
        accountManager = SocialAccountManager.getInstance();
        // Registering here means onStatus can arrive even before the dialog is shown.
        accountManager.addListener(this);
        setOnDismissListener(this);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // This LoginShow goes through the action handler when the window appears, apart
                // from the EventReporter event sent in show.
                ArticleEvents.LoginShow event = new ArticleEvents.LoginShow();
                sendLoginEvent(event);
            }
        });
        this.title = title;
        this.loginFrom = loginFrom;

        // A cancel, such as the back key, reports LoginSkip with action Back, while the close
        // button reports Close.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ArticleEvents.LoginSkip event = new ArticleEvents.LoginSkip();
                event.mAction = "Back";
                sendLoginEvent(event);
            }
        });

        this.layoutStyle = layoutStyle;
        this.extJson = extJson;
        this.imageRes = imageRes;
        this.showCloseButton = showCloseButton;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The compact layout sets its window to wrap content and centers it; the large one keeps
        // the size given by its theme and layout.
        if (layoutStyle == 1) {
            setContentView(R.layout.sigin_large_dialog_info);
        } else {
            setContentView(R.layout.signin_dialog);
            Window window = getWindow();
            window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        signInPic = (SSImageView) findViewById(R.id.sign_in_pic);
        if (imageRes >= 0) {
            signInPic.setImageResource(imageRes);
        }

        loginContentView = (TextView) findViewById(R.id.comment_login_content);

        facebookButton = this.findViewById(R.id.facebook_btn);
        facebookButton.setOnClickListener(this);
        twitterButton = this.findViewById(R.id.twitter_btn);
        twitterButton.setOnClickListener(this);
        emailButton = this.findViewById(R.id.email_btn);
        emailButton.setOnClickListener(this);
        // The email button is hidden unless the emailLoginEnabled setting equals 1.
        if (!SocialPlatformAdapter.isFeatureEnabled()) {
            ViewUtils.setVisibility(emailButton, View.GONE);
        }

        googleButton = this.findViewById(R.id.google_btn);
        googleButton.setOnClickListener(this);
        if (!loginHelper.servicesAvailable) {
            googleButton.setVisibility(View.GONE);
        }

        // The LINE button is always hidden here, so its branch in onClick is not reached from this
        // layout.
        findViewById(R.id.line_btn).setVisibility(View.GONE);

        View phoneNumButton = findViewById(R.id.phone_num_btn);
        // Phone login needs the config flag and device support, and then either a test mode or an
        // app locale equal to Locale.US.
        if(PhoneLoginConfig.enabled && PhoneLoginConfig.isSupported() && (AppLog.isAnyTestMode() || Locale.US.equals
                (AppCore.getInstance().getAppLocale()))) {
            phoneNumButton.setVisibility(View.VISIBLE);
            phoneNumButton.setOnClickListener(this);
        } else {
            phoneNumButton.setVisibility(View.GONE);
        }

        subscribeCheckBox = (CheckBox) findViewById(R.id.subscribe_newsletter_checkbox);

        legalText = (TextView) this.findViewById(R.id.legal_text);
        // Text priority: a non-empty title wins, then the app's comment login label, then the
        // layout's own text.
        if (!TextUtils.isEmpty(AppCore.getInstance().getCommentLoginLabel())) {
            loginContentView.setText(AppCore.getInstance().getCommentLoginLabel());
        }
        if (!TextUtils.isEmpty(title)) {
            loginContentView.setText(title);
        }
        // The checkbox stays hidden; buildEventParams and onClick count it as checked only while
        // it is visible.
        subscribeCheckBox.setVisibility(View.GONE);

        LegalTextHelper.setLegalText(getContext(), legalText, FantasyHelper.isSupported());

        cancelButton = (IconFontImageView) this.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleEvents.LoginSkip event = new ArticleEvents.LoginSkip();
                event.mAction = "Close";
                sendLoginEvent(event);
                dismiss();
            }
        });
        // INVISIBLE rather than GONE keeps the button's space, so the layout looks the same with
        // or without it.
        cancelButton.setVisibility(showCloseButton ? View.VISIBLE : View.INVISIBLE);

        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
    }

    @Override
    public void show() {
        // Reported through EventReporter whether or not an action handler is set. The OnShow
        // listener sends its own LoginShow event through the handler.
        // A dialog shown again after a dismiss registers again, since onDismiss removed it.
        accountManager.addListener(this);
        super.show();

        // The show event copies group, item, category and article class from statsParams, then
        // merges extJson before adding the sub class.
        StatEventLabels.LoginShowEvent extDict = new StatEventLabels.LoginShowEvent(statsParams);
        extDict.mLoginFrom = loginFrom;

        extDict.mGroupId = statsParams.getTypedParam(String.class, "group_id", 2);
        extDict.mItemId = statsParams.getTypedParam(String.class, "item_id", 2);
        extDict.mCategoryName = statsParams.getTypedParam(String.class,
                "category_name", 2);
        extDict.mArticleClass = statsParams.getTypedParam(String.class,
                "article_class", 2);

        if (!StringUtils.isEmpty(extJson)) {
            extDict.combineJsonObjectV3(extJson);
        }
        extDict.mArticleSubClass = statsParams.getTypedParam(String.class,
                "article_sub_class", 2);

        EventReporter.report(context, extDict);
    }

    /**
     * A null handler leaves any earlier one in place.
     */
    public void setActionHandler(final ArticleEventReporter actionHandler) {
        if (actionHandler != null) {
            actionHandlerRef = new WeakReference<>(actionHandler);
        }
    }

    /**
     * Each loginWith method follows one pattern: with a live Activity and an active dialog it
     * reports LoginClick with its type, starts the login screen and returns true; otherwise it
     * returns false and onClick dismisses.
     */
    private boolean loginWithFacebook(boolean withSubscriber) {
        Activity activity = this.getActivity();
        boolean success = false;
        if (activity != null && isActive()) {
            ArticleEvents.LoginClick extDict = new ArticleEvents.LoginClick();
            extDict.mLoginType = "Facebook";
            sendLoginEvent(extDict);
            startLoginActivity("facebook", withSubscriber);
            success = true;
        }
        return success;
    }

    /**
     * Sent only when a reporter is set and still reachable; the common params and extJson are
     * merged into the event first.
     */
    private void sendLoginEvent(BaseEvent event) {
        ArticleEventReporter actionHandler = this.getActionHandler();
        if (actionHandler != null) {
            event.combineMap(buildEventParams());
            if(!StringUtils.isEmpty(extJson)) {
                event.combineJsonObject(extJson);
            }
            actionHandler.reportArticleEvent(event, null, null);
        }
    }

    /**
     * Example: with loginFrom "comment", the default newsletter on and the checkbox hidden, this
     * yields Login From comment, Login Style Alert, Newsletter Option Show 1 and Newsletter Option
     * Checked 0. An empty loginFrom leaves that key out.
     */
    private Map<String, Object> buildEventParams() {
        boolean defaultNewsletter = AppCore.getInstance().isNewsletterChecked();
        boolean checkedNewsletter = subscribeCheckBox.isChecked() && subscribeCheckBox.getVisibility() == View.VISIBLE;

        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(loginFrom)) {
            params.put("Login From", loginFrom);
        }

        params.put("Login Style", "Alert");

        params.put("Newsletter Option Show", defaultNewsletter ? 1 : 0);
        params.put("Newsletter Option Checked", checkedNewsletter ? 1 : 0);

        return params;
    }

    /**
     * Email goes to EmailLoginActivity; every other platform goes to SSOActivity, which reads the
     * platform extra.
     */
    private void startLoginActivity(String platform, boolean withSubscriber) {

        Intent intent = null;
        if ("email".equals(platform)) {
            intent = new Intent(context, EmailLoginActivity.class);
        } else {
            intent = new Intent(context, SSOActivity.class);
        }

        intent.putExtra("platform", platform);
        intent.putExtra("allow_subscription", withSubscriber ? 1 : 0);

        // The same params from buildEventParams travel to the login screen as a JSON string.
        intent.putExtra("ext_json", new JSONObject(buildEventParams()).toString());

        // This writes login_from into the statsParams object the Builder was given, possibly the
        // caller's own, before copying all its params into the intent extras.
        statsParams.putString("login_from", loginFrom);
        intent.putExtras(statsParams.attachToBundle(null));

        context.startActivity(intent);
    }

    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    private ArticleEventReporter getActionHandler() {
        return actionHandlerRef == null ? null : actionHandlerRef.get();
    }

    /**
     * Has an effect only after onCreate has found the view.
     */
    public void setContentText(String content) {
        if (loginContentView != null) {
            loginContentView.setText(content);
        }
    }

    private boolean loginWithTwitter(boolean withSubscriber) {
        Activity activity = this.getActivity();
        boolean success = false;
        if (activity != null && isActive()) {
            ArticleEvents.LoginClick extDict = new ArticleEvents.LoginClick();
            extDict.mLoginType = "Twitter";
            sendLoginEvent(extDict);
            startLoginActivity("twitter", withSubscriber);
            success = true;
        }
        return success;
    }

    private boolean loginWithGoogle(boolean withSubscriber) {
        Activity activity = this.getActivity();
        boolean success = false;
        if (activity != null && isActive()) {
            ArticleEvents.LoginClick extDict = new ArticleEvents.LoginClick();
            extDict.mLoginType = "Google";
            sendLoginEvent(extDict);
            startLoginActivity("google", withSubscriber);
            success = true;
        }
        return success;
    }

    private boolean loginWithLine(boolean withSubscriber){
        Activity activity = this.getActivity();
        boolean success = false;
        if (activity != null && isActive()) {
            ArticleEvents.LoginClick extDict = new ArticleEvents.LoginClick();
            extDict.mLoginType = "LINE";
            sendLoginEvent(extDict);
            startLoginActivity("line", withSubscriber);
            success = true;
        }
        return success;
    }

    private boolean loginWithEmail(boolean withSubscriber) {
        Activity activity = this.getActivity();
        boolean success = false;
        if (activity != null && isActive()) {
            ArticleEvents.LoginClick extDict = new ArticleEvents.LoginClick();
            extDict.mLoginType = "mail";
            sendLoginEvent(extDict);
            startLoginActivity("email", withSubscriber);
            success = true;
        }
        return success;
    }

    private boolean loginWithPhone(boolean withSubscriber){
        Activity activity = this.getActivity();
        boolean success = false;
        if (activity != null && isActive()) {
            ArticleEvents.LoginClick eventLoginClick = new ArticleEvents.LoginClick();
            eventLoginClick.mLoginType = "phone";
            sendLoginEvent(eventLoginClick);
            startLoginActivity("phone", withSubscriber);
            success = true;
        }
        return success;
    }

    @Override
    public void onClick(View v) {
        boolean success = true;
        String platform = "unknown";

        // Subscription is passed only when the checkbox is both checked and visible.
        boolean withSubscriber = subscribeCheckBox.isChecked() && subscribeCheckBox.getVisibility() == View.VISIBLE;
        if (v.getId() == R.id.facebook_btn) {
            success = loginWithFacebook(withSubscriber);
            this.clicked = true;
            platform = "facebook";
        } else if (v.getId() == R.id.twitter_btn) {
            success = loginWithTwitter(withSubscriber);
            this.clicked = true;
            platform = "twitter";
        } else if (v.getId() == R.id.google_btn) {
            success = loginWithGoogle(withSubscriber);
            this.clicked = true;
            platform = "google";
        } else if (v.getId() == R.id.line_btn) {
            success = loginWithLine(withSubscriber);
            this.clicked = true;
            platform = "line";
        } else if (v.getId() == R.id.phone_num_btn) {
            success = loginWithPhone(withSubscriber);
            this.clicked = true;
            platform = "phone";
        } else if (v.getId() == R.id.email_btn) {
            success = loginWithEmail(withSubscriber);
            this.clicked = true;
            platform = "email";
        } else {
            success = false;
        }

        // The click event is reported through EventReporter for every click, whether or not a
        // login screen started.
        StatEventLabels.LoginClickEvent extDict = new StatEventLabels.LoginClickEvent(statsParams);
        extDict.mLoginType = platform;
        extDict.mLoginFrom = loginFrom;
        if (!StringUtils.isEmpty(extJson)) {
            extDict.combineJsonObjectV3(extJson);
        }
        extDict.combineMapV3(EventParams2.fillLoginParams(statsParams, null));
        EventReporter.report(context, extDict);

        // the dialog stays open only while a login screen has been started
        if (!success) {
            this.dismiss();
        }
    }

    /**
     * Called by SocialAccountManager while this dialog is registered; errorCode is not used.
     * Dismissing triggers onDismiss, which unregisters.
     */
    @Override
    public void onStatus(boolean success, int errorCode) {
        if (this.resultListener != null) {
            resultListener.onSignInResult(success);
        }

        this.dismiss();
    }

    /**
     * Unregistering here pairs with the addListener calls in the constructor and show, so a
     * dismissed dialog stops receiving status.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        accountManager.removeListener(this);
        if (dismissListener != null) {
            dismissListener.onDismissed(dialog);
        }
    }

    /**
     * Defaults: a fresh EventParams, theme detail_more_dlg, compact layout 0, image -1 and a
     * hidden close button.
     */
    public static class Builder {
        private EventParams statsParams = new EventParams(LoginDialog.class);
        private String loginFrom;
        private String title;
        private int styleRes = R.style.detail_more_dlg;
        private int layoutStyle = 0;
        private String extJson;
        private Activity activity;
        private int imageRes = -1;
        private boolean showCloseButton;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setStatsParams(EventParams statsParams) {
            this.statsParams = statsParams;
            return this;
        }

        public Builder setLoginFrom(String loginFrom) {
            this.loginFrom = loginFrom;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setThemeRes(int styleRes) {
            this.styleRes = styleRes;
            return this;
        }

        public Builder setLayoutStyle(int layoutStyle) {
            this.layoutStyle = layoutStyle;
            return this;
        }

        public Builder setExtJson(String extJson) {
            this.extJson = extJson;
            return this;
        }

        public Builder setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        /**
         * Only creates the dialog; the caller still sets listeners and calls show.
         */
        public LoginDialog build() {
            LoginDialog dialog = new LoginDialog(activity, statsParams, loginFrom, title, styleRes, layoutStyle,
                    extJson, imageRes, showCloseButton);
            return dialog;
        }
    }

    /**
     * Receives the outcome that onStatus forwards.
     */
    public interface LoginResultListener {
        public void onSignInResult(boolean success);
    }

    public interface DismissListener {
        void onDismissed(DialogInterface dialog);
    }
}
