// Stand-in for the MoPub SDK, which no registry serves: no ad is ever loaded; requests end in onNativeFail.
package com.mopub.nativeads;

import android.view.View;

public abstract class StaticNativeAd extends BaseNativeAd {
    private String mTitle;
    private String mText;
    private String mMainImageUrl;
    private String mIconImageUrl;
    private String mCallToAction;
    private String mPrivacyInformationIconImageUrl;
    private Double mStarRating;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getMainImageUrl() {
        return mMainImageUrl;
    }

    public void setMainImageUrl(String url) {
        mMainImageUrl = url;
    }

    public String getIconImageUrl() {
        return mIconImageUrl;
    }

    public void setIconImageUrl(String url) {
        mIconImageUrl = url;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public void setCallToAction(String callToAction) {
        mCallToAction = callToAction;
    }

    public String getPrivacyInformationIconImageUrl() {
        return mPrivacyInformationIconImageUrl;
    }

    public void setPrivacyInformationIconImageUrl(String url) {
        mPrivacyInformationIconImageUrl = url;
    }

    public Double getStarRating() {
        return mStarRating;
    }

    public void setStarRating(Double starRating) {
        mStarRating = starRating;
    }

    @Override
    public void prepare(View view) {
    }

    @Override
    public void clear(View view) {
    }

    @Override
    public void destroy() {
    }
}
