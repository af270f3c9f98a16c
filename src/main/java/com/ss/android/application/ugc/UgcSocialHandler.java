/*
 * Creates and shows a profile-edit dialog at the ugc_post location on each onActivity call and
 * keeps the newest one, so UgcPostSession can set its callback on it. getSocialClient returns null
 * before the first call.
 */
package com.ss.android.application.ugc;

import android.app.Activity;

import com.ss.android.application.social.ModifyProfileDialog;
import com.ss.android.article.ugc.callback.UgcActivityCallback;

public class UgcSocialHandler implements UgcActivityCallback {

    private ModifyProfileDialog socialClient;

    @Override
    public void onActivity(Activity activity) {
        socialClient = ModifyProfileDialog.create(activity);
        socialClient.showAt("ugc_post");
    }

    public ModifyProfileDialog getSocialClient() {
        return socialClient;
    }
}
