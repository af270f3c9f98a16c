/*
 * Makes itself visible and checks permissions 3 and 6 through PermissionHelper; when both are held
 * it reports a grant at once, otherwise it asks for them from the activity found in its context
 * and passes the answer to the Callback. Every path through show() leaves the cover visible;
 * hiding it is up to whoever handles the callback.
 */
package com.ss.android.mediamaker.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.framework.permission.PermissionCallback;

import java.util.List;

/**
 * Covers the recorder until the camera (permission 3) and microphone (permission 6) may be used.
 * show() asks for them; the callback learns the outcome, with "cover" as the value.
 */
public class PermissionCoverView extends FrameLayout {

    public interface Callback {
        void onPermissionGranted(String value);

        void onPermissionDenied(String value);

        void onPermissionDismissed(String value);
    }

    private Callback callback;

    public PermissionCoverView(Context context) {
        super(context);
    }

    public PermissionCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PermissionCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        if (PermissionHelper.hasPermissions(3, 6)) {
            // Already granted: the callback runs synchronously, before show() returns.
            if (callback != null) {
                callback.onPermissionGranted("cover");
            }
            return;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            // Without an activity nothing is asked and no callback is made, so the cover just
            // stays shown.
            return;
        }
        // The answer arrives later through this PermissionCallback, which reads the callback field
        // as it stands at that time.
        PermissionHelper.requestPermissions(activity, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onPermissionGranted("cover");
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                if (callback != null) {
                    callback.onPermissionDenied("cover");
                }
            }
        }, 3, 6);
    }

    private static Activity findActivity(Context context) {
        // A view's context can be a wrapper such as a themed context, so base contexts are
        // unwrapped until an Activity turns up; reaching a context that is not a wrapper ends with
        // null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
