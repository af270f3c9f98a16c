/*
 * Hosts the feedback page and its full-screen image viewer. initViews copies all intent extras
 * into the arguments of a new FeedbackFragment and places it in fragment_container. The page calls
 * showImagePreview when an image is tapped, which builds the viewer's image list and start
 * position. A back press first closes an open viewer before it leaves the activity.
 */
package com.ss.android.application.app.feedback;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ss.android.application.article.fullimage.FullImageFragment;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback thread with the support team. Extras: key_appkey, the app key the thread belongs
 * to; my_option_only, from_notification, tab_name and anchor are passed on to the page.
 */
public class FeedbackActivity extends AbsSlideBackActivity {

    private FullImageFragment imageViewer;

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getString(R.string.bottom_tab_me_feedback));
        Intent intent = getIntent();
        Bundle args = new Bundle();
        if (intent != null && intent.getExtras() != null) {
            args.putAll(intent.getExtras());
        }
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the transaction run even after the activity state is saved,
        // at the cost of it being lost if that state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Shows the tapped image full screen. backupImages is a JSON list of {"url": ...} objects:
     * every image of the list can be paged through, starting at the tapped one.
     */
    public void showImagePreview(String selectedUrl, String backupImages, View imageView) {
        List<ImageInfo> images = new ArrayList<>();
        int position = 0;
        if (!TextUtils.isEmpty(backupImages)) {
            try {
                JSONArray array = new JSONArray(backupImages);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    String url = object == null ? null : object.optString("url", null);
                    if (!TextUtils.isEmpty(url)) {
                        if (url.equals(selectedUrl)) {
                            // position is an index into images, not into the JSON array, because
                            // entries without a url are skipped: for [{url:a},{},{url:b}] with b
                            // selected, position is 1.
                            position = images.size();
                        }
                        images.add(new ImageInfo(url, null));
                    }
                }
            } catch (Exception e) {
                // Any parse error drops the partial list, so the code below falls back to the
                // tapped image alone.
                images.clear();
            }
        }
        // With no usable list, the tapped url is shown alone; with no tapped url either, nothing
        // opens.
        if (images.isEmpty()) {
            if (TextUtils.isEmpty(selectedUrl)) {
                return;
            }
            images.add(new ImageInfo(selectedUrl, null));
            position = 0;
        }
        // The view's on-screen bounds are passed to show, or an empty rect when no view is given,
        // along with whether more than one image can be paged.
        Rect rect = new Rect();
        if (imageView != null) {
            imageView.getGlobalVisibleRect(rect);
        }
        imageViewer = FullImageFragment.newInstance(images, null, position);
        imageViewer.show(this, getSupportFragmentManager(), selectedUrl, rect, images.size() > 1, false);
    }

    @Override
    public void onBackPressed() {
        // dismissFromManager returns true when it closed a viewer, and that close takes the back
        // press.
        if (FullImageFragment.dismissFromManager(getSupportFragmentManager())) {
            return;
        }
        super.onBackPressed();
    }
}
