/*
 * Turns icon-font attributes, read either from layout XML or from a style resource, into the image
 * of an ImageView. The three-argument constructor and setImageViewIcSrc each obtain a TypedArray
 * over the IconFontImageView styleable and pass it to applyIconAttributes. That method reads the
 * glyph, size, padding, color and alpha, builds one IconDrawable per distinct state through
 * IconDrawableBuilder, and recycles the array. A distinct selected look wins over a pressed one;
 * otherwise the pressed look, or else the plain drawable, becomes the image.
 */
package com.ss.android.iconfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

// The generated R, whose attr ids are the resource table's (this package's own R has ids the
// build cannot give): its IconFontImageView styleable, as IconDrawables.buildStyledIcon reads it.
import com.ss.android.article.pagenewark.R;

public class IconFontImageView extends ImageView {

	public IconFontImageView(Context context) {
		this(context, null);
	}

	public IconFontImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconFontImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The layout editor preview skips every icon attribute, so only what ImageView itself
		// reads from attrs shows there.
		if (!isInEditMode()) {
			// Values come from the XML attributes, then from the defStyle theme attribute; the
			// array is recycled inside applyIconAttributes, not here.
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.IconFontImageView, defStyle, 0);
			applyIconAttributes(context, typedArray);
		}
	}

	/**
	 * 设置ImageView通过IconDrawable设置，参数是IconFontImageView的style id
	 */
	public void setImageViewIcSrc(int id) {
		Context context = getContext();
		if (context != null) {
			// Here the id names a style resource, so values come only from that style and not from
			// any layout attributes; each call rebuilds and replaces the current image.
			TypedArray typedArray = context.obtainStyledAttributes(id,
					R.styleable.IconFontImageView);
			applyIconAttributes(context, typedArray);
		}
	}

	/**
	 * 设置ImageView中的IconDrawable
	 */
	private void applyIconAttributes(Context context, TypedArray typedArray) {
		if (typedArray == null) {
			return;
		}
		// 正常状态
		try {
			String character = typedArray
					.getString(R.styleable.IconFontImageView_icCharacter);

			// Without a glyph nothing is set, and whatever image ImageView took from its own
			// attributes stays; the finally block still recycles the array.
			if (character == null || character.length() <= 0) {
				return;
			}
			// Only the first char is used, so a string such as "ab" draws just 'a'.
			char iconCharacter = character.charAt(0);

			// -1 marks a size that was not given; it is passed to the builder unchanged.
			int height = typedArray.getDimensionPixelSize(
					R.styleable.IconFontImageView_icHeight, -1);// 是icon的高度
			int width = typedArray.getDimensionPixelSize(
					R.styleable.IconFontImageView_icWidth, -1);// 是icon的宽度
			int padding = typedArray.getDimensionPixelSize(
					R.styleable.IconFontImageView_icPadding, 0);// 是icon四边的padding
			// Each side falls back to icPadding, so icPadding=4px with icPaddingLeft=8px gives 8px
			// on the left and 4px on the other three sides.
			int paddingLeft = typedArray.getDimensionPixelSize(
					R.styleable.IconFontImageView_icPaddingLeft, padding);
			int paddingTop = typedArray.getDimensionPixelSize(
					R.styleable.IconFontImageView_icPaddingTop, padding);
			int paddingRight = typedArray.getDimensionPixelSize(
					R.styleable.IconFontImageView_icPaddingRight, padding);
			int paddingBottom = typedArray.getDimensionPixelSize(
					R.styleable.IconFontImageView_icPaddingBottom, padding);
			int color = typedArray.getColor(
					R.styleable.IconFontImageView_icColor, Color.WHITE);
			float alpha = typedArray.getFloat(
					R.styleable.IconFontImageView_icAlpha, 1.0f);
			// Clamps to 0..1: 1.5 becomes 1.0 and -0.2 becomes 0.
			alpha = Math.max(0f, Math.min(alpha, 1f));
			IconDrawable drawable = (new IconDrawableBuilder(context))
					.setCharacter(iconCharacter)
					.setSize(width, height)
					.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
					.setColor(color).setAlpha(alpha).build();
			// 按下状态
			String pressedString = typedArray
					.getString(R.styleable.IconFontImageView_icCharacterPressed);
			char pressedCharacter;
			if (pressedString != null && pressedString.length() > 0) {
				pressedCharacter = pressedString.charAt(0);
			} else {
				pressedCharacter = iconCharacter;
			}
			// Pressed color and alpha default to the normal ones, so an unset pressed attribute
			// never creates a difference on its own.
			int pressedColor = typedArray.getColor(
					R.styleable.IconFontImageView_icColorPressed, color);
			float pressedAlpha = typedArray.getFloat(
					R.styleable.IconFontImageView_icAlphaPressed, alpha);
			pressedAlpha = Math.max(0f, Math.min(pressedAlpha, 1f));
			IconDrawable pressDrawable = null;
			// A pressed drawable is built only if some value differs; setting only
			// icAlphaPressed=0.5 gives the same glyph and color at half alpha.
			if (iconCharacter != pressedCharacter || color != pressedColor
					|| alpha != pressedAlpha) {
				pressDrawable = (new IconDrawableBuilder(context))
						.setCharacter(pressedCharacter).setSize(width, height)
						.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
						.setColor(pressedColor).setAlpha(pressedAlpha).build();
			}
			// 选中状态
			String selectedString = typedArray
					.getString(R.styleable.IconFontImageView_icCharacterSelected);
			char selectedCharacter;
			if (selectedString != null && selectedString.length() > 0) {
				selectedCharacter = selectedString.charAt(0);
			} else {
				selectedCharacter = iconCharacter;
			}
			int selectedColor = typedArray.getColor(
					R.styleable.IconFontImageView_icColorSelected, color);
			float selectedAlpha = typedArray.getFloat(
					R.styleable.IconFontImageView_icAlphaSelected, alpha);
			selectedAlpha = Math.max(0f, Math.min(selectedAlpha, 1f));
			IconDrawable selectDrawable = null;
			if (iconCharacter != selectedCharacter || color != selectedColor
					|| alpha != selectedAlpha) {
				selectDrawable = (new IconDrawableBuilder(context))
						.setCharacter(selectedCharacter).setSize(width, height)
						.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
						.setColor(selectedColor).setAlpha(selectedAlpha).build();
			}

			// Selected wins: when both a selected and a pressed look exist, the pressed drawable
			// is built but not used.
			if (selectDrawable != null) {
				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(
						new int[] { android.R.attr.state_selected },
						selectDrawable);
				stateListDrawable.addState(
						new int[] { android.R.attr.state_focused },
						selectDrawable);
				// StateListDrawable picks the first entry whose states match, and the empty set
				// matches every state, so it must be added last as the default.
				stateListDrawable.addState(new int[] {}, drawable);
				setClickable(true);
				setFocusable(true);
				setImageDrawable(stateListDrawable);
			} else if (pressDrawable != null) {
				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(
						new int[] { android.R.attr.state_pressed },
						pressDrawable);
				stateListDrawable.addState(new int[] {}, drawable);
				// A view that is not clickable does not enter the pressed state on touch, so the
				// pressed drawable would never show.
				setClickable(true);
				setImageDrawable(stateListDrawable);
			} else {
				setImageDrawable(drawable);
			}
		} finally {
			// Recycling here covers every exit, including the early return for a missing glyph, so
			// callers must not use the array afterward.
			typedArray.recycle();
		}
	}
}
