/*
 * Draws icon-font glyphs as the left, right, top and bottom compound drawables of a TextView and
 * sets a state-dependent text color. The constructor reads view-wide defaults with readIconStyle,
 * then for each side merges that side's own attributes over them with readSideStyle. It turns each
 * merged IconStyle into a drawable through createStateDrawable and createSideDrawable, then
 * applies text colors with setTextIcColor. The parallel id arrays hold one styleable index per
 * side in the order left, right, top, bottom, and IconStyle carries one side's merged values
 * between these steps.
 */
package com.ss.android.iconfont;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconFontTextView extends TextView {

	private static final String TAG = IconFontTextView.class.getSimpleName();

	public IconFontTextView(Context context) {
		this(context, null);
	}

	public IconFontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * These instance initializers run after super(...) returns but before the rest of the
	 * constructor body, so they are filled when readSideStyle indexes them; every array shares the
	 * same side order.
	 */
	private int[] characterIds = new int[] {
			R.styleable.IconFontTextView_icLeftCharacter,
			R.styleable.IconFontTextView_icRightCharacter,
			R.styleable.IconFontTextView_icTopCharacter,
			R.styleable.IconFontTextView_icBottomCharacter };
	private int[] pressedCharacterIds = new int[] {
			R.styleable.IconFontTextView_icLeftCharacterPressed,
			R.styleable.IconFontTextView_icRightCharacterPressed,
			R.styleable.IconFontTextView_icTopCharacterPressed,
			R.styleable.IconFontTextView_icBottomCharacterPressed };
	private int[] selectedCharacterIds = new int[] {
			R.styleable.IconFontTextView_icLeftCharacterSelected,
			R.styleable.IconFontTextView_icRightCharacterSelected,
			R.styleable.IconFontTextView_icTopCharacterSelected,
			R.styleable.IconFontTextView_icBottomCharacterSelected };
	private int[] heightIds = new int[] {
			R.styleable.IconFontTextView_icLeftHeight,
			R.styleable.IconFontTextView_icRightHeight,
			R.styleable.IconFontTextView_icTopHeight,
			R.styleable.IconFontTextView_icBottomHeight };
	private int[] widthIds = new int[] {
			R.styleable.IconFontTextView_icLeftWidth,
			R.styleable.IconFontTextView_icRightWidth,
			R.styleable.IconFontTextView_icTopWidth,
			R.styleable.IconFontTextView_icBottomWidth };
	private int[] paddingIds = new int[] {
			R.styleable.IconFontTextView_icLeftPadding,
			R.styleable.IconFontTextView_icRightPadding,
			R.styleable.IconFontTextView_icTopPadding,
			R.styleable.IconFontTextView_icBottomPadding };
	private int[] paddingLeftIds = new int[] {
			R.styleable.IconFontTextView_icLeftPaddingLeft,
			R.styleable.IconFontTextView_icRightPaddingLeft,
			R.styleable.IconFontTextView_icTopPaddingLeft,
			R.styleable.IconFontTextView_icBottomPaddingLeft };
	private int[] paddingRightIds = new int[] {
			R.styleable.IconFontTextView_icLeftPaddingRight,
			R.styleable.IconFontTextView_icRightPaddingRight,
			R.styleable.IconFontTextView_icTopPaddingRight,
			R.styleable.IconFontTextView_icBottomPaddingRight };
	private int[] paddingTopIds = new int[] {
			R.styleable.IconFontTextView_icLeftPaddingTop,
			R.styleable.IconFontTextView_icRightPaddingTop,
			R.styleable.IconFontTextView_icTopPaddingTop,
			R.styleable.IconFontTextView_icBottomPaddingTop };
	private int[] paddingBottomIds = new int[] {
			R.styleable.IconFontTextView_icLeftPaddingBottom,
			R.styleable.IconFontTextView_icRightPaddingBottom,
			R.styleable.IconFontTextView_icTopPaddingBottom,
			R.styleable.IconFontTextView_icBottomPaddingBottom };
	private int[] colorIds = new int[] {
			R.styleable.IconFontTextView_icLeftColor,
			R.styleable.IconFontTextView_icRightColor,
			R.styleable.IconFontTextView_icTopColor,
			R.styleable.IconFontTextView_icBottomColor };
	private int[] pressedColorIds = new int[] {
			R.styleable.IconFontTextView_icLeftColorPressed,
			R.styleable.IconFontTextView_icRightColorPressed,
			R.styleable.IconFontTextView_icTopColorPressed,
			R.styleable.IconFontTextView_icBottomColorPressed };
	private int[] selectedColorIds = new int[] {
			R.styleable.IconFontTextView_icLeftColorSelected,
			R.styleable.IconFontTextView_icRightColorSelected,
			R.styleable.IconFontTextView_icTopColorSelected,
			R.styleable.IconFontTextView_icBottomColorSelected };
	private int[] alphaIds = new int[] {
			R.styleable.IconFontTextView_icLeftAlpha,
			R.styleable.IconFontTextView_icRightAlpha,
			R.styleable.IconFontTextView_icTopAlpha,
			R.styleable.IconFontTextView_icBottomAlpha };
	private int[] pressedAlphaIds = new int[] {
			R.styleable.IconFontTextView_icLeftAlphaPressed,
			R.styleable.IconFontTextView_icRightAlphaPressed,
			R.styleable.IconFontTextView_icTopAlphaPressed,
			R.styleable.IconFontTextView_icBottomAlphaPressed };
	private int[] selectedAlphaIds = new int[] {
			R.styleable.IconFontTextView_icLeftAlphaSelected,
			R.styleable.IconFontTextView_icRightAlphaSelected,
			R.styleable.IconFontTextView_icTopAlphaSelected,
			R.styleable.IconFontTextView_icBottomAlphaSelected };

	public IconFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In the layout editor preview no icons or icon text colors are applied.
		if (!isInEditMode()) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.IconFontTextView, defStyle, 0);
			try {
				// Slots follow the id arrays' side order (left, right, top, bottom), which is why
				// slots 2 and 1 are swapped when handed to
				// setCompoundDrawablesWithIntrinsicBounds, whose parameters are left, top, right,
				// bottom.
				Drawable[] drawables = new Drawable[4];
				// Every per-side value falls back to these view-wide values.
				IconStyle baseSideStyle = readIconStyle(typedArray);
				IconStyle[] sideStyles = new IconStyle[4];
				for (int i = 0; i < sideStyles.length; i++) {
					// A side without a glyph yields a null style and so a null drawable, leaving
					// that side empty.
					sideStyles[i] = readSideStyle(typedArray, baseSideStyle, i);
					drawables[i] = createStateDrawable(getContext(),
							sideStyles[i]);
				}
				// 下标0~3依次为左、右、上、下
				setCompoundDrawablesWithIntrinsicBounds(drawables[0],
						drawables[2], drawables[1], drawables[3]);
				// Runs after the drawables are built; it only ever turns focusable on, so it never
				// undoes what createStateDrawable set.
				setTextIcColor(typedArray);
			} finally {
				typedArray.recycle();
			}
		}
	}

	/**
	 * 设置文案的颜色
	 */
	private void setTextIcColor(TypedArray typedArray) {
		if (typedArray == null) {
			return;
		}
		// An unset icTextColor keeps the color TextView already read from its own attributes;
		// pressed and selected default to it, so they count as set only when they differ.
		int defColor = typedArray.getColor(
				R.styleable.IconFontTextView_icTextColor, getCurrentTextColor());
		int colorPressed = typedArray.getColor(
				R.styleable.IconFontTextView_icTextColorPressed, defColor);
		int colorSelected = typedArray.getColor(
				R.styleable.IconFontTextView_icTextColorSelected, defColor);

		// For example, with icTextColorSelected red and icTextColorPressed blue, only the
		// checked/selected list is built and blue is ignored; checked and selected share one
		// color, and the last entry gives defColor to the remaining states.
		if (defColor != colorSelected) {// 如果设置了选中颜色，就要优先使用选中
			setTextColor(new ColorStateList(new int[][] {
					new int[] { android.R.attr.state_checked },
					new int[] { android.R.attr.state_selected }, new int[] { 0 } },
					new int[] { colorSelected, colorSelected, defColor }));
			setFocusable(true);
		} else if (defColor != colorPressed) {
			// The pressed color shows only while the view is pressed; defColor covers everything
			// else.
			setTextColor(new ColorStateList(new int[][] {
					new int[] { android.R.attr.state_pressed }, new int[] { 0 } },
					new int[] { colorPressed, defColor }));
			setFocusable(true);
		} else {
			setTextColor(defColor);
		}
	}

	/**
	 * 读取控件通用属性，避免重复设置
	 */
	private IconStyle readIconStyle(TypedArray typedArray) {
		if (typedArray == null) {
			return null;
		}
		IconStyle baseIcon = new IconStyle();
		baseIcon.height = typedArray.getDimensionPixelSize(
				R.styleable.IconFontTextView_icHeight, -1);// 是icon的高度
		baseIcon.width = typedArray.getDimensionPixelSize(
				R.styleable.IconFontTextView_icWidth, -1);// 是icon的宽度
		baseIcon.padding = typedArray.getDimensionPixelSize(
				R.styleable.IconFontTextView_icPadding, 0);// 是icon四边的padding
		baseIcon.paddingLeft = typedArray.getDimensionPixelSize(
				R.styleable.IconFontTextView_icPaddingLeft, baseIcon.padding);
		baseIcon.paddingTop = typedArray.getDimensionPixelSize(
				R.styleable.IconFontTextView_icPaddingTop, baseIcon.padding);
		baseIcon.paddingRight = typedArray.getDimensionPixelSize(
				R.styleable.IconFontTextView_icPaddingRight, baseIcon.padding);
		baseIcon.paddingBottom = typedArray.getDimensionPixelSize(
				R.styleable.IconFontTextView_icPaddingBottom, baseIcon.padding);
		baseIcon.color = typedArray.getColor(
				R.styleable.IconFontTextView_icColor, Color.WHITE);
		baseIcon.alpha = typedArray.getFloat(
				R.styleable.IconFontTextView_icAlpha, 1.0f);
		baseIcon.alpha = Math.max(0f, Math.min(baseIcon.alpha, 1f));

		// -1 marks an unset pressed color; readSideStyle then falls back to the side's own color
		// instead.
		baseIcon.pressedColor = typedArray.getColor(
				R.styleable.IconFontTextView_icColorPressed, -1);
		// 1.0 likewise marks the pressed alpha as unset, and readSideStyle then uses the side's
		// alpha.
		baseIcon.pressedAlpha = typedArray.getFloat(
				R.styleable.IconFontTextView_icAlphaPressed, 1.0f);
		baseIcon.pressedAlpha = Math.max(0f, Math.min(baseIcon.pressedAlpha, 1f));

		baseIcon.selectedColor = typedArray.getColor(
				R.styleable.IconFontTextView_icColorSelected, -1);
		baseIcon.selectedAlpha = typedArray.getFloat(
				R.styleable.IconFontTextView_icAlphaSelected, 1.0f);
		baseIcon.selectedAlpha = Math.max(0f, Math.min(baseIcon.selectedAlpha, 1f));
		return baseIcon;
	}

	/**
	 * 读取每个边的具体属性，然后构造一个属性对象
	 */
	private IconStyle readSideStyle(TypedArray typedArray,
			IconStyle baseIcon, int sideIndex) {
		if (typedArray == null || baseIcon == null) {
			return null;
		}
		IconStyle icon = new IconStyle();
		String character = typedArray.getString(characterIds[sideIndex]);
		// No glyph for this side means no icon there, even if other attributes for that side are
		// set.
		if (character == null || character.length() == 0) {
			return null;
		}
		icon.character = character.charAt(0);
		// Size comes from the side's attribute, else from the view-wide icHeight/icWidth.
		icon.height = typedArray.getDimensionPixelSize(heightIds[sideIndex],
				baseIcon.height);
		icon.width = typedArray.getDimensionPixelSize(widthIds[sideIndex],
				baseIcon.width);
		icon.padding = typedArray.getDimensionPixelSize(paddingIds[sideIndex],
				baseIcon.padding);
		// A positive side padding, its own or inherited from icPadding, becomes the default for
		// all four edges; only at zero do the view-wide per-edge paddings apply. With icPadding=4
		// and icPaddingLeft=8 and no side attributes, icon.padding is 4, so paddingLeft is 4.
		icon.paddingLeft = typedArray.getDimensionPixelSize(paddingLeftIds[sideIndex],
				(icon.padding > 0 ? icon.padding : baseIcon.paddingLeft));
		icon.paddingTop = typedArray.getDimensionPixelSize(paddingTopIds[sideIndex],
				(icon.padding > 0 ? icon.padding : baseIcon.paddingTop));
		icon.paddingRight = typedArray.getDimensionPixelSize(paddingRightIds[sideIndex],
				(icon.padding > 0 ? icon.padding : baseIcon.paddingRight));
		icon.paddingBottom = typedArray.getDimensionPixelSize(paddingBottomIds[sideIndex],
				(icon.padding > 0 ? icon.padding : baseIcon.paddingBottom));

		// The side's color and alpha override the view-wide ones; alpha is clamped again because a
		// side value may be out of range.
		icon.color = typedArray.getColor(colorIds[sideIndex], baseIcon.color);
		icon.alpha = typedArray.getFloat(alphaIds[sideIndex], baseIcon.alpha);
		icon.alpha = Math.max(0f, Math.min(icon.alpha, 1f));

		String pressed = typedArray.getString(pressedCharacterIds[sideIndex]);
		if (pressed == null || pressed.length() <= 0) {
			// Without a pressed glyph the normal glyph is reused.
			icon.pressedCharacter = icon.character;
		} else {
			icon.pressedCharacter = pressed.charAt(0);
		}
		// Fallback order: the side's pressed color, else view-wide icColorPressed, else this
		// side's color. With icLeftColor blue and no pressed attributes, pressed is blue, equal to
		// color, so no pressed drawable is made.
		icon.pressedColor = typedArray.getColor(pressedColorIds[sideIndex],
				(baseIcon.pressedColor == -1 ? icon.color
						: baseIcon.pressedColor));
		// Alpha follows the same chain with 1.0 as the unset mark: icAlphaPressed=0.4 gives every
		// side 0.4 unless that side sets its own pressed alpha.
		icon.pressedAlpha = typedArray.getFloat(pressedAlphaIds[sideIndex],
				(baseIcon.pressedAlpha == 1.0f ? icon.alpha
						: baseIcon.pressedAlpha));
		icon.pressedAlpha = Math.max(0f, Math.min(icon.pressedAlpha, 1f));

		String selected = typedArray.getString(selectedCharacterIds[sideIndex]);
		if (selected == null || selected.length() <= 0) {
			icon.selectedCharacter = icon.character;
		} else {
			icon.selectedCharacter = selected.charAt(0);
		}
		// Selected glyph, color and alpha use the same fallback chain as the pressed ones.
		icon.selectedColor = typedArray.getColor(selectedColorIds[sideIndex],
				(baseIcon.selectedColor == -1 ? icon.color
						: baseIcon.selectedColor));
		icon.selectedAlpha = typedArray.getFloat(selectedAlphaIds[sideIndex],
				(baseIcon.selectedAlpha == 1.0f ? icon.alpha
						: baseIcon.selectedAlpha));
		icon.selectedAlpha = Math.max(0f, Math.min(icon.selectedAlpha, 1f));
		return icon;
	}

	/**
	 * 创建某一状态的drawable，edgeIndex为2时是pressed状态，3时是选中状态，其余为普通状态
	 */
	private Drawable createSideDrawable(Context context, IconStyle icon,
			int edgeIndex) {
		if (icon == null) {
			return null;
		}
		// Starts from the normal look and swaps in one state's values; any edgeIndex other than 2
		// or 3, such as the 1 used for the normal drawable, keeps the normal look.
		int iconCharacter = icon.character;
		int iconColor = icon.color;
		float iconAlpha = icon.alpha;
		if (edgeIndex == 2) {// 如果有characterPressed
			iconCharacter = icon.pressedCharacter;
			iconColor = icon.pressedColor;
			iconAlpha = icon.pressedAlpha;
		} else if (edgeIndex == 3) {
			iconCharacter = icon.selectedCharacter;
			iconColor = icon.selectedColor;
			iconAlpha = icon.selectedAlpha;
		}
		// Every state shares size and padding; only glyph, color and alpha vary.
		IconDrawable drawable = (new IconDrawableBuilder(context))
				.setCharacter((char) iconCharacter)
				.setSize(icon.width, icon.height)
				.setPadding(icon.paddingLeft, icon.paddingTop, icon.paddingRight,
						icon.paddingBottom).setColor(iconColor).setAlpha(iconAlpha).build();
		return drawable;
	}

	/**
	 * 创建一个边的drawable，按下状态优先于选中状态
	 */
	private Drawable createStateDrawable(Context context, IconStyle icon) {
		if (icon != null) {
			Drawable icDrawable = createSideDrawable(context, icon, 1);
			Drawable pressedDrawable = null;
			Drawable selectedDrawable = null;
			// A state drawable exists only if glyph, color or alpha differs from normal; alpha is
			// compared exactly.
			if (icon.character != icon.pressedCharacter
					|| icon.color != icon.pressedColor
					|| icon.alpha != icon.pressedAlpha) {// 如果有characterPressed
				pressedDrawable = createSideDrawable(context, icon, 2);
			}
			if (icon.character != icon.selectedCharacter
					|| icon.color != icon.selectedColor
					|| icon.alpha != icon.selectedAlpha) {// 如果有characterSelected
				selectedDrawable = createSideDrawable(context, icon, 3);
			}
			// Only one variant goes into the list: when both exist, the selected drawable is built
			// but not used.
			if (pressedDrawable != null) {
				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(
						new int[] { android.R.attr.state_pressed }, pressedDrawable);
				stateListDrawable.addState(new int[] {}, icDrawable);
				// Clickable makes touches put the view into state_pressed, so the pressed entry
				// can show.
				setClickable(true);
				return stateListDrawable;
			} else if (selectedDrawable != null) {
				StateListDrawable stateListDrawable = new StateListDrawable();
				// Icons switch on state_checked and state_focused, while setTextIcColor switches
				// on state_checked and state_selected, so state_selected alone changes the text
				// but not the icon.
				stateListDrawable.addState(
						new int[] { android.R.attr.state_checked }, selectedDrawable);
				stateListDrawable.addState(
						new int[] { android.R.attr.state_focused }, selectedDrawable);
				// The empty state set matches everything, so it goes last as the fallback.
				stateListDrawable.addState(new int[] {}, icDrawable);
				setClickable(true);
				setFocusable(true);
				return stateListDrawable;
			} else {
				return icDrawable;
			}
		}
		return null;
	}

	/**
	 * Holds one side's merged values, or the view-wide defaults when built by readIconStyle, where
	 * character stays 0 and the pressed and selected colors and alphas use -1 and 1.0 as unset
	 * marks. Glyphs are stored as ints and cast back to char when drawn.
	 */
	private class IconStyle {
		int character;
		int height;
		int width;
		int padding;
		int paddingLeft;
		int paddingTop;
		int paddingRight;
		int paddingBottom;
		int color;
		float alpha;
		int pressedCharacter;
		int pressedColor;
		float pressedAlpha;
		int selectedCharacter;
		int selectedColor;
		float selectedAlpha;
	}
}
