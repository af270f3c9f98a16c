package com.ss.android.uilib.base;

import android.support.v4.view.ViewPager;

/** A page change listener that overrides only what it needs. */
public class SimplePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
}
