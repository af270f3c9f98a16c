/*
 * Starts MyPostsActivity from the given fragment's activity with FLAG_ACTIVITY_CLEAR_TOP, so an
 * existing MyPostsActivity in the task comes forward and the activities above it close; a null
 * fragment is ignored.
 */
package com.ss.android.application.ugc;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ss.android.application.article.myposts.MyPostsActivity;
import com.ss.android.article.ugc.callback.UgcFragmentHost;

public class MyPostsNavigator implements UgcFragmentHost {

    @Override
    public void attachFragment(Fragment fragment) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), MyPostsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            fragment.startActivity(intent);
        }
    }

}
