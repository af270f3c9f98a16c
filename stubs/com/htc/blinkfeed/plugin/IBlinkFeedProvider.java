// Stand-in for the HTC BlinkFeed plug-in API, which no registry serves: the data types and provider interfaces that a plug-in fills in.
package com.htc.blinkfeed.plugin;

import android.accounts.Account;
import com.htc.blinkfeed.provider.BIProvider;
import com.htc.blinkfeed.provider.FilterProvider;
import com.htc.blinkfeed.provider.IdentityProvider;
import com.htc.blinkfeed.provider.SubscribeIntentProvider;
import com.htc.blinkfeed.provider.TimelineProvider;

public interface IBlinkFeedProvider {
    BIProvider biProvider();

    FilterProvider filterProvider();

    IdentityProvider identityProvider();

    SubscribeIntentProvider subscribeIntentProvider();

    TimelineProvider timelineProvider();

    Account account();
}
