/*
 * Static factories for icon drawables built with IconDrawableBuilder from an icon string resource,
 * a colour resource and a size. Many icons come as a build method taking colour and size plus
 * shortcut methods that fix both. Several return a StateListDrawable that swaps the glyph or
 * colour by view state. buildStyledIcon instead reads glyph, size, padding, colour and opacity
 * from a style's IconFontImageView attributes, and turns them into one drawable or a pressed or
 * selected state list.
 */
package com.ss.android.application.app.icon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;

import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.media.R;

/**
 * Build and return icon drawables.
 */
public class IconDrawables {
  /**
   * The three-argument setSize gets the same leading 1 and -1.0F as the other single-size icons
   * here, with the size last. The post, history, ad-download and view-number icons instead pass
   * two explicit size values.
   */
  public static Drawable buildIcon(Context context, int iconId, int colorResId, int size) {
    return new IconDrawableBuilder(context).setIconRes(iconId).setColorRes(colorResId).
            setSize(1, -1.0F, size).build();
  }

  public static Drawable buildBackIcon(Context context, int color, int size) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_back).setSize(1, -1.0F, size).
        setColorRes(color).build();
  }

  /**
   * Shortcut for the back icon in common_s6 at size 16; closeIcon uses the same colour and size.
   */
  public static Drawable backIcon(Context context) {
    return buildBackIcon(context, R.color.common_s6, 16);
  }

  /**
   * Identical to moreIconWhite: both build the more icon in white at size 16.
   */
  public static Drawable moreIcon(Context context) {
    return buildMoreIcon(context, com.ss.android.uilib.R.color.white, 16);
  }

  public static Drawable buildMoreIcon(Context context, int color, int size) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_more).
            setSize(1, -1.0F, size).setColorRes(color).build();
  }

  public static Drawable closeIcon(Context context) {
    return buildCloseIcon(context, R.color.common_s6, 16);
  }

  public static Drawable moreIconWhite(Context context) {
    return buildMoreIcon(context, com.ss.android.uilib.R.color.white, 16);
  }

  public static Drawable buildCloseIcon(Context context, int color, int size) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_close).
            setSize(1, -1.0F, size).setColorRes(color).build();
  }

  /**
   * The feed and white close icons are smaller (14) than closeIcon (16).
   */
  public static Drawable closeIconFeed(Context context) {
    return buildCloseIcon(context, com.ss.android.article.pagenewark.R.color.c1, 14);
  }

  public static Drawable closeIconWhite(Context context) {
    return buildCloseIcon(context, com.ss.android.uilib.R.color.white, 14);
  }

  /**
   * Size is a float here, so fractional sizes pass straight to setSize; addIcon uses 15 in black.
   */
  public static Drawable buildAddIcon(Context context, int color, float size) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_add)
            .setSize(1, -1.0F, size).setColorRes(color).build();
  }

  public static Drawable addIcon(Context context) {
    return buildAddIcon(context, R.color.black, 15);
  }

  public static Drawable buildSearchIcon(Context context, int color, float size) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_search)
            .setSize(1, -1.0F, size).setColorRes(color).build();
  }

  public static Drawable searchIcon(Context context) {
    return buildSearchIcon(context, com.ss.android.article.pagenewark.R.color.c1, 18);
  }

  /**
   * Same glyph as searchIcon, but with colour c3 and size 14 instead of c1 and 18.
   */
  public static Drawable searchIconC3(Context context) {
    return buildSearchIcon(context, com.ss.android.article.pagenewark.R.color.c3, 14);
  }

  /**
   * Private: the post icon has the fixed size arguments 21 and 18, and only its colour varies.
   * postIcon and the fallback state of postStateIcon use it.
   */
  private static Drawable buildPostIcon(Context context, int disableColor) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_post)
            .setSize(1, 21.0F, 18.0F).setColorRes(disableColor).build();
  }

  public static Drawable postIcon(Context context) {
    return buildPostIcon(context, R.color.c6);
  }

  /**
   * Android matches states in the order they were added, so the enabled entry must come first; any
   * other state falls to the wildcard with colour c4. For example, a disabled button has no
   * state_enabled and shows the c4 icon.
   */
  public static Drawable postStateIcon(Context context) {
    StateListDrawable sld = new StateListDrawable();
    sld.addState(new int[]{android.R.attr.state_enabled}, postIcon(context));
    sld.addState(StateSet.WILD_CARD, buildPostIcon(context, com.ss.android.article.pagenewark.R.color.c4));
    return sld;
  }

  public static Drawable buildCommentIcon(Context context, int color, float size) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_comment)
            .setSize(1, -1.0F, size).setColorRes(color).build();
  }

  /**
   * The checked state shows a fixed drawable resource rather than a font glyph, and the unchecked
   * fallback is the comment glyph in c3 at 18.
   */
  public static Drawable commentToolbarIcon(Context context) {
    StateListDrawable sld = new StateListDrawable();
    // Context.getDrawable exists only from Lollipop (API 21); older versions go through
    // Resources.getDrawable for the same resource.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      sld.addState(new int[] { android.R.attr.state_checked },
          context.getDrawable(com.ss.android.article.pagenewark.R.drawable.ic_comment_toolbar_active));
    } else {
      sld.addState(new int[] { android.R.attr.state_checked },
          context.getResources().getDrawable(com.ss.android.article.pagenewark.R.drawable.ic_comment_toolbar_active));
    }
    sld.addState(StateSet.WILD_CARD,
        IconDrawables.buildCommentIcon(context, com.ss.android.article.pagenewark.R.color.c3, 18));
    return sld;
  }

  /**
   * Same as commentToolbarIcon, except that the unchecked glyph is white.
   */
  public static Drawable commentToolbarIconWhite(Context context) {
    StateListDrawable sld = new StateListDrawable();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      sld.addState(new int[] { android.R.attr.state_checked },
          context.getDrawable(com.ss.android.article.pagenewark.R.drawable.ic_comment_toolbar_active));
    } else {
      sld.addState(new int[] { android.R.attr.state_checked },
          context.getResources().getDrawable(com.ss.android.article.pagenewark.R.drawable.ic_comment_toolbar_active));
    }
    sld.addState(StateSet.WILD_CARD,
        IconDrawables.buildCommentIcon(context, com.ss.android.uilib.R.color.white, 18));
    return sld;
  }

  /**
   * The size is given as two explicit values, both 16, rather than a single size.
   */
  public static Drawable historyIcon(Context context) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_history).
            setColorRes(com.ss.android.article.pagenewark.R.color.c1).setSize(1, 16.0F, 16.0F).build();
  }

  /**
   * Width and height are ints passed on to setSize; adDownloadIcon uses 13 and 14.
   */
  public static Drawable buildAdDownloadIcon(Context context, int color, int width, int height) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_ad_download).
        setColorRes(color).setSize(1, width, height).build();
  }

  public static Drawable adDownloadIcon(Context context) {
    return buildAdDownloadIcon(context, com.ss.android.article.pagenewark.R.color.feed_info_ad_icon, 13, 14);
  }

  public static Drawable buildViewNumberIcon(Context context, int color, int width, int height) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_view_number).
        setColorRes(color).setSize(1, width, height).build();
  }

  public static Drawable viewNumberIcon(Context context) {
    return buildViewNumberIcon(context, com.ss.android.article.pagenewark.R.color.feed_info_ad_icon, 16, 11);
  }

  public static Drawable buildShareIcon(Context context, int color, int size) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_share).setColorRes(color).
            setSize(1, -1.0F, size).build();
  }

  public static Drawable shareIcon(Context context) {
    return buildShareIcon(context, com.ss.android.article.pagenewark.R.color.c3, 18);
  }

  public static Drawable shareIconWhite(Context context) {
    return buildShareIcon(context, com.ss.android.uilib.R.color.white, 18);
  }

  public static Drawable buildCopyLinkIcon(Context context, int color, int size) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_copylink).
        setColorRes(color).setSize(1, -1.0F, size).build();
  }

  public static Drawable buildReportIcon(Context context, int color, int size) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_report).
        setColorRes(color).setSize(1, -1.0F, size).build();
  }

  public static Drawable buildDeleteIcon(Context context, int color, int size) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_delete).
        setColorRes(color).setSize(1, -1.0F, size).build();
  }

  /**
   * Fixed white colour and size 12; only the glyph varies.
   */
  public static Drawable buildWhiteIcon(Context context, int iconId) {
    return new IconDrawableBuilder(context).setIconRes(iconId).setColorRes(com.ss.android.uilib.R.color.white).
        setSize(1, -1.0F, 12.0F).build();
  }

  /**
   * Selected tabs get bottom_tab_selected and every other state gets bottom_tab_normal, both at
   * size 20 with the caller's glyph.
   */
  public static Drawable tabIcon(Context context, int iconId) {
    StateListDrawable sld = new StateListDrawable();
    sld.addState(new int[] { android.R.attr.state_selected }, new IconDrawableBuilder(context)
        .setIconRes(iconId).setColorRes(com.ss.android.article.pagenewark.R.color.bottom_tab_selected)
        .setSize(1, -1.0F, 20.0F).build());
    sld.addState(StateSet.WILD_CARD, new IconDrawableBuilder(context)
        .setIconRes(iconId).setColorRes(com.ss.android.article.pagenewark.R.color.bottom_tab_normal)
        .setSize(1, -1.0F, 20.0F).build());

    return sld;
  }

  public static Drawable copyLinkIcon(Context context) {
    return buildCopyLinkIcon(context, com.ss.android.article.pagenewark.R.color.c3, 22);
  }

  public static Drawable reportIcon(Context context) {
    return buildReportIcon(context, com.ss.android.article.pagenewark.R.color.c3, 18);
  }

  public static Drawable deleteIcon(Context context) {
    return buildDeleteIcon(context, com.ss.android.article.pagenewark.R.color.c3, 18);
  }

  /**
   * Comment glyph at a fixed size 19 with the caller's colour; buildCommentIcon takes the size as
   * an argument instead.
   */
  public static Drawable buildCommentIconSized(Context context, int color) {
    return new IconDrawableBuilder(context).setIconRes(R.string.if_comment).setColorRes(color).
            setSize(1, -1.0F, 19.0F).build();
  }

  /**
   * Used to load IconDrawable from custom attrs.
   *
   * @param context The context
   * @param styleAttr The style res id in custom attrs. The attr must include a group of style
   *                  IconFontImageView.
   * @return An icon drawable, a state list of icon drawables, or null.
   */
  public static Drawable buildStyledIcon(Context context, int styleAttr) {
    // A null context or a non-positive style id returns null before any TypedArray is obtained, so
    // there is nothing to recycle.
    if (context == null || styleAttr <= 0) {
      return null;
    }

    Drawable result = null;
    // Reads the style's values against the IconFontImageView attribute set, and the numeric
    // getters below index into that set. The finally block recycles the array on every return
    // path, including the early null.
    TypedArray drawableTypedArray = context.
            obtainStyledAttributes(styleAttr, com.ss.android.article.pagenewark.R.styleable.IconFontImageView);
    try {
      String iconTypeface = drawableTypedArray.getString(3);
      // Without a default glyph string there is nothing to draw, so null is returned; only the
      // first character of each glyph string is used.
      if (iconTypeface == null || iconTypeface.length() <= 0) {
        return null;
      }

      char iconDefault = iconTypeface.charAt(0);
      // A width or height that is absent stays -1 and goes to the builder as is.
      int iconWidth = drawableTypedArray.getDimensionPixelSize(9, -1);
      int iconHeight = drawableTypedArray.getDimensionPixelSize(15, -1);
      // Each side falls back to the shared padding, which itself defaults to 0. With a shared
      // padding of 4px and only the top set to 8px, the drawable gets 8 on top and 4 on the other
      // three sides.
      int paddingAll = drawableTypedArray.getDimensionPixelSize(10, 0);
      int paddingTop = drawableTypedArray.getDimensionPixelSize(12, paddingAll);
      int paddingBottom = drawableTypedArray.getDimensionPixelSize(14, paddingAll);
      int paddingLeft = drawableTypedArray.getDimensionPixelSize(13, paddingAll);
      int paddingRight = drawableTypedArray.getDimensionPixelSize(11, paddingAll);
      int iconColor = drawableTypedArray.getColor(6, -1);
      float iconOpacity = drawableTypedArray.getFloat(0, 1.0f);
      // Clamped into 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0; the pressed and selected
      // opacities default to this clamped value and are clamped the same way.
      iconOpacity = Math.min(Math.max(0.0f, iconOpacity), 1.0f);

      // The size is in pixels; setSize takes width before height.
      Drawable defaultDrawable = new IconDrawableBuilder(context).setCharacter(iconDefault).
              setSize(iconWidth, iconHeight).
              setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom).
              setColor(iconColor).setAlpha(iconOpacity).build();

      String iconPressed = drawableTypedArray.getString(4);
      // Glyph, colour and opacity for the pressed state each default to the default state's value
      // when unset.
      char iconPressedChar = iconPressed != null && iconPressed.length() > 0 ?
              iconPressed.charAt(0) : iconDefault;
      int iconTextPressedColor = drawableTypedArray.getColor(7, iconColor);

      float iconPressedOpacity = drawableTypedArray.getFloat(1, iconOpacity);
      iconPressedOpacity = Math.min(Math.max(0.0f, iconPressedOpacity), 1.0f);

      Drawable pressedDrawable = null;
      // A pressed drawable is built only if at least one of glyph, colour or opacity differs; when
      // all three match, a pressed entry would look identical to the default, so none is made.
      if (iconDefault != iconPressedChar || iconColor != iconTextPressedColor
              || iconOpacity != iconPressedOpacity) {
        pressedDrawable = new IconDrawableBuilder(context).setCharacter(iconPressedChar).
                setSize(iconWidth, iconHeight).
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom).
                setColor(iconTextPressedColor).setAlpha(iconPressedOpacity).build();
      }

      String iconSelected = drawableTypedArray.getString(5);
      char iconSelectedChar = iconSelected != null && iconSelected.length() > 0 ?
              iconSelected.charAt(0) : iconDefault;
      int iconTextSelectedColor = drawableTypedArray.getColor(8, iconColor);

      float iconSelectedOpacity = drawableTypedArray.getFloat(2, iconOpacity);
      iconSelectedOpacity = Math.min(Math.max(0.0f, iconSelectedOpacity), 1.0f);

      Drawable selectedDrawable = null;
      // Same test for the selected state, with its own fallbacks to the default values.
      if (iconDefault != iconSelectedChar || iconColor != iconTextSelectedColor ||
              iconOpacity != iconSelectedOpacity) {
        selectedDrawable = new IconDrawableBuilder(context).setCharacter(iconSelectedChar).
                setSize(iconWidth, iconHeight).
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom).
                setColor(iconTextSelectedColor).setAlpha(iconSelectedOpacity).build();
      }

      // Selected takes precedence. When a selected drawable exists, the selector covers the
      // selected and focused states over the default, and a pressed drawable built alongside it is
      // not added. A difference in the pressed state alone gives a pressed-over-default selector,
      // and no difference in either returns the plain default drawable.
      if (selectedDrawable != null) {
        StateListDrawable selector = new StateListDrawable();
        result = selector;
        selector.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
        selector.addState(new int[] { android.R.attr.state_focused }, selectedDrawable);
        // The wildcard goes last because a StateListDrawable uses the first entry whose states
        // match, and the wildcard matches every state.
        selector.addState(StateSet.WILD_CARD, defaultDrawable);
      } else if (pressedDrawable != null) {
        StateListDrawable selector = new StateListDrawable();
        result = selector;
        selector.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        selector.addState(StateSet.WILD_CARD, defaultDrawable);
      } else {
        result = defaultDrawable;
      }
    } finally {
      drawableTypedArray.recycle();
    }
    return result;
  }
}
