/*
 * Callback handed to Appy.init; it declares no members of its own.
 */
package com.ss.android.framework.thirdparty.monitor;

import com.mobilesrepublic.appy.AppyCallback;

public class InitCallback implements AppyCallback {
}
