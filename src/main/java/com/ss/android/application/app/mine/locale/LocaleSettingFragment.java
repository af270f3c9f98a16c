/*
 * Shows the enabled locales as a list and marks the current app locale. Once the view exists, it
 * binds the RecyclerView, attaches the adapter of a LocaleSettingController and feeds the
 * controller the enabled locale tags and the app locale. onResume feeds the same data again, so a
 * locale change made while the page was hidden shows up on return.
 */
package com.ss.android.application.app.mine.locale;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.divider.DividerItemDecoration;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageFragment;

import java.util.Arrays;

public class LocaleSettingFragment extends PageFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private LocaleSettingController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.locale_setting_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, or recyclerView is still null on the next lines.
        ButterKnife.bind(this, view);

        controller = new LocaleSettingController(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(controller.getAdapter());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        // setData makes the controller rebuild its models; the locale array is wrapped as a
        // fixed-size list.
        controller.setData(Arrays.asList(com.ss.android.framework.locale.LocaleSettingController.getEnabledLocales()), AppCore.getInstance().getAppLocale());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onViewCreated having created the controller already, so the data is set on
        // first display and again on every later resume.
        controller.setData(Arrays.asList(com.ss.android.framework.locale.LocaleSettingController.getEnabledLocales()), AppCore.getInstance().getAppLocale());
    }
}
