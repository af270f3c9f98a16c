package com.ss.android.application.article.category.event;

/**
 * Posted when a feed request has answered, whatever its result.
 */
public class DataReceiveEvent {
}
