/*
 * Has no fields or methods; an instance carries nothing, and only its class is meaningful.
 */
package com.ss.android.application.app.event2;

public class PushNotice {
}
