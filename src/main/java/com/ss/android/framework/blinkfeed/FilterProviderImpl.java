/*
 * Supplies the feed library's filter list from the app's followed sources and tells the library
 * when that list changes. listFilters refreshes SubscribeManager and then maps each subscribed
 * source to a FilterType whose id is the source id. That id returns to TimelineProviderImpl as the
 * filter string and is sent as category_parameter. A static adapter produces the change listener,
 * and the constructor registers it.
 */
package com.ss.android.framework.blinkfeed;

import android.accounts.Account;

import com.bytedance.common.utility.DebugUtils;
import com.htc.blinkfeed.data.FilterType;
import com.htc.blinkfeed.plugin.NRBlinkFeedUtils;
import com.htc.blinkfeed.provider.FilterProvider;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.subscribe.SubscribeSource;
import com.ss.android.utils.app.GsonTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterProviderImpl implements FilterProvider {

    /**
     * The listener ignores which source changed and whether it was followed or dropped. Any change
     * just tells the library to reload subscriptions for the application's account.
     */
    private static final GsonTypeAdapter<SubscribeManager.SubscribeChangeListener> listenerAdapter = new GsonTypeAdapter<SubscribeManager.SubscribeChangeListener>() {
        @Override
        protected SubscribeManager.SubscribeChangeListener create() {
            return new SubscribeManager.SubscribeChangeListener() {
                @Override
                public void onSubscribeChanged(long sourceId, boolean subscribed) {
                    NRBlinkFeedUtils.notifySubscriptionChange(BaseApplication.getInstance(), BaseApplication.getInstance().account());
                }
            };
        }
    };

    /**
     * From the time BlinkFeed asks for the filters, a change of the followed sources is told to it.
     */
    public FilterProviderImpl() {
        SubscribeManager.getInstance().addListener(subscriptionListener());
    }

    @Override
    public List<FilterType> listFilters(Account account) {

        DebugUtils.log("SsBlinkFeed", "listFilters: " + this);
        // Triggers a refresh before the read below; the map that is read holds whatever the
        // manager has at that moment.
        SubscribeManager.getInstance().refresh(false);
        HashMap<Long, SubscribeSource> source = SubscribeManager.getInstance().getSubscribedSources();
        List<FilterType> filterTypes = new ArrayList<>();
        // Order follows HashMap iteration, so filters come back in no fixed order. An empty map
        // yields an empty list.
        for (Map.Entry<Long, SubscribeSource> entry : source.entrySet()) {
            DebugUtils.log("SsBlinkFeed", "SubscribeListItem: " + entry.getKey() + " " + entry.getValue());
            FilterType filterType = new FilterType();
            // Example: source 1234 becomes filter id "1234", which later arrives as the filter
            // argument of getTimeline.
            filterType.setId(String.valueOf(entry.getKey()));
            filterType.setCategory(entry.getValue().getDescription());
            filterType.setLabel(entry.getValue().getSourceName());
            filterType.setIconUrl(entry.getValue().getIconUrl());
            // Every followed source starts out enabled in the library.
            filterType.setDefaultEnabled(true);
            filterTypes.add(filterType);
        }

        return filterTypes;
    }


    @Override
    public boolean clearUnsubscribedData() {
        DebugUtils.log("SsBlinkFeed", "clearUnsubscribedData: false");
        return true;
    }

    /**
     * Returns the listener from listenerAdapter's create() override. Each FilterProviderImpl
     * construction registers it with SubscribeManager.
     */
    public static SubscribeManager.SubscribeChangeListener subscriptionListener() {
        return listenerAdapter.get();
    }
}
