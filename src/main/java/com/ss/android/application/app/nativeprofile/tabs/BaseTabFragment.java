package com.ss.android.application.app.nativeprofile.tabs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.framework.page.PageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of tabs: a tab strip over a pager of fragments, one per PagerTabInfo. Subclasses give the
 * layout and the ids of the strip and the pager in it, then hand the pages to setTabs.
 * rootView is the pager's adapter (it knows the fragment of each tab); showKeyboard is the tab
 * strip.
 */
public abstract class BaseTabFragment extends PageFragment {

    /**
     * Makes the fragment of each tab from its PagerTabInfo and keeps it, and tells the listener
     * which tab's page is shown.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter
            implements PagerSlidingTabStrip.TabItem.TabItemProvider {
        private final Context context;
        private final List<PagerTabInfo> pages = new ArrayList<>();
        private final SparseArray<Fragment> fragments = new SparseArray<>();
        private TabListeners.OnTabSelectedListener listener;
        private int primaryPosition = -1;

        public TabPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        public void setPages(List<PagerTabInfo> list) {
            pages.clear();
            if (list != null) {
                pages.addAll(list);
            }
            primaryPosition = -1;
            notifyDataSetChanged();
        }

        public void setOnTabSelectedListener(TabListeners.OnTabSelectedListener listener) {
            this.listener = listener;
        }

        /**
         * The fragment of the tab at position, or null while it is not made yet.
         */
        public Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            PagerTabInfo info = pages.get(position);
            return Fragment.instantiate(context, info.getFragmentClass().getName(), info.getArgs());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof Fragment) {
                fragments.put(position, (Fragment) item);
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (position != primaryPosition) {
                primaryPosition = position;
                if (listener != null) {
                    listener.onTabSelected(position);
                }
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            PagerSlidingTabStrip.TabItem tab = pages.get(position).getTab();
            return tab == null ? null : tab.getId();
        }

        @Override
        public PagerSlidingTabStrip.TabItem getTabItem(int position) {
            return pages.get(position).getTab();
        }
    }

    protected TabPagerAdapter rootView;
    protected PagerSlidingTabStrip showKeyboard;
    private ViewPager tabViewPager;

    protected abstract int getLayoutResId();

    protected abstract int getTabsViewId();

    protected abstract int getViewPagerId();

    /**
     * Tabs added after the ones given to setTabs.
     */
    public abstract List<PagerTabInfo> getExtraTabs();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        View strip = view.findViewById(getTabsViewId());
        showKeyboard = strip instanceof PagerSlidingTabStrip ? (PagerSlidingTabStrip) strip : null;
        View pager = view.findViewById(getViewPagerId());
        tabViewPager = pager instanceof ViewPager ? (ViewPager) pager : null;
        rootView = new TabPagerAdapter(getContext(), getChildFragmentManager());
        if (tabViewPager != null) {
            tabViewPager.setAdapter(rootView);
        }
        return view;
    }

    public ViewPager getTabViewPager() {
        return tabViewPager;
    }

    /**
     * Shows these pages, then the extra ones, and binds the strip to them.
     */
    protected void setTabs(List<PagerTabInfo> pages) {
        List<PagerTabInfo> all = new ArrayList<>();
        if (pages != null) {
            all.addAll(pages);
        }
        List<PagerTabInfo> extra = getExtraTabs();
        if (extra != null) {
            all.addAll(extra);
        }
        rootView.setPages(all);
        if (showKeyboard != null && tabViewPager != null) {
            showKeyboard.setViewPager(tabViewPager);
        }
    }

    protected void setCurrentTab(int index) {
        if (tabViewPager != null && index >= 0 && index < rootView.getCount()) {
            tabViewPager.setCurrentItem(index, false);
        }
    }

    /**
     * The listener hears the pager's page changes through the strip, which forwards them.
     */
    protected void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (showKeyboard != null) {
            showKeyboard.setOnPageChangeListener(listener);
        } else if (tabViewPager != null) {
            tabViewPager.addOnPageChangeListener(listener);
        }
    }
}
