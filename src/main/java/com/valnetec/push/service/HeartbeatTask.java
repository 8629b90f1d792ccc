/*
 * Scheduled task of type 2 that, when both connected and initialized are set, queues a bodiless
 * heartbeat packet with id 1002 as a type 7 MessageTask; its delay is read from the cached beat
 * strategy each time. A static helper also broadcasts a send result as an Intent limited to one
 * receiving package.
 */
package com.valnetec.push.service;

import android.content.Context;
import android.content.Intent;

import com.valnetec.push.service.data.HeartbeatConfig;
import com.valnetec.push.service.util.CocoLog;

public class HeartbeatTask implements ServiceTask {
	private Context context;
	private int period;

	public HeartbeatTask(PackageHandler handler, Context con, int period) {
		this.context = con;
		this.period = period;
	}

	public HeartbeatTask() {
	}

	@Override
	public final int getType() {
		return 2;
	}

	@Override
	public final int getPeriod() {
		return this.period;
	}

	@Override
	public final long getNextDelay() {
		// The cached interval is in seconds, so 240 becomes 240000 ms; context is only set by the
		// three-argument constructor.
		HeartbeatConfig config = PushCache.loadBeatStrategy(context);
		int interval = config.getInterval();
		return interval * 1000;
	}

	@Override
	public final boolean execute() {
		CocoLog.debug("send heart beat request.");
		if(PushMessageHandler.connected && PushMessageHandler.initialized) {

			PushPacket packet = new PushPacket(1002,
					null);
			MessageTask task = new MessageTask(7, 0, 0, packet);
			TaskExecutor.execute(task);
		}
		// Returns true whether or not a heartbeat was queued.
		return true;
	}

	public static void sendActionBroadcast(Context ctx, String action,
			int sendFlag, int errorCode, int msgId, String packageBody,
			String receiver) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("send_flag", sendFlag);
		intent.putExtra("error_code", errorCode);
		intent.putExtra("msg_id", msgId);
		intent.putExtra("package_body", packageBody);
		// Limits delivery to receivers inside the given package.
		intent.setPackage(receiver);
		ctx.sendBroadcast(intent);
	}
}
