/*
 * Declares no fields or methods.
 */
package com.ss.android.application.article.video.model;

public class PlayEvent {
}
