/*
 * Shows a video's comment list as a draggable panel inside a CommentRootView and tags its events
 * with the position double_list_video. newInstance packs the article summary, keyboard flag,
 * comment style and log extra into the fragment arguments. onViewCreated then wires touch
 * interception, drag handling and the close and add-comment buttons. The panel goes away either
 * through a drag dismiss, which removes the fragment at once, or through rootView.close(), which
 * the close button and handleBackPress call.
 */
package com.ss.android.application.article.detail.newdetail.livevideo;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.newdetail.comment.CommentSectionFragment;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailPanel;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentRootView;
import com.ss.android.application.article.view.BaseFocusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.BaseEvent;

import java.util.Map;

public class LiveVideoCommentFragment extends CommentSectionFragment implements ArticleEventReporter, CommentRootView.CommentRootBackListener {

    private CommentRootView rootView;

    private View.OnClickListener clickListener = new ActionClickListener();

    public static LiveVideoCommentFragment newInstance(Article article, boolean showKeyboard,
                                                       String logExtra) {
        LiveVideoCommentFragment fragment = new LiveVideoCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_article_summary", new ArticleSummary(article));
        bundle.putBoolean("show_keyboard", showKeyboard);
        // Style 2 is used when AppCore reports is440CommentStyle, otherwise style 0.
        bundle.putInt("arg_style", AppCore.getInstance().is440CommentStyle() ? 2 : 0);
        bundle.putString("log_extra", logExtra);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void buildEventParams() {
        super.buildEventParams();
        eventParamHelper.putObject("position", "double_list_video");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_video_comment_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated layout's root must be a CommentRootView, or this cast throws.
        rootView = (CommentRootView) view;

        //拦截touch事件，防止外层页面响应
        rootView.setOnInterceptTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    // The request is made on ACTION_DOWN so it covers the whole gesture. Returning
                    // false still lets the event follow normal dispatch.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        rootView.setOnDragListener(this);

        view.findViewById(R.id.btn_close).setOnClickListener(clickListener);
        view.findViewById(R.id.add_comment_bar).setOnClickListener(clickListener);

        eventParamHelper.putObject("click_by", "detail_page_comment_list");
    }

    @Override
    public boolean canDrag(View view) {
        // A drag may start only when the fragment is attached, no comment detail panel is open,
        // the user is not interacting, the list is at its top (offset <= 0) and its scroll state
        // is 0. Without these checks, scrolling the list would drag the panel instead.
        return isAdded() && !CommentDetailPanel.isShowing(getChildFragmentManager())
                && !isInteracting() && getScrollOffset() <= 0 && getScrollState() == 0;
    }

    @Override
    public void onDragDismiss(View view) {
        if (isAdded()) {
            // commitNowAllowingStateLoss removes the fragment synchronously and does not throw
            // after the activity state is saved. setTransition(0) requests no transition.
            getFragmentManager().beginTransaction()
                    .setTransition(0)
                    .remove(this).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void reportArticleEvent(BaseEvent baseEvent, Article article, Map<String, Object> map) {

    }

    /**
     * Returns true when the back press was consumed. An open comment detail panel is closed first;
     * otherwise the result of rootView.close() decides.
     */
    public boolean handleBackPress() {
        if (CommentDetailPanel.isShowing(getChildFragmentManager())) {
            CommentDetailPanel.onBackPressed(getChildFragmentManager());
            return true;
        } else {
            return rootView.close();
        }
    }

    private class ActionClickListener extends BaseFocusListener {

        @Override
        public void doClick(View v, boolean repeated) {
            // Repeated clicks are dropped. The isAdded check keeps the comment input from opening
            // once the fragment is detached.
            if (!repeated) {
                switch (v.getId()) {
                    case R.id.btn_close:
                        rootView.close();
                        break;
                    case R.id.add_comment_bar:
                        if (isAdded()) {
                            openCommentInput("bottom_bar");
                        }
                        break;

                }
            }
        }
    }
}
