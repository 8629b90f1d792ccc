/*
 * Handles the response for one cached event file. On success it deletes the file and, if either
 * queue still holds files, schedules the next upload one second later. On failure it puts the file
 * back at the head of its queue and retries after the configured interval. It also holds two
 * static helpers, mapToJson and md5; md5 signs the settings request.
 */
package com.valnetec.analyse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import com.network.http.request.ResponseCallback;

import org.json.JSONObject;

public class FileUploadCallback implements ResponseCallback {

	public FileUploadCallback() {
		this.file = null;
		this.level = false;
	}

	private final String file;
	/**
	 * True for the high priority queue, false for the low one.
	 */
	private final boolean level;

	FileUploadCallback(String file, boolean level) {
		this.file = file;
		this.level = level;
	}

	@Override
	public final void onSuccess(String response) {
		Logger.debug("upload file " + file + " success");
		FileUploadListener.deleteFile(file);
		if (!EventUploader.highPriorityFiles.isEmpty()
				|| !EventUploader.lowPriorityFiles.isEmpty()) {
			EventManager.getInstance().scheduleUpload(1000L);
		}

	}

	@Override
	public final void onFailure() {
		if (level) {
			EventUploader.highPriorityFiles.add(0, file);
		} else {
			EventUploader.lowPriorityFiles.add(0, file);
		}
		int time = AnalyseConfig.getRetryInterval();
		Logger.debug("upload file " + file + " failed for net\uff0c retry in " + time
				+ " seconds");

		EventManager.getInstance().scheduleUpload(time * 1000);
	}
	
	/**
	 * Keys and String values are URL-encoded as UTF-8, so "a b" becomes "a+b"; other values go in
	 * unchanged. An entry that fails is logged and skipped.
	 */
	public synchronized static JSONObject mapToJson(Map<String, Object> map) {
		JSONObject json = new JSONObject();

		Object value = null;
		for (java.util.Map.Entry<String, Object> entry : map.entrySet()) {
			String name = entry.getKey();
			value = entry.getValue();
			try {

				if (value instanceof String) {
					json.put(URLEncoder.encode(name, "UTF-8"),
							URLEncoder.encode((String) value, "UTF-8"));
				} else {
					json.put(URLEncoder.encode(name, "UTF-8"), value);
				}

			} catch (Exception e) {
				Logger.error("mapToJsonObj error, " + e.getMessage());
			}
		}
		return json;
	}

	/**
	 * Returns an empty string if MD5 is unavailable.
	 */
	public static String md5(String srcStr) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest eg;

		try {
			eg = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			Logger.debug("md5 exception " + e.getMessage());
			return "";
		}

		char[] cArr = srcStr.toCharArray();
		byte[] b = new byte[cArr.length];
		for (int i = 0; i < cArr.length; i++) {
			b[i] = (byte) cArr[i];
		}
		byte[] result = eg.digest(b);

		StringBuffer buf = new StringBuffer();
		// Each signed byte is shifted into 0..255 and padded to two hex digits, so -16 gives "f0"
		// and 5 gives "05", giving 32 characters for the 16-byte digest.
		for (int offset = 0; offset < result.length; offset++) {
			int i = result[offset];
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append("0");
			buf.append(Integer.toHexString(i));
		}
		return buf.toString();
	}
}
