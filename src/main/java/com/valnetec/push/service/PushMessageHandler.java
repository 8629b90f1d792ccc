/*
 * Runs on the ExecuteThread handler and turns message codes into connection steps. Message 0 takes
 * the next server address and connects, 2 marks the link connected, 3 schedules a retry, and 4 and
 * 5 hand received packets to PackageHandler. Message 7 sends a packet, 8 sends the device init
 * packet, and 100 to 104 fire task timers. The static flags are shared: connected is set here,
 * initialized and registered come from server replies, and CCPushService.onSocketDisconnect clears
 * all three.
 */
package com.valnetec.push.service;

import android.content.Context;
import android.os.Message;

import com.valnetec.push.service.data.DeviceToken;
import com.valnetec.push.service.data.ServerAddress;
import com.valnetec.push.service.protocol.DeviceMessenger;
import com.valnetec.push.service.protocol.ServerListFetcher;
import com.valnetec.push.service.util.CocoLog;
import com.valnetec.push.service.util.NetworkStateManager;

import java.util.ArrayList;
import java.util.List;

public final class PushMessageHandler {
	// connect:表示和push server是否连接
	// registered:表示在push server上是否注册过
	// initialized 表示socket是否初始化成功
	public static volatile boolean connected = false, registered = false, initialized = false;
	// 服务器列表
	public static volatile List<ServerAddress> serverList = null;

	public static void handle(Message msg) {
		CocoLog.debug("CCExecute.handle() message.what=" + msg.what);
		switch (msg.what) {
		case 0:// 连接初始化
			CocoLog.debug("execute on init");
			if (NetworkStateManager.getInstance().getNetworkType() != "none") {
				// The list is refilled only when empty.
				if (serverList == null || serverList.size() == 0) {
					ServerListFetcher.getInstance(CCPushService.appContext).fetchServerList();
					serverList = PushCache.loadServerList(CCPushService.appContext);
					// 没有缓存的列表为空，或者获取到的列表为空时，使用内置标志列表
					if (serverList == null || serverList.size() <= 0) {
						serverList = new ArrayList<ServerAddress>();
						// A single built-in address is used when neither the fetch nor the cache
						// yields any.
						serverList.add(new ServerAddress("203.0.113.10", 8081));
					}
				}
				// 连接服务器
				if (serverList != null && serverList.size() > 0) {
					ServerAddress address = serverList.get(0);
					// Each attempt consumes the head, so a later message 0 after a failure tries
					// the next entry; a successful init in PackageHandler clears the list.
					serverList.remove(0);
					ConnectionManager.connect(address.getHost(), address.getPort());
				}
			}
			break;

		case 2:// 成功连接服务器之后设置connected状态
			CocoLog.debug("execute connect succ");
			connected = true;
			ServiceController.restartService();
			break;

		case 3: // 连接失败，设置重试间隔
			CocoLog.debug("execute connect failed");
			ServiceController.scheduleAlarm(1);
			break;

		case 4: // 收到服务器推送信息
			CocoLog.debug("execute receive message");
			PackageHandler.handlePacket((PushPacket) msg.obj);
			break;

		case 5: // 收到服务器心跳信息
			CocoLog.debug("execute heartbeat");
			PackageHandler.handlePacket((PushPacket) msg.obj);
			break;

		case 7:// 向服务器发送信息
			CocoLog.debug("execute client message");
			ConnectionManager.send((PushPacket) msg.obj);
			break;

		case 8: // 向服务器发送初始化信息
			// 向服务器发送客户端设备信息
			CocoLog.debug("execute send init msg");
			if (NetworkStateManager.getInstance().getNetworkType() != "none") {
				Context context = CCPushService.appContext;
				DeviceToken token = new DeviceToken();
				token.setCkId(DeviceInfo.getDeviceId(context));
				token.setDvId(DeviceInfo.getUniqueId(context));
				token.setSdkVersion("0.1.6");
				PushPacket loginPacket = new PushPacket(1001,
						DeviceMessenger.encodeBody(1001, token));
				// A failed send schedules alarm 4, the same path a rejected init reply takes.
				if (!ConnectionManager.send(loginPacket)) {
					CocoLog.debug("init failed");
					ServiceController.scheduleAlarm(4);

				}
			}
			break;

		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
			// Subtracting 100 undoes scheduleTimer's offset; for example, what 102 reschedules
			// task type 2, a HeartbeatTask in createTask.
			PackageHandler.getInstance(CCPushService.appContext).rescheduleTask(msg.what - 100);
			break;
		default:
			break;
		}
	}
}
