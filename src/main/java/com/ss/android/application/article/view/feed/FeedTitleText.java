/*
 * Feed title whose four font sizes come from one of two fixed tables. The table is chosen by the
 * feed font style, or forced to the first table on small-density screens. It reuses the parent's
 * size index and switches tables on attach and on each FontStyleEvent whose bit 0 is set.
 */
package com.ss.android.application.article.view.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.config.FeedFontConfig.FontStyleEvent;
import com.ss.android.application.article.view.ResizableTextView;
import com.ss.android.article.pagenewark.R;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedTitleText extends ResizableTextView {
	private static final float[][] FONT_SIZES = {
			{16f, 18f, 20f, 22f},
			{14f, 16f, 18f, 20f},
	};
	/**
	 * -1 means no table is chosen yet, so the first onChange always loads one.
	 */
	private int selectedIndex = -1;

	public FeedTitleText(Context context) {
		super(context);
	}

	public FeedTitleText(Context context, AttributeSet set) {
		super(context, set);
	}

	public FeedTitleText(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
	}

	public FeedTitleText(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
		super(context, set, defStyleAttr, defStyleRes);
	}

	@Override
	protected void initAttributes(Context context, AttributeSet set, int defStyle, int defStyleRes) {
		super.initAttributes(context, set, defStyle, defStyleRes);
		// Clearing ratios leaves the parent's onResize only the absolute sizes or its fallback
		// factors.
		Arrays.fill(ratios, 0f);
	}

	@Override
	protected void onAttachedToWindow() {
		// The parent's attach runs onResize first, which sets sizeIndex before onChange reads it.
		super.onAttachedToWindow();
		onChange(null);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChange(FontStyleEvent e) {
		if (!isInEditMode()) {
			if (e != null && (e.fontStyle & 1) == 0) {
				return;
			}

			boolean updateSizes = false;
			int style = AppCore.getInstance().feedFontStyle.getFontStyle();
			if (getResources().getBoolean(R.bool.is_small_density)) {
				if (selectedIndex != 0) {
					updateSizes = true;
					selectedIndex = 0;
				}
			} else {
				// Styles other than 1 and 2 keep the current table.
				if (style == 1 && selectedIndex != 0) {
					updateSizes = true;
					selectedIndex = 0;
				} else if (style == 2 && selectedIndex != 1) {
					updateSizes = true;
					selectedIndex = 1;
				}
			}

			// Only a table change reapplies the size. Example: style 2 with sizeIndex 2 copies the
			// second table and applies 18.
			if (updateSizes) {
				System.arraycopy(FONT_SIZES[selectedIndex], 0, sizes, 0, sizes.length);
				applyTextSize(sizes[sizeIndex]);
			}
		}
	}
}
