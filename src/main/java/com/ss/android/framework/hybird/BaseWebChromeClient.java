/*
 * Routes a page's file input to the system picker. onShowFileChooser keeps the WebView's callback
 * and starts a GET_CONTENT intent from the fragment or the activity. onActivityResult, which the
 * host must forward, answers that callback with the chosen uri or with null. At most one callback
 * is pending at a time.
 */
package com.ss.android.framework.hybird;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * WebChromeClient that opens the system file chooser for file inputs of the page and hands the
 * chosen file back in onActivityResult.
 */
public class BaseWebChromeClient extends WebChromeClient {
    public static final int REQUEST_CODE_FILE_CHOOSER = 1001;

    private final WeakReference<Fragment> fragmentRef;
    private final WeakReference<Activity> activityRef;
    private ValueCallback<Uri[]> filePathCallback;

    public BaseWebChromeClient(Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        // The activity is taken at construction, so a fragment not yet attached leaves it null and
        // only the fragment path can open the picker.
        this.activityRef = new WeakReference<>(fragment != null ? (Activity) fragment.getActivity() : null);
    }

    public BaseWebChromeClient(Activity activity) {
        this.fragmentRef = new WeakReference<>(null);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A request still pending is answered with null first, so the earlier file input is not
        // left waiting.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            Fragment fragment = fragmentRef.get();
            Activity activity = activityRef.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
            } else if (activity != null && !activity.isFinishing()) {
                activity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
            } else {
                // With no host to start the picker from, nothing is kept, and returning false
                // tells the WebView that no chooser was shown.
                filePathCallback = null;
                return false;
            }
        } catch (ActivityNotFoundException e) {
            filePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        // Only a single file is passed back; a cancelled pick or an empty result gives null. The
        // callback is then cleared, so a second result is ignored.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        filePathCallback.onReceiveValue(result);
        filePathCallback = null;
    }
}
