/*
 * Shows a language choice as a list dialog built from the rows given to setLanguageItems, so those
 * rows must be set before showDialog builds the adapter. A chosen row's text is matched back to a
 * locale tag through LocaleSettingController. The choice is reported together with the current
 * locale, and the app language is switched only when the chosen tag differs. Every selection ends
 * by dismissing the dialog.
 */
package com.ss.android.application.app.mine;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.app.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks, early after the start, which language the app should use. A header row and one row per
 * language; choosing a row switches the app to that language and closes the dialog.
 */
public class SplashUpLanguageDialog extends Dialog implements LanguageAdapter.OnLanguageSelectedListener {
    private final Activity activity;
    private final EventParams params;
    private final ObservableEvent clickEvent;
    /**
     * Owned by the dialog: setLanguageItems copies the caller's rows in, so later changes to the
     * caller's list do not reach it.
     */
    private final List<MineMenuItem> items = new ArrayList<>();

    public SplashUpLanguageDialog(Activity activity, EventParams params, ObservableEvent clickEvent) {
        super(activity);
        this.activity = activity;
        this.params = params;
        this.clickEvent = clickEvent;
    }

    /**
     * Replaces any earlier rows; a null list leaves the dialog with no rows.
     */
    public void setLanguageItems(List<MineMenuItem> menuItems) {
        items.clear();
        if (menuItems != null) {
            items.addAll(menuItems);
        }
    }

    /**
     * A new list view and adapter are built on each call, and the dialog is shown only while the
     * activity is present and not finishing.
     */
    public void showDialog() {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        LanguageAdapter adapter = new LanguageAdapter(getContext(), items);
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        setContentView(list);
        if (activity != null && !activity.isFinishing()) {
            show();
        }
    }

    @Override
    public void onItemSelected(MineMenuItem item, int position) {
        // A null item or a row with empty text gives a null tag, so nothing is reported or
        // switched, but the dialog is still dismissed.
        String tag = findLocaleTag(item == null ? null : item.getText());
        if (tag != null) {
            String current = LocaleUtils.toLocaleTag(AppCore.getInstance().getAppLocale());
            // The report is sent even when the same language is chosen again; the switch compares
            // tags ignoring case, so "en" against "EN" does not switch.
            LocaleSettingController.reportLanguageChange(getContext(), tag, current, "splash_dialog");
            if (!tag.equalsIgnoreCase(current)) {
                LanguageSwitcher.switchLanguage(activity, LocaleUtils.parseLocale(tag));
            }
        }
        dismiss();
    }

    /**
     * The locale tag whose display name is the chosen row's text, or null.
     */
    private static String findLocaleTag(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // The server's locale list is preferred; the enabled locales are used only when it is null
        // or empty.
        String[] tags = LocaleSettingController.getServerLocales();
        if (tags == null || tags.length == 0) {
            tags = LocaleSettingController.getEnabledLocales();
        }
        // Matches on the exact display name, and the first tag whose name equals the row text
        // wins.
        for (String tag : tags) {
            if (name.equals(LocaleSettingController.getLanguageName(tag))) {
                return tag;
            }
        }
        return null;
    }
}
