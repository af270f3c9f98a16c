/*
 * Renders one answer in a ScrollWebView by wrapping the answer body in an HTML page with
 * settings-driven meta tags and the bundled buzzqa scripts, then keeps the web view in step with
 * the page lifecycle. setupWebView installs the clients, user agent and debugging, and loadContent
 * builds and loads the page. onPause notifies the page script, then either disables JavaScript for
 * a closed page or schedules network loads to be blocked later; onResume cancels that and unblocks
 * loads. The constructor registers for image events and destroy unregisters and releases the web
 * view, so destroy must come last.
 */
package com.ss.android.wenda.detail;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.DebugUtils;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils2;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.handler.MessageHandler;
import com.bytedance.common.webview.WebViewDebugHelper;
import com.bytedance.common.webview.WebViewStateHelper;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.schema.SchemaHandler;
import com.ss.android.application.article.detail.AbsDetailScrollView;
import com.ss.android.application.article.detail.ImageProvider;
import com.ss.android.application.article.detail.ScrollWebView;
import com.ss.android.application.article.detail.newdetail.ArticleWebListener;
import com.ss.android.application.app.browser.CacheWebClient;
import com.ss.android.application.app.browser.DetailChromeClient;
import com.ss.android.article.pagenewark.R;
import com.ss.android.articlecache.ArticleJsManager;
import com.ss.android.framework.hybird.SSWebViewConfig;
import com.ss.android.framework.hybird.WebViewUtils;
import com.ss.android.wenda.model.detail.AnswerDetailData;
import com.ss.android.wenda.utils.WebViewUrlLoader;
import com.ss.android.wenda.utils.WendaUtils;

import java.util.Map;

public class AnswerWebController implements MessageHandler.Callback, ImageProvider.Listener {

    private Context mContext;
    private AbsDetailScrollView mScrollView;
    private ScrollWebView mWebView;
    private AnswerDetailData mAnswerData;
    /**
     * Incremented by every loadContent call and used as the token in the base URL, so each load
     * gets a distinct URL.
     */
    private int mLoadCount = 0;
    private boolean mLoading;
    private boolean mLoaded;
    private String mCurrentUrl;
    private MessageHandler mHandler = new MessageHandler(this);
    /**
     * Delayed message that blocks network loads for a paused but still open page; onPause sends it
     * and onResume removes it.
     */
    private static final int MSG_DELAY_SUSPEND_JS = 10011;

    private AnswerDetailCallback mCallback;
    private SchemaHandler mSchemaHandler;

    public AnswerWebController(Context context, AbsDetailScrollView scrollView, ScrollWebView webview, AnswerDetailData data, AnswerDetailCallback callback, SchemaHandler schemaHandler) {
        this.mContext = context;
        this.mScrollView = scrollView;
        this.mWebView = webview;
        this.mAnswerData = data;
        this.mCallback = callback;
        this.mSchemaHandler = schemaHandler;
        ImageProvider.addListener(this);
    }

    public void setupWebView(ArticleWebListener listener, boolean isActivity) {
        final CacheWebClient webClient = new CacheWebClient(listener, 0);
        final DetailChromeClient chromeClient = new DetailChromeClient(listener, 0);
        boolean retainWebViewOnBack = false;
        boolean isJellyBeanOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (isJellyBeanOrLater) {
            // This becomes true only on API 16 and later and only for a non-activity host; it is
            // then passed on as the hardware-acceleration flag.
            retainWebViewOnBack = !isActivity;
        }

        SSWebViewConfig.with(mContext).setHardwareAccelerated(retainWebViewOnBack).apply(mWebView);
        mWebView.setWebChromeClient(chromeClient);
        mWebView.setWebViewClient(webClient);

        String uaStr = AppCore.getInstance().buildUserAgent(mContext, mWebView);
        mWebView.getSettings().setUserAgentString(uaStr);

        if (DebugUtils.isDebug() || AppCore.getInstance().isWebDebugEnabled()) {
            WebViewDebugHelper.setDebuggingEnabled(true);
        }
    }

