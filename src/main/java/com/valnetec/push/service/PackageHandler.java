/*
 * Dispatches packets from the push server by message id and runs the periodic service tasks.
 * handlePacket decodes each body with DeviceMessenger, then updates PushMessageHandler flags,
 * saves heartbeat settings, drives app registration, broadcasts results to the target app and
 * advances CCPushService's queue. A 1006 push is acknowledged and may be shown as a notification.
 * The singleton keeps a list of ServiceTasks: updateTask replaces a type's task and posts a
 * delayed message numbered type plus 100. PushMessageHandler routes that message back to
 * rescheduleTask, which runs the task and posts its next delay.
 */
package com.valnetec.push.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valnetec.CCAnalyse;
import com.valnetec.push.service.data.BindResult;
import com.valnetec.push.service.data.HeartbeatConfig;
import com.valnetec.push.service.data.PushMessage;
import com.valnetec.push.service.data.PushStatus;
import com.valnetec.push.service.data.RegisterResult;
import com.valnetec.push.service.data.ResponseMessage;
import com.valnetec.push.service.data.RetryConfig;
import com.valnetec.push.service.data.TagResult;
import com.valnetec.push.service.protocol.DeviceMessenger;
import com.valnetec.push.service.util.CocoLog;
import com.valnetec.push.service.util.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理返回包
 * 
 */
public class PackageHandler {
	private static PackageHandler instance = null;
	private Context context;
	private ArrayList<ServiceTask> taskList = null;

	public PackageHandler() {
	}

