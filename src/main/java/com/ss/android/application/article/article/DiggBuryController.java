/*
 * Toggles a user's digg and bury on an Article, mirrors both counts and flags into an
 * ArticleDetailData, reports each change through an ActionSender and redraws the bound views.
 * Callers bind views with bindViews or setViews and supply the article and/or the detail state.
 * They must also set the action sender before calling digg or bury, because reportAction
 * dereferences it whenever an article is present. digg and bury change the Article fields
 * directly, copy all four values to the detail state, then update the views. Digg and bury are
 * kept mutually exclusive: turning one on turns the other off and reports that cancellation.
 */
package com.ss.android.application.article.article;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ss.android.ad.R;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.view.DigAnimator;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.detail.ArticleDetailData;

public class DiggBuryController {

    /**
     * Plays the plus-one animation on plusOneView after a fresh, tracked digg.
     */
    private final DigAnimator plusOneAnimator;
    private View diggView;
    /**
     * Receives the formatted digg count. It falls back to diggView itself when no separate text
     * view is given, and buryCountView works the same way.
     */
    private View diggCountView;
    private View buryView;
    private View buryCountView;
    private View plusOneView;
    /**
     * When set, counts of zero or less show the empty-state strings instead of a formatted 0.
     */
    private boolean showEmptyText;
    private Article article;
    private ArticleDetailData detailState;
    private ActionSender batchActionHandler;

    public DiggBuryController(Context context) {
        plusOneAnimator = new DigAnimator(context);
    }

    /**
     * Passes null count views so that each action item view also shows its own count.
     */
    public void bindViews(DetailActionItemView diggView, DetailActionItemView buryView, View
            plusOneView) {
        setViews(diggView, null, buryView, null, plusOneView);
    }

    public void setViews(View diggView, TextView diggCountView, View buryView, TextView
            buryCountView, View plusOneView) {
        this.diggView = diggView;
        this.diggCountView = diggCountView != null ? diggCountView : this.diggView;
        this.buryView = buryView;
        this.buryCountView = buryCountView != null ? buryCountView : this.buryView;
        this.plusOneView = plusOneView;
    }

