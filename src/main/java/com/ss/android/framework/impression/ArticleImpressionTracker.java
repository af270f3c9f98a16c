/*
 * Logs an ad "show" event when the view of a qualifying ad cell becomes visible while its scene is
 * "refresh". Each cell gets one SceneState, kept in a weak map keyed by the cell. Up to 14 recent
 * views are also mapped to their state, so markScene can tag views that are currently hidden. A
 * tagged scene suppresses the show event on the view's next appearance. Hiding resets the scene to
 * "refresh", so the appearance after that logs again. markScene only reaches views already passed
 * to trackArticleView.
 */
package com.ss.android.framework.impression;

import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.bytedance.article.common.impression.ImpressionConfig;
import com.bytedance.article.common.impression.ImpressionView;
import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.ad.model.AdDetail;
import com.ss.android.application.article.ad.view.AdViewHelper;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.utils.kit.Logger;

import java.util.Map;
import java.util.WeakHashMap;

public class ArticleImpressionTracker extends PageLifecycle{

    private static final String TAG = ArticleImpressionTracker.class.getSimpleName();

    /**
     * Weak keys let a cell's state go once nothing else references the cell; while it lives,
     * rebinding the cell finds the same state.
     */
    private WeakHashMap<CellRef, SceneState> articleScenes;

    /**
     * Holds at most 14 views; older entries are evicted, and markScene can no longer reach those
     * views.
     */
    private LruCache<ImpressionView, SceneState> viewScenes;

    public void trackArticleView(final CellRef cellRef, View view) {
        // Cells without valid in-house ad data are ignored entirely: no state is created and no
        // listener is attached.
        if (cellRef.adData == null || !cellRef.adData.isValid() || !AdViewHelper.isInhouseAd((AdClickEvent) cellRef.adData)) {
            return;
        }

        ImpressionView impressionView = view instanceof ImpressionView ? (ImpressionView) view : null;

        if (articleScenes == null) {
            articleScenes = new WeakHashMap<>();
        }
        if (viewScenes == null) {
            viewScenes = new LruCache<>(14);
        }
        // The state is reused across calls for the same cell, so a scene set by markScene survives
        // a rebind to a new view.
        SceneState state = articleScenes.get(cellRef);
        if (state == null) {
            state = new SceneState();
            articleScenes.put(cellRef, state);
        }
        if (impressionView != null) {
            viewScenes.put(impressionView, state);
        }
        final SceneState scene = state;

        if (impressionView == null) {
            return;
        }
        impressionView.addVisibilityListener(new ImpressionConfig() {

            @Override
            public void onVisibilityChanged(boolean visible) {
                ArticleImpressionTracker.this.onVisibilityChanged(scene, cellRef, visible);
                Logger.d(TAG, "visibility changed");
            }
        });
    }

    public void markScene(String scene) {
        if (viewScenes != null) {
            Map<ImpressionView, SceneState> snapShot = viewScenes.snapshot();
            if (!snapShot.isEmpty()) {
                for (ImpressionView view : snapShot.keySet()) {
                    SceneState state = snapShot.get(view);
                    // Only tracked views that are currently hidden are retagged; a visible view
                    // keeps the scene it appeared with.
                    if (view.isTracked() && !state.visible) {
                        state.scene = scene;
                    }
                }
            }
        }
    }

    private void onVisibilityChanged(SceneState state, CellRef cellRef, boolean visible){
        if (state == null || cellRef == null || cellRef.adData == null) {
            return;
        }

        // A state that has never been marked starts in "refresh", so a cell's first appearance is
        // logged.
        if (TextUtils.isEmpty(state.scene)) {
            state.scene = "refresh";
        }
        state.visible = visible;

        if (visible) {
            // For example, markScene("detail") on a hidden view means its next appearance logs
            // nothing; hiding resets the scene to "refresh", so the following appearance logs.
            if ("refresh".equals(state.scene)) {
                AdDetail adDetail = cellRef.adData.getAdDetail("embeded_ad", "show");
                if (adDetail != null) {
                    AppLogHelper.logAdEvent(adDetail);
                }
            }
            Logger.d(TAG, "visible-->" + visible + ", scene-->" + state.scene);
        } else {
            Logger.d(TAG, "visible-->" + visible + ", scene-->" + state.scene);
            state.scene = "refresh";
        }
    }

    /**
     * Mutable per-cell flags shared by the visibility listener and markScene.
     */
    private static class SceneState {
        boolean visible;
        String scene = "";
    }
}
