package com.ss.android.article.pagenewark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.application.social.email.EmailLoginActivity;
import com.ss.android.framework.retrofit.BaseApiClient;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The steps of a person that every test takes: the start from the launcher, waiting as time passes,
 * tapping and typing only where a person can, swiping and Back, signing in, and a picture of the screen (480x800, robolectric.properties).
 */
public final class AppSteps {
    /** The seed's email account (stubs/backend/seed.json). */
    public static final String EMAIL = "ada@mail.example";
    public static final String PASSWORD = "secret123";

    private AppSteps() {
    }

    /**
     * The server, then the launcher intent that the manifest declares: the Application that it names,
     * the splash, and the activity that the splash starts, which is the main screen.
     */
    public static BottomTabMainActivity start() throws Exception {
        BackendServer.start();
        String appId = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(appId);
        assertNotNull("the manifest declares a launcher", launch);
        // the flags that a device's launcher adds to the intent it starts
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        return next(splash, BottomTabMainActivity.class);
    }

    /**
     * Lets time pass on the main looper as on the wall clock (its clock advances as much, so delayed
     * work and click gates run as on a device, and no sooner than the app's own time checks expect)
     * while the app's background threads work, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        shadowOf(Looper.getMainLooper()).idle();
        for (long last = System.currentTimeMillis(); !condition.getAsBoolean(); ) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /** Waits until the server has answered count calls to method ("*" for any) and path; returns them. */
    public static List<BackendServer.Call> awaitCalls(String method, String path, int count) {
        waitFor(count + " × " + method + " " + path,
                () -> BackendServer.get().calls(method, path).size() >= count);
        return BackendServer.get().calls(method, path);
    }

    /** Whether the server's state under name reads text; read under the lock its handlers take. */
    public static boolean serverHolds(String name, String text) {
        synchronized (BackendServer.get().state) {
            return String.valueOf(BackendServer.get().state.data.get(name)).contains(text);
        }
    }

    /** The newest answered call to method and path, once there is one. */
    public static BackendServer.Call awaitCall(String method, String path) {
        List<BackendServer.Call> calls = awaitCalls(method, path, 1);
        return calls.get(calls.size() - 1);
    }

