// Stand-in for the maker's network speed-test library, which no registry serves: one request of a test, as its config lists it.
package com.bytedance.a.a.a;

import java.util.Map;

/** params are the query parameters or headers; asHeaders says whether they go as headers. */
public class SpeedTestRequest {
    public String url;
    public Map<String, String> params;
    public String method;
    public String body;
    public boolean asHeaders;

    public SpeedTestRequest(String url, Map<String, String> params, String method, String body, boolean asHeaders) {
        this.url = url;
        this.params = params;
        this.method = method;
        this.body = body;
        this.asHeaders = asHeaders;
    }
}
