/*
 * A GET request that also carries a byte body. It reuses the parent's URL handling, reports method
 * code 2 so RequestThread sends an HttpPost, and wraps the bytes as that post's entity.
 */
package com.network.http.request;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 类说明：POST请求
 */
public final class PostRequest extends GetRequest {
    private byte[] postData = null;

    public PostRequest(String u, byte[] data) {
        super(u);
        this.postData = data;
    }

    @Override
    public final int getMethod() {
        return 2;
    }

    @Override
    public final HttpEntity getEntity() {
        // With no data the POST goes out without a body.
        if (postData == null) {
            return null;
        }

        HttpEntity httpEntity = null;

        try {
            httpEntity = new ByteArrayEntity(postData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return httpEntity;
    }
}
