/*
 * Shows two browser tabs, the T point record page and the cash page, each loading its API path
 * with common parameters added. The record-list show event is reported once when the fragments are
 * created and again whenever tab 0 is selected. The cash-list event is reported when tab 1 is
 * selected, and the tab titles follow the same order.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.android.ad.R;
import com.ss.android.application.app.browser.BrowserFragment2;
import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents.CashListShowEvent;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents.RecordListShowEvent;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class IncomeDetailActivity extends WebViewPagerActivity {

    @Override
    protected void initViews() {
        super.initViews();
        titleText.setText(R.string.income_detail);
    }

    @Override
    protected List<Fragment> createFragments() {
        // The order of this list fixes the positions that getTabTitle and onFragmentSelected rely
        // on: 0 is records, 1 is cash.
        List<Fragment> fragments = new ArrayList<>(2);
        String url = BaseApiClient.appendCommonParams(ApiPaths.TPOINTS_RECORD_PAGE);
        BrowserFragment2 fragmentRecord = new BrowserFragment2();
        Bundle b = new Bundle();
        b.putString("bundle_url", url);
        fragmentRecord.setArguments(b);
        fragments.add(fragmentRecord);
        RecordListShowEvent event = new RecordListShowEvent();
        EventReporter.report(getApplicationContext(),event);

        BrowserFragment2 cashRecord = new BrowserFragment2();
        Bundle bundle = new Bundle();
        String cashUrl = BaseApiClient.appendCommonParams(ApiPaths.TPOINTS_CASH_PAGE);
        bundle.putString("bundle_url", cashUrl);
        cashRecord.setArguments(bundle);
        fragments.add(cashRecord);
        return fragments;
    }

    @Override
    protected String getTabTitle(int position) {
        switch (position) {
            case 0:
                return getString(R.string.t_points);
            case 1:
                return getString(R.string.cash_title);
            default:
                // Any position beyond the two tabs gets an empty title.
                return "";
        }
    }

    @Override
    protected void onFragmentSelected(int position, Fragment fragment) {
        // Both fragments built in createFragments are BrowserFragment2, so this check passes for
        // each tab.
        if(fragment instanceof BrowserFragment2){
            if(position == 0) {
                RecordListShowEvent event = new RecordListShowEvent();
                EventReporter.report(getApplicationContext(),event);
            }
            if(position == 1){
                CashListShowEvent event = new CashListShowEvent();
                EventReporter.report(getApplicationContext(),event);
            }
        }
    }
}
