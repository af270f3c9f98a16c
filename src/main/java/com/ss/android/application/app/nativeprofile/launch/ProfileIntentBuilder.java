/*
 * Fluent builder that collects NativeProfileActivity extras in one Bundle and then either starts
 * that activity or returns the Intent. Each setter writes one key and returns the builder so calls
 * chain; a repeated call for the same key overwrites the earlier value. launch and buildIntent
 * both add the EventParams to that same bundle before attaching it.
 */
package com.ss.android.application.app.nativeprofile.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.application.app.nativeprofile.NativeProfileActivity;
import com.ss.android.framework.statistic.params.EventParams;

public class ProfileIntentBuilder {
    private Context mContext;
    private Bundle mExtras;

    public ProfileIntentBuilder(Context context) {
        mContext = context;
        mExtras = new Bundle();
    }

    public static ProfileIntentBuilder create(Context context) {
        return new ProfileIntentBuilder(context);
    }

    public ProfileIntentBuilder setUserId(long userId) {
        mExtras.putLong("user_id", userId);
        return this;
    }

    public ProfileIntentBuilder setMediaId(long mediaId) {
        mExtras.putLong("media_id", mediaId);
        return this;
    }

    public ProfileIntentBuilder setClickBy(String clickBy) {
        mExtras.putString("click_by", clickBy);
        return this;
    }

    public ProfileIntentBuilder setAvatarUrl(String avatarUrl) {
        mExtras.putString("avatar_url", avatarUrl);
        return this;
    }

    public ProfileIntentBuilder setUserName(String userName) {
        mExtras.putString("user_name", userName);
        return this;
    }

    public ProfileIntentBuilder setPosition(String position) {
        mExtras.putString("position", position);
        return this;
    }
    
    public ProfileIntentBuilder setTargetTab(String targetTab){
        mExtras.putString("target_tab", targetTab);
        return this;
    }

    public ProfileIntentBuilder setLogPb(String logPb) {
        mExtras.putString("log_pb", logPb);
        return this;
    }

    public ProfileIntentBuilder setLogExtra(String logExtra) {
        // A null or empty log extra leaves the key absent instead of storing an empty value.
        if(!TextUtils.isEmpty(logExtra)) {
            mExtras.putString("log_extra", logExtra);
        }
        return this;
    }

    public void launch(EventParams whither) {
        // Without a context nothing starts and no error is raised.
        if(mContext == null) {
            return;
        }
        Intent intent = new Intent(mContext, NativeProfileActivity.class);
        if(whither != null) {
            // EventParams are written into the same bundle as the setter values.
            whither.attachToBundle(mExtras);
        }
        if(mExtras != null) {
            intent.putExtras(mExtras);
        }
        mContext.startActivity(intent);
    }

    public Intent buildIntent(EventParams whither) {
        if(mContext == null) {
            // Returns null, not an empty intent, when there is no context.
            return null;
        }
        Intent intent = new Intent();
        // setClassName takes the package from mContext, so the intent targets
        // NativeProfileActivity inside that package.
        intent.setClassName(mContext, NativeProfileActivity.class.getName());
        if(whither != null) {
            whither.attachToBundle(mExtras);
        }
        if(mExtras != null) {
            intent.putExtras(mExtras);
        }
        return intent;
    }
}
