/*
 * Empty class body, so any instance holds no state and serves only through its type.
 */
package com.ss.android.application.app.event2;

public class PushPlaceholder {

}
