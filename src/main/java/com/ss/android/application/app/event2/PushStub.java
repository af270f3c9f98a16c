/*
 * Declares only an empty public constructor, so an instance holds no data and only its type
 * matters.
 */
package com.ss.android.application.app.event2;

public class PushStub {

    public PushStub() {

    }

}
