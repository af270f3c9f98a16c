package com.ss.android.application.article.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.application.article.feed.CategoryActivity;
import com.ss.android.application.article.feed.FeedTestSupport;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

import java.util.List;

/** Job 3: the category bar from the server, managing categories, a category opened by its scheme. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void barShowsTheServersCategoriesAndAChangeIsPostedAndComesBack() throws Exception {
        BottomTabMainActivity main = FeedTestSupport.startMain();
        View page = main.getCurrentTabFragment().getView();
        FeedTestSupport.waitFor("the server's categories in the bar",
                () -> FeedTestSupport.texts(page.findViewById(R.id.category_strip)).contains("Clips"));
        List<String> bar = FeedTestSupport.texts(page.findViewById(R.id.category_strip));
        assertTrue(bar.toString(), bar.contains("My city"));
        assertFalse("not selected on the server", bar.contains("World"));

        // manage categories: the edit icon opens the list; "World" is added from the more section
        page.findViewById(R.id.icon_category_edit).performClick();
        Intent manage = FeedTestSupport.started(main, CategoryExpandActivity.class);
        ActivityController<CategoryExpandActivity> expand =
                Robolectric.buildActivity(CategoryExpandActivity.class, manage).setup();
        RecyclerView list = expand.get().findViewById(R.id.recycler_view_expand_category);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View world = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (FeedTestSupport.texts(list.getChildAt(i)).contains("World")) {
                world = list.getChildAt(i);
            }
        }
        assertNotNull("the more section lists World", world);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        world.performClick();
        expand.pause().stop().destroy();

        List<BackendServer.Call> posts = BackendServer.get().await("POST", "/api/584/service/article_category", 10000);
        JsonArray video = posts.get(posts.size() - 1).json().getAsJsonArray("video");
        assertTrue(video.toString(), selected(video, "news_world"));

        // the next start asks the server again, which answers the saved selection
        CategoryManager manager = CategoryManager.getInstance(RuntimeEnvironment.getApplication());
        manager.clearAll();
        manager.refresh();
        FeedTestSupport.waitFor("the saved selection from the server", () -> manager.videoChannels.containsKey("news_world"));
    }

    private static boolean selected(JsonArray list, String category) {
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            if (category.equals(item.get("category").getAsString())) {
                return item.get("default_add").getAsBoolean();
            }
        }
        return false;
    }

    @Test
    public void categoryOpenedByItsSchemeShowsItsFeed() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1193://channel?category=news_world&name=World"));
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity router = Robolectric.buildActivity(AdsAppActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
        FeedTestSupport.waitFor("the category's feed", () -> FeedTestSupport.texts(category.getWindow().getDecorView())
                .contains("Storm expected along the coast this weekend"));
        List<BackendServer.Call> calls = BackendServer.get().calls("GET", "/api/584/stream");
        assertEquals("news_world", calls.get(calls.size() - 1).param("category"));
    }
}
