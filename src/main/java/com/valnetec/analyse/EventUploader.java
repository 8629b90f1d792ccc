/*
 * Uploads analytics data in two ways: single events sent at once, and cached event files drained
 * from two static queues, high priority before low. Each uploadPending call sends at most one
 * file, and the response callbacks with scheduleUpload drive the next round. Events whose send is
 * refused are handed back through saveEventLater.
 */
package com.valnetec.analyse;

import com.network.http.request.HttpClientManager;
import com.network.http.request.PostRequest;
import com.network.http.request.ResponseCallback;
import com.net.http.client.ZipUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventUploader {

	/**
	 * Paths are inserted at index 0, so the newest queued file is uploaded first.
	 */
	static List<String> highPriorityFiles = new ArrayList<String>();
	static List<String> lowPriorityFiles = new ArrayList<String>();

	public static void uploadPending() {
		if(highPriorityFiles.isEmpty() && lowPriorityFiles.isEmpty()){
			return;
		}

		Logger.debug("start upload");

		// With no network nothing is sent, and the round is retried after the configured interval,
		// which is given in seconds.
		String network = NetworkState.getNetworkType();
		if (network == "none") {
			int time = AnalyseConfig.getRetryInterval();
			Logger.debug("upload failed for net, try in " + time + " secends");
			EventManager.getInstance().scheduleUpload(time * 1000);
		} else {
			if (!highPriorityFiles.isEmpty()) {
				uploadFileList(highPriorityFiles, true);
			} else if (!lowPriorityFiles.isEmpty()) {
				uploadFileList(lowPriorityFiles, false);
			}
		}
	}

	/**
	 * A refused send or an exception re-saves the event; a send that is dispatched but later fails
	 * is re-saved through FileUploadListener.onFailure.
	 */
	public static void uploadEvent(AnalyseEvent item) {
		try {
			Logger.debug("upload event " + item.eventId);
			JSONArray array = new JSONArray();
			array.put(item.toJson());

			JSONObject json = buildPayload(array);
			if (sendData(json.toString(), new FileUploadListener(item))) {
				return;
			} else {
				Logger.debug("upload event failed 1 " + item.eventId + ", save it");
				saveEventLater(item);
			}
		} catch (Exception e) {
			Logger.error("upload event failed eventId is " + item.eventId + " for " + e.getMessage());
			saveEventLater(item);
		}
	}

	public static void saveEventLater(AnalyseEvent item) {
		// UploadTask posts message code 2 carrying the event to the shared handler thread.
		UploadTask task = new UploadTask(2, 0, 0, item);
		AnalyseExecutor.execute(task);
	}

	public static void queueFile(String fileName, boolean priority) {
		if (priority) {
			Logger.debug("upload high level file " + fileName);
			highPriorityFiles.add(0, fileName);
		} else {
			Logger.debug("upload low level file " + fileName);
			lowPriorityFiles.add(0, fileName);
		}

		EventManager.getInstance().scheduleUpload(0);
	}
	
	/**
	 * Handles only the head of the list. Code 0 removes the file while its request is in flight,
	 * so it is not sent twice; the success callback deletes it and the failure callback re-queues
	 * it. Code 1 deletes an unusable file for good. Code 2 keeps it queued and retries later; for
	 * example, an interval of 30 schedules 30000 ms.
	 */
	private static void uploadFileList(List<String> fileList, boolean priority) {
		if(fileList.isEmpty()){
			return;
		}
		
		String fileName = fileList.get(0);
		Logger.debug("start upload file " + fileName);
		switch (uploadFile(fileName, priority)) {
		case 2:
			int time = AnalyseConfig.getRetryInterval();
			Logger.debug("upload file " + fileName + " failed for net, retry in " + time + " seconds");
			EventManager.getInstance().scheduleUpload(time * 1000);
			break;
		case 1:
			Logger.debug("upload file " + fileName + " failed for bad file");
			FileUploadListener.deleteFile(fileName);
			fileList.remove(0);
			break;
		case 0:
			Logger.debug("upload file " + fileName);
			fileList.remove(0);
			break;
		default:
			break;
		}

	}

	/**
	 * Returns 0 when the request was dispatched and 2 when sendData refused it. Returns 1 when the
	 * file cannot be read, decompressed or parsed; a missing file throws and also ends up here.
	 */
	private static int uploadFile(String fileName, boolean level) {
		JSONObject payload = null;
		
		try {
			byte[] data = SettingsCallback.readFile(fileName);

			if (data == null) {
				Logger.error("failed to upload file ["
						+ fileName + "] load cache failed");
				payload = null;
			} else {
				String content = ZipUtil.decompress(data);
				JSONArray array = new JSONArray(content);
				payload = buildPayload(array);
			}

			if (payload == null) {
				Logger.debug("faild for makeupload");
				return 1;
			}
			
			if (!sendData(payload.toString(), new FileUploadCallback(fileName, level))) {
				return 2;
			}
			return 0;
		} catch (Exception e) {
			Logger.debug("upload file [" + fileName + "] failed, " + e.getMessage());
			return 1;
		}
	}

	/**
	 * For example, a clock reading of 12345678 ms gives the time value "12345".
	 */
	private static JSONObject buildPayload(JSONArray array) throws JSONException {
		JSONObject payload = new JSONObject();
		payload.put("events", array);
		JSONObject deviceInfo = DeviceInfo.getDeviceInfo();
		payload.put("device", deviceInfo);

		JSONObject app = AppContext.getBaseInfo();
		payload.put("app", app);
		// upload time in seconds
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		payload.put("time", timeStamp);
		return payload;
	}

	/**
	 * Returns true once the compressed body is handed to HttpClientManager, not when the server
	 * accepts it. Returns false when uploads are disabled, when wifi-only is set and the network
	 * is not wifi, or when dispatch throws.
	 */
	private static boolean sendData(String data, ResponseCallback callback) {

		if (AnalyseConfig.isDisabled()) {
			Logger.debug("setting disable upload\uff0ccancel it");
			return false;
		}

		String network = NetworkState.getNetworkType();

		if (AnalyseConfig.isWifiOnly() && network != "wifi") {
			Logger.debug("setting set upload on wifi only, net state is " + network + ", upload later");
			return false;
		}

		try {
			Logger.debug("upload data " + data);
			HttpClientManager.getInstance().execute(
					new PostRequest(AnalyseConfig.getUploadUrl(), ZipUtil.compress(data)),
					callback);
			return true;
		} catch (Exception e) {
			Logger.debug("process upload event failed");
			return false;
		}
	}
}