    public void loadContent() {
        // Without answer data nothing is loaded, and the load counter and flags stay unchanged.
        if (mAnswerData == null)
            return;

        mLoading = true;
        mLoaded = false;
        mLoadCount++;

        String baseUrl = "file:///android_asset/article/?item_id=" + mAnswerData.answer.ansid + "&token=" + mLoadCount;

        String jsPath = ArticleJsManager.getInstance().getBaseUrl(mContext);
        Log.d("jsPath",jsPath);
        String buzzqaJsPath = jsPath + "js/buzzqa.js";
        String buzzqaCssPath = jsPath + "css/buzzqa.css";
        String libJsPath = jsPath + "js/lib.js";

        StringBuilder sb = new StringBuilder();

        //show avatars
        boolean showAvatar;
        String loadImageMode;
        int loadImageSetting = AppCore.getInstance().getImageLoadMode();
        NetworkUtils.NetworkType netType = NetworkUtils.getNetworkType(mContext);

        // The image mode is chosen in order: no network gives none; Wi-Fi or image setting 1 gives
        // origin; setting 2 gives none; anything else gives thumb. For example, a mobile network
        // with setting 0 yields thumb with avatars shown, while Wi-Fi yields origin whatever the
        // setting.
        if (netType == NetworkUtils.NetworkType.NONE) {
            loadImageMode = "none";
            showAvatar = false;
        } else if (netType == NetworkUtils.NetworkType.WIFI || loadImageSetting == 1) {
            loadImageMode = "origin";
            showAvatar = true;
        } else if (loadImageSetting == 2) {
            loadImageMode = "none";
            showAvatar = false;
        } else {
            loadImageMode = "thumb";
            showAvatar = true;
        }

        mScrollView.setEnableDetectContentSizeChange("thumb".equals(loadImageMode));

        //html header
        sb.append("<html><head>");
        sb.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0\" >\n");

