/*
 * Shows a comment-detail fragment once statistics data arrives, then finds that fragment again by
 * a fixed tag to forward back presses and activity results or to report whether it is showing.
 * showCommentDetail subscribes to a statistics event and, on the main thread, replaces the
 * container's content with a new fragment built from the comment, the hot comments and the
 * received JSON. The other methods act only when the fragment under the tag is a
 * CommentDetailFragment.
 */
package com.ss.android.application.article.detail.newdetail.commentdetail;

import rx.android.schedulers.AndroidSchedulers;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.article.pagenewark.R;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Subscriber;

public class CommentDetailPanel {

    /**
     * The same tag is used to add the fragment and to look it up; changing it in one place breaks
     * the others.
     */
    private static final String FRAG_TAG = "SIDMMDDOSODIUWND";

    public static void showCommentDetail(final CommentItem comment,
                                         final ArrayList<CommentItem> hotCommentList,
                                         final Article article,
                                         StatisticsSource statisticsSource,
                                         final String from,
                                         final boolean hasMore,
                                         final FragmentManager fm,
                                         final int containerId) {
        // Returns without doing anything if an argument is missing or the container id is not
        // positive; hotCommentList and from are not checked.
        if (comment == null || article == null || statisticsSource == null
                || fm == null || containerId <= 0) {
            return;
        }

        // The fragment is created only once the observable emits, and observeOn moves the fragment
        // transaction onto the main thread. Completion and errors show nothing.
        statisticsSource.getStatisticEvent(false).getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    // Each emission must be a JSONObject or the cast throws; each emission
                    // replaces any fragment already shown.
                    @Override
                    public void onNext(Object o) {
                        // result: json
                        showFragment((JSONObject) o);
                    }

                    private void showFragment(JSONObject json) {
                        CommentDetailFragment fragment = CommentDetailFragment.newInstance(comment,
                                hotCommentList,
                                hasMore,
                                json.toString(),
                                article,
                                from);
                        // replace with FRAG_TAG puts the fragment where the lookup methods find
                        // it. commitAllowingStateLoss lets the commit go through even after the
                        // host has saved its state, at the cost that the change can be lost if
                        // that state is restored.
                        fm.beginTransaction()
                                .setCustomAnimations(R.anim.card_slide_in_from_bottom,
                                        R.anim.card_slide_out_to_bottom,
                                        R.anim.card_slide_in_from_bottom,
                                        R.anim.card_slide_out_to_bottom)
                                .replace(containerId, fragment, FRAG_TAG)
                                .commitAllowingStateLoss();
                    }
                });
    }

    /**
     * Returns true only when the tagged fragment exists and its own onBackPressed consumed the
     * press.
     */
    public static boolean onBackPressed(FragmentManager fm) {
        if (fm != null) {
            Fragment bottomSheetFragment = fm.findFragmentByTag(FRAG_TAG);
            return bottomSheetFragment instanceof CommentDetailFragment
                    && ((CommentDetailFragment) bottomSheetFragment).onBackPressed();
        }

        return false;
    }

    /**
     * Performs the same check as the static onBackPressed, but is called through an instance.
     */
    public boolean dispatchBackPressed(FragmentManager fm) {
        if (fm != null) {
            Fragment bottomSheetFragment = fm.findFragmentByTag(FRAG_TAG);
            if (bottomSheetFragment != null && bottomSheetFragment instanceof CommentDetailFragment) {
                return ((CommentDetailFragment) bottomSheetFragment).onBackPressed();
            }
        }
        return false;
    }

    /**
     * Passes the result on to the fragment; does nothing when no such fragment is present.
     */
    public void forwardActivityResult(FragmentManager fm, int requestCode, int resultCode, Intent data) {
        if (fm != null) {
            Fragment fragment = fm.findFragmentByTag(FRAG_TAG);
            if (fragment != null && fragment instanceof CommentDetailFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * isInstance is false for null, so a missing fragment reports false.
     */
    public static boolean isShowing(FragmentManager fm) {
        if (fm == null) {
            return false;
        }

        Fragment fragment = fm.findFragmentByTag(FRAG_TAG);
        return CommentDetailFragment.class.isInstance(fragment);
    }
}