    /** Waits until from starts an activity of this type (other starts are passed over); its intent. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            for (Intent next = shadowOf(from).getNextStartedActivity(); found[0] == null && next != null;
                    next = shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The screen of this type that from starts, created, started and resumed as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        T screen = Robolectric.buildActivity(type, started(from, type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Checks that a person sees the view: shown, with a size, and inside the window. */
    public static <T extends View> T assertOnScreen(T view) {
        assertNotNull("the view is there", view);
        assertTrue(name(view) + " is shown", view.isShown());
        assertTrue(name(view) + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        Rect seen = new Rect();
        assertTrue(name(view) + " is inside the window", view.getGlobalVisibleRect(seen) && !seen.isEmpty());
        return view;
    }

    /** Whether a person sees all of the view: shown, with a size, nothing of it cut off by the window or a scroller. */
    public static boolean showsWhole(View view) {
        Rect seen = new Rect();
        return view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    /** Checks that a person sees all of the view: on screen, and no part of it cut off by the window or a scroller. */
    public static <T extends View> T assertWhole(T view) {
        assertOnScreen(view);
        Rect seen = new Rect();
        view.getGlobalVisibleRect(seen);
        assertTrue(name(view) + " shows whole (" + seen.width() + "x" + seen.height() + " of " + view.getWidth()
                + "x" + view.getHeight() + ")", showsWhole(view));
        return view;
    }

    /**
     * Taps a view that shows whole, after the time a person takes (a click gate reopens meanwhile):
     * a touch down and up at its centre, through its window, as the screen delivers it.
     */
    public static void tap(View view) {
        tapAt(view, 0.5f);
    }

    /** Taps a view that shows whole, halfway down it and at across (0 to 1) of its width. */
    public static void tapAt(View view, float across) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertWhole(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * across;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        View under = touched(window, (int) x, (int) y, true);
        under = under != null ? under : touched(window, (int) x, (int) y, false);
        assertTrue(name(view) + " takes the tap, not " + (under == null ? "nothing" : name(under)
                + " over it"), under != null && (within(under, view) || within(view, under)));
        long now = SystemClock.uptimeMillis();
        assertTrue(window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Swipes up across the middle of a scrolling view, as a finger does (slowly, so that it does not
     * fling): its content moves up by about half the view's height.
     */
    public static void swipeUp(View scroller) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertOnScreen(scroller);
        int[] at = new int[2];
        scroller.getLocationInWindow(at);
        float x = at[0] + scroller.getWidth() / 2f;
        float from = at[1] + scroller.getHeight() * 0.75f;
        View window = scroller.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
        float y = from;
        for (int step = 1; step <= 10; step++) {
            y = from - scroller.getHeight() * 0.05f * step;
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 100, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row of a list at an adapter position once it shows whole, or null meanwhile: while the row
     * lies below what the list shows, a person's swipe brings it up (not while the list still loads).
     */
    public static View rowWhole(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View row = holder == null ? null : holder.itemView;
        if (showsWhole(row)) {
            return row;
        }
        View last = list.getChildCount() == 0 ? null : list.getChildAt(list.getChildCount() - 1);
        if (row == null ? last != null && list.getChildAdapterPosition(last) < position
                : row.getHeight() > 0 && row.getBottom() > list.getHeight()) {
            swipeUp(list);
        }
        return null;
    }

    /** Presses the Back key in a window (an activity's or a dialog's): down and up, as the system sends it. */
    public static void back(View window) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        window.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void back(Activity screen) {
        back(screen.getWindow().getDecorView());
    }

    /** The person leaves the screen (Home, or another screen over it): the host pauses and stops it. */
    public static void leave(Activity screen) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(screen);
        host.callActivityOnStop(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The person comes back to the screen: the host starts and resumes it again. */
    public static void comeBack(Activity screen) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnRestart(screen);
        host.callActivityOnStart(screen);
        host.callActivityOnResume(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view that a touch at x, y (window coordinates) reaches first: the topmost shown one that
     * takes clicks, or (clickable false, for views that take touches alone) the topmost shown one.
     */
    private static View touched(View view, int x, int y, boolean clickable) {
        Rect seen = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(seen) || !seen.contains(x, y)) {
            return null;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View child = touched(((ViewGroup) view).getChildAt(i), x, y, clickable);
            if (child != null) {
                return child;
            }
        }
        return !clickable || view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean within(View inner, View outer) {
        for (View v = inner; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == outer) {
                return true;
            }
        }
        return false;
    }

    /** Taps a bottom tab by its position (negative from the end: -1 is Me). */
    public static void openTab(BottomTabMainActivity main, int position) {
        FeedTabLayout tabs = (FeedTabLayout) main.findViewById(R.id.bottom_tab);
        tap(tabs.getTab(position < 0 ? tabs.getTabCount() + position : position).getItemView());
    }

    /** Types into a field that shows whole: a tap on it, then the text, as the keyboard puts it in. */
    public static void type(TextView field, String text) {
        tap(field);
        assertTrue(name(field) + " takes the typing", field.isEnabled() && field.isFocused());
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a TextInputLayout's field. */
    public static void type(Activity screen, int inputLayoutId, String text) {
        type(((TextInputLayout) screen.findViewById(inputLayoutId)).getEditText(), text);
    }

    /**
     * Signs in as the seed's reader: the Me tab's email row, the email and password typed into the
     * login screen's fields, its button tapped. Leaves the main screen on the Me tab.
     */
    public static void signIn(BottomTabMainActivity main) {
        openTab(main, -1);
        if (!SocialAccountManager.getInstance().isLoggedIn()) {
            tap(main.findViewById(R.id.login_with_email));
            EmailLoginActivity login = next(main, EmailLoginActivity.class);
            type(login, R.id.input_email, EMAIL);
            type(login, R.id.input_password, PASSWORD);
            tap(login.findViewById(R.id.login_button));
            waitFor("the login", () -> SocialAccountManager.getInstance().isLoggedIn() && login.isFinishing());
        }
        // The server's session cookie names Domain=.apphost.example, which a device's CookieManager
        // sends to each app host; Robolectric's files a cookie under the one host that set it, so the
        // host's part is done here: the session goes to the other app hosts.
        CookieManager cookies = BaseApiClient.getCookieManager();
        String session = cookies.getCookie("https://isub.apphost.example/");
        assertNotNull("the server's session cookie", session);
        for (String host : new String[] {"i", "ichannel"}) {
            for (String pair : session.split(";\\s*")) {
                cookies.setCookie("https://" + host + ".apphost.example/", pair);
            }
        }
    }

    /** The shown view under root whose text is this (or, with part, holds it), or null. */
    public static TextView shownText(View root, String text, boolean part) {
        if (root instanceof TextView && root.isShown()) {
            String shown = String.valueOf(((TextView) root).getText());
            if (part ? shown.contains(text) : shown.equals(text)) {
                return (TextView) root;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) root).getChildAt(i), text, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of this type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static TextView shownText(View root, String text) {
        return shownText(root, text, false);
    }

    /** Waits until a text is on screen under root; the view that shows it. */
    public static TextView awaitText(View root, String text) {
        TextView[] found = new TextView[1];
        waitFor("\"" + text + "\" on screen", () -> (found[0] = shownText(root, text, true)) != null
                && found[0].getWidth() > 0);
        return assertOnScreen(found[0]);
    }

    /** Draws a window (an activity's or a dialog's decor view) as the screen shows it, to target/NAME.png. */
    public static File picture(View window, String name) throws Exception {
        assertEquals("the screen is 480 wide", 480, window.getResources().getDisplayMetrics().widthPixels);
        assertEquals("the screen is 800 high", 800, window.getResources().getDisplayMetrics().heightPixels);
        shadowOf(Looper.getMainLooper()).idle();
        int width = window.getWidth() > 0 ? window.getWidth() : 480;
        int height = window.getHeight() > 0 ? window.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("picture: " + file.getAbsolutePath());
        return file;
    }

    public static File picture(Activity screen, String name) throws Exception {
        return picture(screen.getWindow().getDecorView(), name);
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return view.getClass().getSimpleName();
        }
    }
}
