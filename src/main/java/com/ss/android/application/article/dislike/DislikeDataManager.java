/*
 * Process-wide store for the dislike dialog. It builds option lists either from the server config
 * held by AppCore or from local string resources, keeps cached secondary and tertiary selections,
 * and holds one pending pair of hide events until they are flushed. Callers set the mode and
 * reload flag first, and getOptions then picks which list to return. Every option getter fills and
 * returns the same shared options list, so each call overwrites what an earlier caller holds.
 */
package com.ss.android.application.article.dislike;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.ad.R;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.dislike.negfeedback.FeedbackManager;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;

import java.util.ArrayList;
import java.util.List;

// 负反馈选项与事件的数据管理
public class DislikeDataManager {
    private static DislikeDataManager instance;
    private AppCore appSettings;

    // 缓存不喜欢工具栏-Item
    List<DislikeItem> options = new ArrayList<DislikeItem>();
    private int mode;   // 1：primary, 2: secondary
    private Boolean needReload;   // 点击提交-负反馈-需要刷新
    /**
     * secondaryOptions is the cache that getOptions reuses in mode 2.
     */
    private List<DislikeItem> secondaryOptions = new ArrayList<DislikeItem>();   // 状态缓存
    private List<DislikeItem> tertiaryOptions = new ArrayList<DislikeItem>();
    // events
    private BaseEvent dislikeEvent;
    private BaseEvent reportedEvent;

    private DislikeDataManager() {
        appSettings = AppCore.getInstance();
    }

    /**
     * Created lazily on first use and then held in a static field.
     */
    public static DislikeDataManager getInstance() {
        if (instance == null) {
            instance = new DislikeDataManager();
        }
        return instance;
    }

    /**
     * Rebuilds options as fresh copies of the configured entries, so selection changes made in the
     * dialog never touch the config objects. Each copy gets its #T, #S and #TS tokens replaced and
     * is given kind 1. Secondary mode appends the report entry as kind 2, with its title used as
     * is and no target set.
     */
    private void fillOptions(boolean isSecondary) {
        options.clear();
        List<DislikeConfig.DislikeOption> shareOpition = new ArrayList<DislikeConfig.DislikeOption>();
        {
            shareOpition.addAll(appSettings.getDislikeConfig().dislike_options);
            for(int i = 0; i< shareOpition.size(); i++){
                DislikeConfig.DislikeOption option = new DislikeConfig.DislikeOption();
                Log.d(this.getClass().getSimpleName(), "----" + shareOpition.get(i).title);
                option.title = SplashDislikeManager.replaceTokens(shareOpition.get(i).title);
                option.type = shareOpition.get(i).type; // realtype: dislikeType
                option.target = shareOpition.get(i).target;
                option.setSelected(false);
                option.setKind(1);
                options.add(option);
            }

            if (isSecondary && appSettings.getDislikeConfig().report != null) {
                DislikeConfig.DislikeOption option = new DislikeConfig.DislikeOption();
                option.title = appSettings.getDislikeConfig().report.title;
                option.type = appSettings.getDislikeConfig().report.type; // realtype: dislikeType
                option.setSelected(false);
                option.setKind(2);
                options.add(option);
            }
        }
    }

    public List<DislikeItem> getOptions() {
        // Mode 1 and any unset or unknown value build the primary list. Mode 2 reuses the cached
        // secondary selections when a reload was requested and the cache is non-empty; otherwise
        // it rebuilds the list with the report entry. In mode 2 needReload is unboxed, so
        // setNeedRefresh or resetNeedRefresh must have run first.
        switch (mode) {
            case 1:
            default:
                fillOptions(false);
                break;
            case 2:
                if (needReload) {
                    List<DislikeItem> tempOptions = DislikeDataManager.getInstance().getSecondaryOptions();
                    if(tempOptions != null && tempOptions.size() > 0){
                        options.clear();
                        options.addAll(tempOptions);
                    } else {
                        fillOptions(true);
                    }
                } else {
                    fillOptions(true);
                }
                break;
        }
        return options;
    }

