/*
 * Shows a ListView of four settings rows inside fragment_container, and a click is routed by its
 * row position. The language row hides the list and places LocaleSettingFragment on the back
 * stack; a back-stack listener shows the list and title again once the stack is empty. Clearing
 * the cache and feedback go to MineDialogPresenter.
 */
package com.ss.android.application.app.mine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ss.android.application.app.mine.locale.LocaleSettingFragment;
import com.ss.android.application.app.mine.notifications.NotificationSettingActivity;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

/**
 * The settings page of the Me tab: notifications, language, clearing the cache and feedback.
 * Extras: tag, the list the page was opened from; source, the statistics source.
 */
public class BaseSettingActivity extends AbsSlideBackActivity {

    public static void start(Context context, String tag, String source) {
        Intent intent = new Intent(context, BaseSettingActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("source", source);
        // Starting an activity from a context that is not an activity needs NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private MineDialogPresenter presenter;
    private ListView listView;

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getString(R.string.bottom_tab_me_settings));
        // The presenter serves the cache and feedback rows.
        presenter = new MineDialogPresenter(this, this);
        // The order of this array is the order of the switch cases in onItemClicked; the two must
        // change together.
        final int[] titles = new int[]{R.string.bottom_tab_me_notifications,
                R.string.setting_feed_language_dialog, R.string.clear_cache, R.string.bottom_tab_me_feedback};
        String[] labels = new String[titles.length];
        for (int i = 0; i < titles.length; i++) {
            labels[i] = getString(titles[i]);
        }
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });
        // When the language fragment is popped the count returns to 0, and the hidden list and
        // settings title come back.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new android.support.v4.app.FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            setTitle(getString(R.string.bottom_tab_me_settings));
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // The list is a plain view in the same container the fragment goes into, which is why case
        // 1 hides it and the listener above shows it again.
        ViewGroup container = (ViewGroup) findViewById(R.id.fragment_container);
        container.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void onItemClicked(int position) {
        switch (position) {
            case 0:
                startActivity(new Intent(this, NotificationSettingActivity.class));
                break;
            case 1:
                // The language list takes the page's place until the user goes back.
                listView.setVisibility(View.GONE);
                setTitle(getString(R.string.setting_feed_language_dialog));
                // commitAllowingStateLoss still commits when the activity state has already been
                // saved.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new LocaleSettingFragment())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            case 2:
                presenter.clearCache();
                break;
            case 3:
                presenter.openFeedback();
                break;
            // Positions past the four rows do nothing.
            default:
                break;
        }
    }
}
