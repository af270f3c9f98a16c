/*
 * Builds the HTML page an article is shown in, pointing its stylesheet and scripts at a JavaScript
 * package unpacked under the app's files directory, and keeps that package current. prepare adopts
 * the saved package record, or copies the bundled assets into js/article1/ on a worker thread.
 * update waits for that copy, then passes any server package that differs to scheduleUpdate, which
 * installs it on a pool thread into whichever of js/article1/ and js/article2/ is not live.
 * buildHtml and getBaseUrl drop the package when a required file is missing. currentPackage,
 * pendingPackage and state change only under the instance monitor.
 */
package com.ss.android.articlecache;

import android.content.Context;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.share.ShareProvider;
import com.ss.android.application.article.share.ShareSettings;
import com.ss.android.framework.download.FileDownloader;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.string.FileMd5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One shared instance is created eagerly, and callers reach it through getInstance, so every page
 * sees the same package state.
 */
public class ArticleJsManager {
    private static final ArticleJsManager sInstance = new ArticleJsManager();

    private static final String ARTICLE_JS = "article.js";
    private static final String ARTICLE_CSS = "article.css";
    private static final String JS_BRIDGE = "jsBridge.js";
    private static final String ZEPTO_JS = "zepto.js";
    private static final String FASTCLICK_JS = "fastclick.js";
    private static final String CLIENT_BASE_JS = "client.base.js";
    private static final String BUZZQA_JS = "buzzqa/js/buzzqa.js";
    private static final String BUZZQA_LIB_JS = "buzzqa/js/lib.js";
    private static final String BUZZQA_CSS = "buzzqa/css/buzzqa.css";

    /**
     * List of the required file under asset path.
     */
    private static final String[] REQUIRED_FILES = new String[]{
            ARTICLE_JS,
            ARTICLE_CSS,
            JS_BRIDGE,
            ZEPTO_JS,
            FASTCLICK_JS,
            CLIENT_BASE_JS,
            BUZZQA_JS,
            BUZZQA_LIB_JS,
            BUZZQA_CSS
    };

    /**
     * state moves from NONE to INSTALLING while the bundled assets are copied, then to READY, or
     * back to NONE if the copy fails; every write happens under the instance monitor.
     */
    private static final int STATE_NONE = 1; // package not installed
    private static final int STATE_INSTALLING = 2;
    private static final int STATE_READY = 3;

    /**
     * Record of the live package, or null when none is usable; buildHtml and getBaseUrl null it
     * when files go missing, and downloadAndInstall replaces it after a successful install.
     */
    private JsPackageInfo currentPackage;
    /**
     * The package a download was last scheduled for; a running download checks it is still this
     * one before installing, so a newer schedule abandons the older download.
     */
    private JsPackageInfo pendingPackage;
    /**
     * Each pool task holds this around downloadAndInstall, so two installs never share the temp
     * file or the target directory at the same time.
     */
    private final Object installLock = new Object();

    private int state = STATE_NONE;

    public static ArticleJsManager getInstance() {
        return sInstance;
    }

    /**
     * Returns at once unless state is NONE, so repeated calls neither start a second asset copy
     * nor replace a package that is already ready.
     */
    public synchronized void prepare(final Context context) {
        if (state != STATE_NONE) {
            return;
        }

        // A saved record is used only if JsPackageInfo.load accepts it; otherwise the bundled
        // assets are copied in the background.
        JsPackageInfo savedPkgInfo = JsPackageInfo.load(context, "js/article1/");
        if (savedPkgInfo == null) {
            // try to unpack built-in js package
            ThreadPools.execute(new Runnable() {

                @Override
                public void run() {
                    // notifyAll at the end of this block wakes any update call that is waiting for
                    // the copy's outcome, whether the copy succeeded or not.
                    synchronized (ArticleJsManager.this) {
                        // unpack assets package
                        if (isPackageInstalled(context, "js/article1/")) {
                            // The asset copy is recorded with the fixed strings asset_md5 and
                            // asset_url, so the first server package that carries different values
                            // will be scheduled by update.
                            currentPackage = JsPackageInfo.createAndSave(context,
                                    "asset_md5", "asset_url", "js/article1/");
                            state = STATE_READY;
                        } else {
                            state = STATE_NONE;
                        }
                        ArticleJsManager.this.notifyAll();
                    }
                }
            });
            // This is set after the task is queued but still takes effect first, because the task
            // cannot enter the monitor that prepare is holding until prepare returns.
            state = STATE_INSTALLING;
        } else {
            // assume the saved package in local path is ready
            currentPackage = savedPkgInfo;
            state = STATE_READY;
        }
    }

