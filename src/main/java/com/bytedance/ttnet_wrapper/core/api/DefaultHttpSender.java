/*
 * HttpSender whose isAvailable reports false; its request methods declare only IOException,
 * narrower than the interface's Exception, which Java permits for overriding methods.
 */
package com.bytedance.ttnet_wrapper.core.api;

import com.bytedance.retrofit2.header.Header2;
import com.bytedance.ttnet_wrapper.core.ServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

public class DefaultHttpSender implements HttpSender {
    /**
     * Built by HttpSenderProvider with the ServiceFactory that the provider obtains from its
     * injected Provider.
     */
    public DefaultHttpSender(ServiceFactory client) {

    }

    /**
     * Returns false on every call, so a caller that checks availability before sending will not go
     * on to use this sender.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String get(String url, List<Header2> headers) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String postBody(String url, String body, List<Header2> headers) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String postBytes(String url, byte[] bytes, Map<String, String> query, List<Header2> headers) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String postBodyWithHeaders(String url, String body, Map<String, String> query, List<Header2> headers) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String postMultipart(String url, Map<String, String> query, List<Header2> commonHeaders, List<MultipartBody.Part> parts) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String upload(String url, Map<String, String> query, File file, byte[] extras) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String getWithQuery(String url, Map<String, String> query) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public void delete(String url) throws IOException {
        throw new RuntimeException("Not Implemented");
    }
}
