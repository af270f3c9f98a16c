package com.ss.android.article.pagenewark;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.splash.SplashActivity;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.framework.statistic.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/**
 * The start, as a person starts the app: the launcher intent from the manifest, the Application
 * that the manifest names, the splash, then the main screen with the server's first page. Saves a
 * picture of the main screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void launcherOpensTheMainScreenWithItsTabs() throws Exception {
        BottomTabMainActivity main = AppSteps.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ArticleApplication);
        // the app is built as the application id that the code names in its own launch intents
        Field appPackage = AppLog.class.getDeclaredField("APP_PACKAGE");
        appPackage.setAccessible(true);
        assertEquals(appPackage.get(null), RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage((String) appPackage.get(null)).getComponent().getClassName());
        Field logEnabled = AppLog.class.getDeclaredField("enabled");
        logEnabled.setAccessible(true);
        assertTrue("AppLog comes up enabled",
                logEnabled.getBoolean(AppLog.getInstance(RuntimeEnvironment.getApplication())));

        FeedTabLayout tabs = assertOnScreen((FeedTabLayout) main.findViewById(R.id.bottom_tab));
        assertTrue("the bottom tabs are shown", tabs.getTabCount() > 1);
        assertNotNull("the first tab shows its fragment", main.getCurrentTabFragment());
        // the first tab's feed shows the server's first page
        AppSteps.awaitCall("GET", "/api/584/stream");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.article_list);
        // (the list's header row takes no room until a tip shows in it)
        AppSteps.waitFor("the feed's first cards", () -> list.getChildCount() > 0
                && list.getChildAt(list.getChildCount() - 1).getHeight() > 0);
        assertOnScreen(list.getChildAt(list.getChildCount() - 1));
        System.out.println("start: " + tabs.getTabCount() + " bottom tabs, showing "
                + main.getCurrentTabFragment().getClass().getSimpleName());
        AppSteps.picture(main, "main-screen");
    }
}
