package com.ss.android.application.social;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ss.android.framework.page.AbsActivity;

/**
 * Signs in with a platform through its web page. Extras: url, the sign-in page; platform. When
 * the page sends the browser to the app's own callback link (scheme starting with "snssdk"), the
 * activity finishes with RESULT_OK and that link as "callback", with "platform", for
 * SocialAccountManager.handleAuthCallback.
 */
public class WebOAuthActivity extends AbsActivity {
    private String platform;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Intent intent = getIntent();
        String url = intent == null ? null : intent.getStringExtra("url");
        platform = intent == null ? null : intent.getStringExtra("platform");
        if (TextUtils.isEmpty(url)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleCallback(url);
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    private boolean handleCallback(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme == null || !scheme.startsWith("snssdk")) {
            return false;
        }
        Intent data = new Intent();
        data.putExtra("callback", url);
        data.putExtra("platform", platform);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }
}
