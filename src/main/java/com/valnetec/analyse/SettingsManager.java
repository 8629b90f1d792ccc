/*
 * Holds app settings as named groups of string values. They are loaded from a compressed cache
 * file when the singleton is created and refreshed by reload, whose reply SettingsCallback merges
 * in and writes back. Typed getters look up a group and key and fall back to the caller's default.
 * The getters, reload and parseCache synchronize on the instance.
 */
package com.valnetec.analyse;

import com.network.http.request.GetRequest;
import com.network.http.request.HttpClientManager;
import com.net.http.client.ZipUtil;
import com.valnetec.analyse.api.ConfigReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsManager implements ConfigReader {
	/**
	 * Only the first init creates the instance, so later app ids are ignored; getInstance returns
	 * null before init.
	 */
	private static SettingsManager instance = null;
	/**
	 * Maps group name to key to value; package-private so SettingsCallback can save it.
	 */
	Map<String, Map<String, Object>> databases = new HashMap<String, Map<String, Object>>();
	private String appId = "Default";

	/**
	 * Reads the cache file synchronously, so settings from a previous run are available right
	 * after init.
	 */
	private SettingsManager(String appId) {
		this.appId = appId;
		loadSetting();
	}
	
	public static void init(String appId) {
		if (instance == null) {
			instance = new SettingsManager(appId);
		}
	}

	public static ConfigReader getInstance() {
		return instance;
	}

	private void loadSetting() {
		Logger.debug("load setting from cache");
		String settings = readCache();
		parseCache(settings);
	}

	@Override
	public final synchronized void reload() {
		String params = makeParams();
		String url = "https://settings.example/" + params;
		Logger.debug("get setting from " + url);
		HttpClientManager.getInstance().execute(new GetRequest(url), new SettingsCallback(this));
	}

	private synchronized Object getValue(String db, String key) {
		Map<String, Object> database = getDatabase(db, false);
		if (database != null) {
			return database.get(key);
		} else {
			return null;
		}
	}

	@Override
	public final synchronized String getString(String db, String key,
			String defaultVal) {
		Object obj = getValue(db, key);
		if (obj != null) {
			return String.valueOf(obj);
		}
		return defaultVal;
	}

	@Override
	public final synchronized int getInt(String db, String key, int defaultVal) {
		Object obj = getValue(db, key);
		if (obj != null) {
			try {
				return Integer.parseInt(String.valueOf(obj));
			} catch (Exception e) {
				Logger.error("setting parse int exception " + e.getMessage());
				return defaultVal;
			}
		}
		return defaultVal;
	}

	@Override
	public final synchronized boolean getBoolean(String db, String key,
			boolean defaultVal) {
		Object obj = getValue(db, key);
		if (obj != null) {
			try {
				return Boolean.valueOf(String.valueOf(obj));
			} catch (Exception e) {
				Logger.error("setting parse boolean exception " + e.getMessage());
				return defaultVal;
			}
		}
		return defaultVal;
	}

	/**
	 * Returns null for an unknown group unless create is set, in which case an empty group is
	 * added.
	 */
	private Map<String, Object> getDatabase(String db, boolean create) {

		Map<String, Object> database = databases.get(db);
		if (create && database == null) {
			database = new HashMap<String, Object>();
			databases.put(db, database);
		}
		return database;
	}

	/**
	 * Builds a query string that starts with "?" and ends with "&". It holds six device and app
	 * values plus key "99", an MD5 over the same six values, each followed by "&", in a fixed
	 * order; values a to f give the input "a&b&c&d&e&f&". Any exception returns an empty string.
	 */
	private static String makeParams() {
		JSONObject object = new JSONObject();
		try {
			object.put("4", DeviceInfo.getCkid());
			object.put("5", "0.1.6");
			object.put("7", AppContext.getAppId());
			object.put("8", AppContext.getAppVersion());
			object.put("9", AppContext.getChannel());
			object.put("47", DeviceInfo.getDeviceId());
			Logger.debug("make params " + object.toString());

			List<String> array = new ArrayList<String>();
			array.add(DeviceInfo.getCkid());
			array.add("0.1.6");
			array.add(AppContext.getAppId());
			array.add(AppContext.getAppVersion());
			array.add(AppContext.getChannel());
			array.add(DeviceInfo.getDeviceId());

			String src = "";
			for (int i = 0; i < array.size(); i++) {
				src += array.get(i) + "&";
			}

			String md5Value = FileUploadCallback.md5(src);
			object.put("99", md5Value);
			Logger.debug("make params md5 " + md5Value);

			String result = "?";
			@SuppressWarnings("rawtypes")
			Iterator iterator = object.keys();
			String key = null;
			while (iterator.hasNext()) {
				key = iterator.next().toString();
				result += key + "=" + object.getString(key) + "&";
			}
			return result;

		} catch (Exception e) {
			Logger.debug("makeParams execption, " + e.getMessage());
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	synchronized void parseCache(String str) {
		if (str != null) {
			Logger.debug("read setting cache: " + str);
			try {
				JSONObject object = new JSONObject(str);
				String name = null;
				String data = null;
				String key = null;
				Object value = null;
				Object dataObj = null;
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					key = keys.next();
					dataObj = object.get(key);
					if (dataObj instanceof JSONObject) {

						Iterator<String> settings = ((JSONObject) dataObj)
								.keys();
						while (settings.hasNext()) {
							name = settings.next();

							value = ((JSONObject) dataObj).get(name);
							if (value instanceof String) {
								data = (String) value;
								Map<String, Object> database = this
										.getDatabase(key, true);
								if (database != null) {
									database.put(name, data);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				Logger.debug("load setting exception " + e.getMessage());
			}
		}
	}

	final String getCachePath() {
		String path = FileUploadListener.getStorageRoot() + "joyCache"
				+ "/setting/" + this.appId + "/" + "cache";
		return path;
	}

	/**
	 * Returns null if the file is missing, because readFile then throws FileNotFoundException, or
	 * if it cannot be decompressed.
	 */
	private String readCache() {
		String path = getCachePath();
		byte[] data = null;

		try {
			data = SettingsCallback.readFile(path);
		} catch (IOException e) {
			Logger.debug("read setting cache failed");
		}

		if (data != null) {
			String str;
			try {
				str = ZipUtil.decompress(data);
			} catch (UnsupportedEncodingException e) {
				Logger.debug("get cache UnsupportedEncodingException "
						+ e.getMessage());
				return null;
			} catch (DataFormatException e) {
				Logger.debug("get cache DataFormatException " + e.getMessage());
				return null;
			}
			return str;
		} else {
			return null;
		}
	}
}
