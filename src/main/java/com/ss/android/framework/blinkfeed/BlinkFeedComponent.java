/*
 * Exposes the BlinkFeed plug-in's BI, filter, identity, subscribe-intent and Long-keyed timeline
 * providers, along with an Account, each obtained through this component.
 */
package com.ss.android.framework.blinkfeed;

import android.accounts.Account;

import com.htc.blinkfeed.provider.BIProvider;
import com.htc.blinkfeed.provider.FilterProvider;
import com.htc.blinkfeed.provider.IdentityProvider;
import com.htc.blinkfeed.provider.SubscribeIntentProvider;
import com.htc.blinkfeed.provider.TimelineProvider;

/** The BlinkFeed plug-in's providers, one of each ({@link DaggerBlinkFeedComponent} builds them). */
public interface BlinkFeedComponent {

    BIProvider biProvider();

    FilterProvider filterProvider();

    IdentityProvider identityProvider();

    SubscribeIntentProvider subscribeIntentProvider();

    TimelineProvider<Long> timelineProvider();

    Account account();
}
