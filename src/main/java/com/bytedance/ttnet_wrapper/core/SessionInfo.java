/*
 * Mutable public record of session state; code starts at -1 and both flags start false until
 * assigned.
 */
package com.bytedance.ttnet_wrapper.core;

public class SessionInfo {
    public long timestamp;
    public int code = -1;
    public boolean ready = false;
    public boolean forced = false;
}
