/*
 * Describes a GET request for one URL: method code 1 makes RequestThread issue an HttpGet, and the
 * null entity means no body is sent.
 */
package com.network.http.request;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 类说明：GET请求
 */
public class GetRequest extends Request {
    private String url = null;
    private Map<String, Object> params = null;

    public GetRequest(String u) {
        this.url = u;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public HttpEntity getEntity() {
        return null;
    }
}
