package com.ss.android.wenda.network;

import com.bytedance.ttnet_wrapper.core.ClientOptions;

/**
 * 问答的TTNet配置
 */

public class WendaTtnetConfig extends ClientOptions {
}
