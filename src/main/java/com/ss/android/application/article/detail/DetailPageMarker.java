/*
 * Marker interface for detail pages, adding nothing to ActionDialogListener.
 */
package com.ss.android.application.article.detail;

public interface DetailPageMarker extends ActionDialogListener {
}