 	/**
	 * 处理push server发送过来的包
	 * 
	 * @param pack
	 *            消息包
	 */
	public static void handlePacket(PushPacket pack) {
		if (pack == null) {
			CocoLog.error("CCPackageHandler.handle() pack==null");
			return;
		}
		// Ids 1001 to 1006 are handled; any other id is ignored.
		switch (pack.getMsgId()) {
		// 初始化返回包
		case 1001: {
			CocoLog.debug("message init");
			PushStatus initResponse = (PushStatus) DeviceMessenger.decodeBody(1001,
					pack.getData());
			// Only a decoded body with retCode 0 counts as success; a null body or a nonzero code
			// schedules alarm 4 instead.
			if (initResponse != null && initResponse.getRetCode() == 0) {
				PushMessageHandler.initialized = true;
				// 成功初始化成功,既可以清理掉所有连接服务器缓存
				PushMessageHandler.serverList.clear();
				// 保存sessionKey
				SessionHelper.prepare(CCPushService.appContext);
				// initResponse is non-null inside this branch, so a config is always built.
				HeartbeatConfig heartConfig = initResponse != null ? new HeartbeatConfig() : null;
				if (heartConfig != null) {
					heartConfig.setInterval(initResponse.getInterval());
					heartConfig.setTimeout(initResponse.getTimeout());
					heartConfig.setRetrys(initResponse.getRetrys());
				}
				// Persists the interval, timeout and retry count carried in the init reply.
				PushCache.saveBeatStrategy(CCPushService.appContext, heartConfig);
				// 发起app注册消息
				ServiceController.sendAppRegister(CCPushService.appContext);
				// 启动心跳
				ServiceController.scheduleAlarm(2);
			} else {
				CocoLog.info("coco push init failed!");
				ServiceController.scheduleAlarm(4);
			}
			break;
		}
			// 心跳包返回
		case 1002: {
			CocoLog.debug("message heart beat");
			RetryConfig heartBeatResponse = (RetryConfig) DeviceMessenger
					.decodeBody(1002, pack.getData());
			// A body that fails to decode leaves the saved heartbeat strategy unchanged.
			if (heartBeatResponse != null) {
				// 保存sessionKey
				SessionHelper.prepare(CCPushService.appContext);
				// 保存心跳策略
				HeartbeatConfig heartConfig = heartBeatResponse != null ? new HeartbeatConfig() : null;
				if (heartConfig != null) {
					heartConfig.setInterval(heartBeatResponse.getInterval());
					heartConfig.setTimeout(heartBeatResponse.getTimeout());
					heartConfig.setRetrys(heartBeatResponse.getRetrys());
				}
				PushCache.saveBeatStrategy(CCPushService.appContext, heartConfig);
			}
			break;
		}
		case 1003: { // 设置app状态
			CocoLog.debug("message set app state");
			BindResult appStateResponse = (BindResult) DeviceMessenger.decodeBody(
					1003, pack.getData());
			if (appStateResponse != null) {
				// Register replies walk the pending registrations one at a time. Example: with
				// apps A and B pending, A's reply removes A and B is sent; B's reply removes B,
				// nothing remains, registered becomes true and the queue is flushed.
				if ("register".equals(appStateResponse.getAction())) {
					if (appStateResponse.getRetCode() == 0
							&& PushCache.removeAppRegister(CCPushService.appContext, appStateResponse.getAppId())) {
						if (PushCache.loadLastAppRegister(CCPushService.appContext) != null)
							ServiceController.sendAppRegister(CCPushService.appContext);
						else {
							CocoLog.info("coco push init succeed!");
							PushMessageHandler.registered = true;
							// 注册成功，立即发送高速缓存中的队列
							CCPushService.sendLastPacket();
						}
					} else {
						// On failure, or when the appId was not removed, a stored pending
						// registration is sent again.
						if (PushCache.loadLastAppRegister(CCPushService.appContext) != null)
							ServiceController.sendAppRegister(CCPushService.appContext);
					}
				} else {
					// Other actions decode the body again, forward it to the app it names, then
					// drop the queued packet with this reply's seq and send the next one.
					BindResult result = (BindResult) DeviceMessenger.decodeBody(
							1003, pack.getData());
					HeartbeatTask.sendActionBroadcast(CCPushService.appContext,
							"com.valnetec.push.service.action.RECEIVE", 2, 0, pack.getMsgId(),
							pack.getData(), result.getPkg());
					CCPushService.removePacket(pack.getSeq());
					CCPushService.sendLastPacket();
				}
			}
			break;
		}
		case 1004: { // 设置tags
			CocoLog.debug("message set tags");
			TagResult tagResponse = (TagResult) DeviceMessenger.decodeBody(1004,
					pack.getData());
			if (tagResponse != null)
				HeartbeatTask.sendActionBroadcast(CCPushService.appContext, "com.valnetec.push.service.action.RECEIVE", 2,
					0, pack.getMsgId(), pack.getData(), tagResponse.getPkg());
			// Removal and the next send run even if the body failed to decode, so a bad reply
			// still clears its queued packet.
			CCPushService.removePacket(pack.getSeq());
			CCPushService.sendLastPacket();
			break;
		}
		case 1005: { // 设置别名
			CocoLog.debug("message set alias");
			RegisterResult aliasresponse = (RegisterResult) DeviceMessenger.decodeBody(
					1005, pack.getData());
			if (aliasresponse != null)
				HeartbeatTask.sendActionBroadcast(CCPushService.appContext, "com.valnetec.push.service.action.RECEIVE", 2,
					0, pack.getMsgId(), pack.getData(), aliasresponse.getPkg());
			// As with tags, the queued alias request is dropped by seq whatever the decode result.
			CCPushService.removePacket(pack.getSeq());
			CCPushService.sendLastPacket();
			break;
		}
		case 1006: {
			CocoLog.debug("message push");
			PushMessage ccbodyPushResponse = (PushMessage) DeviceMessenger.decodeBody(
					1006, pack.getData());
			if (ccbodyPushResponse != null) {
				CocoLog.debug("receive push msg. title=" + ccbodyPushResponse.getTitle() + ", msg="
						+ ccbodyPushResponse.getMsg() + ", appMsg=" + ccbodyPushResponse.getAppmsg());
				Map<String, Object> attributes = new HashMap<String, Object>();
				attributes.put("appId", ccbodyPushResponse.getAppId());
				attributes.put("msgId", ccbodyPushResponse.getMsgId());
				CCAnalyse.onEvent("cc_push_receive_push", attributes, true);
				// 回执包推送消息
				CocoLog.debug("send feedback push msg request.");
				// The ack is sent only while connected and initialized; otherwise the push is
				// still processed but not acknowledged.
				if (PushMessageHandler.connected && PushMessageHandler.initialized) { // 如果已经连接成功
					ResponseMessage response = new ResponseMessage();
					response.setAppId(ccbodyPushResponse.getAppId());
					response.setContext(ccbodyPushResponse.getContext());
					response.setMsgId(ccbodyPushResponse.getMsgId());
					response.setRetCode(0);
					response.setRetMsg("success.");
					PushPacket pushMessagePkgResponse = new PushPacket(1006,
							DeviceMessenger.encodeBody(1006, response));
					// The ack reuses the incoming packet's seq instead of the random one set by
					// the constructor.
					pushMessagePkgResponse.setSeq(pack.getSeq());
					TaskExecutor.execute(new MessageTask(7, 0, 0, pushMessagePkgResponse));
				}
				// 展示通知栏
				if (!TextUtils.isEmpty(ccbodyPushResponse.getPkg())) {
					boolean isAPPExist =  DeviceInfo.isPackageInstalled(CCPushService.appContext,
							ccbodyPushResponse.getPkg()); // 目标应用是否存在
					if (!TextUtils.isEmpty(ccbodyPushResponse.getMsg())) {
						// The notification is suppressed when the target app is not installed or
						// is on top, and the reason is added to the analytics attributes.
						if (!isAPPExist) { // 应用不存在
							attributes.put("reason", "not exist");
							CocoLog.debug("Receive notification push msg. Target app is foreground. title="
									+ ccbodyPushResponse.getTitle());
							CCAnalyse.onEvent("cc_push_not_show_notification", attributes, true);
						} else if (DeviceInfo.isAppOnTop(CCPushService.appContext,
								ccbodyPushResponse.getPkg())) { // 应用处于前台运行
							attributes.put("reason", "foreground");
							CocoLog.debug("Receive notification push msg. Target app is Running. title="
									+ ccbodyPushResponse.getTitle());
							CCAnalyse.onEvent("cc_push_not_show_notification", attributes, true);
						} else {
							// 展示通知
							CCAnalyse.onEvent("cc_push_show_notification", attributes, true);
							// An empty title falls back to the target app's label.
							if (TextUtils.isEmpty(ccbodyPushResponse.getTitle())) { // 如果没有标题，则拿目标应用的名字作为title
								ccbodyPushResponse.setTitle(DeviceInfo.getAppLabel(CCPushService.appContext,
										ccbodyPushResponse.getPkg()));
							}
							Intent intent = new Intent();
							intent.setAction("com.valnetec.push.service.action.notification.SHOW");
							intent.putExtra("notify_title", ccbodyPushResponse.getTitle());
							intent.putExtra("notify_text", ccbodyPushResponse.getMsg());
							intent.putExtra("package", ccbodyPushResponse.getPkg());
							intent.putExtra("notify_Appid", ccbodyPushResponse.getAppId());
							intent.putExtra("notify_Msgid", ccbodyPushResponse.getMsgId());
							// Limited to the target package, which must handle the SHOW action to
							// display the notification.
							intent.setPackage(ccbodyPushResponse.getPkg());
							CCPushService.appContext.sendBroadcast(intent);
						}
					}
					// 透传消息只记录日志
					if (!TextUtils.isEmpty(ccbodyPushResponse.getAppmsg())) {
						CocoLog.debug("Receive pass-through push msg. appMsg=" + ccbodyPushResponse.getAppmsg());
					}
				}
			} else {
				CocoLog.error("receive push msg. ret=null");
			}
			break;
		}
		default:
			break;
		}
	}

