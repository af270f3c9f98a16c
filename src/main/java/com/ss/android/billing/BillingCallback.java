/*
 * Declares an empty billing callback interface, implemented by BillingImpl.
 */
package com.ss.android.billing;

public interface BillingCallback {
}
