/*
 * Runs one Request on its own thread with a fresh Apache HttpClient and reports the outcome as a
 * Bundle inside a Message sent to the given handler. run picks HttpGet or HttpPost from the
 * request's method code, reads the body only for a 200 reply, and maps any exception to status
 * 400. The callback and the cancelled flag are stored with the request and exposed through getters
 * for whoever handles the message. The client is created anew in each run, and its connection
 * manager is shut down at the end.
 */
package com.network.http.request;

import android.os.Bundle;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 类说明：请求线程
 */
public final class RequestThread extends Thread {
    private Request request = null;
    private HttpClientManager.ResponseHandler handler = null;
    private ResponseCallback callback = null;
    private boolean cancelled = false;
    private HttpClient client = null;

    public RequestThread(Request r, HttpClientManager.ResponseHandler h, ResponseCallback callback) {
        this.request = r;
        this.handler = h;
        this.callback = callback;
    }

    @Override
    public final void run() {

        //20S超时
        final int CONNECTION_TIMEOUT = 20000;
        final int SOCKET_TIMEOUT = 20000;
        // Connecting and waiting for data each give up after 20 seconds; a timeout surfaces as an
        // IOException and is reported below as status 400. TCP_NODELAY sends small requests
        // without a batching delay.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);
        client = new DefaultHttpClient(httpParameters);

        //回馈信息
        int requestID = this.request.getRequestId();
        // These are the values reported if nothing succeeds; on any exception the catches replace
        // the status with 400.
        int httpStatusCode = 0;
        boolean flagSuccess = false;
        String flagData = "";
        try {

            HttpResponse response = null;

            // Any other method code leaves response null, and reading its status line then throws.
            // The generic catch reports that case as status 400.
            switch (this.request.getMethod()) {
                case 1:
                    HttpGet httpGet = new HttpGet(this.request.getUrl());
                    response = client.execute(httpGet);
                    break;
                case 2:
                    HttpPost httpPost = new HttpPost(this.request.getUrl());
                    httpPost.setEntity(this.request.getEntity());
                    response = client.execute(httpPost);
                    break;
                default:
                    break;
            }

            httpStatusCode = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success. For example, a 404 reply is reported as
            // STATUS_CODE 404, SUCCESS false and empty DATA, and its body is never read.
            flagSuccess = httpStatusCode == HttpStatus.SC_OK;
            HttpLog.logDebug("http ret status code " + httpStatusCode);

            if (flagSuccess) {
                HttpEntity httpEntity = response.getEntity();
                // A 200 reply with no entity still reports success, with DATA left as the empty
                // string.
                if (httpEntity != null) {
                    flagData = EntityUtils.toString(httpEntity);
                    HttpLog.logDebug("http ret " + flagData);
                }
            }

        } catch (ClientProtocolException e) {
            // Any thrown failure, including a timeout, is reported as status 400 with empty DATA,
            // whatever the server may have sent.
            httpStatusCode = 400;
            flagSuccess = false;
            HttpLog.logError("http exception " + e.getMessage());
        } catch (IOException e) {
            httpStatusCode = 400;
            flagSuccess = false;
            HttpLog.logError("http exception " + e.getMessage());
        } catch (Exception e) {
            httpStatusCode = 400;
            flagSuccess = false;
            HttpLog.logError("http exception " + e.getMessage());
        }

        // REQUEST_ID lets whoever handles the message match it to the Request that started it.
        Bundle data = new Bundle();
        data.putInt("REQUEST_ID", requestID);
        data.putInt("STATUS_CODE", httpStatusCode);
        data.putBoolean("SUCCESS", flagSuccess);
        data.putString("DATA", flagData);

        // Without a handler the result is dropped, but the connection manager is still shut down
        // below.
        if (this.handler != null) {
            Message msg = new Message();
            msg.setData(data);
            this.handler.sendMessage(msg);
        }

        // Releases the connections of this run's private client; nothing else holds a reference to
        // it.
        client.getConnectionManager().shutdown();

    }

    public final Request getRequest() {
        return request;
    }

    /**
     * This is stored with the request but is not called inside run, so the code handling the
     * message can fetch it here.
     */
    public final ResponseCallback getCallback() {
        return callback;
    }

    /**
     * Starts false, and nothing in this class changes it.
     */
    public final boolean isCancelled() {
        return cancelled;
    }
}