	private PackageHandler(Context context) {
		taskList = new ArrayList<ServiceTask>();
		this.context = context;
	}

	/**
	 * 获取CCPackageHandler单一实例的引用
	 * 
	 * @param context
	 * @return CCPackageHandler对象
	 */
	public synchronized static PackageHandler getInstance(Context context) {
		// The context from the first call is kept; later calls ignore theirs.
		if (instance == null)
			instance = new PackageHandler(context);
		return instance;
	}

	/**
	 * 设置线程任务的定时通知
	 * 
	 * @param taskType
	 *            任务类型
	 * @param timer
	 *            延迟时间
	 */
	private static void scheduleTimer(int taskType, long timer) {
		// Removing before posting keeps at most one pending timer per task type; for example, type
		// 2 uses what 102.
		ExecuteThread.getHandler().removeMessages(taskType + 100);
		ExecuteThread.getHandler().sendEmptyMessageDelayed(taskType + 100, timer);
	}

	/**
	 * 创建指定类型的任务
	 * 
	 * @param taskType
	 *            任务类型
	 * @param timer
	 * @return @see ServiceTask
	 */
	public ServiceTask createTask(int taskType, int timer) {
		// Unknown types return null, which updateTask treats as nothing to schedule.
		switch (taskType) {
		case 0:
			return new HttpTask(this, context, timer);
		case 1:
			return new PushCache(this, context, timer);
		case 2:
			return new HeartbeatTask(this, context, timer);
		case 3:
			return new ServiceController(this, context, timer);
		case 4:
			return new DeviceInfo(this, context, timer);
		default:
			return null;
		}
	}