    /**
     * Makes sure a package exists, waiting for a running asset copy if needed, then schedules a
     * download when the server description differs from the live package in md5 or url.
     */
    public void update(Context context, JSONObject inputPkgInfo) {
        if (currentPackage == null && state != STATE_READY) {
            if (state == STATE_NONE) {
                prepare(context);
            }

            // Waits only while the asset copy is still running; the copying task's notifyAll ends
            // the wait, and an interrupt ends it early with currentPackage possibly still null.
            synchronized (this) {
                if (currentPackage == null && state == STATE_INSTALLING) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Nothing is scheduled without a live package, because downloadAndInstall uses the live
        // directory as its base and returns when there is none.
        if (currentPackage == null) {
            return; // still no package initialized
        }

        String currentPath = currentPackage.path;
        // The new package always targets the directory not in use: a live js/article1/ gives
        // js/article2/, and any other live path gives js/article1/, so an install never writes
        // into the directory that pages are loading from.
        String newPath = "js/article1/".equals(currentPath) ? "js/article2/" : "js/article1/";
        // parseFromJson returns null when the hotfix object, its md5 or its url is missing or
        // empty, and then nothing is scheduled.
        JsPackageInfo newPkg = JsPackageInfo.parseFromJson(inputPkgInfo, newPath);
        if (newPkg != null) {
            // The path is left out of this check because it always differs from the live one.
            if (!newPkg.md5.equals(currentPackage.md5) || !newPkg.url.equals(currentPackage.url)) {
                scheduleUpdate(context, newPkg);
            }
        }
    }

    /**
     * Returns a complete page: the viewport and stylesheet, a body class for the font size, the
     * share-button styles and the article text, then the bridge iframe and the scripts in a fixed
     * order.
     */
    public String buildHtml(Context context, String text, Article article, AppCore mContext, String globalConfig, String appGlobalConfig) {
        String jsPath = "";
        if (currentPackage != null) {
            // Every name in REQUIRED_FILES must exist as a regular file; a single missing file is
            // enough to discard the whole package.
            boolean shouldReplace = false;
            File dir = new File(context.getFilesDir(), currentPackage.path);
            if (dir.exists() && dir.isDirectory()) {
                for (String fileName : REQUIRED_FILES) {
                    File file = new File(dir, fileName);
                    if (!file.exists() || !file.isFile()) {
                        shouldReplace = true;
                        break;
                    }
                }
            } else {
                shouldReplace = true;
            }

            // The directory, the in-memory record and the saved record are dropped together under
            // the monitor, and jsPath stays empty, so the page refers to the files by bare
            // relative names.
            if (shouldReplace) {
                synchronized (this) {
                    FileUtils2.delete(dir);
                    currentPackage = null;
                    JsPackageInfo.saveToPrefs(context, null);
                }
            } else {
                jsPath = dir.getAbsolutePath();
                jsPath = "file://" + jsPath + (jsPath.endsWith("/") ? "" : "/");
            }
        }
        Log.d("jsPath", jsPath);
        StringBuilder builder = new StringBuilder();
        // Right-to-left app locales get dir='rtl' on the html element.
        if(TextUtilsCompat.getLayoutDirectionFromLocale(AppCore.getInstance().getAppLocale()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            builder.append("<html dir='rtl'><head>");
        } else {
            builder.append("<html><head>");
        }
        builder.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0\" >\n");
        builder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
        builder.append(jsPath).append(ArticleJsManager.ARTICLE_CSS);
        builder.append("\" />\n");
        // Font index 1 maps to font_s, 2 to font_l and 3 to font_xl; any other value, including 0,
        // gives font_m.
        int font = mContext.getFontSizeIndex();
        String fontClass = "font_m";
        if(font == 1){
            fontClass = "font_s";
        }else if(font == 2){
            fontClass = "font_l";
        }else if(font == 3){
            fontClass = "font_xl";
        }
        // When the native player is enabled, the native-player class is placed in front of the
        // font class.
        if(mContext.isNativePlayerEnabled()){
            builder.append("</head><body class=\"native-player ").append(fontClass).append("\"> ");
        }else{
            builder.append("</head><body class=\"").append(fontClass).append("\"> ");
        }
        builder.append("<div class=\"content-container\">");
        //append style and html to bind events
        if (text != null) {
            ShareSettings shareSettings = ShareSettings.getInstance();
            List<ShareItem> shareItems = ShareProvider.getInstance().getShareItems();

            // The buttons are shown as a flex row only when detail shares are enabled and at least
            // one share item exists; otherwise the whole button group is hidden.
            if (shareSettings.isShowDetailShares() && shareItems != null && shareItems.size() > 0) {
                builder.append("\n<style type=\"text/css\">\n" +
                        "    div.share-btn-group {\n" +
                        "        display: flex;\n" +
                        "        display: -webkit-flex;\n" +
                        "        display: -webkit-box;\n" +
                        "    }\n");
                // Each share item unhides the button whose data-type equals its title string
                // lower-cased with Locale.ROOT, so the match does not change with the device
                // locale.
                for (ShareItem item : shareItems) {
                    builder.append(("    div.share-btn-group .share-btn[data-type=\"{channel}\"] {\n" +
                            "        display: block;\n" +
                            "    }\n").replace("{channel}", context.getResources().getString(item.getTitleRes()).toLowerCase(Locale.ROOT)));
                }
                builder.append("</style>\n");

                // buildShareStyle then fixes the order of the first three buttons.
                builder.append(buildShareStyle(shareItems, context));
            } else {
                builder.append("<style>\n" +
                        "    div.share-btn-group {\n" +
                        "        display: none;\n" +
                        "    }\n" +
                        "</style>");
            }

            builder.append(text);
        }
        builder.append("</div>");
        builder.append("<iframe id=\"__jsBridgeIframe__\" style=\"display:none\"></iframe>");
        // Scripts load in this order: jsBridge, zepto and fastclick; then the inline
        // FastClick.attach call, which needs fastclick already loaded; then the two config
        // objects; and only then client.base.js and article.js, so both run after the configs are
        // set.
        appendScript(jsPath, JS_BRIDGE, builder);
        appendScript(jsPath, ZEPTO_JS, builder);
        appendScript(jsPath, FASTCLICK_JS, builder);

        builder.append("<script type=\"text/javascript\">");
        builder.append("FastClick.attach(document.body);");
        builder.append("</script>");

        builder.append("<script type=\"text/javascript\">");
        // Both config strings are inserted as raw script text, so each must be a valid JavaScript
        // expression, such as JSON object text.
        builder.append("window.appGlobalConfig=").append(appGlobalConfig);
        builder.append("</script>");

        builder.append("<script type=\"text/javascript\">");
        builder.append("window.globalConfig=").append(globalConfig);
        builder.append("</script>");

        appendScript(jsPath, CLIENT_BASE_JS, builder);
        appendScript(jsPath, ARTICLE_JS, builder);

        builder.append("<script src=\"https://cdn.ravenjs.com/1.3.0/jquery,native/raven.min.js\"></script>\n" +
                "<script>\n" +
                "  Raven.config('http://YOUR_SENTRY_KEY@sentry.example/YOUR_PROJECT_ID').install();\n" +
                "</script>");
        builder.append("</body></html>");

        // The PageWillEnter script comes after the closing html tag and dispatches a CustomEvent
        // with an empty detail object on document.
        builder.append("<script> (function() { var event = new CustomEvent('PageWillEnter', { detail: {}")
                .append("}); document.dispatchEvent(event); }()); </script>");
        return builder.toString();
    }

    /**
     * Joins the base and the file name directly, so script_home_path must be empty or end with a
     * slash.
     */
    private void appendScript(String script_home_path, String scriptPath, StringBuilder sb) {
        sb.append("<script type=\"text/javascript\" src=\"");
        sb.append(script_home_path).append(scriptPath);
        sb.append("\" ></script>");
    }

    /**
     * Orders only the first three share items: item i gets order and -webkit-order i+1 and
     * -webkit-box-ordinal-group i+2, so with five items the first three get orders 1, 2 and 3 and
     * groups 2, 3 and 4, and the rest get no order rule.
     */
    private String buildShareStyle(List<ShareItem> shareItems, Context context) {
        StringBuilder style = new StringBuilder();
        style.append("\n<style type=\"text/css\">");
        int count = Math.min(shareItems.size(), 3);
        for (int i = 0; i < count; i++) {
            ShareItem item = shareItems.get(i);
            style.append("div.share-btn-group .share-btn[data-type=\"").append(context.getResources().getString(item.getTitleRes()).toLowerCase(Locale.ROOT)).append("\"] { order: ").append(i + 1).append(
                    ";-webkit-order: ").append(i + 1).append(
                    ";-webkit-box-ordinal-group: ").append(i + 2).append(";}");
        }
        style.append("</style>\n");
        return style.toString();
    }

    /**
     * Update should be done after return
     */
    private synchronized void scheduleUpdate(final Context context, final JsPackageInfo packageInfo) {
        // A package equal in md5 and url to the one already pending is ignored, so repeated update
        // calls with the same server data start only one download.
        if (!packageInfo.equals(pendingPackage)) {
            pendingPackage = packageInfo;

            // The download runs on a pool thread under installLock, so queued installs run one
            // after another, and each checks pendingPackage again before installing.
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (installLock) {
                        downloadAndInstall(context, packageInfo);
                    }
                }
            });
        }
    }

    /**
     * Downloads the zip to a temp file in the files directory, checks its md5, unpacks it into the
     * package's directory and makes it live; any failed step returns early and leaves
     * currentPackage unchanged.
     */
    private void downloadAndInstall(Context context, JsPackageInfo packageInfo) {
        File baseDir = context.getFilesDir();
        File tempFile = new File(baseDir, "temp_article_detail_js_zip");
        final JsPackageInfo basePackage;
        // The live record is read under the monitor, so it can be compared again later to detect a
        // change made while the download ran.
        synchronized (this) {
            basePackage = currentPackage;
        }
        File currentDir = basePackage != null ? new File(baseDir, basePackage.path) : null;
        File installDir = new File(baseDir, packageInfo.path);

        try {
            if (currentDir == null) {
                return;
            }
            if ((!baseDir.exists() || !baseDir.isDirectory()) && !baseDir.mkdirs()) {
                return;
            }
            // Any previous temp file and any leftover install directory are removed first, so the
            // unzip starts from an empty target; if FileUtils2.delete reports failure, the install
            // stops.
            if (!FileUtils2.delete(tempFile)) {
                return;
            }
            if (!FileUtils2.delete(installDir)) {
                return;
            }

            List<BasicNameValuePair> extraHeaders = new ArrayList<>();
            extraHeaders.add(new BasicNameValuePair("Accept-Encoding", "gzip"));
            // Fetches packageInfo.url into baseDir under the temp file's name, sending an
            // Accept-Encoding: gzip header.
            boolean success = FileDownloader.downloadFile(1024 * 1000,
                    packageInfo.url,
                    baseDir.getAbsolutePath(),
                    null,
                    "temp_article_detail_js_zip",
                    null,
                    null,
                    null,
                    extraHeaders,
                    null,
                    null);
            if (!success) {
                return;
            }

            // A newer scheduleUpdate call replaces pendingPackage, and this download is then
            // discarded without being checked or installed.
            if (!packageInfo.equals(pendingPackage)) {
                return;
            }
            if (!tempFile.isFile()) {
                return;
            }
            String md5 = FileMd5Util.getMd5(tempFile);
            // The file's md5 must equal the server's value exactly under String.equals, so any
            // difference in case or format from FileMd5Util's output counts as a mismatch.
            if (!packageInfo.md5.equals(md5)) {
                return;
            }

            success = FileUtils2.unzip(tempFile, installDir.getAbsolutePath());
            if (!success) {
                return;
            }
            // An unzip that reports success but leaves the directory empty or unreadable is still
            // treated as a failure.
            String[] fileList = installDir.list();
            if (fileList == null || fileList.length == 0) {
                return;
            }
            synchronized (this) {
                // If buildHtml or getBaseUrl dropped the live package, or another install replaced
                // it while this one downloaded, the new package is not made live.
                if (currentPackage != basePackage) {
                    return;
                }
                FileUtils2.copyPath(currentDir.getAbsolutePath(), installDir.getAbsolutePath());

                // saveToPrefs stores the record and returns it, so the new package is saved and
                // made live together under the monitor; its directory is the one the next update
                // will avoid.
                currentPackage = JsPackageInfo.saveToPrefs(context, packageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The temp file is removed on every exit, and pendingPackage is cleared only if it is
            // still this exact object, so a newer pending download stays recorded.
            FileUtils2.delete(tempFile);
            closeQuietly(null, null);
            synchronized (this) {
                if (pendingPackage == packageInfo) {
                    pendingPackage = null;
                }
            }
        }
    }

    /**
     * Closes each stream that is not null, printing an IOException instead of throwing it.
     */
    private void closeQuietly(FileInputStream fis, FileOutputStream fos) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the bundled "article" assets into the given path.
     */
    private synchronized boolean isPackageInstalled(Context context, String path) {
        // The method is synchronized on the instance, which the copying task already holds, so the
        // nested lock is simply re-entered; its result decides whether the copied assets become
        // the live package.
        return FileUtils2.copyAssets(context, "article", path);
    }

    /**
     * @return base url for article page
     */
    public String getBaseUrl(Context context) {
        String baseUrl = "buzzqa/";
        if (currentPackage != null) {
            // Applies the same required-file check as buildHtml and drops a damaged package in the
            // same way.
            boolean shouldReplace = false;
            File dir = new File(context.getFilesDir(), currentPackage.path);
            if (dir.exists() && dir.isDirectory()) {
                for (String fileName : REQUIRED_FILES) {
                    File file = new File(dir, fileName);
                    if (!file.exists() || !file.isFile()) {
                        shouldReplace = true;
                        break;
                    }
                }
            } else {
                shouldReplace = true;
            }

            if (shouldReplace) {
                synchronized (this) {
                    FileUtils2.delete(dir);
                    currentPackage = null;
                    JsPackageInfo.saveToPrefs(context, null);
                }
            } else {
                String theDir = dir.getAbsolutePath();
                // theDir normally lacks a trailing slash, so the second branch inserts one before
                // buzzqa/.
                baseUrl = "file://" + theDir + (theDir.endsWith("/") ? baseUrl : ("/" + baseUrl));
            }
        }
        return baseUrl;
    }
}
