/*
 * Builds intents for the article and video detail screens and starts the article screen for a
 * single item. One lazily created instance is shared through double-checked locking, and the
 * volatile field makes the published instance visible to other threads.
 */
package com.ss.android.application.article.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.framework.statistic.params.EventParams;

public class DetailNavigator {
    private volatile static DetailNavigator instance;

    public static DetailNavigator getInstance() {
        if (instance == null) {
            synchronized (DetailNavigator.class) {
                if (instance == null) {
                    instance = new DetailNavigator();
                }
            }
        }
        return instance;
    }

    public Intent newDetailIntent(Context ctx) {
        Intent intent = new Intent(ctx, NewDetailActivity.class);

        return intent;
    }

    public Intent newVideoDetailIntent(Context ctx) {
        Intent intent = new Intent(ctx, NewVideoDetailActivity.class);

        return intent;
    }

    public void openDetail(Context context, long groupId, long itemId, int aggrType,
                           String detailSource, String enterFrom, boolean jumpToComment) {
        Intent intent = newDetailIntent(context);
        // Extras carry the item identity, aggregation type, detail source and whether to jump to
        // comments; the keys must match what the detail screen reads.
        intent.putExtra("view_single_id", true);
        intent.putExtra("group_id", groupId);
        intent.putExtra("item_id", itemId);
        intent.putExtra("aggr_type", aggrType);
        intent.putExtra("detail_source", detailSource);
        intent.putExtra("is_jump_comment", jumpToComment);

        // A context that is not an Activity has no task to join, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        EventParams params = new EventParams(DetailNavigator.class);
        params.putString("enter_from", enterFrom);
        // The enter_from statistic travels as extra bundle entries built by EventParams.
        intent.putExtras(params.attachToBundle((Bundle) null));

        context.startActivity(intent);
    }
}