    public void setShowEmptyText(boolean showEmptyText) {
        this.showEmptyText = showEmptyText;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setDetailState(ArticleDetailData ds) {
        detailState = ds;
    }

    public void setBatchActionHandler(ActionSender batchActionHandler) {
        this.batchActionHandler = batchActionHandler;
    }

    /**
     * Returns true whenever an article is set and false otherwise. With dispatchRefresh on an
     * already-dugg article, the first block undoes the digg and redraws without animation, and the
     * toggle below then redoes it. So a count of 10 goes to 9 and back to 10, the digg stays on,
     * and nothing is reported.
     */
    public boolean digg(boolean saveRead, boolean dispatchRefresh) {
        boolean refreshed = false;
        ArticleDetailData ds = detailState;
        Article article = this.article;
        if (article != null) {
            boolean track = true;
            if (dispatchRefresh && article.mUserDigg) {
                track = false;
                article.mUserDigg = false;
                article.mDiggCount = Math.max(0, article.mDiggCount - 1);
                refreshViews(false);
            }
            // Normal toggle: an existing digg is removed, with the count floored at 0. Otherwise
            // the digg is added and any bury is cancelled. For example, digg 5 and bury 3 with
            // bury on becomes digg 6 and bury 2, and a cancel-bury action is sent before the digg
            // action.
            if (article.mUserDigg) {
                article.mDiggCount = Math.max(0, article.mDiggCount - 1);
                article.mUserDigg = false;
            } else {
                article.mDiggCount++;
                article.mUserDigg = true;
                if (article.mUserBury) {
                    article.mUserBury = false;
                    article.mBuryCount = Math.max(0, article.mBuryCount - 1);
                    reportAction(false, article, false);
                }
            }
            if (ds != null) {
                ds.diggCount = article.mDiggCount;
                ds.userDigg = article.mUserDigg;
                ds.userBury = article.mUserBury;
                ds.buryCount = article.mBuryCount;
            }
            // This intermediate value only decides whether updateViews may animate the plus-one
            // effect; the method still returns true below.
            refreshed = track && saveRead;
            updateViews(saveRead, refreshed);
            if (track) {
                reportAction(true, article, article.mUserDigg);
            }

            // The extra animation needs all of these: a tracked saveRead digg that ended in the on
            // state, a bound plusOneView, and AppCore's is430LikeAnim flag.
            if (track && saveRead && article.mUserDigg && plusOneView != null) {
                if (AppCore.getInstance().is430LikeAnim()) {
                    plusOneAnimator.play(plusOneView);
                }
            }
            refreshed = true;
        }
        return refreshed;
    }

    /**
     * Mirrors the normal digg toggle but has no dispatchRefresh path. The bury change is always
     * reported, and turning a bury on first cancels an existing digg with its own report.
     */
    public boolean bury(boolean saveRead) {
        boolean refreshed = false;
        ArticleDetailData ds = detailState;
        Article article = this.article;
        if (article != null) {
            if (article.mUserBury) {
                article.mBuryCount = Math.max(0, article.mBuryCount - 1);
                article.mUserBury = false;
            } else {
                article.mBuryCount++;
                article.mUserBury = true;
                if (article.mUserDigg) {
                    article.mUserDigg = false;
                    article.mDiggCount = Math.max(0, article.mDiggCount - 1);
                    reportAction(true, article, false);
                }
            }
            if (ds != null) {
                ds.diggCount = article.mDiggCount;
                ds.userDigg = article.mUserDigg;
                ds.userBury = article.mUserBury;
                ds.buryCount = article.mBuryCount;
            }
            reportAction(false, article, article.mUserBury);
            refreshViews(saveRead);
            refreshed = true;
        }
        return refreshed;
    }

    /**
     * Does nothing without an article. With an article, batchActionHandler must be non-null.
     */
    private void reportAction(boolean digg, Article article, boolean value) {
        if (article != null) {
            // 1 / 21: digg / cancel digg, 2 / 22: bury / cancel bury
            int action = digg ? value ? 1 : 21 : value ? 2 : 22;
            batchActionHandler.sendAction(action, article);
        }
    }

    /**
     * Uses one flag for both the selection animation and the plus-one effect.
     */
    public void refreshViews(boolean animated) {
        updateViews(animated, animated);
    }

    /**
     * The context is taken from the first non-null of the four views. With none bound, the method
     * returns without changing anything.
     */
    public void updateViews(boolean animated, boolean animatePlusOneView) {
        Context context = null;
        if (diggView != null) {
            context = diggView.getContext();
        } else if (buryView != null) {
            context = buryView.getContext();
        } else if (diggCountView != null) {
            context = diggCountView.getContext();
        } else if (buryCountView != null) {
            context = buryCountView.getContext();
        }
        if (context == null) {
            return;
        }

        boolean digg = false;
        boolean bury = false;
        String diggCount = " ";
        String buryCount = " ";
        Article article = this.article;
        ArticleDetailData ds = detailState;
        // Values come from the article if one is set, else from the detail state, else zeros; the
        // initial single-space strings are always replaced. A count of 0 with showEmptyText off is
        // rendered by formatCount as 0.
        if (article != null) {
            digg = article.mUserDigg;
            diggCount = article.mDiggCount <= 0 && showEmptyText ? context.getString(R.string
                    .action_forall_digg_empty) : ArticleUtils.formatCount(context, article
                    .mDiggCount);
            bury = article.mUserBury;
            buryCount = article.mBuryCount <= 0 && showEmptyText ? context.getString(R.string
                    .action_forall_bury_empty) : ArticleUtils.formatCount(context, article
                    .mBuryCount);
        } else if (ds != null) {
            digg = ds.userDigg;
            diggCount = ds.diggCount <= 0 && showEmptyText ? context.getString(R.string
                    .action_forall_digg_empty) : ArticleUtils.formatCount(context, ds.diggCount);
            bury = ds.userBury;
            buryCount = ds.buryCount <= 0 && showEmptyText ? context.getString(R.string
                    .action_forall_bury_empty) : ArticleUtils.formatCount(context, ds.buryCount);
        } else {
            if (!showEmptyText) {
                diggCount = ArticleUtils.formatCount(context, 0);
            } else {
                diggCount = context.getString(R.string.action_forall_digg_empty);
            }
            if (!showEmptyText) {
                buryCount = ArticleUtils.formatCount(context, 0);
            } else {
                buryCount = context.getString(R.string.action_forall_bury_empty);
            }
        }
        if (diggView != null) {
            // Selection is changed only when it differs, so an unchanged state does not replay the
            // selection animation. The animation also requires the view to be shown.
            if (digg != diggView.isSelected()) {
                if (diggView instanceof DetailActionItemView) {
                    // The force-disable flag is overridden only for this setSelectedState call and then
                    // restored, so the view keeps its own setting.
                    boolean oldVal = ((DetailActionItemView) diggView).isForceDisablePlusOneAnim();
                    ((DetailActionItemView) diggView).setForceDisablePlusOneAnim(!animatePlusOneView);
                    ((DetailActionItemView) diggView).setSelectedState(digg, animated && diggView.isShown());
                    ((DetailActionItemView) diggView).setForceDisablePlusOneAnim(oldVal);
                } else {
                    diggView.setSelected(digg);
                }
            }
        }
        // Text is set only if the count view is a TextView or a DetailActionItemView. Its selected
        // state follows the digg flag so its styling matches the action view.
        if (diggCountView != null) {
            if (diggCountView instanceof TextView) {
                ((TextView) diggCountView).setText(diggCount);
            } else if (diggCountView instanceof DetailActionItemView) {
                ((DetailActionItemView) diggCountView).setText(diggCount);
            }
            if (digg != diggCountView.isSelected()) {
                diggCountView.setSelected(digg);
            }
        }
        // The bury view and its count view follow the same rules as the digg pair above.
        if (buryView != null) {
            if (bury != buryView.isSelected()) {
                if (buryView instanceof DetailActionItemView) {
                    boolean oldVal = ((DetailActionItemView) buryView).isForceDisablePlusOneAnim();
                    ((DetailActionItemView) buryView).setForceDisablePlusOneAnim(!animatePlusOneView);
                    ((DetailActionItemView) buryView).setSelectedState(bury, animated && buryView.isShown());
                    ((DetailActionItemView) buryView).setForceDisablePlusOneAnim(oldVal);
                } else {
                    buryView.setSelected(bury);
                }
            }
        }
        if (buryCountView != null) {
            if (buryCountView instanceof TextView) {
                ((TextView) buryCountView).setText(buryCount);
            } else if (buryCountView instanceof DetailActionItemView) {
                ((DetailActionItemView) buryCountView).setText(buryCount);
            }
            if (bury != buryCountView.isSelected()) {
                buryCountView.setSelected(bury);
            }
        }
    }
}
