package com.ss.android.media.base.common;

import android.support.v4.app.Fragment;

/**
 * Base of the media pages (capture and choose). Such a page is only usable while attached, so
 * isViewValid tells the async callbacks whether they may still touch the views.
 */
public abstract class BaseMediaFragment extends Fragment {
    protected boolean isViewValid() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing() && getView() != null;
    }
}
