/*
 * Keeps one shared socket client thread for the push connection, creating or replacing it on
 * connect, and sends packets through it only when the PushMessageHandler flags allow. Message id
 * 1001 needs only the connected flag, other ids need connected plus registered, and a 1003 packet
 * whose JSON action is "register" needs initialized instead of registered. Async sends and connect
 * outcomes are queued as MessageTask items on TaskExecutor's single thread, and close drops the
 * flag and the client together.
 */
package com.valnetec.push.service;

import android.text.TextUtils;
import android.util.Log;

import com.valnetec.push.service.util.CocoLog;
import com.valnetec.push.service.util.NetworkStateManager;

import org.json.JSONObject;

public final class ConnectionManager {

	private static PushSocketClient transport = null;

	/**
	 * The client thread is started before connect is called on it; a live thread from an earlier
	 * call is reused rather than replaced.
	 */
	public static void connect(String ip, int port) {
		if (transport == null) {
			transport = new PushSocketClient();
			transport.start();
			CocoLog.debug("connect connect ip:mCCTrans");
			transport.connect(ip, port);
		} else {
			CocoLog.debug("connect connect ip:mCCTrans 222");
			// Thread.start() throws if the thread has already run, so a finished thread is replaced
			// by a new one.
			if (!transport.isAlive()) {
				transport = new PushSocketClient();
				transport.start();
			}
			CocoLog.debug("connect connect ip:mCCTrans 222333");
			transport.connect(ip, port);
		}
	}

	public static boolean send(PushPacket packet) {
		if (packet == null) {
			CocoLog.debug("send message pack = null");
			return false;
		}

		CocoLog.debug("send message MsgId=" + packet.getMsgId() + ", data="
				+ packet.getData());

		boolean sendState = false;
		// Id 1001 skips the registration checks and goes out as soon as the connected flag is set.
		if (packet != null && 1001 == packet.getMsgId()) {
			if (PushMessageHandler.connected) {
				CocoLog.debug("send message send init");
				Log.e("flx","发送消息 ： MsgId=" + packet.getMsgId() + ", data="
						+ packet.getData());
				// transport is non-null whenever connected is true; close() clears both.
				sendState = transport.send(packet.toBytes());
			}
		} else {
			// Every other id defaults to requiring registered.
			boolean initReceived = PushMessageHandler.registered;
			CocoLog.debug("send message init");
			if (1003 == packet.getMsgId()) {
				String message = packet.getData();
				if (!TextUtils.isEmpty(message)) {
					try {
						JSONObject json = new JSONObject(message);
						if (json.has("action")) {
							String action = json
									.getString("action");
							// For example, id 1003 with data {"action":"register"} is checked
							// against initialized, so the register request can go out before
							// registered has been set.
							if ("register".equals(action)) {
								initReceived = PushMessageHandler.initialized;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (!PushMessageHandler.connected) {
				CocoLog.debug("send message error connect");
			} else if (!initReceived) {
				CocoLog.debug("send message error init");
			} else {
				CocoLog.debug("send message send");
				sendState = transport.send(packet.toBytes());// 通过Socket发送消息。
			}

			if (!sendState) {
				CocoLog.debug("send message failed");
			}
		}
		// False whenever a gate failed or the transport reported failure.
		return sendState;
	}

	/**
	 * Null packets are dropped without logging; others are queued as task type 4 and sent later on
	 * the executor thread.
	 */
	public static void sendAsync(PushPacket packet) {
		if (packet != null) {
			MessageTask task = new MessageTask(4, 0, 0,
					packet);
			TaskExecutor.execute(task);
		}
	}

	public static void onConnectSucceed() {
		MessageTask task = new MessageTask(2);
		TaskExecutor.execute(task);
		CocoLog.debug("coco push connect succeed!");
	}

	public static void onConnectFail() {
		MessageTask task = new MessageTask(3);
		TaskExecutor.execute(task);
		CocoLog.debug("push connect fail");
	}

	/**
	 * A network type of "none" stops the service; any other type triggers a reconnect.
	 */
	public static void onReconnect() {
		if (NetworkStateManager.getInstance().getNetworkType()!="none") {

			CocoLog.debug("on reconnect " +  NetworkStateManager
					 .getInstance().getNetworkType());
			ServiceController.reconnect();
		} else {
			CocoLog.debug("on close connect " +  NetworkStateManager
					 .getInstance().getNetworkType());
			ServiceController.stopService();
		}
	}

	public static void close() {
		// The flag is cleared first so send rejects packets from here on, and the client is nulled
		// so the next connect builds a fresh thread.
		PushMessageHandler.connected = false;
		if (transport != null) {
			transport.shutdown();
			transport = null;
		}
	}

}