    /**
     * Replacing the secondary selections also drops the tertiary ones.
     */
    public void setSecondaryOptions(List<DislikeItem> Options) {
        clearOptions();
        secondaryOptions.addAll(Options);
    }

    public List<DislikeItem> getSecondaryOptions() {
        return secondaryOptions;
    }

    public void setTertiaryOptions(List<DislikeItem> Options) {
        tertiaryOptions.clear();
        tertiaryOptions.addAll(Options);
    }

    public List<DislikeItem> getTertiaryOptions() {
        return tertiaryOptions;
    }

    public void clearOptions() {
        tertiaryOptions.clear();
        secondaryOptions.clear();
    }

    // 默认的本地负反馈选项
    public List<DislikeItem> loadOptions(Context context) {
        // Without a context, the list is returned empty.
        options.clear();

        if (context != null) {
            LocaleSettingController.applyLocale(context);
            // The four arrays are parallel by index. The last entry is the report option, with
            // kind 2 and type 0.
            String titles[] = {
                context.getResources().getString(R.string.dislike_dlg_label_hide_source),
                context.getResources().getString(R.string.dislike_dlg_label_low_quality),
                context.getResources().getString(R.string.dislike_dlg_label_Repetitive),
                context.getResources().getString(R.string.dislike_dlg_label_report)
            };
            int type[] = {
                1, 2, 3, 0
            };
            String target[] = {
                    "source", "Article", "Article", "Article"
            };
            int kind[] = {
                    1, 1, 1, 2
            };

            for(int i=0; i<titles.length; i++) {
                DislikeConfig.DislikeOption option = new DislikeConfig.DislikeOption();
                option.title = SplashDislikeManager.replaceTokens(titles[i]);
                option.title = titles[i];
                option.type = type[i];
                option.target = target[i];
                option.setSelected(false);
                option.setKind(kind[i]);
                options.add(option);
            }
        }
        return options;
    }

    public void clearEvents() {
        dislikeEvent = null;
        reportedEvent = null;
    }

    /**
     * Does nothing without a cell or article. The selected reasons become a comma-joined id
     * string: ids 1 and 3 give "1,3", and no ids give "None". The event and its v3 form replace
     * any pending ones and are sent only by flushEvents.
     */
    public void recordDislikeEvent(CellRef cell, ObservableEvent observable, List<DislikeItem> selectedTypes, EventParams params, String viewSection) {
        if (cell == null || cell.article == null) {
            return;
        }
        Article article = cell.article;

        //记录负反馈事件
        ArticleEvents.ArticleHideV2 event = new ArticleEvents.ArticleHideV2();
        event.combineEvent(article.toStatItem());
        event.combineJsonObject(cell.logExtra);
        event.mViewSection = viewSection;
        List<Integer> typeIds = FeedbackManager.extractTypeIds(selectedTypes);
        if (typeIds != null && typeIds.size() > 0) {
            event.mArticleDislikeReasons = TextUtils.join(",", typeIds);
        } else {
            event.mArticleDislikeReasons = "None";
        }

        // params is filled with the article's info before toV3 receives it.
        EventParams2.setItemInfo(params, article);
        event.combineEvent(observable);
        dislikeEvent = event;
        reportedEvent = event.toV3(params);
    }

    /**
     * Sends each pending event that exists and then clears both, so calling it again sends
     * nothing.
     */
    public void flushEvents(Context context) {
        if (dislikeEvent != null) {
            EventReporter.report(context, dislikeEvent);
        }

        if (reportedEvent != null) {
            EventReporter.report(context, reportedEvent);
        }
        clearEvents();
    }

    public void setNeedRefresh(Boolean reload) {
        needReload = reload;
    }

    public void setMode(int m) {
        mode = m;
    }
    public void resetNeedRefresh() {
        needReload = false;
    }
}
