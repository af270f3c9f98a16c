package com.ss.android.application.article.dislike.negfeedback;

import android.app.Activity;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.dislike.DislikeDataManager;
import com.ss.android.application.article.dislike.DislikeItem;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.application.article.detail.StatisticsSource;

import java.util.List;

/**
 * The dislike dialog of a feed cell. Submitting records the dislike event of the cell (sent later
 * by DislikeDataManager.flushEvents) before the listener hears of the choice.
 */
public class SplashUpDislikeDialog extends BaseDislikeDialog {
    private final EventParams clickEvent;
    private final ObservableEvent observableEvent;
    private StatisticsSource source;
    private CellRef cellRef;

    public SplashUpDislikeDialog(Activity activity, EventParams clickEvent, ObservableEvent observableEvent) {
        super(activity);
        this.clickEvent = clickEvent;
        this.observableEvent = observableEvent;
    }

    /**
     * Binds the cell the dialog is about and shows the dialog.
     */
    public void bindArticle(StatisticsSource source, CellRef cellRef) {
        this.source = source;
        this.cellRef = cellRef;
        showDialog();
    }

    @Override
    protected List<DislikeItem> loadItems() {
        return DislikeDataManager.getInstance().loadOptions(optionSource);
    }

    @Override
    protected void submit() {
        if (adapter != null) {
            DislikeDataManager.getInstance().recordDislikeEvent(cellRef, observableEvent,
                    adapter.getCheckedItems(), clickEvent, "list");
        }
        super.submit();
    }
}
