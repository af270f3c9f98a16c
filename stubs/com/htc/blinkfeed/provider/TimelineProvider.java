// Stand-in for the HTC BlinkFeed plug-in API, which no registry serves: the data types and provider interfaces that a plug-in fills in.
package com.htc.blinkfeed.provider;

import android.accounts.Account;

import com.htc.blinkfeed.data.Timeline;

public interface TimelineProvider<T> {
    Timeline getTimeline(Account account, String filter, T pageTime);

    boolean getIsClearTimeline();

    void setOfflineOption(int option);
}
