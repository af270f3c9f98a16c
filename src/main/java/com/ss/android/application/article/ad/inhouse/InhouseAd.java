/*
 * Wraps an AdData record as a BaseAdItem so that the shared ad pipeline can show an in-house ad.
 * Most getters read straight from adData, and the image size and URL getters look only at the
 * first entry of the image list. bindAdView puts a click listener on the bound view. A click first
 * notifies the registered callback and fires the click-tracking URLs, then performClick sends web
 * ads to a landing page and app ads through a chain of fallbacks. onShow fires the
 * impression-tracking URLs only while a view is bound, and each tracking URL is sent through
 * RetrofitApiClient on its own background task.
 */
package com.ss.android.application.article.ad.inhouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ad.AdUtils;
import com.ss.android.ad.AdView;
import com.ss.android.ad.model.Ad2;
import com.ss.android.ad.model.AdDetail;
import com.ss.android.ad.model.BaseAdItem;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.threadpool.BackgroundTask;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InhouseAd extends BaseAdItem {

    private static final String TAG = InhouseAd.class.getSimpleName();
    private AdData adData;
    private Ad2.AdClickListener clickCallback;
    /**
     * Set by bindAdView and cleared by unbindAdView. onShow sends no impression tracking while
     * this is false.
     */
    private boolean adBound;
    /**
     * The view currently bound. openLandingPage and startDownload return early while this is null,
     * and tryOpenDeepLink releases it after a deep link opens.
     */
    private AdView boundView;
    /**
     * Filled once in the constructor and handed out directly by getImageUrls, so the caller sees
     * the same list instance.
     */
    private List<String> imageUrls = new ArrayList<>();

    /**
     * The lifetime passed to the base class is in seconds: the time left until expireTime when
     * that is still ahead, else one day. For example, an expiry 90,000 ms from now gives 90.
     */
    public InhouseAd(Context context, AdData adData) {
        super(context,
                adData.expireTime > System.currentTimeMillis() ?
                        (adData.expireTime - System.currentTimeMillis()) / 1000 :
                        TimeUnit.DAYS.toSeconds(1),
                7000);
        this.adData = adData;

        // A null image list leaves imageUrls empty. A null entry is skipped, but a non-null entry
        // whose mUrl is null still adds a null URL.
        if (adData.mImageList != null) {
            for (AdData.ImageInfo2 item : adData.mImageList) {
                if (item != null) {
                    imageUrls.add(item.mUrl);
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return adData.mTitle;
    }

    @Override
    public String getBody() {
        return "";
    }

    @Override
    public String getImageUrl() {
        // Only index 0 is checked. A list of [null, img] gives "" here, while imageUrls still
        // holds img's URL.
        if (adData.mImageList != null && !adData.mImageList.isEmpty()
                && adData.mImageList.get(0) != null) {
            return adData.mImageList.get(0).mUrl;
        }
        return "";
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public List<String> getImageUrls() {
        return imageUrls;
    }

    @Override
    public String getSource() {
        return adData.mSource;
    }

    @Override
    public String getCallToAction() {
        return adData.mButtonText;
    }

    @Override
    public String getSponsorIconUrl() {
        return null;
    }

    @Override
    public Drawable getIconDrawable() {
        return null;
    }

    @Override
    public float getRating() {
        return 0;
    }

    @Override
    public boolean isExpired() {
        return adData.isExpired();
    }

    @Override
    public boolean isVideoAd() {
        // Reports false whatever getVideoInfo returns.
        return false;
    }

    @Override
    public Ad2.VideoInfo getVideoInfo() {
        return adData.mVideoInfo;
    }

    @Override
    public void renderMediaView(ViewGroup container, boolean isDetail) {
    }

    @Override
    public void bindAdView(AdView adView) {
        // A non-View AdView is recorded as bound but gets no click listener. handleAdClick runs
        // before performClick, so the callback and click tracking fire before any navigation
        // starts.
        adBound = true;
        boundView = adView;
        if (adView instanceof View) {
            Logger.d(TAG, "bindAdView");
            ((View) adView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "OnClick");
                    handleAdClick();
                    performClick();
                }
            });
        }
    }

    /**
     * Notifies the click callback, if one is set, and then sends one tracking request per click
     * URL. Null or empty URLs are dropped in sendTrackUrl.
     */
    public void handleAdClick() {
        if (clickCallback != null) {
            clickCallback.onClick();
        }
        if (adData != null && adData.mClickTrackUrlList != null) {
            List<String> urls = adData.mClickTrackUrlList;
            for(String url: urls) {
                sendTrackUrl(url);
            }
        }
    }

    /**
     * Web is checked before app. If the ad is neither, the click does nothing beyond what
     * handleAdClick already did.
     */
    public void performClick() {
        if (adData != null) {
            if (adData.isWebAd()) {
                openLandingPage();
            } else if (adData.isAppAd()) {
                startDownload(); // app ad, might jump on download url
            }
        }
    }

    @Override
    public void unbindAdView(AdView adView, boolean disableSchema) {
        // After unbinding, onShow sends nothing and openLandingPage and startDownload return at
        // once, because boundView is null.
        adBound = false;
        boundView = null;
        if (adView instanceof View) {
            ((View) adView).setOnClickListener(null);
        }
    }

    @Override
    public String getProviderName() {
        return "inhouse";
    }

    @Override
    public int getImageWidth() {
        // Returns 0 when there is no usable first image. getImageHeight follows the same rule.
        if (adData.mImageList != null && !adData.mImageList.isEmpty()
                && adData.mImageList.get(0) != null) {
            return adData.mImageList.get(0).mWidth;
        }
        return 0;
    }

    @Override
    public int getImageHeight() {
        if (adData.mImageList != null && !adData.mImageList.isEmpty()
                && adData.mImageList.get(0) != null) {
            return adData.mImageList.get(0).mHeight;
        }
        return 0;
    }

    @Override
    public boolean isValid() {
        // Only nullness is checked, so an empty title or button text still counts as valid.
        return adData != null && adData.mTitle != null && adData.mButtonText != null;
    }

    @Override
    public void onShow() {
        // No once-only guard here: every call while bound resends all impression URLs.
        // DetailAdView limits this with its mShowSent flag.
        if (adBound) {
            List<String> urls = adData.mTrackUrlList;
            if (urls != null) {
                for (String url : urls) {
                    sendTrackUrl(url);
                }
            }
            Logger.d(TAG, "onAdShow");
        }
    }

    @Override
    public AdDetail getAdDetail(String tag, String label) {
        // The AdDetail value is the ad id. The overload below differs only in also passing extras.
        return new AdDetail.Builder()
                .setValue(adData.mId)
                .setLogExtra(adData.mLogExtra)
                .setTag(tag)
                .setLabel(label)
                .build();
    }

    @Override
    public AdDetail getAdDetail(String tag, String label, Map<String, Object> extras) {
        return new AdDetail.Builder()
                .setValue(adData.mId)
                .setLogExtra(adData.mLogExtra)
                .setTag(tag)
                .setExtras(extras)
                .setLabel(label)
                .build();
    }

    /**
     * Each URL gets its own BackgroundTask. An exception is caught and logged inside the task, so
     * one failing URL neither stops the others nor reaches the caller.
     */
    private void sendTrackUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            new BackgroundTask() {
                @Override
                public void run() {
                    try {
                        RetrofitApiClient.getInstance().headWithoutParams(url);
                        Logger.d(TAG, "sendHttpRequest, url-->" + url);
                    } catch (Exception e) {
                        Logger.e(TAG, e.toString());
                    }
                }
            }.execute();
        }
    }

    /**
     * Opens BrowserActivity with the URL as its data and an optional "title" extra. Returns true
     * only when startActivity did not throw. Any Throwable is swallowed and gives false, so the
     * caller's chain of fallbacks moves on.
     */
    private boolean openInBrowser(String url, String title) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent =
                        new Intent(context, BrowserActivity.class);
                intent.setData(Uri.parse(url));
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
                // context, such as the application context.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                result = true;
            } catch (Throwable e) {
            }
        }

        return result;
    }

    @Override
    public int getStyle() {
        return adData.mStyle;
    }

    @Override
    public int getSubstyle() {
        return adData.mSubstyle;
    }

    @Override
    public String getTextColor() {
        // getTextColor and getFrameColor both give null when the ad has no call-to-action colour
        // block.
        return adData.mCallToActionColor == null ? null : adData.mCallToActionColor.mText;
    }

    @Override
    public String getFrameColor() {
        return adData.mCallToActionColor == null ? null : adData.mCallToActionColor.mBorder;
    }

    @Override
    public String getLabel() {
        return adData.mLabel;
    }

    @Override
    public boolean isClickEnabled() {
        return true;
    }

    @Override
    public void setClickListener(Ad2.AdClickListener clickListener) {
        this.clickCallback = clickListener;
    }

    public boolean isWebAd() {
        return adData.isWebAd();
    }

    public long getId() {
        return adData.mId;
    }

    /**
     * Tries mOpenUrl through the scheme router, then as a deep link, then opens mWebUrl in the
     * in-app browser. Each step runs only if the one before it returned false, and the browser
     * result is ignored.
     */
    private void openLandingPage() {
        if (boundView == null || adData == null) {
            return;
        }
        AdView adView = boundView;
        if (tryOpenSchema(adData.mOpenUrl)) {
            return;
        }
        if (tryOpenDeepLink(adData.mOpenUrl, adView)) {
            return;
        }
        openInBrowser(adData.mWebUrl, adData.mWebTitle);
    }

    private void startDownload() {
        if (boundView == null || adData == null) {
            return;
        }
        AdView adView = boundView;
        // priority : open_url as schema -> open_url as deep link -> package name -> download url
        if (tryOpenSchema(adData.mOpenUrl)) {
            return;
        }
        if (tryOpenDeepLink(adData.mOpenUrl, adView)) {
            return;
        }
        // openAppStore returns true for any non-empty package name, so mDownloadUrl is only tried
        // when the ad has no package name.
        if (openAppStore(adData.mPackageName)) {
            return;
        }
        if (openInBrowser(adData.mDownloadUrl, null)) {
            return;
        }
    }

    /**
     * Returns false for an empty schema. Otherwise it returns whatever SchemeRouter.openUri
     * reports, called with null event params.
     */
    private boolean tryOpenSchema(String schema) {
        if (!TextUtils.isEmpty(schema)
                && SchemeRouter.getInstance().openUri(context, schema, (EventParams) null)) {
            return true;
        }
        return false;
    }

    private boolean tryOpenDeepLink(String deeplinkUrl, AdView adView) {
        if (TextUtils.isEmpty(deeplinkUrl)) {
            return false;
        }

        boolean result = AdUtils.openUrl(context, deeplinkUrl);
        if (result) {
            // Releases the bound view only when AdUtils.openUrl reports that the link opened.
            adView.release();
        }

        return result;
    }

    /**
     * True means a non-empty name was handed to openPlayStore, not that the store actually opened.
     */
    private boolean openAppStore(String pkgName) {
        if(StringUtils.isEmpty(pkgName)){
            return false;
        }

        AdUtils.openPlayStore(context, pkgName);

        return true;
    }

    public int getDisplayType() {
        // getDisplayType, isAutoPlay and getWebUrl fall back to 0, true and "" when adData is
        // null.
        return adData == null ? 0 : adData.mDisplayType;
    }

    public boolean isAutoPlay() {
        return adData == null ? true: adData.mAutoPlay;
    }

    public String getWebUrl() {
        return adData == null ? "" : adData.mWebUrl;
    }
}