	/**
	 * 更新指定类型的任务
	 * 
	 * @param taskType
	 *            任务类型
	 */
	public synchronized void updateTask(int taskType) {
		if (taskType == -1)
			return;
		ServiceTask task = null;
		int timer = 0;
		// The old task's period is carried into its replacement; when no task of this type is
		// found, the new task gets 0.
		if(taskList!=null){
			for (ServiceTask task0 : taskList) {
				if (task0.getType() == taskType) {
					timer = task0.getPeriod();
					task = task0;
					break;
				}
			}
		}
		if (null != task)
			taskList.remove(task);

		task = createTask(taskType, timer);
		if (task != null) {
			if(taskList==null)
				return;
			if(taskList.contains(task))
				return ;
			try{
				taskList.add(task);
				long nextDelay = task.getNextDelay();

				// A non-positive delay leaves the task listed with no timer, so no timer runs it
				// until it is updated again.
				if (nextDelay <= 0)
				return;

				scheduleTimer(task.getType(), nextDelay);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取消所有任务
	 */
	public synchronized void cancelAll() {
		for (ServiceTask task : taskList) {
			if (task != null) {
				int type = task.getType();
				// Only timers of listed types are removed, then the list is emptied.
				ExecuteThread.getHandler().removeMessages(type + 100);
			}
		}
		taskList.clear();
	}

	/**
	 * 重新设置指定类型的任务
	 * 
	 * @param taskType
	 *            任务类型
	 */
	public synchronized void rescheduleTask(int taskType) {
		if (taskType == -1)
			return;
		for (ServiceTask task : taskList) {
			if (task.getType() == taskType) {
				// A task that reports it did not execute gets no new timer, which ends its
				// periodic cycle until updateTask runs again.
				boolean executed = task.execute();
				if (!executed)
					break;
				long nextDelay = task.getNextDelay();
				if (nextDelay <= 0)
					break;
				// Only the first task of the matching type runs and gets rescheduled.
				scheduleTimer(task.getType(), nextDelay);
				break;
			}
		}
	}

}
