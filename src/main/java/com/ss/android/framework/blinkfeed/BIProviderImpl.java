package com.ss.android.framework.blinkfeed;

import com.htc.blinkfeed.provider.BIProvider;

/** The BlinkFeed plug-in's BI (usage report) provider: the plug-in API asks nothing of it. */
public class BIProviderImpl implements BIProvider {
}
