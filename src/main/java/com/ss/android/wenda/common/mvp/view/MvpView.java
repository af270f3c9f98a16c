package com.ss.android.wenda.common.mvp.view;

/**
 * A view that a presenter drives.
 */
public interface MvpView {
}
