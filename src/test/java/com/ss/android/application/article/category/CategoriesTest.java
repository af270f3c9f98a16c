/*
 * Three tests drive the started app against the in-process backend and check what the category
 * bar, the category list and a category's own screen show. The first adds "World" through the list
 * screen and checks both the POST of the new selection and the bar's new tab. The second routes a
 * channel link through the schema activity and checks that the opened feed requests that category.
 * The third edits the server's bar style for the video tab and relies on clearing the category
 * manager between starts, so each start reads what the one before stored.
 */
package com.ss.android.application.article.category;

import static com.ss.android.article.pagenewark.AppSteps.awaitCall;
import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.picture;
import static com.ss.android.article.pagenewark.AppSteps.shownText;
import static com.ss.android.article.pagenewark.AppSteps.started;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.application.article.feed.CategoryActivity;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

import java.lang.reflect.Field;

/** The category bar from the server, managing categories, a category opened by its link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoriesTest {
    @Test
    public void barShowsTheServersCategoriesAndAnAddedOneIsPostedAndShown() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        View bar = main.findViewById(R.id.category_strip);
        awaitText(bar, "My city");
        assertNull("not selected on the server", shownText(bar, "World"));

        // manage categories: the edit icon opens the list; "World" is added from the more section
        tap(main.findViewById(R.id.icon_category_edit));
        // The tap only records the started intent; the test builds the list activity itself from
        // that intent, so the controller owns its lifecycle.
        ActivityController<CategoryExpandActivity> expand = Robolectric.buildActivity(CategoryExpandActivity.class,
                started(main, CategoryExpandActivity.class)).setup();
        View world = awaitText(expand.get().findViewById(R.id.recycler_view_expand_category), "World");
        picture(expand.get(), "manage-categories");
        tap(world);
        // back: the Back key, then the system pauses and ends the screen
        AppSteps.back(expand.get());
        assertTrue("Back closes the list", expand.get().isFinishing());
        // The controller walks the remaining lifecycle steps the host would run after finishing;
        // the POST is awaited only after this teardown.
        expand.pause().stop().destroy();

        BackendServer.Call post = awaitCall("POST", "/api/584/service/article_category");
        boolean selected = false;
        // The flag is OR-ed over every entry of the "video" array, so the position of news_world
        // does not matter; it must also carry default_add true.
        for (JsonElement e : post.json().getAsJsonArray("video")) {
            JsonObject item = e.getAsJsonObject();
            selected |= "news_world".equals(item.get("category").getAsString()) && item.get("default_add").getAsBoolean();
        }
        // The raw posted body is the failure message, showing what was actually sent.
        assertTrue(post.body, selected);
        awaitText(bar, "World");
    }

    @Test
    public void categoryOpenedByItsLinkShowsItsFeed() throws Exception {
        AppSteps.start();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1193://channel?category=news_world&name=World"));
        // Pinning the link to the app's own package keeps its resolution inside the app.
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity router = Robolectric.buildActivity(AdsAppActivity.class, link).setup().get();
        CategoryActivity category = next(router, CategoryActivity.class);
        awaitText(category.getWindow().getDecorView(), "Storm expected along the coast this weekend");
        picture(category, "category-world");
        // The stream request that the category screen made must name the link's category.
        assertEquals("news_world", awaitCall("GET", "/api/584/stream").param("category"));
    }

    @Test
    public void aTabWhoseBarTheServerHidesOpensWithItsFeed() throws Exception {
        // a negative bar style hides the video tab's category bar from the next start on
        JsonObject video = BackendServer.get().state.object("feed").getAsJsonObject("categories").getAsJsonObject("video");
        // The earlier value is kept so the finally block can put it back for later tests.
        JsonElement was = video.get("bar_style");
        synchronized (BackendServer.get().state) {
            video.addProperty("bar_style", -1);
        }
        try {
            // The first start with a fresh manager fetches the -1 style and stores it in the
            // "category" preferences, which the wait below checks.
            newProcess();
            AppSteps.start();
            AppSteps.waitFor("the stored bar style", () -> RuntimeEnvironment.getApplication()
                    .getSharedPreferences("category", 0).getString("tab_bar_style_map", "").contains("\"video\":-1"));
            // Clearing the manager again makes the second start read the stored style, and this
            // second start is the one whose bar is hidden.
            newProcess();
            BottomTabMainActivity main = AppSteps.start();
            assertTrue("no category bar", !main.findViewById(R.id.category_layout).isShown());
            awaitText(main.findViewById(R.id.article_list), "Sunrise over the harbour");
        } finally {
            synchronized (BackendServer.get().state) {
                video.add("bar_style", was);
            }
            // Clearing again after restoring keeps later starts from reusing a manager that still
            // holds the hidden bar.
            newProcess();
        }
    }

    /** A new process: the category lists and bar styles are read again from what the last start stored. */
    private static void newProcess() throws Exception {
        Field instance = CategoryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object passed is null.
        instance.set(null, null);
    }
}
