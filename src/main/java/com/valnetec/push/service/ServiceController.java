/*
 * Type 3 task whose execute sends the app register request, plus static controls for the push
 * connection. Stop and reconnect both close the connection and then reset, which notifies
 * CCPushService and cancels every PackageHandler task; reconnect then schedules a new task one
 * second out. Registration needs network, connected and initialized: it either queues a 1003
 * packet built from the cached register record or, with none cached, marks the client registered
 * and flushes the last packet; otherwise it retries after 3 seconds.
 */
package com.valnetec.push.service;

import android.content.Context;

import com.valnetec.push.service.data.ClientInfo;
import com.valnetec.push.service.protocol.DeviceMessenger;
import com.valnetec.push.service.util.CocoLog;
import com.valnetec.push.service.util.NetworkStateManager;

public class ServiceController implements ServiceTask {
	private Context context;
	/**
	 * Public and advanced by getNextDelay.
	 */
	public int period = 0;

	public ServiceController() {
	}

	public ServiceController(PackageHandler handler, Context con, int period) {
		this.context = con;
		this.period = period;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public int getPeriod() {
		return this.period;
	}

	// Back-off sequence in seconds: 1, 3, 5, 10, then 30.
	@Override
	public long getNextDelay() {
		// As in HttpTask, each call moves the field along the ladder, and values outside it jump
		// to 30.
		if (this.period == 0) {
			this.period = 1;
		} else if (this.period == 1) {
			this.period = 3;
		} else if (this.period == 3) {
			this.period = 5;
		} else if (this.period == 5) {
			this.period = 10;
		} else {
			this.period = 30;
		}

		return this.period * 1000;
	}

	@Override
	public boolean execute() {
		sendAppRegister(context);
		return false;
	}

	public static void stopService() {
		ConnectionManager.close();
		resetService();
	}

	public static void restartService() {
		if(NetworkStateManager.getInstance().getNetworkType()!="none"){
			// Queues task type 8 only when a network is present.
			TaskExecutor.execute(new MessageTask(8));
		}
	}

	public static void reconnect() {
		ConnectionManager.close();
		resetService();
		// The 1-second task is scheduled only after the handler's tasks have been cancelled.
		scheduleAlarm(1);
	}

	private static void resetService() {
		CCPushService.onSocketDisconnect();
		PackageHandler handler = PackageHandler
				.getInstance(CCPushService.appContext);
		handler.cancelAll();
	}

	public static void scheduleAlarm(int seconds) {
		PackageHandler handler = PackageHandler
				.getInstance(CCPushService.appContext);
		handler.updateTask(seconds);
	}

	public static void sendAppRegister(Context con) {
		CocoLog.debug("send app register request.");
		if (NetworkStateManager.getInstance().getNetworkType()!="none"&&PushMessageHandler.connected && PushMessageHandler.initialized) {
			ClientInfo info = PushCache.loadLastAppRegister(con);
			// A missing record or any action other than "register" takes the else branch.
			if (info != null && "register".equals(info.getAction())) {
				PushPacket packet = new PushPacket(1003,
						DeviceMessenger.encodeBody(
								1003, info));
				MessageTask task = new MessageTask(7, 0, 0,
						packet);
				TaskExecutor.execute(task);
			} else {
				CocoLog.info("coco push init succeed!");
				// Setting registered lets ConnectionManager.send pass packets that are not
				// register requests.
				PushMessageHandler.registered = true;
				CCPushService.sendLastPacket();
			}
		} else {
			// Retries after 3 seconds when any precondition is missing.
			scheduleAlarm(3);
		}
	}
}
