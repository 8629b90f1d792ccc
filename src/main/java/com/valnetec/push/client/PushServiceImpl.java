/*
 * Turns the app's push calls into intents for the app's own push service. init caches the
 * registration and the device submission, then starts the service. Each later request is checked
 * and encoded by DeviceMessenger into a PushPacket with its message id (1003 app state, 1004 tags,
 * 1005 alias), then sent with command 1. A request that fails the check never reaches the service;
 * refuse broadcasts it back as a RECEIVE action with ERROR_INVALID, so the app's receiver still
 * gets a callback.
 */
package com.valnetec.push.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valnetec.push.api.PushService;
import com.valnetec.push.service.DeviceInfo;
import com.valnetec.push.service.HeartbeatTask;
import com.valnetec.push.service.PushCache;
import com.valnetec.push.service.PushPacket;
import com.valnetec.push.service.data.ClientInfo;
import com.valnetec.push.service.data.PushIdentity;
import com.valnetec.push.service.data.TagRequest;
import com.valnetec.push.service.protocol.DeviceMessenger;
import com.valnetec.push.service.util.CocoLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送客户端：把应用的请求交给推送服务，参数不合法时直接回调给应用
 */
public class PushServiceImpl implements PushService {

	/** error_code of a request that the client refuses before it reaches the service */
	private static final int ERROR_INVALID = 1;

	@Override
	public void init(Context context) {
		PushCache.saveAppRegister(context);
		PushCache.saveDeviceSubmit(context);
		startService(context);
	}

	@Override
	public void onActivityResume(Activity activity) {
		// Each resume sends the start command again; on a service that is already running,
		// startService only delivers the new intent.
		startService(activity);
	}

	@Override
	public void start(Context context) {
		// start and stop differ only in the action, login or logout, sent as a 1003 app state.
		sendAppState(context, "login");
	}

	@Override
	public void stop(Context context) {
		sendAppState(context, "logout");
	}

	@Override
	public void setTags(Context context, List<String> tags) {
		sendTags(context, "set", tags);
	}

	@Override
	public void deleteTags(Context context, List<String> tags) {
		sendTags(context, "del", tags);
	}

	@Override
	public void setAlias(Context context, String alias) {
		// A null or empty alias skips the name check and is sent as it is. Any other alias must
		// pass DeviceInfo.isValidName.
		if (!TextUtils.isEmpty(alias) && !DeviceInfo.isValidName(alias)) {
			refuse(context, 1005, put(new JSONObject(), "alias", alias));
			return;
		}
		PushIdentity request = DeviceMessenger.createAliasRequest(context);
		request.setAlias(alias);
		sendPacket(context, new PushPacket(1005, DeviceMessenger.encodeBody(1005, request)));
	}

	private void sendAppState(Context context, String action) {
		ClientInfo info = DeviceMessenger.createAppStateRequest(context);
		info.setAction(action);
		// The action was just set, so a refusal here means the request DeviceMessenger built lacks
		// the app id, package, game version or channel.
		if (!info.isValid()) {
			refuse(context, 1003, put(new JSONObject(), "action", action));
			return;
		}
		sendPacket(context, new PushPacket(1003, DeviceMessenger.encodeBody(1003, info)));
	}

	private void sendTags(Context context, String cmd, List<String> tags) {
		List<String> valid = new ArrayList<String>();
		JSONArray invalid = new JSONArray();
		// Splits the tags, keeping their order, into names that may go to the service and names
		// refused here.
		for (String tag : tags) {
			if (DeviceInfo.isValidName(tag)) {
				valid.add(tag);
			} else {
				invalid.put(tag);
			}
		}
		// A mixed list brings two answers: one refusal for the bad names and one packet for the
		// good ones. An empty list brings neither, so no callback follows.
		if (invalid.length() > 0) {
			refuse(context, 1004, put(put(new JSONObject(), "cmd", cmd), "tags", invalid));
		}
		if (valid.size() > 0) {
			TagRequest request = DeviceMessenger.createTagRequest(context);
			request.setCmd(cmd);
			request.setTags(valid);
			sendPacket(context, new PushPacket(1004, DeviceMessenger.encodeBody(1004, request)));
		}
	}

	/**
	 * Adds one entry and returns the same object, so calls can nest. A JSON error is printed and
	 * the entry is left out.
	 */
	private static JSONObject put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Answers the app as a device event, the way CCPushRecevier reads send_flag 1.
	 */
	private static void refuse(Context context, int msgId, JSONObject body) {
		CocoLog.debug("refuse request " + msgId + " " + body);
		// The request's message id and body go out as a service broadcast would carry them, with
		// the app's own package as the target.
		HeartbeatTask.sendActionBroadcast(context, "com.valnetec.push.service.action.RECEIVE", 1,
				ERROR_INVALID, msgId, body.toString(), context.getPackageName());
	}

	private static void sendPacket(Context context, PushPacket packet) {
		// Command 1 carries the packet under the "package" extra, while startService uses command
		// 0 with the app package instead.
		Intent intent = serviceIntent(context, 1);
		intent.putExtra("package", packet);
		context.startService(intent);
	}

	private static void startService(Context context) {
		Intent intent = serviceIntent(context, 0);
		intent.putExtra("apppackage", context.getPackageName());
		context.startService(intent);
	}

	private static Intent serviceIntent(Context context, int command) {
		Intent intent = new Intent("coco.push.service");
		// Limiting the intent to the app's own package keeps the action from resolving to another
		// app's service.
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", command);
		intent.putExtra("debug", CocoLog.isDebugEnabled());
		return intent;
	}
}
