package com.network.http.request;

/**
 * 类说明：HTTP请求返回类
 */
public interface ResponseCallback {
    /**
     * 请求成功以后调用
     *
     * @param responseBody 返回的数据
     */
    public void onSuccess(String responseBody);

    /**
     * 请求失败调用
     */
    public void onFailure();
}
