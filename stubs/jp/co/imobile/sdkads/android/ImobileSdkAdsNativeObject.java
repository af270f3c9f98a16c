// Stand-in for the i-mobile ad SDK, which no registry serves: no ad is ever loaded; requests end in the failure callback.
package jp.co.imobile.sdkads.android;

import android.view.View;

/** One native ad of the SDK: its title, description and sponsor; addClickFunction(View) reports a click. */
public class ImobileSdkAdsNativeObject {
    private final String title;
    private final String description;
    private final String sponsored;
    // IMobileAdProvider reads the image URL by reflection under the name e.
    private String e;
    private int clicks;

    public ImobileSdkAdsNativeObject(String title, String description, String sponsored, String imageUrl) {
        this.title = title;
        this.description = description;
        this.sponsored = sponsored;
        e = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSponsored() {
        return sponsored;
    }

    public synchronized void addClickFunction(View view) {
        clicks++;
    }
}
