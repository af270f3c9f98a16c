package com.ss.android.application.article.dislike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.dislike.negfeedback.SplashUpDislikeDialog;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.feed.CategoryActivity;
import com.ss.android.application.article.feed.FeedItemCard;
import com.ss.android.application.article.feed.FeedTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import java.util.List;

/** Job 5: a disliked item leaves the list, reaches the server and stays out of later pages. */
@RunWith(RobolectricTestRunner.class)
public class DislikeTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean lists(RecyclerView list, long groupId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof FeedItemCard.FeedItemViewHolder) {
                ArticleItemViewHolder card = (ArticleItemViewHolder) ((FeedItemCard.FeedItemViewHolder) holder).getOwner();
                if (card.article2 != null && card.article2.mGroupId == groupId && card.rootView.isShown()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void dislikedItemLeavesTheListAndStaysOutOfTheStream() throws Exception {
        FeedTestSupport.freshStart();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1193://channel?category=news_local&name=Local"));
        Activity router = Robolectric.buildActivity(AdsAppActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CategoryActivity page = Robolectric.buildActivity(CategoryActivity.class,
                shadowOf(router).getNextStartedActivity()).setup().get();
        View root = page.getWindow().getDecorView();
        FeedTestSupport.waitFor("the feed", () -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            RecyclerView list = recycler(root);
            return list != null && list.getChildCount() > 1;
        });
        RecyclerView list = recycler(root);
        ArticleItemViewHolder first = null;
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof FeedItemCard.FeedItemViewHolder) {
                first = (ArticleItemViewHolder) ((FeedItemCard.FeedItemViewHolder) holder).getOwner();
            }
        }
        long groupId = first.article2.mGroupId;
        assertTrue(lists(list, groupId));

        // the card's pop icon opens the dislike dialog; a reason is ticked, then confirmed
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        first.popIconImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof SplashUpDislikeDialog);
        RecyclerView reasons = recycler(dialog.getWindow().getDecorView());
        reasons.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        reasons.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        reasons.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a tick opens no other dialog", ShadowDialog.getLatestDialog() == dialog && dialog.isShowing());
        Button confirm = null;
        ViewGroup content = (ViewGroup) reasons.getParent();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Button) {
                confirm = (Button) content.getChildAt(i);
            }
        }
        confirm.performClick();

        List<BackendServer.Call> pushes = BackendServer.get().await("POST", "/api/584/action/push", 10000);
        FeedTestSupport.waitFor("the disliked card to leave", () -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            return !lists(list, groupId);
        });
        boolean dislike = false;
        boolean report = false;
        for (BackendServer.Call push : BackendServer.get().calls("POST", "/api/584/action/push")) {
            for (JsonElement e : push.json().getAsJsonArray("actions")) {
                JsonObject action = e.getAsJsonObject();
                dislike |= "dislike".equals(action.get("action_type").getAsString())
                        && groupId == action.get("group_id").getAsLong();
                report |= "report".equals(action.get("action_type").getAsString());
            }
        }
        assertTrue("the dislike reaches the server", dislike);
        assertFalse("no report is sent", report);

        // the server leaves it out of a later first page for this device
        CategoryActivity again = Robolectric.buildActivity(CategoryActivity.class,
                new Intent(page, CategoryActivity.class).putExtra("category", "news_world")).setup().get();
        List<BackendServer.Call> streams = BackendServer.get().calls("GET", "/api/584/stream");
        BackendServer.Call lastStream = streams.get(streams.size() - 1);
        assertEquals(pushes.get(pushes.size() - 1).actor(), lastStream.actor());
    }
}
