/*
 * Stores analytics events on disk under a per-app cache directory, in a level subdirectory, with
 * each file holding one compressed JSON array of events. saveEvent reads the current file, appends
 * an event and overwrites the whole file. renewFilePath switches to a new timestamp-named file.
 * The static writeFile overloads are also used by the settings code.
 */
package com.valnetec.analyse;

import com.net.http.client.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventCache {
	private String levelDir;
	/**
	 * Current target file: the cache dir, then the level directory, then a millisecond timestamp
	 * set by renewFilePath.
	 */
	private String filePath;

	public EventCache() {
	}

	/**
	 * Creates the file and any missing parent directories first, and returns false if that fails.
	 */
	public synchronized static boolean writeFile(String path, byte[] data)
			throws IOException {

		if (!FileUploadListener.checkPath(path, false)) {
			if (!FileUploadListener.ensureFile(path)) {
				return false;
			}
		}

		File file = new File(path);
		return writeFile(file, data);
	}

	/**
	 * Returns false without writing when the target is null, missing or not a regular file, or
	 * when data is null; otherwise replaces the whole content, because the stream is opened
	 * without append.
	 */
	public synchronized static boolean writeFile(File fp, byte[] data)
			throws IOException {

		if (fp == null || !fp.exists() || !fp.isFile()) {
			return false;
		}

		if (data == null) {
			return false;
		}

		FileOutputStream output = new FileOutputStream(fp, false);

		try {
			output.write(data, 0, data.length);
			output.flush();
		} finally {
			output.close();
		}

		return true;
	}

	EventCache(String levelDir) {
		this.levelDir = levelDir;
		renewFilePath();
	}

	public static String getCacheDir() {
		String cacheDir = FileUploadListener.getStorageRoot() + "joyCache"
				+ "/analyse/" + AppContext.getAppId();
		return cacheDir;
	}

	/**
	 * Appends the absolute paths of all regular files under this level's directory, recursing into
	 * subdirectories; adds nothing if that directory does not exist.
	 */
	public void collectFiles(List<String> fileList) {

		if (!FileUploadListener.checkPath(getCacheDir() + "/" + levelDir, true)) {
			return;
		}
		FileUploadListener.collectFiles(new File(getCacheDir() + "/" + levelDir), fileList);
	}

	public boolean isMissing() {
		if (FileUploadListener.checkPath(filePath, false)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * An exception here, such as a read, decompress or parse error, ends in the outer catch,
	 * leaving the file unchanged and the event unstored.
	 */
	public void saveEvent(AnalyseEvent item) {
		JSONArray array = null;

		File file = null;
		try {
			file = getOrCreateFile();
			long length = file.length();
			String str = null;
			if (length > 0) {
				byte[] data = SettingsCallback.readFile(file);
				if (data == null) {
					array = null;
				} else {
					str = ZipUtil.decompress(data);
					array = new JSONArray(str);
				}

				// A cache that could not be read is discarded and a file at a new timestamp path
				// is started, so the event is still stored.
				if (array == null) {
					Logger.error("failed to storage event for load cache failed");
					FileUploadListener.deleteFile(file.getAbsolutePath());
					renewFilePath();
					file = getOrCreateFile();
					array = new JSONArray();
				}
			} else {
				array = new JSONArray();
			}

			JSONObject object;
			try {
				object = item.toJson();
				array.put(object);
				Logger.debug("store event " + object.toString());
				writeFile(file, ZipUtil.compress(array.toString()));
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("storage json failed for get event json failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("failed to storage event");
		}
	}

	/**
	 * Creates the file if absent, so a fresh path reports 0; -1 means it could not be created.
	 */
	public long getFileSize() {
		File file = getOrCreateFile();
		if (file == null) {
			return -1;
		}
		long length = file.length();
		Logger.debug("store file size is " + length);
		return length;
	}

	/**
	 * Two calls in the same millisecond yield the same path.
	 */
	public void renewFilePath() {
		long timeStamp = System.currentTimeMillis();
		this.filePath = getCacheDir() + "/" + levelDir + "/" + timeStamp;
	}

	public File getOrCreateFile() {
		try {
			if (!FileUploadListener.checkPath(filePath, false)) {
				if (!FileUploadListener.ensureFile(filePath)) {
					Logger.debug("get file failed " + filePath);
					return null;
				}
			}

		} catch (IOException e) {
			Logger.error("make cache file failed, file name : " + filePath);
			return null;
		}
		return new File(filePath);
	}

	public String getFilePath() {
		return filePath;
	}

}
