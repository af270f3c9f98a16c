/*
 * Options type with no members, accepted by ServiceFactory and passed into Retrofit construction.
 */
package com.bytedance.ttnet_wrapper.core;

public class ClientOptions {
}
