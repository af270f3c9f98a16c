/*
 * Hosts one browser fragment in a slide-back activity: initViews copies launch options from the
 * intent into an argument bundle, adds the fragment from createFragment to the browser container,
 * and wires the title bar buttons to one shared click listener. The fragment is held only through
 * a weak reference, and getWebView returns its web view only while the fragment reports its page
 * resumed. Back navigation and the more-menu actions (open externally, copy link, reload) do
 * nothing, or fall back to closing, when no web view is available. finish reports RESULT_OK and
 * may start a launcher activity when this is the task root. Statistic event objects are built
 * lazily on first request.
 */
package com.ss.android.application.app.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.clipboard.ClipboardUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;

public class BrowserActivity extends AbsSlideBackActivity implements BrowserFragment2.BackStateListener,
    StatisticsSource {
    AppCore appCore;
    protected ImageView moreButton;
    protected String title = "";
    private View backTransparent;
    private WeakReference<BrowserFragment2> fragmentRef;
    private ArticleEvents.VideoPlayEventEmpty browserStatParam;
    private ArticleEvents.VideoOverEventEmpty sourceParam;

    private ImageView closeAllButton;

    /**
     * Relies on appCore, which initViews assigns before it calls this; subclasses can override
     * this to supply a different fragment.
     */
    protected BrowserFragment2 createFragment(){
        return appCore.newBrowserConfig();
    }

    /**
     * Reads the launch parameters from the intent and attaches the browser fragment.
     * Finishes the activity when the data url is not accepted.
     */
    @Override
    protected void initViews() {
        moreButton = (ImageView) findViewById(R.id.top_more_title);
        moreButton.setImageDrawable(IconDrawables.buildMoreIcon(this, R.color.black_icon, 16));
        backTransparent = findViewById(R.id.back_transparent);
        backTransparent.setOnClickListener(clickListener);

        appCore = AppCore.getInstance();
        String args = null;
        String schame = null;
        boolean showTittle = false;
        boolean disableHWAcc = false;
        String trackKey = null;
        boolean hideMoreButton = false;
        boolean hideNavigationBar = false;
        boolean showWhiteBackButton = false;
        boolean allowsCustomFragment = false;
        boolean bOverrideAcceptLanguage = false;
        String pageCategory = null;

        Intent intent = getIntent();
        if (intent != null) {
            schame = intent.getDataString();
            args = intent.getStringExtra("referer");
            showTittle = intent.getBooleanExtra("bundle_user_webview_title", false);
            disableHWAcc = intent.getBooleanExtra("bundle_no_hw_acceleration", false);
            trackKey = intent.getStringExtra("webview_track_key");
            hideMoreButton = intent.getBooleanExtra("hide_more_button", false);
            hideNavigationBar = intent.getBooleanExtra("hide_navigation_bar", false);
            showWhiteBackButton = intent.getBooleanExtra("show_white_back_btn", false);
            allowsCustomFragment = intent.getBooleanExtra("allows_custom_fragment", false);
            bOverrideAcceptLanguage = intent.getBooleanExtra("override_accrpt_language", false);
            // Kept in a field so that getSourceParam can merge it later, on its first call.
            extJson = intent.getStringExtra("ext_json");
            String statusBarColor = intent.getStringExtra("status_bar_color");
            pageCategory = intent.getStringExtra("page_name");

            if (!TextUtils.isEmpty(statusBarColor)) {
                delegate.setStatusBarColorHex(statusBarColor);
            }
        }

        super.initViews();
        String txt = null;
        if (intent != null) {
            txt = intent.getStringExtra("title");
        }
        // A missing or empty title becomes "", so isTitleEmpty is true until other code sets the
        // title text.
        if (StringUtils.isEmpty(txt)) {
            txt = "";
        }
        title = txt;
        titleText.setText(txt);
        // INVISIBLE keeps the button's layout space, so the title bar layout does not shift.
        if (hideMoreButton) {
            ViewUtils.setVisibility(moreButton, View.INVISIBLE);
        }
        if (hideNavigationBar) {
            hideNavigationBar();
        }
        moreButton.setOnClickListener(clickListener);

        if (AppUtils.isValidUrl(schame)) {
            // The transparent back view is shown only for show_white_back_btn; it shares the click
            // listener, so it acts like the normal back button.
            ViewUtils.setVisibility(backTransparent, showWhiteBackButton ? View.VISIBLE : View.GONE);

            Bundle bundle = new Bundle();
            bundle.putString("bundle_url", schame);
            bundle.putBoolean("bundle_user_webview_title", showTittle);
            bundle.putBoolean("allows_custom_fragment", allowsCustomFragment);
            bundle.putBoolean("override_accrpt_language", bOverrideAcceptLanguage);
            // Optional values are put only when present, so the fragment sees a missing key rather
            // than an empty string.
            if (!StringUtils.isEmpty(trackKey)) {
                bundle.putString("webview_track_key", trackKey);
            }
            if (!StringUtils.isEmpty(args)) {
                bundle.putString("referer", args);
            }
            if (disableHWAcc) {
                bundle.putBoolean("bundle_no_hw_acceleration", disableHWAcc);
            }
            // Copied only when the intent carries the extra, so a missing extra stays
            // distinguishable from an explicit false.
            if (intent != null && intent.hasExtra("bundle_load_no_cache")) {
                bundle.putBoolean("bundle_load_no_cache", intent.getBooleanExtra("bundle_load_no_cache", false));
            }

            if (!StringUtils.isEmpty(pageCategory)) {
                bundle.putString("page_name", pageCategory);
            }

            BrowserFragment2 fragment = createFragment();
            // The activity does not keep the fragment alive; every later lookup through
            // fragmentRef must handle a cleared reference.
            fragmentRef = new WeakReference<>(fragment);
            fragment.setArguments(bundle);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.browser_fragment, fragment);
            // The add is committed even if instance state was already saved, accepting that this
            // transaction may be lost on restore.
            transaction.commitAllowingStateLoss();

            // The back and close-all listeners are set only on this branch, where a fragment
            // exists.
            backButton.setOnClickListener(clickListener);
            closeAllButton = (ImageView) findViewById(R.id.close_all_webpage);
            closeAllButton.setImageDrawable(IconDrawables.buildCloseIcon(this, R.color.black_icon, 16));
            closeAllButton.setOnClickListener(clickListener);
        } else {
            finish();
        }
    }

    /**
     * Reloads or stops loading only while the fragment exists and its page is resumed; otherwise
     * nothing happens.
     */
    private void reload() {
        BrowserFragment2 fragment = null;
        if (fragmentRef != null) {
            fragment = fragmentRef.get();
        }
        if (fragment != null && fragment.isPageResumed()) {
            fragment.reloadOrStop();
        }
    }

    /**
     * An empty URL is ignored, and any exception from starting the viewer (for example, when no
     * app handles the URL) is printed and swallowed.
     */
    private void openInBrowser(final String url) {
        if (!StringUtils.isEmpty(url)) {
            try {
                Intent in = new Intent();
                in.setData(Uri.parse(url));
                in.setAction(Intent.ACTION_VIEW);
                startActivity(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies with an empty clip label and confirms with a toast; an empty URL does nothing.
     */
    private void copyLink(final String url) {
        if (!StringUtils.isEmpty(url)) {
            ClipboardUtils.copyText(this, "", url);
            showToast(com.ss.android.ad.R.string.copied);
        }
    }

    void showToast(int resId) {
        ViewUtils.showToast(this, resId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.browser_activity;
    }

    /**
     * Dispatches by view id: the more button opens a popup anchored to moreButton, both back views
     * step back through web history, and close-all leaves the activity at once.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.top_more_title) {
                // Any failure while building or showing the popup is swallowed, so the tap simply
                // has no effect.
                try {
                    PopupMenu popupMenu = new PopupMenu(BrowserActivity.this, moreButton);
                    popupMenu.inflate(R.menu.browser_more);
                    popupMenu.setOnMenuItemClickListener(menuItemListener);
                    popupMenu.show();
                } catch (Throwable tr) {

                }
            } else if (id == R.id.back || id == R.id.back_transparent) {
                onBackPressed();
            } else if (id == R.id.close_all_webpage) {
                onBackClicked();
            }
        }
    };
    /**
     * Acts on the web view's current URL, not the launch URL; with no resumed web view every item
     * is ignored, yet the click is always reported as consumed.
     */
    private PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            WebView webView = getWebView();
            if (webView != null) {
                int id = item.getItemId();
                String url = webView.getUrl();
                if (id == R.id.openwithbrowser) {
                    openInBrowser(url);
                } else if (id == R.id.copylink) {
                    copyLink(url);
                } else if (id == R.id.refresh) {
                    reload();
                }
            }
            return true;
        }
    };

    private WebView getWebView() {
        BrowserFragment2 fragment = null;
        if (fragmentRef != null) {
            fragment = fragmentRef.get();
        }
        if (fragment != null && fragment.isPageResumed()) {
            return fragment.webView;
        } else {
            return null;
        }

    }

    @Override
    protected void onBackClicked() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The result is RESULT_OK with an empty Intent, also when initViews finishes early on an
        // unaccepted URL.
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        super.finish();
        // When this is the last activity of the task, bring the main app back up
        Intent launcherIntent = null;
        if (isTaskRoot()) {
            launcherIntent = AppUtils.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.general");
        }

        // When no launch intent is returned, nothing more is started; otherwise the intent is
        // marked quick_launch and carries this activity's event params.
        if (launcherIntent != null) {
            launcherIntent.putExtra("quick_launch", true);
            EventParams.appendToIntent(launcherIntent, this);
            startActivity(launcherIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // Web history is used first: a back press steps back one page while the web view can go
        // back, and leaves the activity only after that.
        WebView webView = getWebView();
        if (webView != null
            && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected void showNavigationBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideNavigationBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    public boolean isTitleEmpty() {
        return StringUtils.isEmpty(titleText.getText().toString());
    }

    @Override
    public ObservableEvent getStatisticEvent(boolean check) {
        // Created once with view "Browser"; the check argument does not affect the result.
        if (browserStatParam == null) {
            browserStatParam = new ArticleEvents.VideoPlayEventEmpty();
            browserStatParam.mView = "Browser";
        }
        return browserStatParam;
    }

    protected String extJson;

    @Override
    public ObservableEvent getSourceParam() {
        // Built and merged with extJson only once, so a call made before initViews reads the
        // intent misses the extra JSON for good.
        if (sourceParam == null) {
            sourceParam = new ArticleEvents.VideoOverEventEmpty();

            sourceParam.combineJsonObject(extJson);
        }

        return sourceParam;
    }

    @Override
    public void onCommentAdded(CommentItem data) {

    }

    @Override
    public void onListRefresh() {

    }

    @Override
    public void onBackStateChanged(boolean canGoBack) {
        // Close-all is shown only while the page can go back.
        ViewUtils.setVisibility(closeAllButton, canGoBack ? View.VISIBLE : View.GONE);
    }
}
