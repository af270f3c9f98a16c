package com.ss.android.billing;

/**
 * An implementation of {@link BillingCallback}.
 */
public class BillingImpl implements BillingCallback {
}
