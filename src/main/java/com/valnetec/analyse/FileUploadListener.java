/*
 * Static file helpers used across the package: checking a path, creating it with its parent
 * directories, recursive listing, deleting, and choosing a storage root. The class is also the
 * callback for a single-event upload, which logs success and re-saves the event on failure.
 */
package com.valnetec.analyse;

import android.os.Environment;

import com.network.http.request.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileUploadListener implements ResponseCallback {

	public FileUploadListener() {
	}

	/**
	 * True only if the path exists and is a directory when dir is set, or is not a directory when
	 * it is not set.
	 */
	public static boolean checkPath(String path, boolean dir) {
		File filePt = new File(path);
		if (!filePt.exists()) {
			return false;
		}

		if (dir) {
			return filePt.isDirectory();
		} else if (filePt.isDirectory()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Walks depth first and appends the absolute paths of non-directories; a directory whose
	 * listing fails is skipped.
	 */
	public static void collectFiles(File root, List<String> files) {
		if (root.isDirectory()) {
			File[] list = root.listFiles();
			if (list == null) {
				return;
			}

			for (int i = 0; i < list.length; i++) {
				collectFiles(list[i], files);
			}
		} else {
			String path = root.getAbsolutePath();
			files.add(path);
		}
	}

	/**
	 * The path must contain "/"; for "/a/b/c", the parent "/a/b" is made first and then the empty
	 * file.
	 */
	public static boolean ensureFile(String path) throws IOException {
		if (checkPath(path, false)) {
			return true;
		}

		int pos = path.lastIndexOf("/");
		if (pos != -1) {
			String folder = path.substring(0, pos);
			if (!ensureDir(folder)) {
				Logger.debug("faild make file 2 " + folder);
				return false;
			}
		} else {
			Logger.debug("faild make file 1");
			return false;
		}

		File filePt = new File(path);
		if (filePt.exists() && filePt.isFile()) {
			return true;
		} else {
			Logger.debug("make new file " + path);
			return filePt.createNewFile();
		}
	}
	
	/**
	 * Refuses a non-empty directory; otherwise returns whether the delete succeeded.
	 */
	public static boolean deleteFile(String filePath) {
		File filePt = new File(filePath);
		if (filePt.isDirectory()) {
			String[] s = filePt.list();
			if (s.length > 0) {
				return false;
			}
		}
		if (!filePt.delete()) {
			return false;
		}
		return true;
	}

	/**
	 * Trailing slashes are stripped, keeping a lone "/", and missing ancestors are made top down
	 * by recursion. For "/x/y/" with "/x" present, it checks "/x/y", recurses to "/x", then makes
	 * "/x/y".
	 */
	private static boolean ensureDir(String path) {
		String tmpstr = path;
		while (tmpstr.endsWith("/") && tmpstr.length() > 1) {
			int len = tmpstr.length();
			tmpstr = tmpstr.substring(0, len - 1);
		}

		if (checkPath(tmpstr, true)) {
			return true;
		}

		int pos = tmpstr.lastIndexOf("/");
		if (pos != -1) {
			String folder = tmpstr.substring(0, pos);
			if (!ensureDir(folder)) {
				Logger.debug("failed to make dir 2 " + folder);
				return false;
			}
		} else {
			Logger.debug("failed to make dir 1 " + tmpstr);
			return false;
		}

		File filePt = new File(tmpstr);
		boolean ret = filePt.mkdir();
		if (!ret) {
			Logger.debug("failed to make dir 3 " + tmpstr);
		}
		return ret;
	}
	
	private static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
	}
	/**
	 * 获取SD卡的根目录或者app的缓存根目录
	 * @return SD卡的根目录或者app的缓存根目录
	 */
	public static String getStorageRoot() {
		// The returned root ends in "/", which getCacheDir and getCachePath rely on when they
		// append "joyCache".
		if (isSdCardMounted()) {
			if (isSdCardMounted()) {
				File sdCardDir = Environment.getExternalStorageDirectory();// 获取SDCard目录
				return sdCardDir.getAbsolutePath() + "/";
			} else {
				return "";
			}
		} else {

			File dataDir = AppContext.getContext().getFilesDir();
			return dataDir.getAbsolutePath() + "/";
		}
	}

	private AnalyseEvent event;

	FileUploadListener(AnalyseEvent item) {
		this.event = item;
	}

	@Override
	public void onSuccess(String response) {
		Logger.debug("upload event " + event.eventId + " success" );
	}

	@Override
	public void onFailure(){
		Logger.debug("upload event failed 2 " + event.eventId + ", save it");
		EventUploader.saveEventLater(event);
	}

}
