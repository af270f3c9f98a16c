/*
 * Shows one ArticleDetailData's related items as a vertical RecyclerView list, optionally under
 * its own title bar. newInstance stores the data and both flags in fields that onCreateView reads:
 * nestedScrolling sets the list's nested scrolling, and showTitleBar chooses between hiding the
 * bar and setting it to the recommend title with its action buttons off. As the bar's click
 * callback, only back does anything, passing to NewDetailActivity.
 */
package com.ss.android.application.article.detail.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.application.article.detail.ArticleDetailData;
import com.ss.android.application.article.detail.DetailTitlebarView;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.adapter.RelatedNewsAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.uilib.util.ViewUtils;

public class RelatedNewsFragment extends PageFragment
        implements DetailTitlebarView.ClickCallback {
    private View rootView;
    private DetailTitlebarView titleBar;
    private RecyclerView recyclerView;
    private RelatedNewsAdapter adapter;
    private ArticleDetailData detailData;
    private boolean nestedScrolling;
    private boolean showTitleBar;

    public static RelatedNewsFragment newInstance(ArticleDetailData data, boolean nestedScrolling, boolean showTitleBar) {
        RelatedNewsFragment fragment = new RelatedNewsFragment();
        fragment.detailData = data;
        fragment.nestedScrolling = nestedScrolling;
        fragment.showTitleBar = showTitleBar;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout params are not applied.
        rootView = inflater.inflate(R.layout.article_detail_related_layout, null);
        titleBar = (DetailTitlebarView) rootView.findViewById(R.id.article_detail_related_title_bar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.article_detail_related_recycleview);
        adapter = new RelatedNewsAdapter(detailData);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setNestedScrollingEnabled(nestedScrolling);
        // GONE takes the bar out of the layout, so the list starts at the top.
        if (!showTitleBar) {
            ViewUtils.setVisibility(titleBar, View.GONE);
        } else {
            titleBar.enterRelatedMode();
            titleBar.setTitle(getString(com.ss.android.ad.R.string.recommend_title));
            titleBar.setActionButtonsVisible(false);
            titleBar.setClickCallback(this);
        }

        return rootView;
    }

    /**
     * Back goes to the hosting NewDetailActivity and returns its answer; in any other activity it
     * reports not handled.
     */
    @Override public boolean onBackClick() {
        if (getActivity() instanceof NewDetailActivity) {
            return ((NewDetailActivity) getActivity()).onBackClick();
        }
        return false;
    }

    /**
     * The other title bar actions do nothing on this page, and onCloseClick reports not handled.
     */
    @Override public void onTitleClick() {

    }

    @Override public void onMoreClick() {

    }

    @Override public void onFontClick() {

    }

    @Override public void onShareClick() {

    }

    @Override public void onFavoriteClick() {

    }

    @Override public void onCommentClick() {

    }

    @Override public void onReportClick() {

    }

    @Override public boolean onCloseClick() {
        return false;
    }
}
