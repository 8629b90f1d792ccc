/*
 * Handles the settings server reply. When the status is "ok", the data is merged into the
 * SettingsManager, and all of the manager's settings are then written compressed to its cache file
 * for the next start to read. The class also provides the static readFile used by the cache and
 * upload code.
 */
package com.valnetec.analyse;

import com.network.http.request.ResponseCallback;
import com.net.http.client.ZipUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsCallback implements ResponseCallback {

	public SettingsCallback() {
	}
	
	public synchronized static byte[] readFile(String fileName)
			throws IOException {
		File fp = new File(fileName);
		return readFile(fp);
	}

	/**
	 * Reads the whole file into memory in 1000-byte chunks. A missing file throws
	 * FileNotFoundException.
	 */
	public synchronized static byte[] readFile(File fp) throws IOException {

		if (fp == null) {
			throw new NullPointerException("failed to read file with null fp pointer");
		}
		
		InputStream input = new FileInputStream(fp);
		int len = 1000;
		byte[] buf = new byte[len];

		BufferedInputStream in = new BufferedInputStream(input, len);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int rc = 0;

		try {
			// Reads until the end of the stream; an empty file gives a zero-length array, not
			// null.
			while ((rc = in.read(buf, 0, len)) >= 0)
				out.write(buf, 0, rc);
		} finally {
			in.close();
		}

		return out.toByteArray();
	}

	SettingsManager manager;

	SettingsCallback(SettingsManager manager) {
		this.manager = manager;
	}

	@Override
	public void onSuccess(String response) {
		Logger.debug("load setting from server " + response);
		try {
			JSONObject result = new JSONObject(response);
			// A reply without a status string throws JSONException, which the outer catch logs.
			if (!result.getString("status").equals("ok")) {
				return;
			}

			JSONObject data = result.getJSONObject("data");
			if (null == data) {
				return;
			}
			manager.parseCache(data.toString());

			// The whole merged map is saved, not just this reply, so settings the reply omits stay
			// in the cache.
			JSONObject object = new JSONObject();
			for (Map.Entry<String, Map<String, Object>> entrySet : manager.databases
					.entrySet()) {
				String name = entrySet.getKey();
				Map<String, Object> database = entrySet.getValue();
				try {
					object.put(name, new JSONObject(database));
				} catch (JSONException e) {
					Logger.debug("save cache exception " + e.getMessage());
				}
			}

			String settings = object.toString();
			String path = manager.getCachePath();
			
			try {
				// writeFile creates the cache file and its directories when they are absent.
				EventCache.writeFile(path, ZipUtil.compress(settings));
			} catch (IOException e) {
				Logger.debug("write file exception " + e.getMessage());
			}
		} catch (JSONException e) {
			Logger.debug("loadSettingFromServer exception, " + e.getMessage());
		} 
	}

	@Override
	public void onFailure() {
		Logger.debug("load setting from server failed");
	}
}
