// Stand-in for the HTC BlinkFeed plug-in API, which no registry serves: the data types and provider interfaces that a plug-in fills in.
package com.htc.blinkfeed.provider;

import android.accounts.Account;

import com.htc.blinkfeed.data.FilterType;

import java.util.List;

public interface FilterProvider {
    List<FilterType> listFilters(Account account);

    boolean clearUnsubscribedData();
}
