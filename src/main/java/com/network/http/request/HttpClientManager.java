/*
 * Runs each Request on its own RequestThread and delivers the outcome on one shared HandlerThread.
 * execute records the thread under its request id, and the thread posts a message holding
 * REQUEST_ID, SUCCESS and DATA. ResponseHandler then looks the thread up, removes it and calls its
 * callback.
 */
package com.network.http.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：HTTP请求管理，每个请求一个线程，结果回到ResponseHandler所在线程
 */
public final class HttpClientManager {
    private static HttpClientManager instance = null;

    private final Map<Integer, RequestThread> pending = new HashMap<Integer, RequestThread>();
    private final ResponseHandler handler;

    private HttpClientManager() {
        // One background looper serves all responses, so callbacks run there one at a time.
        HandlerThread thread = new HandlerThread("HttpResponse");
        thread.start();
        handler = new ResponseHandler(thread.getLooper());
    }

    /**
     * Synchronized, so concurrent first calls create only one manager and one response thread.
     */
    public static synchronized HttpClientManager getInstance() {
        if (instance == null) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    public void execute(Request request, ResponseCallback callback) {
        RequestThread thread = new RequestThread(request, handler, callback);
        // The entry is stored before the thread starts, so even an immediate reply finds it. The
        // handler thread also uses pending, hence the lock.
        synchronized (pending) {
            pending.put(request.getRequestId(), thread);
        }
        thread.start();
    }

    /**
     * Hands each result that RequestThread sends to the callback of its request.
     */
    public final class ResponseHandler extends Handler {
        ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            RequestThread thread;
            synchronized (pending) {
                // Removing rather than reading means a second message for the same id finds
                // nothing and is dropped.
                thread = pending.remove(data.getInt("REQUEST_ID"));
            }
            // Unknown or cancelled requests get no callback at all.
            if (thread == null || thread.isCancelled()) {
                return;
            }
            if (data.getBoolean("SUCCESS")) {
                thread.getCallback().onSuccess(data.getString("DATA"));
            } else {
                thread.getCallback().onFailure();
            }
        }
    }
}
