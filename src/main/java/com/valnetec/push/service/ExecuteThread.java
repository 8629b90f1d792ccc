/*
 * Lazily builds one shared Handler on a background HandlerThread. getHandler starts the thread on
 * first use and is synchronized, so all callers post to the same ordered queue.
 */
package com.valnetec.push.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class ExecuteThread {
	private static HandlerThread executeThread = new HandlerThread("ExecuteThread");	//处理消息
	private static Handler executeHandler = null;	//处理消息
	public static synchronized Handler getHandler(){
		if(null==executeHandler){
			if(!executeThread.isAlive())
				executeThread.start();
			if(null==executeThread)
				executeThread = new HandlerThread("ExecuteThread");
			Looper looper = executeThread.getLooper();
			executeHandler = new ExecuteHandler(looper);
		}
		return executeHandler;
	}
}
