package com.ss.android.framework.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.android.framework.statistic.params.EventParams;

/**
 * A fragment that only hosts other pages; its event params (taken from its arguments, or from
 * the saved state) are handed down to the pages inside it.
 */
public class ContainerFragment extends Fragment {
    protected EventParams pageStatistics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageStatistics = new EventParams(getArguments(), savedInstanceState, getClass());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pageStatistics != null) {
            pageStatistics.saveToBundle(outState);
        }
    }
}
