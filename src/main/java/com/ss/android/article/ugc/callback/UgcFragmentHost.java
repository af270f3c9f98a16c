/*
 * Host contract that accepts a support-library Fragment to attach.
 */
package com.ss.android.article.ugc.callback;

import android.support.v4.app.Fragment;

public interface UgcFragmentHost {
    void attachFragment(Fragment fragment);
}
