/*
 * Maps an ad's style, substyle, provider id and provider type to a numeric view type, then builds
 * the matching AdView. resolveDisplayType tries its checks in a fixed order and can rewrite style
 * and substyle on the ad as it goes, so callers see the changed fields afterwards. createAdView
 * turns the type into a view, and createAdViewForData chains the two steps.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.view.View;

import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.application.article.ad.AdConfigs;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.utils.kit.Logger;

public class AdViewHelper {
  private static final String TAG = AdViewHelper.class.getSimpleName();

  public static boolean isType6(BaseAd data) {
    return data.style == 6;
  }

  public static boolean isType7(BaseAd data) {
    return data.style == 7;
  }

  public static boolean isType8(BaseAd data) {
    return data.style == 8;
  }

  public static boolean isType9WithDetail(BaseAd data) {
    return data.style == 9 && data.getDetailConfig() != null && data.getDetailConfig().isEnabled();
  }

  /**
   * BaseAd is passed to these checks as an AdClickEvent; null or invalid data matches no provider.
   */
  public static boolean isInhouseAd(AdClickEvent data) {
    return data != null && data.isValid() && "inhouse".equals(data.getProviderType());
  }

  public static boolean isAdmobAd(AdClickEvent data) {
    return data != null && data.isValid() && "admob".equals(data.getProviderType());
  }

  public static boolean isFacebookAd(AdClickEvent data) {
    return data != null && data.isValid() && "facebook".equals(data.getProviderType());
  }

  /**
   * True when the ad comes from Facebook or AdMob and that provider's config reports it
   * unavailable; in-house ads never count as missing.
   */
  public static boolean isAdFillMissing(AdClickEvent data) {
    return (isFacebookAd(data) && !AdConfigs.getInstance().facebookConfig.isAvailable())
        || (isAdmobAd(data) && !AdConfigs.getInstance().admobConfig
        .isAvailable());
  }

  /**
   * Applies the configured ad style and tells whether a large style (2 or 9) is used.
   */
  public static boolean applyAdTypeSetting(BaseAd data) {
    // In debug builds, a nonzero debug style replaces the ad's style before the large check.
    if (AppLog.isDebugBuild()
        && DebugSettings.getInstance().getAdStyle() != 0) { // Debug ad type
      data.style = DebugSettings.getInstance()
          .getAdStyle();
      return (data.style == 2 || data.style == 9);
    } else if (data.style == 2
        || data.style
        == 9) {
      return true;
    } else if (data.shouldUpgradeToLarge()) {
      data.substyle = data.autoLargeSubstyle;
      data.style = 2;
      return true;
    } else {
      return false;
    }
  }

  /**
   * The order matters. The provider-id override wins first, then styles 6, 7 (in-house only) and
   * 8, then style 9 with an enabled detail config, then the large-style path, and last the
   * fallback. For example, style 9 with detail enabled and substyle 1002 gives 1003, which builds
   * a LargeVideoIconAdView.
   */
  public static int resolveDisplayType(BaseAd data) {
    int type = resolveByPlacementId(data);
    if (type > 0) {
      return type;
    }

    boolean isInhouseAd = isInhouseAd(data);
    if (isType6(data)) {
      return 5;
    } else if (isType7(data) && isInhouseAd) {
      return 6;
    } else if (isType8(data)) {
      return 7;
    } else if (isType9WithDetail(data)) {
      // A substyle other than 1001 or 1002 yields 0, for which createAdView returns null.
      return resolveByAdCode(data);
    } else if (applyAdTypeSetting(data)) {
      return resolveByCodeOrder(data);
    } else {
      return resolveFallbackType(data);
    }
  }

  // Certain provider ids force the card style and a fixed view type
  private static int resolveByPlacementId(BaseAd data) {
    // Also sets style 9 so that later code sees the card style; any other id returns 0 and falls
    // through.
    if (data.providerId > 0) {
      if (data.providerId == 100001) {
        data.style = 9;
        return 1003;
      } else if (data.providerId == 100002) {
        data.style = 9;
        return 1001;
      }
    }

    return 0;
  }

  private static int resolveByAdCode(BaseAd data) {
    switch (data.substyle) {
      case 1001:
        return 1001;
      case 1002:
        return 1003;
      default:
        return 0;
    }
  }

  /**
   * In-house ads map substyles 1001, 1002 and 1003 to the large article, large video icon and
   * large video views. Everything else, including ads from other providers, falls to card type 3.
   */
  private static int resolveByCodeOrder(BaseAd data) {
    if (isInhouseAd(data)) {
      switch (data.substyle) {
        case 1001:
          return 1001;
        case 1002:
          return 1003;
        case 1003:
          return 1002;
        default:
      }
    }
    return 3;
  }

  private static int resolveFallbackType(BaseAd data) {
    if (isInhouseAd(data)) {
      // In-house style 1 gives the small ad view and any other in-house style the small app view;
      // other providers get 1.
      return data.style == 1 ? 1004
          : 1005;
    } else {
      return 1;
    }
  }

  public static AdView createAdView(Context context, int type,
      View.OnClickListener closeListener, View.OnClickListener deeplinkClickListener) {
    AdView adView = null;

    switch (type) {
      case 1:
        adView = new SmallImageAdView(context);
        break;
      case 3:
        adView = new AdCardView(context);
        break;
      case 5:
        adView = new VideoEndAdView(context);
        break;
      case 6:
        adView = new MultiImageAdView(context, closeListener);
        break;
      case 7:
        adView = new PostGalleryAdView(context);
        break;
      case 1001:
        adView = new LargeArticleAdView(context, closeListener, deeplinkClickListener);
        break;
      case 1002:
        adView = new LargeVideoAdView(context, closeListener);
        break;
      case 1003:
        adView = new LargeVideoIconAdView(context, closeListener, deeplinkClickListener);
        break;
      case 1004:
        adView = new SmallAdView(context, closeListener);
        break;
      case 1005:
        adView = new SmallAppAdView(context, closeListener);
        break;
      // Unknown types, such as 0, leave adView null, so the caller gets null.
      default:
        break;
    }

    Logger.d(TAG, "adView type-->" + type);
    return adView;
  }

  public static AdView createAdViewForData(Context context, BaseAd data,
      View.OnClickListener closeListener, View.OnClickListener deeplinkClickListener) {
    int type = AdViewHelper.resolveDisplayType(data);
    return createAdView(context, type, closeListener, deeplinkClickListener);
  }
}
