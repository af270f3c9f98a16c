/*
 * Declares no members, so an instance carries no data and only its type distinguishes it.
 */
package com.ss.android.application.app.event2;

public class PushMarker {
}
