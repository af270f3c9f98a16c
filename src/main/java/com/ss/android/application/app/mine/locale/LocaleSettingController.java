/*
 * Turns a list of locale tags and the current app locale into one selectable row model per tag for
 * an Epoxy list. Each row shows the language name looked up for its tag and is marked selected
 * when its tag matches the current locale. A click hands the row's parsed locale, with the context
 * given at construction, to the language switcher. Callers supply data through setData, which
 * makes Epoxy call buildModels.
 */
package com.ss.android.application.app.mine.locale;

import android.content.Context;
import android.view.View;

import com.airbnb.epoxy.Typed2EpoxyController;
import com.airbnb.epoxy.OnModelClickListener;
import com.ss.android.application.app.mine.LanguageSwitcher;
import com.ss.android.utils.app.LocaleUtils;
import com.ss.android.utils.kit.Logger;

import java.util.List;
import java.util.Locale;

public class LocaleSettingController extends Typed2EpoxyController<List<String>, Locale> {
    public static final String TAG = "LocaleSettingController";

    /**
     * Kept for the click handlers, which run long after buildModels returns and still need a
     * context to switch language.
     */
    private Context mContext;

    public LocaleSettingController(Context context) {
        mContext = context;
    }

    @Override
    protected void buildModels(List<String> localeList, final Locale currentLocale) {
        // Each tag is also the model id, so a row keeps its identity across rebuilds as long as
        // its tag does.
        for (final String localeTag : localeList) {
            Logger.d(TAG, "buildModels: " + localeTag + " -> " + com.ss.android.framework.locale.LocaleSettingController.getLanguageName(localeTag));
            // Selection compares tags ignoring case, so a tag that differs from the current
            // locale's tag only in letter case still marks its row.
            new LocaleSettingModel()
                    .setIdText(localeTag)
                    .setText(com.ss.android.framework.locale.LocaleSettingController.getLanguageName(localeTag))
                    .setSelected(localeTag.equalsIgnoreCase(LocaleUtils.toLocaleTag(currentLocale)))
                    .setClickListener(new OnModelClickListener<LocaleSettingModel, LocaleSettingViewModel.Holder>() {
                        @Override
                        public void onClick(
                                LocaleSettingModel model,
                                LocaleSettingViewModel.Holder holder,
                                View view,
                                int position) {
                            // The handler uses the tag captured for its own row, so each row
                            // switches to its own language.
                            LanguageSwitcher.switchLanguage(mContext, LocaleUtils.parseLocale(localeTag));
                        }
                    }).addTo(this);
        }
    }
}
