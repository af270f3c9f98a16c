/*
 * Hosts the points task list web page in a BrowserFragment2 and reloads it whenever the screen
 * resumes or a RefreshEvent is posted on the EventBus. initViews creates the fragment with the
 * task list URL plus the shared query parameters, reports a page-show event with login status and
 * entry source, and then registers for events; onDestroy unregisters.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.application.app.browser.BrowserFragment2;
import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.media.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TPointTaskListActivity extends AbsSlideBackActivity {

    private BrowserFragment2 fragment;

    /**
     * Empty marker event; posting it to the default EventBus reloads this page while the activity
     * is registered.
     */
    public static class RefreshEvent {

    }

    @Override
    protected void initViews() {
        super.initViews();
        String url =  ApiPaths.TPOINTS_TASK_LIST_PAGE;
        fragment = new BrowserFragment2();
        Intent intent = getIntent();
        Bundle args = new Bundle();
        args.putString("bundle_url", BaseApiClient.appendCommonParams(url));
        fragment.setArguments(args);
        // State loss is allowed so the fragment is still attached if this runs after the activity
        // state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        setTitle(getResources().getString(com.ss.android.ad.R.string.task_list));

        TPointEvents.TaskListPageShowEvent showEvent = new TPointEvents.TaskListPageShowEvent();
        // login_status is 1 when logged in, otherwise 0; enter_from is set only when the launching
        // intent carries a non-empty value.
        showEvent.login_status = SocialAccountManager.getInstance().isLoggedIn()?1:0;
        if(intent!=null && !TextUtils.isEmpty(intent.getStringExtra("enter_from"))){
            showEvent.enter_from = intent.getStringExtra("enter_from");
        }
        EventReporter.report(getApplicationContext(), showEvent);
        // Registration happens last, so a RefreshEvent can only arrive after the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTaskList(TPointTaskListActivity.RefreshEvent event){
        if(fragment!=null)
            fragment.reloadOrStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check covers a resume before initViews has created the fragment.
        if(fragment!=null)
            fragment.reloadOrStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from running for an instance that never reached
        // registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
