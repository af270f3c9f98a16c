package com.ss.android.wenda.common.contract;

/**
 * The page that holds a list, handed to the list's item views.
 */
public interface ListHost {
}
