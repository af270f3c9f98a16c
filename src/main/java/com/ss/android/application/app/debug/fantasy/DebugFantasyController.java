/*
 * Builds a five-row debug list for Epoxy. Two checkbox rows mirror Fantasy flags held in
 * DebugSettings. Three text rows open the fantasy scheme, show a local pop bubble after a delay,
 * or post a test Fantasy push through the normal message path. The Activity passed to the
 * constructor is kept and used both as the routing context and to get back onto its UI thread.
 * Both delayed or heavier actions run on ThreadPoolManager rather than on the click thread.
 */
package com.ss.android.application.app.debug.fantasy;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.OnModelClickListener;
import com.fantasy.common.data.model.pop.PopEntry;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.debug.DebugCheckboxItem;
import com.ss.android.application.app.debug.DebugTextViewItem;
import com.ss.android.application.app.debug.DebugTextViewModel;
import com.ss.android.application.app.debug.gcm.DebugPushPayload;
import com.ss.android.application.app.notify.MessageShowHandler;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.fantasy.widget.floattip.FloatTipManager;
import com.ss.android.fantasy.R;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.network.threadpool.ThreadPoolManager;

public class DebugFantasyController extends EpoxyController {

    /**
     * Held for the controller's lifetime; the click listeners read it when they run, not when the
     * models are built.
     */
    private Activity mActivity;

    public DebugFantasyController(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Each row gets a fixed id from 0 to 4, so rebuilds produce the same ids and Epoxy can match
     * old rows to new ones instead of treating them as new.
     */
    @Override
    protected void buildModels() {
        // The checkbox shows the stored setting on every build, and toggling it writes straight
        // back to DebugSettings.
        new DebugCheckboxItem().setId(0L).setText("Enable Fantasy Debug Mode").setChecked(DebugSettings.getInstance()
                .isFantasyDebugEnabled()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DebugSettings.getInstance().setFantasyDebugEnabled(isChecked);
            }
        }).addTo(this);

        new DebugTextViewItem().setId(1L).setText("sslocal://fantasy").setClickListener(new OnModelClickListener<DebugTextViewItem,
                DebugTextViewModel.Holder>() {
            @Override
            public void onClick(DebugTextViewItem model, DebugTextViewModel.Holder object, View view, int position) {
                // Adds enter_from=debug to the fantasy scheme and passes null and false for the
                // remaining router options.
                SchemeRouter.getInstance().openUriWithOptions(mActivity, "sslocal://fantasy?enter_from=debug", null, false, null);
            }
        }).addTo(this);

        // Same pattern as row 0, but bound to the alternate flag. Its state is read again on each
        // build, not cached.
        new DebugCheckboxItem().setId(2L).setText("No Stories Tab").setChecked(DebugSettings.getInstance()
                .isFantasyDebugEnabledAlt()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DebugSettings.getInstance().setFantasyDebugEnabledAlt(isChecked);
            }
        }).addTo(this);

        new DebugTextViewItem().setId(3L).setText("Local Pop Item").setClickListener(new OnModelClickListener<DebugTextViewItem,
                DebugTextViewModel.Holder>() {
            @Override
            public void onClick(DebugTextViewItem model, DebugTextViewModel.Holder object, View view, int position) {
                // The delay runs on a pool thread so the click returns at once and the UI thread
                // is not blocked.
                ThreadPoolManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The bubble appears about three seconds after the tap. If the thread
                            // is interrupted, the trace is printed and the bubble is still shown.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // FloatTipManager is called from the Activity's UI thread, not from the
                        // pool thread that did the waiting.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every field is a fixed literal except one, computed as the
                                // current time plus 20000 ms. That value lands 20 seconds after
                                // the tap's delay ends.
                                PopEntry entry = new PopEntry(123213L,
                                        1,
                                        "PANDA Trivaia Living Now!",
                                        "reward!",
                                        "$1000,000",
                                        1516368739193L,
                                        0L,
                                        123L,
                                        System.currentTimeMillis() + 20000L,
                                        0,
                                        1,
                                        "{'test': 'test'}");
                                // A new entry is built on each tap, so repeated taps each produce
                                // their own bubble.
                                FloatTipManager.showBubble(entry);
                            }
                        });
                    }
                });
            }
        }).addTo(this);
        new DebugTextViewItem().setId(4L).setText("Fantasy Push").setClickListener(new OnModelClickListener<DebugTextViewItem,
                DebugTextViewModel.Holder>() {
            @Override
            public void onClick(DebugTextViewItem model, DebugTextViewModel.Holder object, View view, int position) {
                // The payload is built and handed to MessageShowHandler off the UI thread.
                ThreadPoolManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The payload and its extra are built fresh on each tap and are shared
                        // with no other row.
                        DebugPushPayload payload = new DebugPushPayload();
                        payload.extra = new DebugPushPayload.DebugPushExtra();
                        payload.id = 123;
                        // Starts from the fantasy URI built with the debug_push source, then
                        // appends push_view=interaction. The result is a string such as the base
                        // URI followed by that extra query parameter.
                        payload.openUrl = SchemeRouter.buildFantasyUri("debug_push", true).buildUpon()
                                .appendQueryParameter("push_view", "interaction").toString();
                        payload.title = "test title";
                        payload.content = "test content";
                        payload.extra.showLargeImage = true;
                        // Both image fields hold a drawable resource id written as a decimal
                        // string, not a web address.
                        payload.extra.largeImageUrl = String.valueOf(R.drawable.pic_push_panda_expand);
                        payload.extra.smallImageUrl = String.valueOf(R.drawable.pic_push_panda);
                        payload.extra.style = 1;
                        payload.extra.isVideo = 1;
                        payload.extra.duration = 0;
                        payload.extra.showVideoStyle = 1;
                        payload.extra.mPushArticleClass = "million_pound_all_user";
                        payload.extra.mPushArticleType = "million_pound";
                        // The payload is serialized to JSON with the shared Gson instance and
                        // handed over with the application context. The shown message therefore
                        // does not depend on the Activity still being alive.
                        MessageShowHandler.showMessage(BaseApplication.getInstance(), GsonProvider.getGson().toJson(payload), AppCore.getInstance());
                    }
                });
            }
        }).addTo(this);
    }

}
