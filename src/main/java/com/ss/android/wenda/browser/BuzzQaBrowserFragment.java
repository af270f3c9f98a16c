/*
 * Hosts a web page inside a swipe-refresh layout whose pull gesture is disabled, using its spinner
 * only as a loading indicator, and shows an empty-state message in place of the page when asked.
 * onCreateView wraps the inherited browser view and an empty container in a FrameLayout under the
 * refresh layout, and onActivityCreated then reads the show_empty argument and applies it. The
 * fragment stays registered on the default EventBus from onCreate to onDestroy and reloads the
 * page when answer or question post events arrive on the main thread. The spinner starts with a
 * load made while the fragment is visible and stops in onPageLoad, which also reveals the empty
 * text.
 */
package com.ss.android.wenda.browser;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils2;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.application.app.browser.BrowserFragment2;
import com.ss.android.application.article.feed.SwipeRefreshLayoutCustom;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.wenda.event.AnswerPostedEvent;
import com.ss.android.wenda.event.QuestionPostEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuzzQaBrowserFragment extends BrowserFragment2
{
    private TextView emptyTextView;
    private FrameLayout container;
    /**
     * Whether the empty message replaces the page. It is set from the show_empty argument and by
     * reloadPage, and read again in onPageLoad to reveal the text once loading ends.
     */
    private boolean showEmpty = false;
    private SwipeRefreshLayoutCustom refreshLayout;
    private View contentView;
    /**
     * Latched true after the spinner is first shown and never reset here, so later loads in this
     * fragment instance do not show the spinner again.
     */
    private boolean mIsLoadingShown = false;
    /**
     * Holds the last setUserVisibleHint value. The spinner is shown only when this is true, so
     * loads started while off screen run without it.
     */
    private boolean isVisibleToUser = false;

    private ViewGroup emptyContainer;

    private WeakHandler webHelper;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy. Registration outlives the view, so the subscribers
        // below also check isViewCreated before touching it.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited browser view is built first and then re-parented. It is detached from any
        // existing parent, because a view can have only one parent, and placed in a new
        // FrameLayout.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        emptyContainer = createEmptyView();
        refreshLayout = new SwipeRefreshLayoutCustom(getContext());
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.c1));
        refreshLayout.setDistanceToTriggerSync(300);
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(com.ss.android.media.R.color.c6));
        refreshLayout.setSize(1);
        // Disabled so the user cannot pull to refresh; the spinner is driven only by loadUrlInView
        // and onPageLoad.
        refreshLayout.setEnabled(false);
        ViewGroup.LayoutParams refreshLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        refreshLayout.setLayoutParams(refreshLayoutParams);
        ViewParent parent = contentView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup)contentView.getParent()).removeView(contentView);
        }
        this.container = new FrameLayout(this.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(layoutParams);
        this.container.addView(contentView);
        // Added after contentView, so the empty container is drawn above it in the FrameLayout.
        this.container.addView(emptyContainer);
        refreshLayout.addView(this.container);
        // The refresh layout is the fragment's root view, so getView returns it and not the
        // browser view.
        return refreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the inherited progress indicator, because the refresh layout's spinner is used
        // instead.
        setProgressVisible(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
           showEmpty = args.getBoolean("show_empty", false);
        // Applied here, after the arguments are read. container already exists because
        // onCreateView runs before onActivityCreated.
        setEmptyState(showEmpty);
        webHelper = new WeakHandler(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("BuzzQABrowserFragment", "isVisibleToUser = " + isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(AnswerPostedEvent event)
    {
        // Reloads through reloadPage, which also reapplies the current empty state. The event is
        // ignored if no URL has been loaded or the view does not exist.
        if (!StringUtils2.isEmpty(url) && isViewCreated())
            reloadPage(url, showEmpty);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshWhenDataChanged(QuestionPostEvent event) {
        // Unlike the answer event, this reloads the WebView in place and leaves the empty state
        // unchanged.
        if (!StringUtils2.isEmpty(url) && webView != null && isViewCreated()) {
            webView.reload();
        }
    }

    @Override
    public void loadUrlInView(String url, WebView webView, String postMessage, boolean addTokenToHeader, boolean fromJs, boolean addCommomParam)
    {
        super.loadUrlInView(url, webView, postMessage, addTokenToHeader, fromJs, addCommomParam);
        Log.d("BuzzQABrowserFragment", "loadUrl()   mIsLoadingShown = " + mIsLoadingShown);
        // The spinner is shown at most once per fragment instance, for the first load that happens
        // while the fragment is visible.
        if (!mIsLoadingShown && isVisibleToUser) {
            refreshLayout.setRefreshing(true);
            mIsLoadingShown = true;
        }
    }

    public void reloadPage(String url, boolean showEmptyView) {
        showEmpty = showEmptyView;
        // container is null before onCreateView; in that case only the flag is stored, and
        // onActivityCreated applies it later.
        if (container != null)
            setEmptyState(showEmptyView);
        loadUrl(url);
    }

    private ViewGroup createEmptyView()
    {
        // Assigns the field as well as returning it, so emptyContainer is set before onCreateView
        // stores the returned value.
        emptyContainer = new FrameLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyContainer.setLayoutParams(layoutParams);
        emptyTextView = new TextView(getContext());
        emptyTextView.setText(com.ss.android.ad.R.string.profile_no_answers);
        // API 23 added the setTextAppearance overload without a Context; older releases need the
        // one that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            emptyTextView.setTextAppearance(R.style.profile_tab_empty_text);
        } else {
            //noinspection deprecation
            emptyTextView.setTextAppearance(getContext(), R.style.profile_tab_empty_text);
        }
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins of 30 dp at the sides and 150 dp at the top are converted to pixels for this
        // display, which places the centred text well below the top edge.
        textParams.setMargins((int)UIUtils.dip2Px(getContext(), 30F), (int)UIUtils.dip2Px(getContext(), 150F), (int)UIUtils.dip2Px(getContext(), 30F), 0);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        emptyTextView.setLayoutParams(textParams);
        emptyContainer.addView(emptyTextView);
        // Both views start hidden. setEmptyState shows the container and onPageLoad shows the
        // text, so the message appears only after a page load finishes.
        UIUtils.setViewVisibility(emptyTextView, View.GONE);
        UIUtils.setViewVisibility(emptyContainer, View.GONE);
        return emptyContainer;
    }

    private void setEmptyState(boolean showEmpty)
    {
        if (showEmpty)
        {
            // The else branch removes the container from the layout, so it has to be added back
            // before it is shown.
            if (container.indexOfChild(emptyContainer) < 0)
                container.addView(emptyContainer);
            UIUtils.setViewVisibility(emptyContainer, View.VISIBLE);
            UIUtils.setViewVisibility(contentView, View.GONE);
        } else
        {
            // removeView has no effect when the container is already detached, so repeated calls
            // change nothing more.
            container.removeView(emptyContainer);
            UIUtils.setViewVisibility(contentView, View.VISIBLE);
            UIUtils.setViewVisibility(webView, View.VISIBLE);
        }
    }

    @Override
    protected void onPageLoad() {
        // Stops the spinner on every page load, including loads that never showed it.
        refreshLayout.setRefreshing(false);
        if (showEmpty)
            UIUtils.setViewVisibility(emptyTextView, View.VISIBLE);
    }
}
