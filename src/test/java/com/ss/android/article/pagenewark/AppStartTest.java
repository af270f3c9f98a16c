package com.ss.android.article.pagenewark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.splash.SplashActivity;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.framework.statistic.AppLog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The start, as a person starts the app: the launcher intent from the manifest, the Application
 * that the manifest names, the splash, then the main screen. Saves a picture of the main screen to
 * target/main-screen.png (or -Dstart.picture=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void launcherOpensTheMainScreenWithItsTabs() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ArticleApplication);
        // the app is built as the application id that the code names in its own launch intents
        Field appPackage = AppLog.class.getDeclaredField("APP_PACKAGE");
        appPackage.setAccessible(true);
        String appId = (String) appPackage.get(null);
        assertEquals(appId, RuntimeEnvironment.getApplication().getPackageName());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(appId);
        assertNotNull("the manifest declares a launcher", launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash hands on", next);
        assertEquals(BottomTabMainActivity.class.getName(), next.getComponent().getClassName());
        Field logEnabled = AppLog.class.getDeclaredField("enabled");
        logEnabled.setAccessible(true);
        assertTrue("AppLog comes up enabled",
                logEnabled.getBoolean(AppLog.getInstance(RuntimeEnvironment.getApplication())));
        System.out.println("start: " + RuntimeEnvironment.getApplication().getClass().getName() + " -> "
                + splashClass.getName() + " -> " + next.getComponent().getClassName());

        BottomTabMainActivity main = Robolectric.buildActivity(BottomTabMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the first tab's feed shows the server's first page
        BackendServer.get().await("GET", "/api/584/stream", 10000);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && ((android.view.ViewGroup) main.findViewById(R.id.article_list)).getChildCount() == 0; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(!main.isFinishing());
        FeedTabLayout tabs = (FeedTabLayout) main.findViewById(R.id.bottom_tab);
        assertTrue("the bottom tabs are shown", tabs.getTabCount() > 1);
        assertNotNull("the first tab shows its fragment", main.getCurrentTabFragment());
        System.out.println("start: " + tabs.getTabCount() + " bottom tabs, showing "
                + main.getCurrentTabFragment().getClass().getSimpleName());

        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File picture = new File(System.getProperty("start.picture", "target/main-screen.png"));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("start: main screen saved to " + picture.getAbsolutePath());
    }
}
