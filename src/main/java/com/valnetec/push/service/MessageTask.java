/*
 * Runnable that, when run, posts one message to the ExecuteThread handler: either just a what
 * code, or a prebuilt message carrying arg1, arg2 and a packet.
 */
package com.valnetec.push.service;

import android.os.Handler;
import android.os.Message;

public final class MessageTask implements Runnable {
	private int what=0;
	private Message message=null;
	MessageTask(int what){
		this.what=what;
	}
	MessageTask(int what,int arg1,int arg2,Object object){
		message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = object;
	}
	public final void run() {
		Handler handler = ExecuteThread.getHandler();
		if(message!=null)
			handler.sendMessage(message);
		else{
			Message msg = new Message();
			msg.what = what;
			handler.sendMessage(msg);
		}
	}
}
