package com.ss.android.framework.router.feed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;

/**
 * Opens a feed link (hosts flow, news and catalog): the main page on its general tab, at the
 * category the link names in its "category" parameter, if any.
 */
public class FeedSchemaRouter {

    public static boolean route(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        Intent intent = new Intent(context, BottomTabMainActivity.class);
        intent.setData(uri);
        intent.putExtra("open_tab_name", "General");
        String category = null;
        try {
            category = uri.getQueryParameter("category");
        } catch (Exception ignored) {
            // not a hierarchical uri
        }
        if (!TextUtils.isEmpty(category)) {
            intent.putExtra("category", category);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
