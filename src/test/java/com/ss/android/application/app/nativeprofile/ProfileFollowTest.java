package com.ss.android.application.app.nativeprofile;

import static com.ss.android.application.social.SocialSteps.signIn;
import static com.ss.android.application.social.SocialSteps.startMain;
import static com.ss.android.application.social.SocialSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.application.app.nativeprofile.launch.ProfileLauncher;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.article.pagenewark.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Job 20: another user's profile shows the server's profile; following and unfollowing change its
 * follower count, what the server answers, and the followed sources that the Follow tab lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFollowTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    private static NativeProfileActivity openProfile(BottomTabMainActivity main) throws Exception {
        ProfileLauncher.getInstance().openProfile(main, 1002, null, "City Desk", "test", "test", null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        NativeProfileActivity profile = Robolectric.buildActivity(NativeProfileActivity.class, intent).setup().get();
        waitFor("the profile", () -> profile.findViewById(R.id.profile_follow_btn) != null
                && profile.findViewById(R.id.profile_follow_btn).isShown());
        return profile;
    }

    private static String followers(NativeProfileActivity profile) {
        return ((TextView) ((android.view.ViewGroup) profile.findViewById(R.id.profile_follower_item)).getChildAt(0))
                .getText().toString();
    }

    @Test
    public void followingAndUnfollowingChangeTheCountAndTheFollowedSources() throws Exception {
        BottomTabMainActivity main = startMain();
        signIn(main);
        NativeProfileActivity profile = openProfile(main);
        assertEquals("0", followers(profile));
        FollowButton follow = (FollowButton) profile.findViewById(R.id.profile_follow_btn);
        assertEquals(profile.getString(R.string.subscribe_follow), follow.getText().toString());

        follow.performClick();
        waitFor("the follow", () -> "1".equals(followers(profile)));
        assertEquals(profile.getString(R.string.subscribe_following), follow.getText().toString());
        assertTrue(SubscribeManager.getInstance().getSubscribedSources().containsKey(1002L));
        // the server counts it: a new visit shows the count from the server
        NativeProfileActivity again = openProfile(main);
        assertEquals("1", followers(again));
        SubscribeManager.getInstance().refresh(true);
        waitFor("the followed sources from the server",
                () -> BackendServer.get().calls("GET", "/api/584/subscription/subscribed_list").size() > 1
                        && SubscribeManager.getInstance().isLoaded() && !SubscribeManager.getInstance().isRefreshing());
        assertTrue(SubscribeManager.getInstance().getSubscribedSources().containsKey(1002L));

        FollowButton followAgain = (FollowButton) again.findViewById(R.id.profile_follow_btn);
        // the app's click gate (DebouncedClickListener) opens again once its delay has passed
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        followAgain.performClick();
        waitFor("the unfollow", () -> "0".equals(followers(again)));
        assertEquals(again.getString(R.string.subscribe_follow), followAgain.getText().toString());
        assertTrue(!SubscribeManager.getInstance().getSubscribedSources().containsKey(1002L));
    }
}
