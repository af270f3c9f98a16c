/*
 * Process-wide entry point for opening a user profile. Both open methods hand ProfileIntentBuilder
 * the same id as user_id and media_id, along with display and click data, and launch it.
 * isCurrentUser compares an id with the signed-in account's id.
 */
package com.ss.android.application.app.nativeprofile.launch;

import android.content.Context;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.framework.statistic.params.EventParams;

public class ProfileLauncher {
    private static volatile ProfileLauncher sInstance;

    private ProfileLauncher() {
    }

    public static ProfileLauncher getInstance() {
        // Double-checked locking: the volatile field lets other threads see a fully built
        // instance, and the second null check stops two threads from each creating one.
        if (sInstance == null) {
            synchronized (ProfileLauncher.class) {
                if (sInstance == null) {
                    sInstance = new ProfileLauncher();
                }
            }
        }
        return sInstance;
    }

    public void openProfile(Context context, long userId, String avatarUrl, String userName, String clickBy, String position, EventParams whither) {
        ProfileIntentBuilder.create(context)
                .setUserId(userId)
                .setMediaId(userId)
                .setClickBy(clickBy)
                .setAvatarUrl(avatarUrl)
                .setUserName(userName)
                .setPosition(position)
                .launch(whither);
    }

    public void openProfileAlt(Context context, long userId, String avatarUrl, String userName, String clickBy, String position, EventParams whither) {
        // Puts the same extras as openProfile; only the setter order differs, which does not
        // change the resulting bundle.
        ProfileIntentBuilder.create(context)
                .setMediaId(userId)
                .setUserId(userId)
                .setClickBy(clickBy)
                .setAvatarUrl(avatarUrl)
                .setUserName(userName)
                .setPosition(position)
                .launch(whither);
    }

    public static boolean isCurrentUser(long userId) {
        return (SocialAccountManager.getInstance().getUserId() == userId);
    }
}
