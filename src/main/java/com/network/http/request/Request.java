/*
 * Base for every HTTP request: each instance takes an id from RequestIdGenerator when it is
 * constructed, and subclasses supply the method code, URL and body that RequestThread reads.
 */
package com.network.http.request;

import org.apache.http.HttpEntity;

/**
 * 抽象的httpRequest
 */
public abstract class Request {
    private int requestId = 0;

    public Request() {
        requestId = RequestIdGenerator.nextId();
    }

    public final int getRequestId() {
        return this.requestId;
    }

    public abstract int getMethod();

    public abstract String getUrl();

    public abstract HttpEntity getEntity();
}
