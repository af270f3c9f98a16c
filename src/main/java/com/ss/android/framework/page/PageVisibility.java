/*
 * Decides whether a context still counts as visible: a PageVisibilityAware uses isViewCreated, an
 * activity counts while it is not finishing, and anything else is visible.
 */
package com.ss.android.framework.page;

import android.app.Activity;
import android.content.Context;

public class PageVisibility {
    public static boolean isContextVisible(Context context) {
        if (context instanceof PageVisibilityAware) {
            return ((PageVisibilityAware) context).isViewCreated();
        } else if (context instanceof Activity) {
            return !((Activity) context).isFinishing();
        }
        return true;
    }
}
