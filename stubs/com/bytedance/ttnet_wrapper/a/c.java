// Stand-in for the maker's retrofit-like network library, which no registry serves: the options of a TTNet client, which callers subclass.
package com.bytedance.ttnet_wrapper.a;

import com.bytedance.ttnet_wrapper.core.ClientOptions;

public class c extends ClientOptions {
}
