/*
 * Adds nothing to ClientOptions; gives a distinct type usable wherever ClientOptions is accepted.
 */
package com.bytedance.ttnet_wrapper.core;

public class DefaultClientOptions extends ClientOptions {
}
