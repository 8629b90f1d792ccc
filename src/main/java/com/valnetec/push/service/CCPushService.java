/*
 * Runs the push client as a sticky Android service that owns the outgoing packet queue and starts
 * the connection. On creation it stores the app context, loads the cached queue, registers a
 * connectivity receiver and, when a network exists, posts message 0 so PushMessageHandler
 * connects. onStartCommand reads the "command" extra: 0 notifies an app and registers it, 1 queues
 * a packet under a fresh sequence and persists it, and 3 opens an app and logs a click.
 * PackageHandler calls removePacket and sendLastPacket as server replies arrive. Each send becomes
 * message 7 on the ExecuteThread handler.
 */
package com.valnetec.push.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.valnetec.CCAnalyse;
import com.valnetec.analyse.Logger;
import com.valnetec.push.service.protocol.DeviceMessenger;
import com.valnetec.push.service.util.CocoLog;
import com.valnetec.push.service.util.NetworkStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CCPushService extends Service {
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;

	// 定义一个应用程序上下文
	public static volatile Context appContext = null;
	/** 等待发送的应用列表程队列 */
	private static volatile ArrayList<PushPacket> packetQueue = null;
	/** 包序列，每次调用递增 */
	private static volatile int sequence = 0;

	/**
	 * 生成包序列
	 * 
	 * @return 序列值
	 */
	public static synchronized int nextSequence() {
		// Pre-increment, so the first value handed out is 1; synchronized so two callers never
		// receive the same number.
		return ++sequence;
	}

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
				networkInfo = connectivityManager.getActiveNetworkInfo();

				// Only a change reported by NetworkStateManager goes further, so a repeated
				// broadcast for the same network triggers no reconnect.
				if (!NetworkStateManager.getInstance().updateNetworkState(networkInfo))
					return; // 网络状态没有变化

				// With no active network, or an unavailable one, the service is stopped instead of
				// reconnecting.
				if (networkInfo == null || !networkInfo.isAvailable()) {
					ServiceController.stopService();
					return;
				}
				ServiceController.reconnect();
			}
		}
	};

	/**
	 * 发送队列中最后一条消息
	 */
	public static synchronized void sendLastPacket() {
		// Relies on onCreate having loaded packetQueue before any caller arrives.
		if (packetQueue.size() != 0) {
			if (PushMessageHandler.registered) {
				// Takes the newest entry, the tail, and leaves it queued; it is removed only when
				// PackageHandler sees the reply and calls removePacket with its seq.
				PushPacket pack = packetQueue.get(packetQueue.size() - 1);
				// Message 7 carries the packet to PushMessageHandler, which hands it to
				// ConnectionManager.send.
				TaskExecutor.execute(new MessageTask(7, 0, 0, pack));
			}
		}
	}

	/**
	 * 删除队列中指定序列ID的包对象
	 * 
	 * @param seq
	 *            包序列
	 */
	public static synchronized void removePacket(int seq) {
		// Only the first packet with a matching seq is removed; an unknown seq leaves both the
		// queue and the cache untouched.
		for (int i = 0; i < packetQueue.size(); i++) {
			PushPacket p = packetQueue.get(i);
			if (p.getSeq() == seq) {
				packetQueue.remove(i);
				// Persists the shortened queue so that a restart reloads only packets still
				// unanswered.
				PushCache.saveCachePackages(appContext, packetQueue);
				return;
			}
		}
	}

	@Override
	public void onCreate() {
		CocoLog.info("coco push service onCreate!");
		appContext = getApplicationContext();
		Logger.disableLogging(false);
		CCAnalyse.initContext(getApplicationContext(), "YOUR_APP_ID", "");
		CCAnalyse.onEvent("cc_push_service_oncreate", true);

		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo();
		// Seeds NetworkStateManager with the start-up state, so the first connectivity broadcast
		// is compared against it.
		NetworkStateManager.getInstance().updateNetworkState(networkInfo);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, mFilter);

		// 文件缓存
		CocoLog.debug("load cache package");
		// Must run before any command 1 adds to the queue, since that path and sendLastPacket
		// assume the list exists.
		packetQueue = PushCache.loadCachePackages(CCPushService.this);

		// 启动连接操作
		CocoLog.debug("start connect");
		// Message 0 makes PushMessageHandler pick a server and connect; with type "none" the
		// connectivity receiver starts it later.
		if (NetworkStateManager.getInstance().getNetworkType() != "none") {
			CocoLog.debug("start connect");
			TaskExecutor.execute(new MessageTask(0));
		}
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			CocoLog.debug("push service onStartCommand. intent==null, FilesDir=" + appContext.getFilesDir());
			// A null intent arrives when the system restarts the sticky service, so no command is
			// dispatched.
			return START_STICKY;
		}

		int cmd = intent.getIntExtra("command", -1);
		boolean enabledLog = intent.getBooleanExtra("debug", false);
		// Each command resets the debug flag from its own "debug" extra, which defaults to false.
		CocoLog.setDebugEnabled(enabledLog);
		CocoLog.debug("command==" + cmd);
		switch (cmd) {
		case 0:
			/** 注册应用 */
			String appPackage = intent.getStringExtra("apppackage");
			if (appPackage != null && appPackage.length() != 0) {
				// The broadcast goes to the named package only and carries push_version.
				Intent upGrade = new Intent();
				upGrade.setAction("com.valnetec.push.service.action.UPDATE");
				upGrade.setPackage(appPackage);
				upGrade.putExtra("push_version",
						16000);
				sendBroadcast(upGrade);
			}
			DeviceMessenger.getInstance(appContext).uploadDeviceInfo();
			// Registration is sent now only when both flags are set; otherwise the 1001 init reply
			// in PackageHandler sends it later.
			if (PushMessageHandler.connected && PushMessageHandler.registered)
				ServiceController.sendAppRegister(appContext);
			break;
		case 1:
			Bundle bd = intent.getExtras();
			PushPacket pack = null;
			if (bd != null)
				pack = (PushPacket) bd.get("package");
			if (pack != null) {
				// Replaces the random seq set by the PushPacket constructor with the service
				// counter, which removePacket later matches against the reply's seq.
				pack.setSeq(nextSequence());
				synchronized (CCPushService.class) {
					packetQueue.add(pack);
					PushCache.saveCachePackages(CCPushService.this, packetQueue);
				}
				// Sends at once only when this is the sole queued packet; otherwise it waits for
				// sendLastPacket after a reply.
				if (PushMessageHandler.registered && packetQueue.size() == 1)
					TaskExecutor.execute(new MessageTask(7, 0, 0, pack));
			}
			break;
		case 3:
			try {
				String pkg = intent.getStringExtra("package");
				String appId = intent.getStringExtra("appId");
				String msgId = intent.getStringExtra("msgId");
				Intent intentA = new Intent(Intent.ACTION_MAIN);
				intentA.addCategory(Intent.CATEGORY_LAUNCHER);
				intentA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Any failure here, such as a missing package or launcher activity, is caught and
				// printed, and no click event is logged.
				ComponentName componentName = new ComponentName(pkg, DeviceInfo.getLauncherActivity(appContext, pkg));
				intentA.setComponent(componentName);
				startActivity(intentA);
				Map<String, Object> attributes = new HashMap<String, Object>();
				attributes.put("appId", appId);
				attributes.put("msgId", msgId);
				CCAnalyse.onEvent("cc_push_notification_onclick", attributes, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return START_STICKY;
	}

	/**
	 * socket连接断开时，清除待处理消息并重置连接状态。
	 */

	public static void onSocketDisconnect() {
		CocoLog.debug("CCPushService :push service.onSocketDisConnect.");
		Handler handler = ExecuteThread.getHandler();
		// Clears messages 0 to 7 from the handler; task timers posted as 100 to 104 stay pending.
		for (int i = 0; i <= 7; i++) {
			handler.removeMessages(i);
		}
		// Clearing all three flags makes sending and registration wait for a new connect and init
		// cycle.
		PushMessageHandler.initialized = false;
		PushMessageHandler.registered = false;
		PushMessageHandler.connected = false;
	}

	@Override
	public void onDestroy() {
		CocoLog.info("push service.onDestroy.");
		// Task timers are cancelled before the connection is closed.
		PackageHandler.getInstance(appContext).cancelAll();
		ConnectionManager.close();
		super.onDestroy();
		unregisterReceiver(networkReceiver);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
