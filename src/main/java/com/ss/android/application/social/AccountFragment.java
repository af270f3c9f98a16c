/*
 * Shows the signed-in user's profile (name, verified email, phone, avatar) and one row per social
 * platform, with a switch that shows whether that platform is linked. Account data comes from the
 * shared SocialAccountManager, which calls back into onStatus after changes; EventBus delivers
 * profile updates to onEvent. Tapping an unlinked row starts the SSO bind flow, while tapping a
 * linked row asks for confirmation and then runs a LogoutThread whose replies come back through
 * loginHandler into onBindResult. Each platform row is tagged with its index into platforms, and
 * every later lookup relies on that tag. When the manager reports the user as logged out, the host
 * activity is finished.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.article.pagenewark.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.tracker.FacebookTracker;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself with SocialAccountManager in onActivityCreated and removes itself in onDestroy,
 * so onStatus only fires while the fragment exists.
 */
public class AccountFragment extends PageFragment
        implements SocialPlatformAdapter.RefreshListener, WeakHandler.IHandler {

    private final String logTag = "AccountFragment";

    /**
     * Must be set through setListener before any AccountInfoUpdatedEvent arrives, because onEvent
     * calls refresh on it without a null check.
     */
    RefreshListener listener;

    /**
     * Taken from SocialAccountManager.getInstance() in onCreateView, so it is null until the view
     * has been created.
     */
    protected SocialAccountManager account;

    /**
     * 刷新账户信息的接口
     */
    public interface RefreshListener {
        void refresh();
    }

    /**
     * 设置账户状态改变后的刷新机制
     */
    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    protected View rootView;
    private View userNameLayout;
    /**
     * 账户名
     */
    private TextView nameText;
    /**
     * 电子邮件地址
     */
    private TextView emailText;
    /**
     * 手机号码
     */
    private TextView phoneText;
    /**
     * 电子邮件的标签
     */
    private TextView emailPrompt;
    /**
     * 容纳电子邮件的容器
     */
    private ViewGroup emailContainer;
    /**
     * 容纳手机号码的容器
     */
    private View phoneContainer;
    /**
     * 账号退出的按钮
     */
    private TextView logoutButton;

    private ViewGroup accountsContainer;

    /**
     * Built once per view creation; a row's tag and connectingFlags use the same index into this
     * array.
     */
    private PlatformItem[] platforms;
    private View userHead;
    private SSImageView headImage;

    /**
     * 用来标识socialPlatform是否正处于断开连接的状态,防止连续断开时重复请求.
     */
    private boolean[] connectingFlags;

    private Activity hostActivity;
    private AppSettings settings;

    public AccountFragment() {
    }

    /**
     * Facebook and Twitter are always listed, and Google is added only when Play Services is
     * available. For example, on a device without Play Services the array has length 2 and the row
     * tags are 0 and 1.
     */
    protected PlatformItem[] buildPlatforms(Context context) {

        ArrayList<PlatformItem> list = new ArrayList<>();

        list.add(PlatformItem.FACEBOOK);
        list.add(PlatformItem.TWITTER);

        if (GoogleSignInManager.isPlayServicesAvailable(context)) {

            list.add(PlatformItem.GOOGLE);
        }

        return list.toArray(new PlatformItem[list.size()]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.ss_account_fragment, container, false);
        account = SocialAccountManager.getInstance();
        platforms = buildPlatforms(getContext());

        userHead = rootView.findViewById(R.id.account_user_head);

        userNameLayout = userHead.findViewById(R.id.account_user_name);
        nameText = (TextView) userHead.findViewById(R.id.account_name_text);
        emailPrompt = (TextView) rootView.findViewById(R.id.account_email_prompt);
        emailText = (TextView) rootView.findViewById(R.id.account_email_text);
        emailContainer = (ViewGroup) rootView.findViewById(R.id.account_user_email);
        phoneContainer = rootView.findViewById(R.id.account_user_phone_number);
        phoneText = (TextView) rootView.findViewById(R.id.account_phone_text);
        logoutButton = (TextView) rootView.findViewById(R.id.logout);
        accountsContainer = (ViewGroup) rootView.findViewById(R.id.ss_accounts_container);

        // The check avoids registering twice when the view is created again; onDestroy does the
        // matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        userNameLayout.setClickable(false);
        headImage = (SSImageView) userHead.findViewById(R.id.account_head_image);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showLogoutDialog();
            }
        });

        // The checkbox must be looked up before refreshAccountInfo runs, because that method
        // changes its visibility and checked state.
        subscribeCheckBox = (CheckBox) rootView.findViewById(R.id.subscribe_checkbox);
        subscribeCheckBox.setOnCheckedChangeListener(subscribeCheckListener);

        refreshAccountInfo();

        // Sized after platforms has been built, so each platform row has its own in-progress flag.
        connectingFlags = new boolean[platforms.length];
        for (int i = 0; i < connectingFlags.length; i++) {
            connectingFlags[i] = false;
        }
        // Runs after connectingFlags exists, so every tagged row has a matching flag index.
        addPlatformItems(inflater);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is added here rather than in onCreateView, so onStatus cannot arrive before
        // hostActivity and settings are set.
        account.addListener(this);
        hostActivity = getActivity();
        settings = AppSettings.getInstance();
        // A resource flag can hide the name row entirely.
        if (!hostActivity.getResources().getBoolean(R.bool.account2_show_layout_name)) {
            userNameLayout.setVisibility(View.GONE);
        }
        Log.d(logTag, account.getAvatarUrl());
        ImageLoader.loadImage(hostActivity, account.getAvatarUrl(), headImage, R.drawable.headportrait_loading);

        userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openModifyActivity();
            }
        });
    }

    /**
     * Runs on the main thread because it updates views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountInfoUpdatedEvent event) {
        ImageLoader.loadImage(hostActivity, account.getAvatarUrl(), headImage, R.drawable.headportrait_loading);
        nameText.setText(account.getUserName());
        listener.refresh();
    }

    /**
     * 弹出选择框,用来确定是否登出当前用户
     */
    protected void showLogoutDialog() {
            // Build dialog.
            FragmentActivity activity = getActivity();
            // Skips the dialog when the fragment is detached or its view is gone, since the
            // builder needs a live activity.
            if (activity == null || !isViewCreated()) {
                return;
            }
            AlertDialog.Builder builder = ViewUtils.createAlertDialog(activity);
            builder.setMessage(com.ss.android.ad.R.string.ss_logout_long_tip);
            builder.setTitle(com.ss.android.ad.R.string.ss_logout_confirm);
            builder.setPositiveButton(com.ss.android.ad.R.string.ss_logout_confirm1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                }
            });
            builder.setNegativeButton(com.ss.android.ad.R.string.cancel, null);

            // Show dialog
            AlertDialog dialog = builder.create();
            dialog.show();
    }

    /**
     * 执行登出操作的方法
     */
    protected void logout() {

        FragmentActivity activity = getActivity();
        if (activity != null) {

            // Logout is attempted only with a network connection; otherwise a toast is shown and
            // the account state is left unchanged.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils.show(com.ss.android.ad.R.string.ss_error_no_connections, Toast.LENGTH_SHORT);
            } else {
                EventReporter.report(getContext(), new ArticleEvents.Logout());
                account.logout();
            }
        }
    }

    /**
     * Re-binds each tagged row from the current PlatformItem state. Children without an Integer
     * tag are skipped.
     */
    protected void updatePlatformViews() {

        int childCount = accountsContainer.getChildCount();

        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = accountsContainer.getChildAt(i);
                Object tag = child.getTag();
                if (tag == null || !(tag instanceof Integer)) {
                    continue;
                }
                int position = (Integer) tag;
                if (position < 0 || position >= platforms.length) {
                    return;
                }
                bindPlatformItem(child, platforms[position]);
            }
        }
    }

    /**
     * 刷新账户基本信息的显示
     */
    protected void refreshAccountInfo() {

        nameText.setText(account.getUserName());
        FacebookTracker.getInstance().track(nameText);
        // The email row and its value appear only when the email is non-empty and verified. The
        // subscribe checkbox is hidden in both branches.
        if (!StringUtils.isEmpty(account.getEmail()) && account.isEmailVerified()) {

            emailContainer.setVisibility(View.VISIBLE);
            emailText.setText(account.getEmail());
            FacebookTracker.getInstance().track(emailText);
            subscribeCheckBox.setVisibility(View.GONE);
            // Tells subscribeCheckListener to ignore the change caused by the setChecked call
            // below, so syncing the UI with the stored value sends no newsletter request.
            skipSubscribeCheck = true;
            subscribeCheckBox.setChecked(account.isNewsletterSubscribed());
        } else {

            emailContainer.setVisibility(View.GONE);
            subscribeCheckBox.setVisibility(View.GONE);
        }

        // The phone row is shown only when a phone number is present.
        if (StringUtils.isEmpty(account.getPhoneNumber())) {

            phoneContainer.setVisibility(View.GONE);
        } else {

            phoneContainer.setVisibility(View.VISIBLE);
            phoneText.setText(account.getPhoneNumber());
        }
    }

    /**
     * 添加并且显示账户Item条目的方法
     *
     * @param inflater Layout文件填充器
     */

    private void addPlatformItems(LayoutInflater inflater) {

        int count = platforms.length;
        if (count > 0) {
            int i = 0;
            for (PlatformItem item : platforms) {
                // Each row is inflated without attaching it and then added, so rows keep the order
                // of platforms.
                View v = inflater.inflate(R.layout.ss_account_item, accountsContainer, false);
                accountsContainer.addView(v);
                v.setOnClickListener(this.itemClickListener);

                ImageView icon = (ImageView) v.findViewById(R.id.ss_icon);
                icon.setImageResource(item.iconRes);
                TextView name = (TextView) v.findViewById(R.id.ss_name);
                name.setText(item.titleRes);

                // The tag is the row's index into platforms. onPlatformItemClick, unbindPlatform,
                // updatePlatformViews and onBindResult all read it back.
                v.setTag(i);

                bindPlatformItem(v, item);
                i++;
            }
        }
    }

    /**
     * 通过view,platform两个参数来将账号实体与控件结合, 个性化控件显示
     *
     * @param view     view 控件
     * @param platform 账号的实体
     */
    protected void bindPlatformItem(View view, PlatformItem platform) {
        // Updates only the nickname and switch, so it can be called again on an existing row
        // without re-inflating it.
        TextView nickname = (TextView) view.findViewById(R.id.ss_nickname);
        SwitchCompat switchView = (SwitchCompat) view.findViewById(R.id.connect_switch);

        // The switch itself takes no taps, so the row's click listener decides between binding and
        // unbinding.
        switchView.setClickable(false);

        if (platform.connected) {

            String userName = platform.userName != null ? platform.userName : "";

            if (!StringUtils.isEmpty(userName)) {

                nickname.setText("(" + userName + ")");
            } else {

                nickname.setText("");
            }
            switchView.setChecked(true);
        } else {

            // The nickname text is not cleared here; onBindResult clears it when an unbind
            // succeeds.
            switchView.setChecked(false);
        }
    }

    final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            onPlatformItemClick(v);
        }
    };

    /**
     * Looks up the tapped row's platform by its tag and ignores taps without a valid index.
     */
    void onPlatformItemClick(View view) {

        if (getActivity() == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }
        int position = (Integer) tag;
        if (position < 0 || position >= platforms.length) {
            return;
        }
        PlatformItem item = platforms[position];

        // A connected platform whose unbind is already running (connectingFlags set) is ignored,
        // so repeated taps do not send a second request. An unconnected platform opens the bind
        // flow.
        if (item.connected) {
            if (!connectingFlags[position]) {
                showUnbindDialog(view, getString(item.titleRes));
            }
        } else {

            startBindingFlow(item);
        }
    }

    /**
     * Holds the row view so the positive button can unbind the right platform. Nothing is done if
     * the view has been destroyed by the time the button is pressed.
     */
    class UnbindClickListener implements DialogInterface.OnClickListener {

        final View view;

        UnbindClickListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (isViewCreated()) {
                dialog.dismiss();
                unbindPlatform(view);
            }
        }
    }

    /**
     * 弹出选择框,用来确定是否解除当前账号与Unique用户的绑定
     *
     * @param view     控件
     * @param platform 需要解除绑定的账号名称
     */
    private void showUnbindDialog(View view, String platform) {
        FragmentActivity activity = getActivity();
        if (activity == null || !isViewCreated()) {
            return;
        }

        String confirmUnbindStr = getString(com.ss.android.ad.R.string.ss_confirm_unbind);
        AlertDialog.Builder builder = ViewUtils.createAlertDialog(activity);
        builder.setTitle(com.ss.android.ad.R.string.ss_hint);
        builder.setMessage(String.format(confirmUnbindStr, platform));
        builder.setNegativeButton(com.ss.android.ad.R.string.cancel, null);
        builder.setPositiveButton(com.ss.android.ad.R.string.confirm, new UnbindClickListener(view));
        // Cancelling or pressing the negative button leaves the platform connected and its flag
        // untouched.
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * 执行解除unique用户与该账号绑定的具体方法
     *
     * @param view 控件
     */
    void unbindPlatform(View view) {

        // Re-checks the tag and the connected state, since the dialog can be confirmed after the
        // state has changed.
        if (view == null || getActivity() == null) {
            return;
        }

        Object tag = view.getTag();
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }

        int position = (Integer) tag;
        if (position < 0 || position >= platforms.length) {
            return;
        }

        PlatformItem item = platforms[position];
        if (!item.connected) {
            return;
        }

        // Marks the platform busy before the request starts; onBindResult clears the flag when it
        // receives a result for this platform key.
        connectingFlags[position] = true;
        TextView name = (TextView) view.findViewById(R.id.ss_name);
        name.setText(item.titleRes);
        SwitchCompat switchView = (SwitchCompat) view.findViewById(R.id.connect_switch);
        // The switch is turned off before the result is known. If the unbind fails, onBindResult
        // turns it back on.
        switchView.setChecked(false);

        startBindThread(view, item);
    }

    /**
     * Passes loginHandler and the platform key to the thread, so replies are handled on the
     * fragment through handleMsg.
     */
    protected void startBindThread(View view, PlatformItem item) {
        LogoutThread bindThread = new LogoutThread(getActivity(), loginHandler, item.key);
        bindThread.start();
    }

    /**
     * Reports two login-click events with the platform key and an "account_management" origin,
     * then opens SSOActivity in "bind" mode with the event parameters attached as extras.
     */
    protected void startBindingFlow(PlatformItem item) {

        // 用户点击登陆
        ArticleEvents.LoginClick event = new ArticleEvents.LoginClick();
        event.mLoginType = item.key;
        event.mLoginFrom = "account_management";
        EventReporter.report(hostActivity, event);

        StatEventLabels.LoginClickEvent labelEvent = new StatEventLabels.LoginClickEvent(eventParamHelper);
        labelEvent.mLoginType = item.key;
        labelEvent.mLoginFrom = "account_management";
        EventReporter.report(hostActivity, labelEvent);

        Intent intent = new Intent(getActivity(), SSOActivity.class);
        intent.putExtra("platform", item.key);
        intent.putExtra("login_type", "bind");
        eventParamHelper.putString("login_from", "account_management");
        intent.putExtras(eventParamHelper.attachToBundle((Bundle) null));
        startActivity(intent);
    }

    /**
     * Created with this fragment as its IHandler, so messages posted to it are delivered to
     * handleMsg.
     */
    final WeakHandler loginHandler = new WeakHandler(this);

    /**
     * Messages are dropped once the view is gone. msg.obj is used as the platform key only when it
     * is a String, and arg1 carries the error code.
     */
    @Override
    public void handleMsg(Message msg) {
        if (!isViewCreated()) {
            return;
        }
        // 1019: the platform was unbound, 1020: unbinding failed
        switch (msg.what) {
            case 1019:
                onBindResult(true, msg.obj instanceof String ? (String)msg.obj : null, msg.arg1);
                break;
            case 1020:
                onBindResult(false, msg.obj instanceof String ? (String)msg.obj : null, msg.arg1);
                break;
            default:
                break;
        }
    }

    /**
     * 解除绑定成功或者失败后对应的处理方法
     */
    void onBindResult(boolean bind, String platform, int err) {
        // Returns early without a platform key, because the key is the only way to find the row to
        // update.
        if (!isViewCreated() || getActivity() == null
                || StringUtils.isEmpty(platform)) {
            return;
        }

        // tip stays 0 when bind is true; in that case no toast is shown.
        int tip = 0;

        // Each failure code maps to a message resource, and unknown codes fall back to the generic
        // network error. Code 105 also clears the account session before showing that message.
        if (!bind) {
            switch (err) {
                case 12:
                    tip = com.ss.android.ad.R.string.ss_error_no_connections;
                    break;
                case 14:
                    tip = com.ss.android.ad.R.string.ss_error_connect_timeout;
                    break;
                case 15:
                    tip = com.ss.android.ad.R.string.ss_error_network_error;
                    break;
                case 22:
                    tip = com.ss.android.ad.R.string.ss_can_not_unbind_account;
                    break;
                case 105:
                    account.clearSession();
                    tip = com.ss.android.ad.R.string.ss_error_network_error;
                    break;
                default:
                    tip = com.ss.android.ad.R.string.ss_error_network_error;
                    break;
            }
        }

        // Searches the rows for the one whose platform key matches, updates it, clears its busy
        // flag and stops at the first match.
        int childCount = accountsContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = accountsContainer.getChildAt(i);
            Object tag = child.getTag();
            if (tag == null || !(tag instanceof Integer)) {
                continue;
            }
            int position = (Integer) tag;
            if (position < 0 || position >= platforms.length) {
                continue;
            }
            PlatformItem item = platforms[position];
            if (item.key.equals(platform)) {
                connectingFlags[position] = false;
                SwitchCompat switchView = (SwitchCompat) child.findViewById(R.id.connect_switch);
                TextView nickname = (TextView) child.findViewById(R.id.ss_nickname);
                // When bind is true, the unbind succeeded: the item is marked disconnected and its
                // nickname cleared. Otherwise the switch and nickname are restored and the error
                // tip is shown.
                if (bind) {
                    nickname.setText("");
                    item.connected = false;
                    switchView.setChecked(false);
                } else {
                    nickname.setText("(" + item.userName + ")");
                    switchView.setChecked(true);
                    showToast(getString(tip));
                }
                return;
            }
        }
    }

    /**
     * Only failures are handled. A successful newsletter update leaves the checkbox as the user
     * set it.
     */
    private final SocialApi.ResultCallback2 subscribeCallback = new SocialApi.ResultCallback2() {
        @Override
        public void onResult(boolean subscribe, boolean success, String message) {

            // Reverts the checkbox only if it still shows the requested state, so a later user
            // toggle is not overwritten. The skip flag stops the revert from sending another
            // request.
            if (!success) {

                // 执行动作失败
                if (isAdded() && subscribe == subscribeCheckBox.isChecked()) {

                    // Makes the next checkbox change event skip the request.
                    skipSubscribeCheck = true;
                    subscribeCheckBox.setChecked(!subscribe);
                }
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.show(message, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * One-shot guard shared by refreshAccountInfo, subscribeCallback and subscribeCheckListener.
     * It is set just before a programmatic setChecked and reset by the next change event.
     */
    private boolean skipSubscribeCheck;

    /**
     * A user toggle sends the new state to SocialApi.updateNewsletter. A change that follows a set
     * skip flag only clears the flag.
     */
    private final CompoundButton.OnCheckedChangeListener subscribeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            int id = buttonView.getId();
            if (id == R.id.subscribe_checkbox) {
                if (!skipSubscribeCheck) {

                    SocialApi api = new SocialApi();
                    api.updateNewsletter(getContext(), isChecked, subscribeCallback);
                } else {

                    skipSubscribeCheck = false;
                }
            }
        }
    };

    private CheckBox subscribeCheckBox;

    private boolean needsRefresh = false;

    /**
     * Intentionally empty; account changes are handled in onStatus.
     */
    @Override
    public void onRefreshed() {

    }

    /**
     * Called by SocialAccountManager after an account operation. Rows and profile info are
     * refreshed first, so the screen matches the manager's state before any finish or toast.
     */
    @Override
    public void onStatus(boolean success, int errMsg) {

        if (isViewCreated()) {
            updatePlatformViews();
            refreshAccountInfo();

            // A logged-out state closes the screen with the non-immediate path, which finishes
            // only if the page is resumed.
            if (!account.isLoggedIn()) {
                finishAccountActivity(false);
            } else {
                if (getActivity() != null && isResumed()) {
                    // errMsg is passed to ToastUtils as a message resource, and the toast is shown
                    // only on failure while resumed.
                    if (!success) {
                        ToastUtils.show(errMsg, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    private boolean isLoaded;

    @Override
    public void onResume() {

        super.onResume();

        // Returning to the screen while logged out finishes the activity right away.
        if (!account.isLoggedIn()) {
            finishAccountActivity(true);
        }

        // Reloads account data from preferences only when needsRefresh is set; the flag is then
        // reset so the reload happens once.
        if (needsRefresh) {
            SocialAccountManager.getInstance().loadFromPrefs(hostActivity);
        }
        needsRefresh = false;
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Undoes both the EventBus registration from onCreateView and the manager listener from
     * onActivityCreated.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        SocialAccountManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        isLoaded = false;
        super.onDestroyView();
    }

    /**
     * The immediate path finishes any host activity that is not already finishing. The other path
     * finishes only an AbsActivity whose page is resumed and not finishing. Both paths set result
     * code 111.
     */
    protected void finishAccountActivity(boolean immediate) {

        Activity activity = getActivity();
        if (activity != null) {
            if (immediate) {
                if (!activity.isFinishing()) {
                    activity.setResult(111);
                    activity.finish();
                }
            } else {
                if (activity instanceof AbsActivity) {
                    AbsActivity absActivity = (AbsActivity) activity;
                    if (absActivity.isPageResumed() && !absActivity.isFinishing()) {
                        absActivity.setResult(111);
                        absActivity.finish();
                    }
                }
            }
        }
    }

    /**
     * Skipped when detached, because the toast is tied to the fragment's lifetime.
     */
    void showToast(String msg) {
        if (getActivity() != null) {
            ToastUtils.show(msg, Toast.LENGTH_SHORT);
        }
    }

    // AccountModifyActivity Caller Code

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 with RESULT_OK makes the account manager refresh, and the refresh result
        // arrives later through onStatus.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            SocialAccountManager.getInstance().refresh((Context) getActivity());
        }
    }

    /**
     * Opens the profile editing screen as a plain start, not for a result.
     */
    public void openModifyActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AccountModifyActivity.class);
        startActivity(intent);
    }
}
