/*
 * Text view that rescales its text to the app-wide font size setting, re-reading it on attach and
 * on each size-change event posted through EventBus while attached. The size comes from the first
 * available of three tables indexed through INDEX_MAP: absolute sizes from an XML integer array,
 * ratios from an XML string array applied to the base size, or the built-in SCALE_FACTORS.
 */
package com.ss.android.application.article.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.mine.FontSizeSettings;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResizableTextView extends SSTextView {
	/**
	 * Fallback ratios applied to baseTextSize when neither XML table is given; index 1 keeps the
	 * base size unchanged.
	 */
	private static final float[] SCALE_FACTORS = {0.8235f, 1.0f, 1.0588f, 1.1765f};

	// Default size index when the attribute is not set.
	private static int defaultIndex = 1;

	/**
	 * Maps the user's size setting index to an index into the size tables.
	 */
	static final int[] INDEX_MAP = new int[]{1, 0, 2, 3};

	protected final float[] sizes = new float[4];
	protected final float[] ratios = new float[4];
	protected int sizeIndex = -1;
	private float baseTextSize;

	public ResizableTextView(Context context) {
		super(context);
		initAttributes(context, null, 0, 0);
	}

	public ResizableTextView(Context context, AttributeSet set) {
		super(context, set);
		initAttributes(context, set, 0, 0);
	}

	public ResizableTextView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		initAttributes(context, set, defStyle, 0);
	}

	public ResizableTextView(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
		super(context, set, defStyleAttr, defStyleRes);
		initAttributes(context, set, defStyleAttr, defStyleRes);
	}

	protected void initAttributes(Context context, AttributeSet set, int defStyle, int defStyleRes) {
		// Captured before any resize so scaling starts from the size set in XML, in pixels.
		baseTextSize = getTextSize();
		TypedArray a = context.obtainStyledAttributes(set, R.styleable.ResizableTextView, defStyle, defStyleRes);
		if (a != null) {
			Resources r = getResources();
			// integer array resource with absolute sizes
			int id = a.getResourceId(1, 0);
			if (id > 0) {
				int[] values = r.getIntArray(id);
				// Copies at most four entries; extra entries are ignored and missing ones stay 0.
				for (int i = 0; i < values.length && i < sizes.length; ++i) {
					sizes[i] = values[i];
				}
			}

			// string array resource with scale ratios
			id = a.getResourceId(0, 0);
			if (id > 0) {
				String[] values = r.getStringArray(id);
				for (int i = 0; i < values.length && i < ratios.length; ++i) {
					ratios[i] = Float.valueOf(values[i]);
				}
			}

			sizeIndex = a.getInt(2, defaultIndex);
			a.recycle();
		}
	}

	@Override
	public void setTextSize(int unit, float size) {
		if (unit != TypedValue.COMPLEX_UNIT_PX) {
			size = TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics());
		}

		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		// Records the caller's size in pixels as the new base for ratio scaling.
		baseTextSize = size;
	}

	protected void applyTextSize(float textSize) {
		super.setTextSize(textSize);
	}

	/**
	 * Calls the superclass directly, so the scaled result does not replace baseTextSize and
	 * repeated resizes don't compound.
	 */
	protected void applyTextSizeRaw(float textSize){
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// A null event forces the current setting to be applied.
		onResize(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppCore.getInstance().getFontSizeIndex();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onResize(FontSizeSettings.ChangeEvent e) {
		if (!isInEditMode()) {
			if (e != null && !e.isSizeChanged()) {
				return;
			}

			sizeIndex = mapIndex(AppCore.getInstance().getFontSizeIndex());
			// A filled index 1 is taken as the mark that a table was supplied. Example with no
			// tables, base 40px and user index 1: INDEX_MAP gives 0, so 40 × 0.8235 ≈ 32.9px.
			if (sizes[1] > 0f) {
				applyTextSize(sizes[sizeIndex]);
			} else if (ratios[1] > 0f) {
				applyTextSizeRaw(baseTextSize * ratios[sizeIndex]);
			} else {
				applyTextSizeRaw(baseTextSize * SCALE_FACTORS[sizeIndex]);
			}
		}
	}

	/**
	 * Maps the user's size index to an index in the size tables, see {@link #INDEX_MAP}.
	 * @param userIndex index of the user's size selection.
	 * @return         index in the size tables.
	 */
	private int mapIndex(int userIndex) {
		// The user index must be 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
		return INDEX_MAP[userIndex];
	}
}
