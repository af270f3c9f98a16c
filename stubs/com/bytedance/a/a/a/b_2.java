// Stand-in for the maker's network speed-test library, which no registry serves: one request of a test, as its config lists it.
package com.bytedance.a.a.a;

import java.util.Map;

/** a is the url, b the query parameters or headers, c the method, d the body, e whether b goes as headers. */
public class b_2 {
    public String a;
    public Map<String, String> b;
    public String c;
    public String d;
    public boolean e;

    public b_2(String url, Map<String, String> params, String method, String body, boolean asHeaders) {
        a = url;
        b = params;
        c = method;
        d = body;
        e = asHeaders;
    }
}
