package com.ss.android.application.app.nativeprofile;

import static com.ss.android.article.pagenewark.AppSteps.awaitText;
import static com.ss.android.article.pagenewark.AppSteps.next;
import static com.ss.android.article.pagenewark.AppSteps.openTab;
import static com.ss.android.article.pagenewark.AppSteps.signIn;
import static com.ss.android.article.pagenewark.AppSteps.tap;
import static com.ss.android.article.pagenewark.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * The Follow tab's row of a source opens its profile, with the server's profile and posts; following
 * and unfollowing change its follower count, what the server answers on the next visit, and the
 * followed sources.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFollowTest {
    /** City Desk's profile, from its row in the Follow tab's top group. */
    private static NativeProfileActivity openProfile(BottomTabMainActivity main) {
        openTab(main, 1);
        tap((View) awaitText(main.getWindow().getDecorView(), "City Desk").getParent());
        NativeProfileActivity profile = next(main, NativeProfileActivity.class);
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
        BottomTabMainActivity main = AppSteps.start();
        signIn(main);
        NativeProfileActivity profile = openProfile(main);
        assertEquals("0", followers(profile));
        FollowButton follow = (FollowButton) profile.findViewById(R.id.profile_follow_btn);
        assertEquals(profile.getString(R.string.subscribe_follow), follow.getText().toString());
        // its post tab lists the source's articles, newest first
        awaitText(profile.getWindow().getDecorView(), "City council opens the new riverside park");
        AppSteps.picture(profile, "profile");

        tap(follow);
        waitFor("the follow", () -> "1".equals(followers(profile)));
        assertEquals(profile.getString(R.string.subscribe_following), follow.getText().toString());
        assertTrue(SubscribeManager.getInstance().getSubscribedSources().containsKey(1002L));
        // the server counts it: a new visit shows the count from the server
        NativeProfileActivity again = openProfile(main);
        assertEquals("1", followers(again));

        FollowButton followAgain = (FollowButton) again.findViewById(R.id.profile_follow_btn);
        tap(followAgain);
        waitFor("the unfollow", () -> "0".equals(followers(again)));
        assertEquals(again.getString(R.string.subscribe_follow), followAgain.getText().toString());
        assertTrue(!SubscribeManager.getInstance().getSubscribedSources().containsKey(1002L));
    }
}
