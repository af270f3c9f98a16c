/*
 * Declares no members, so an instance holds no data and only its type carries meaning.
 */
package com.ss.android.application.app.event2;

public class PushTrigger {

}
