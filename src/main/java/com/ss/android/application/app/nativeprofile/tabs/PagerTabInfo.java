/*
 * Holder that ties one pager page's tab item to the Fragment class to show and that fragment's
 * argument Bundle. All three values are fixed in the constructor and only read back through
 * getters.
 */
package com.ss.android.application.app.nativeprofile.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 一个 ViewPager Tab 所需要的数据结构
 */
public class PagerTabInfo {
    /**
     * Tab 的基本信息，参考 {@link PagerSlidingTabStrip.TabItem}
     */
    private PagerSlidingTabStrip.TabItem mTab;

    /**
     * 需要展示的 Fragment
     */
    private Class<? extends Fragment> mFragmentClass;

    /**
     * Fragment 所需要的参数
     */
    private Bundle mArgs;

    /**
     * Arguments are kept as passed, so a null Bundle stays null for whoever builds the fragment.
     */
    public PagerTabInfo(PagerSlidingTabStrip.TabItem tab, Class<? extends Fragment> fragmentClass, Bundle args) {
        mTab = tab;
        mFragmentClass = fragmentClass;
        mArgs = args;
    }

    public PagerSlidingTabStrip.TabItem getTab() {
        return mTab;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return mFragmentClass;
    }

    public Bundle getArgs() {
        return mArgs;
    }
}
