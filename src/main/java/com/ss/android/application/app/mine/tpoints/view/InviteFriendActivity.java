/*
 * Shows two browser tabs, the invite page and the invite list, whose URLs carry the installed-app
 * flags and common parameters. The enter_from intent extra is read in createFragments and attached
 * to the invite-page show event that setupViewPager reports. That event is sent while the
 * fragments are built and again whenever tab 0 is selected. Selecting tab 1 reports the
 * invite-list event with the login status, and each resume notifies the page resume handler.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ss.android.ad.R;
import com.ss.android.application.app.browser.BrowserFragment2;
import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents.InviteListShowEvent;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents.InvitePageShowEvent;
import com.ss.android.application.app.mine.tpoints.util.InstalledAppsParams;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendActivity extends WebViewPagerActivity {
    /**
     * Set from the intent in createFragments. It is null when the extra is missing, and then the
     * event keeps its default enter_from.
     */
    private String enterFrom;
    @Override
    protected void initViews() {
        super.initViews();
        titleText.setText(R.string.invite_friends);
    }

    @Override
    protected List<Fragment> createFragments() {
        // Read before the setupViewPager call below, which puts it on the show event.
        enterFrom = getIntent().getStringExtra("enter_from");
        List<Fragment> fragments = new ArrayList<>(2);

        BrowserFragment2 friends = new BrowserFragment2();
        Bundle friendsArgs = new Bundle();
        // The installed-apps query is appended to the path first, then the common parameters are
        // added to the whole string.
        String friendsUrl = BaseApiClient.appendCommonParams(ApiPaths.TPOINTS_INVITE_INDEX_PAGE+InstalledAppsParams.buildQuery(InviteFriendActivity.this));
        friendsArgs.putString("bundle_url", friendsUrl);
        friends.setArguments(friendsArgs);
        fragments.add(friends);

        BrowserFragment2 list = new BrowserFragment2();
        Bundle listArgs = new Bundle();
        // Reports the invite-page show event now that enterFrom has been read.
        setupViewPager();
        String listUrl = BaseApiClient.appendCommonParams(ApiPaths.TPOINTS_INVITE_LIST_PAGE+InstalledAppsParams.buildQuery(InviteFriendActivity.this));
        listArgs.putString("bundle_url", listUrl);
        list.setArguments(listArgs);
        fragments.add(list);

        return fragments;
    }

    @Override
    protected String getTabTitle(int position) {
        switch (position) {
            case 0:
                return getString(R.string.invite);
            case 1:
                return getString(R.string.list_of_invites);
            default:
                return "";
        }
    }

    @Override
    protected void onFragmentSelected(int position, Fragment fragment) {
        if(fragment instanceof BrowserFragment2){
            if(position == 0){
                setupViewPager();
            }
            if(position == 1){
                InviteListShowEvent event = new InviteListShowEvent();
                // Records 1 when the social account is logged in and 0 otherwise.
                event.login_status = SocialAccountManager.getInstance().isLoggedIn()?1:0;
                EventReporter.report(getApplicationContext(),event);
            }
        }
    }

    public void setupViewPager() {
        InvitePageShowEvent event = new InvitePageShowEvent();
        if(!TextUtils.isEmpty(enterFrom)){
            event.enter_from = enterFrom;
        }
        EventReporter.report(getApplicationContext(),event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the shared page resume handler on every resume, including the first.
        AppCore.getInstance().getPageResumeHandler().onPageResumed();
    }
}
