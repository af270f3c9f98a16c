/*
 * Applies status-bar colour, icon flag and top padding to one activity, using values copied from a
 * StatusBarConfig. applyStatusBar sets layout-fullscreen when padding is on, then the colour and
 * icon flag; attachPaddingView picks the view to pad. The work needs API 21 (the icon flag needs
 * API 23) plus the static compatSupported flag. In overlay mode each colour change clears the
 * light-status-bar flag, and the configured icon setting is skipped.
 */
package com.ss.android.framework.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;

public class StatusBarTint {

  /**
   * Builder-style options whose setters return this so calls chain. StatusBarTint copies the
   * values once in its constructor, so later changes to a config do not reach an existing tint.
   */
  public static class StatusBarConfig {

    /**
     * A colour resource id, resolved with getColor in setStatusBarColorRes.
     */
    private int colorRes = R.color.status_bar_color_default;
    private boolean paddingEnabled = false;
    /**
     * Acts as the padding switch: when true, the padding view gets a top padding equal to the
     * status-bar height.
     */
    private boolean lightStatusBar = false;
    private boolean lightIcons = false;
    private boolean overlay = false;
    private boolean compatEnabled = true;

    public StatusBarConfig() {
    }

    public StatusBarConfig setPaddingEnabled(boolean paddingEnabled) {
      this.paddingEnabled = paddingEnabled;
      return this;
    }

    public StatusBarConfig setLightStatusBar(boolean lightStatusBar) {
      this.lightStatusBar = lightStatusBar;
      return this;
    }

    public StatusBarConfig setLightIcons(boolean lightIcons) {
      this.lightIcons = lightIcons;
      return this;
    }

    public StatusBarConfig setOverlay(boolean overlay) {
      this.overlay = overlay;
      return this;
    }

    public StatusBarConfig setCompatEnabled(boolean compatEnabled) {
      this.compatEnabled = compatEnabled;
      return this;
    }
  }

  /**
   * Process-wide: once any tint is built with compatEnabled, enableCompat turns this on for every
   * instance and for setWindowLightIcons, and nothing here turns it off.
   */
  private static boolean compatSupported = false;
  private static boolean compatInitialized = false;
  private boolean paddingEnabled;

  private View paddingView;

  private Activity activity;
  private int color;
  private boolean lightStatusBar;
  private boolean lightIcons;
  private boolean overlay;
  private int statusBarHeight;

  private static void enableCompat() {
    if (!compatInitialized) {
      compatInitialized = true;
      compatSupported = true;
    }
  }

  public StatusBarTint(Activity activity, StatusBarConfig config) {
    this.activity = activity;
    this.color = config.colorRes;
    this.paddingEnabled = config.paddingEnabled;
    this.lightStatusBar = config.lightStatusBar;
    this.lightIcons = config.lightIcons;
    this.overlay = config.overlay;
    if (config.compatEnabled) {
      enableCompat();
    }
  }

  /**
   * With compat off on API 21 and above, it only clears FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, so the
   * window stops drawing the bar background itself.
   */
  public void applyStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (compatSupported) {
        if (paddingEnabled) {
          activity.getWindow().getDecorView()
                  .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setStatusBarColorRes(this.color);
        // In overlay mode, setStatusBarColorRes has already forced dark icons, so the configured
        // icon tone is not applied.
        if (!overlay) {
          setLightIcons(lightIcons);
        }
      } else {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      }
    }
  }

  /**
   * Takes the last child of android.R.id.content as the view to pad, so call it after the content
   * is set. With no child, getChildAt(-1) returns null and applyPadding does nothing.
   */
  public void attachPaddingView() {
    if (paddingEnabled) {
      ViewGroup ct = (ViewGroup) activity.findViewById(android.R.id.content);
      if (ct != null) {
        this.paddingView = ct.getChildAt(ct.getChildCount() - 1);
        applyPadding(this.lightStatusBar);
      }
    }
  }

  public int getStatusBarHeight() {
    if (statusBarHeight != 0) {
      return statusBarHeight;
    }
    statusBarHeight = computeStatusBarHeight(activity, true);
    return statusBarHeight;
  }

  /**
   * Reads the platform status_bar_height dimen in pixels, or divides by density for dp, so 72 px
   * at density 3 gives 24. A missing or zero value falls back to 25 dp, converted to pixels when
   * toPixels is set.
   */
  public static int computeStatusBarHeight(Context context, boolean toPixels) {
    int result = 0;
    int resourceId = context.getResources()
            .getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      if (toPixels) {
        result = context.getResources().getDimensionPixelSize(resourceId);
      } else {
        result = (int) (context
                .getResources()
                .getDimension(resourceId) / context.getResources().getDisplayMetrics().density);
      }
    }
    int defaultHeight = toPixels? (int) ViewUtils.dp2px(context, 25f) : 25;
    return (result != 0) ? result
            : defaultHeight;
  }

  public void setLightStatusBar(boolean lightStatusBar) {
    if (this.lightStatusBar != lightStatusBar) {
      applyPadding(lightStatusBar);
      this.lightStatusBar = lightStatusBar;
    }
  }

  private void applyPadding(boolean lightStatusBar) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (compatSupported && paddingView != null) {
        int top = lightStatusBar ? getStatusBarHeight() : 0;
        paddingView.setPadding(0, top, 0, 0);
      }
    }
  }

  /**
   * Stores the resource id, clears the light flag in overlay mode, then resolves the colour and
   * sets it on the window.
   */
  public void setStatusBarColorRes(int colorRes) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (compatSupported) {
        this.color = colorRes;
        clearOverlay();
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
      }
    }
  }

  /**
   * Accepts strings such as "#FF0000"; an unparsable string throws, the error is swallowed, and
   * the bar stays unchanged. The stored colour is not updated.
   */
  public void setStatusBarColorHex(String color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (compatSupported) {
        try {
          int colorInt = Color.parseColor(color);
          clearOverlay();
          activity.getWindow().setStatusBarColor(colorInt);
        } catch (Throwable t) {
        }
      }
    }
  }

  private void clearOverlay() {
    if (overlay) {
      setLightIcons(false);
    }
  }

  public void setLightIcons(boolean lightIcons) {
    setWindowLightIcons(activity.getWindow(), lightIcons);
  }

  /**
   * Static so it works on any window. It toggles only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and keeps
   * the other visibility flags by reading them first.
   */
  public static void setWindowLightIcons(Window window, boolean lightIcons) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (compatSupported) {
        int sysUiFlags = window.getDecorView().getSystemUiVisibility();
        if (lightIcons) {
          sysUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
          sysUiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(sysUiFlags);
      }
    }
  }


}
