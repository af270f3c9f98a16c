/*
 * Single query reporting whether an implementing component is available for use.
 */
package com.bytedance.ttnet_wrapper.core;

public interface Availability {
    boolean isAvailable();
}
