/*
 * Dispatches a back press down a FragmentManager's fragments, newest first. The first visible
 * fragment implementing BackPressListener that returns true consumes it; otherwise the back stack
 * is popped if it has entries. Activities call dispatchBackPress from onBackPressed and fall back
 * to default handling when it returns false.
 */
package com.ss.android.wenda.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bytedance.common.utility.collection.CollectionUtils;

import java.util.List;

/**
 * 分发BackPress事件到Fragment，使用时将需要处理BackPress事件的DialogFragment、Fragment实现BackPressListener，
 * 并在Activity的onBackPressed方法中通过dispatchBackPress分发事件给Fragment
 */
public class BackPressHelper {
    /**
     * 将back事件分发给 {@link FragmentManager} 的manager
     * @param manager 用于分发的数据源
     * @return manager是否分发了事件
     */
    public static boolean dispatchBackPress(FragmentManager manager){
        if(manager != null){
            List<Fragment> fragments = manager.getFragments();
            // With no fragments at all, the back stack is not popped and false is returned.
            if(!CollectionUtils.isEmpty(fragments)){
                // The list is walked from the end, so the most recently added fragment gets the
                // first chance.
                int index = fragments.size() - 1;
                for(;index >= 0; index --){
                    if(dispatchToFragment(fragments.get(index))){
                        return true;
                    }
                }
                if(manager.getBackStackEntryCount() > 0){
                    manager.popBackStack();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *  分发事件给fragment
     * @param fragment 待接收事件的fragment
     * @return fragment是否接收了事件
     */
    private static boolean dispatchToFragment(Fragment fragment) {
        // Null entries, hidden fragments and fragments that don't implement the listener are
        // skipped without consuming the event.
        return fragment != null && fragment.isVisible() && (fragment instanceof BackPressListener) && ((BackPressListener)fragment).onBackPressed();
    }

    public static interface BackPressListener{
        /**
         * 对back事件的处理
         * @return 事件是否被处理了
         */
        public boolean onBackPressed();
    }
}
