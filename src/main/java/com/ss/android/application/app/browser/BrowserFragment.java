/*
 * Extends the base browser fragment so that follow state stays in sync between the web page and
 * SubscribeManager. onActivityCreated notifies a host that implements ActivityAttachListener,
 * reads the category argument, registers as a subscribe listener until onDestroy, and installs a
 * schema callback. That callback toggles the subscription when the page handles FollowDidUpdate.
 * onSubscribeChanged pushes SubscriptionDidUpdate back to the page only for category "72".
 * Outgoing URLs get the common API parameters through transformUrl.
 */
package com.ss.android.application.app.browser;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.subscribe.SubscribeSource;
import com.ss.android.application.app.schema.SchemaHandler;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class BrowserFragment extends BrowserFragment2 implements SubscribeManager.SubscribeChangeListener {
    protected boolean active = false;
    protected String category;
    @Override
    public void onResume() {
        super.onResume();
        // isActive always returns true here, so active becomes true on every resume and false on
        // every pause unless a subclass overrides isActive.
        if (this.isActive()) {
            active = true;
        }
        applyBackground();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (active) {
            active = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = this.getActivity();
        if (activity instanceof ActivityAttachListener) {
            ((ActivityAttachListener) activity).onFragmentAttached(this);
        }
        final Bundle arg = getArguments();
        if (arg != null) {
            category = arg.getString("category");
        }

        SubscribeManager.getInstance().addListener(this);
        schemaHandler.setCallback(new SchemaHandler.ResultCallback2() {
            @Override
            public void onResult(boolean isHandled, Map<String, String> data, String command) {
                boolean bSub = "FollowDidUpdate".equals(command);
                try {
                    if (bSub && isHandled) {
                        // Null data or a missing or unparsable key yields id 0.
                        long id = StringUtils.string2Long(data != null ? data.get("key") : "", 0L);
                        // Toggles state: an unsubscribed id is subscribed and a subscribed one is
                        // unsubscribed; any exception is swallowed.
                        if (!SubscribeManager.getInstance().isSubscribed(id)) {
                            SubscribeSource source = new SubscribeSource();
                            source.setSourceId(id);
                            SubscribeManager.getInstance().subscribe(source);
                        } else {
                            SubscribeManager.getInstance().unsubscribe(id);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }
    public boolean isActive() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SubscribeManager.getInstance().removeListener(this);
    }

    @Override
    public void onSubscribeChanged(long sourceId, boolean isSubscribed) {
        if ("72".equals(category)) {
            Map<String, Object> extras = new HashMap<String, Object>();
            // The page receives the flag as 1 or 0 rather than as a boolean.
            extras.put("hasSubscribed", isSubscribed ? 1 : 0);
            extras.put("sourceId", sourceId);

            schemaHandler.sendEvent("SubscriptionDidUpdate", extras);
        }
    }

    public interface ActivityAttachListener {
        void onFragmentAttached(BrowserFragment fragment);
    }

    @Override
    public String transformUrl(String url) {
        return BaseApiClient.appendCommonParams(url);
    }
}