        //show videos
        boolean showVideo = false;
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            showVideo = true;
        }

        //image provider url
        String urlPrefix = "content://com.ss.android.application.article.detail.ImageProvider" +
                1193 + "/";

        //lazy load videos
        boolean closeLazyload = false;
        int videoLoadSetting = AppCore.getInstance().getVideoLoadMode();
        // Lazy loading of videos is turned off for setting 2 on 3G or Wi-Fi and for setting 1 on
        // Wi-Fi only. For example, setting 1 on 3G keeps lazy loading, and any other setting never
        // turns it off.
        if ((videoLoadSetting == 1 || videoLoadSetting == 2)) {
            if ((videoLoadSetting == 2 && (netType == NetworkUtils.NetworkType.MOBILE_3G ||
                    netType == NetworkUtils.NetworkType.WIFI))) {
                closeLazyload = true;
            }

            if ((videoLoadSetting == 1 && netType == NetworkUtils.NetworkType.WIFI)) {
                closeLazyload = true;
            }
        }

        sb.append("<meta name=\"show_avatar\" content=\"" + (showAvatar ? "1" : "0") + "\" >\n");
        sb.append("<meta name=\"show_video\" content=\"" + (showVideo ? "1" : "0") + "\" >\n");
        sb.append("<meta name=\"load_image\" content=\"" + loadImageMode + "\" >\n");
        sb.append("<meta name=\"group_id\" content=\"" + mAnswerData.answer.ansid + "\" >\n");

        sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
        sb.append(buzzqaCssPath);
        sb.append("\" />\n");

        // urlPrefix is a non-null constant, so this script block is always written and declares
        // url_prefix; close_lazyload is added only when lazy loading was turned off.
        if (urlPrefix != null || closeLazyload) {
            sb.append("<script type=\"text/javascript\">\n");
            if (urlPrefix != null)
                sb.append("  var url_prefix = \"").append(urlPrefix).append("\";\n");
            if (closeLazyload)
                sb.append("  var close_lazyload = true;\n");
            sb.append("</script>\n");
        }

        //html body
        sb.append("</head><body>");
        sb.append(mAnswerData.answer.content);

        //append extra info
        String public_extra = "{}";
        // These inline globals come before the script tags below, and scripts run in document
        // order, so window.h5_extra and window.wenda_extra already exist when lib.js and buzzqa.js
        // run.
        sb.append("<script type=\"text/javascript\">window.h5_extra = ").append(public_extra).append("; </script>");
        sb.append("<script type=\"text/javascript\">window.wenda_extra = ").append(mAnswerData.mWendaExtraStr).append("; </script>");

        //script
        sb.append("<script type=\"text/javascript\" src=\"")
                .append(libJsPath).append("\"></script>")
                .append("<script type=\"text/javascript\" src=\"")
                .append(buzzqaJsPath).append("\" ></script>");

        //html footer
        sb.append("</body></html>");

        String content = sb.toString();
        // The same base URL string is also stored as the clear-history tag and in mCurrentUrl.
        mWebView.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", baseUrl);
        mWebView.setTag(R.id.webview_transform_key, Boolean.TRUE);
        mWebView.setTag(R.id.webview_support_js, null);
        mWebView.setTag(R.id.webview_clear_history_key, baseUrl);
        mCurrentUrl = baseUrl;
    }

    public void insertDivContent(String imgUrl) {
        if (!StringUtils2.isEmpty(imgUrl)) {
            // imgUrl is spliced in verbatim as the argument, so it must already be a valid
            // JavaScript expression, for example a quoted string.
            String insertDivUrl = "javascript:insertDiv(" + imgUrl + ")";
            WebViewUrlLoader.loadUrl(mWebView, insertDivUrl);
        }
    }

    /**
     * Hands the question context to the page script, as insertDivContent does for images. An
     * empty context is not sent.
     */
    public void updateContext(String context) {
        if (android.text.TextUtils.isEmpty(context) || mWebView == null) {
            return;
        }
        // JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes and
        // control characters, so any text becomes a valid JavaScript string literal.
        WebViewUrlLoader.loadUrl(mWebView, "javascript:updateContext(" + org.json.JSONObject.quote(context) + ")");
    }

    public void adjustWebViewHeight(int newHeight) {
        // The input is in dp and is converted to pixels, then capped at the scroll view's height.
        // For example, 400 dp at density 2 gives 800 px, which becomes 700 px inside a 700 px
        // scroll view.
        newHeight = (int) UIUtils.dip2Px(mContext, newHeight);
        newHeight = Math.min(newHeight, mScrollView.getHeight());
        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
        if (params.height != newHeight) {
            params.height = newHeight;
            // The new height is stored in the layout params either way; a relayout is requested
            // only for a visible web view, and a hidden one picks the height up on its next
            // layout.
            if (mWebView.getVisibility() == View.VISIBLE) {
                mWebView.requestLayout();
            }
        }
    }

    public void onResume() {
        // Removing a suspension still pending from onPause before unblocking means a quick pause
        // and resume never leaves loads blocked.
        mHandler.removeMessages(MSG_DELAY_SUSPEND_JS);
        mWebView.getSettings().setBlockNetworkLoads(false);
        WebViewStateHelper.resume(mWebView);
    }

    public void onPause() {
        notifyPageDisappear();
        WebViewStateHelper.pause(mWebView);
        WebViewUtils.onPause(mContext, mWebView);
        // A closed page stops running JavaScript at once; an open one keeps it and only has
        // network loads blocked after 120000 ms, unless onResume comes first.
        if (mCallback.isPageClosed()) {
            mWebView.getSettings().setJavaScriptEnabled(false);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_DELAY_SUSPEND_JS, 120000);
        }
    }

    private void notifyPageDisappear() {
        if (mWebView != null) {
            String url = "javascript:window.on_page_disappear&&on_page_disappear()";
            WebViewUrlLoader.loadUrl(mWebView, url);
        }
    }

    /**
     * After this the web view reference is null and the scroll view is empty, so onResume, onPause
     * and adjustWebViewHeight must not be called again.
     */
    public void destroy() {
        ImageProvider.removeListener(this);
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
        }
        WebViewUtils.destroy(mWebView);
        if (mScrollView != null)
            mScrollView.removeAllViews();
        mWebView = null;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DELAY_SUSPEND_JS) {
            // The block is applied only if the page has not resumed in the meantime; failures from
            // the settings call are ignored.
            if (!mCallback.isPageResumed() && mWebView != null) {
                try {
                    mWebView.getSettings().setBlockNetworkLoads(true);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onImageEvent(String what, Map<String, Object> payload, long groupId) {
        if (!mCallback.isPageClosed() && mSchemaHandler != null && payload != null) {
            // Events reach the schema handler only while the page is open and only when their
            // group id equals this answer's id parsed as a long; with no answer data the id
            // compared is 0.
            final long id = (mAnswerData == null) ? 0 : WendaUtils.parseLongOrZero(mAnswerData.answer.ansid).longValue();
            if (id == groupId) {
                mSchemaHandler.handleEvent(what, payload);
            }
        }
    }
}
