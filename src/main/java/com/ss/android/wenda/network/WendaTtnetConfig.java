package com.ss.android.wenda.network;

/**
 * 问答的TTNet配置
 */

public class WendaTtnetConfig extends com.bytedance.ttnet_wrapper.a.c {
}
