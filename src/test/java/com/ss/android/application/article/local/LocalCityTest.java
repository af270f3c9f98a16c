package com.ss.android.application.article.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mainpage.HomeFragment;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.feed.CategoryActivity;
import com.ss.android.application.article.feed.FeedTestSupport;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.util.List;

/** Job 4: the city list from the server; a picked city is kept and its feed loads. */
@RunWith(RobolectricTestRunner.class)
public class LocalCityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cityListShowsTheServersCitiesAndAPickedCityIsKept() throws Exception {
        BottomTabMainActivity main = FeedTestSupport.startMain();
        HomeFragment home = (HomeFragment) main.getCurrentTabFragment();
        FeedTestSupport.waitFor("the city category", () -> find(home.getView(), "My city") != null);
        pager(home.getView()).setCurrentItem(2);
        FeedTestSupport.waitFor("the city page", () -> home.getCurrentFragment() instanceof CityPickFragment);
        View root = main.getWindow().getDecorView();
        FeedTestSupport.waitFor("the server's cities", () -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            return find(home.getCurrentFragment().getView(), "Harbourview") != null;
        });
        View riverton = find(home.getCurrentFragment().getView(), "Riverton");
        while (!riverton.hasOnClickListeners()) {
            riverton = (View) riverton.getParent();
        }
        riverton.performClick();

        CategoryItem kept = CategoryManager.getInstance(RuntimeEnvironment.getApplication()).getItem("3101", 1);
        assertNotNull("the picked city is a category of the tab", kept);
        assertEquals("riverton", kept.category_parameter);
        FeedTestSupport.waitFor("the city posted as a category of the tab", () -> {
            for (BackendServer.Call post : BackendServer.get().calls("POST", "/api/584/service/article_category")) {
                JsonArray video = post.json().getAsJsonArray("video");
                for (JsonElement e : video == null ? new JsonArray() : video) {
                    if ("3101".equals(e.getAsJsonObject().get("category").getAsString())) {
                        return true;
                    }
                }
            }
            return false;
        });

        // its feed: the stream of the city's category, with the city's parameter
        Intent open = new Intent(main, CategoryActivity.class).putExtra("category", "3101").putExtra("channel_name", "Riverton");
        CategoryActivity city = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
        FeedTestSupport.waitFor("the city's feed", () -> {
            List<String> shown = FeedTestSupport.texts(city.getWindow().getDecorView());
            return shown.contains("Photos: the spring market") || shown.contains("New library hours start on Monday")
                    || shown.contains("City council opens the new riverside park") || shown.contains("Trains run on a holiday timetable");
        });
        List<BackendServer.Call> streams = BackendServer.get().calls("GET", "/api/584/stream");
        assertEquals("riverton", streams.get(streams.size() - 1).param("category_parameter"));
    }
}
