/*
 * A base activity for a two-tab ViewPager of fragments, with tabs linked to the pager. Subclasses
 * supply the fragments, tab titles and a selection callback. The pager adapter fills the shared
 * fragments list on first use through createFragments and checks that it holds exactly two. Page
 * selection turns slide-back on only for the first page and then passes the current fragment to
 * onFragmentSelected.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.media.R;
import com.ss.android.utils.debug.DebugUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class WebViewPagerActivity extends AbsSlideBackActivity {

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Filled lazily by the adapter's first getItem or instantiateItem call, not when the activity is constructed.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.webview_viewpager_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupViewPager();
        // Debug utilities are switched on only in local test builds.
        if (AppCore.getInstance().isLocalTestBuild())
            DebugUtils.setEnabled(true);
    }

    private void setupViewPager() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Slide-back is only allowed on the first page.
                if (position != 0)
                    setSlideable(false);
                else
                    setSlideable(true);
                // The list may still be empty when the first selection arrives, so the callback is
                // skipped until the adapter has filled it.
                if (position >= 0 && position < fragments.size()) {
                    onFragmentSelected(position, fragments.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        TabLayout tabs = (TabLayout) findViewById(com.ss.android.article.pagenewark.R.id.tabs);
        tabs.setSelectedTabIndicatorColor(getApplicationContext().getResources().getColor(R.color.c6));
        tabs.setupWithViewPager(viewPager);
        // The first page is selected explicitly once the tabs are attached.
        viewPager.setCurrentItem(0);
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Refills the list before each lookup, so position must be 0 or 1 to match getCount.
            fillFragments();
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored fragments are reattached without getItem, so record whatever is shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Filling first guarantees two slots, so set() at position 0 or 1 cannot go out of
            // range.
            fillFragments();
            fragments.set(position, fragment);
            return fragment;
        }

        private void fillFragments() {
            // A list shorter than two is replaced entirely with a new set from createFragments,
            // and any fragments recorded earlier are dropped.
            if (fragments==null || fragments.isEmpty() || fragments.size()<2){
                fragments = createFragments();
                checkFragments();
            }
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the size that checkFragments enforces.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }

    }

    private void checkFragments()
    {
        // Throws if createFragments returned a null list or a list whose size is not exactly two.
        if (fragments== null || fragments.size()!=2)
            throw new IllegalStateException("The size of mFragments should be 2.");
    }

    /**
     * Called by the pager adapter for tab titles at positions 0 and 1.
     */
    protected abstract String getTabTitle(int position);

    /**
     * Must return a list of exactly two fragments, or the adapter throws; it can be called more
     * than once if the list is ever shorter than two.
     */
    protected abstract List<Fragment> createFragments();

    /**
     * Called on page selection only once the fragments list covers the selected position.
     */
    protected abstract void onFragmentSelected(int position, Fragment fragment);
}
