package com.ss.android.application.article.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.ss.android.application.article.detail.newdetail.ArticleDetailFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;

/**
 * Article detail, opened the way an app link opens it (the manifest's VIEW entry for the app's
 * scheme): the server's HTML content in the page and the bottom toolbar shown once it is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {
    static final String GROUP = "6100000000000000003";

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    /** Starts the activity that the intent names and idles until cond holds (or 10 s pass). */
    static <T extends Activity> T open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void idleUntil(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // the main looper's clock goes on as a person's would, so delayed posts run too
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (cond.call()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /** The app link snssdk1193://detail?... through the activity that the manifest gives the scheme. */
    static NewDetailActivity openFromAppLink(String query) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1193://detail?" + query));
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0);
        assertNotNull("the manifest takes the app's scheme", info);
        view.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity router = open(view);
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(router).getNextStartedActivity();
        if (detail == null) {
            detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the app link opens the detail", detail);
        return open(detail);
    }

    @Test
    public void appLinkOpensTheArticleWithTheServersContentAndTheToolbar() throws Exception {
        final NewDetailActivity detail = openFromAppLink("group_id=" + GROUP + "&item_id=" + GROUP
                + "&aggr_type=1&detail_type=0");
        assertFalse(detail.isFinishing());
        assertFalse(BackendServer.get().await("GET", "/api/584/article/full/1/" + GROUP + "/" + GROUP + "/1", 10000)
                .isEmpty());
        idleUntil(() -> detail.getDefaultFragment() instanceof ArticleDetailFragment
                && ((Fragment) detail.getDefaultFragment()).getView() != null);
        Fragment page = detail.getDefaultFragment();
        System.out.println("detail: page " + page + " finishing " + detail.isFinishing() + " fragments "
                + detail.getSupportFragmentManager().getFragments());
        assertTrue("a text article shows the article page", page instanceof ArticleDetailFragment);
        WebView web = findWebView(page.getView());
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        assertNotNull("the page shows the server's content", loaded);
        assertTrue(loaded.data.contains("Storm expected along the coast this weekend."));
        assertEquals("the toolbar shows once loaded", View.VISIBLE,
                detail.findViewById(com.ss.android.article.pagenewark.R.id.tool_bar_layout).getVisibility());
    }

    static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
