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

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.newdetail.ArticleDetailFragment;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.application.article.feed.FeedTestSupport;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;

/**
 * Article detail (job 9): after the start from the launcher, the third item of the news feed (all
 * channels, opened by the app's channel link) opens that article with the
 * server's HTML content, the bottom toolbar once it is loaded, and the related news of article/info.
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

    static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    @SuppressWarnings("unchecked")
    static java.util.List<CellRef> items(ArticleFeedFragment feed) throws Exception {
        return (java.util.List<CellRef>) field(feed, "mItems");
    }

    static ArticleFeedFragment feedOf(Activity activity) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleFeedFragment) {
                return (ArticleFeedFragment) f;
            }
        }
        return null;
    }

    /** The article page of the detail (inside the swipe-to-next pager when the settings turn it on). */
    static ArticleDetailFragment page(NewDetailActivity detail) {
        Fragment page = detail.getDefaultFragment();
        if (page instanceof ArticleDetailFragment) {
            return (ArticleDetailFragment) page;
        }
        if (page != null && page.isAdded()) {
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof ArticleDetailFragment && child.getView() != null) {
                    return (ArticleDetailFragment) child;
                }
            }
        }
        return null;
    }

    /** The cell tapped last by tapNewsFeedItem. */
    static CellRef tappedCell;

    /**
     * After the start from the launcher, the news of all channels as the app's channel link opens
     * them; taps the nth item (from 1) and returns the page that the tap starts.
     */
    static Intent tapNewsFeedItem(int nth) throws Exception {
        SignIn.launch();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1193://channel?category=0&name=All"));
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity router = Robolectric.buildActivity(com.ss.android.application.app.schema.AdsAppActivity.class, view)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final Activity main = open(shadowOf(router).getNextStartedActivity());
        idleUntil(() -> feedOf(main) != null && items(feedOf(main)).size() > 3);
        ArticleFeedFragment feed = feedOf(main);
        RecyclerView list = (RecyclerView) field(feed, "mRecyclerView");
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        int position = -1;
        int items = 0;
        int headers = ((com.ss.android.application.article.feed.ArticleListAdapter) list.getAdapter()).getHeaderCount();
        for (int i = 0; i < list.getAdapter().getItemCount() && position < 0; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && i >= headers && holder.itemView.isClickable() && ++items == nth) {
                position = i;
            }
        }
        tappedCell = items(feed).get(position - headers);
        System.out.println("detail: item " + nth + " is " + tappedCell.article.mTitle);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent tapped = shadowOf(main).getNextStartedActivity();
        assertNotNull("the tap opens a page", tapped);
        return tapped;
    }

    @Test
    public void tappingTheThirdFeedItemOpensItWithContentToolbarAndRelatedNews() throws Exception {
        Intent tapped = tapNewsFeedItem(3);
        CellRef cell = tappedCell;
        final NewDetailActivity detail = open(tapped);
        assertFalse("the detail takes the tapped cell", detail.isFinishing());
        assertEquals("the tapped article", cell.article.mGroupId, detail.getCurrentArticle().mGroupId);
        idleUntil(() -> page(detail) != null);
        WebView web = findWebView(page(detail).getView());
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        assertNotNull("the page shows the server's content", loaded);
        assertEquals(BackendServer.get().state.article(String.valueOf(cell.article.mGroupId)).get("content").getAsString(),
                loaded.data);
        assertEquals("the toolbar shows once loaded", View.VISIBLE,
                detail.findViewById(com.ss.android.article.pagenewark.R.id.tool_bar_layout).getVisibility());
        assertFalse(BackendServer.get().await("GET", "/api/584/article/info", 10000).isEmpty());
        ViewGroup related = (ViewGroup) page(detail).getView().findViewById(com.ss.android.article.pagenewark.R.id.related_news);
        idleUntil(() -> related.getChildCount() > 0);
        assertTrue("related news from article/info", related.getChildCount() > 0);
        ArticleCardHolder first = (ArticleCardHolder) related.getChildAt(0).getTag();
        System.out.println("detail: related " + related.getChildCount() + ", first " + first.article.mTitle);
        assertTrue(first.article.mGroupId != cell.article.mGroupId);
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
