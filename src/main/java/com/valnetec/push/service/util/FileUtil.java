package com.valnetec.push.service.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Text files of the push caches, in UTF-8.
 */
public final class FileUtil {

	/**
	 * Replaces the whole file; false when it cannot be written.
	 */
	public static boolean writeFile(Context context, String data, String path) {
		FileOutputStream out = null;
		try {
			// Opening with append false empties the file at once, so a write that fails afterwards
			// leaves it empty or partly written.
			out = new FileOutputStream(new File(path), false);
			out.write(data.getBytes("UTF-8"));
			// The finally block closes the stream before this result reaches the caller.
			return true;
		} catch (IOException e) {
			CocoLog.debug("write file " + path + " failed " + e.getMessage());
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// A failed close is only logged; the result already chosen still stands.
				CocoLog.debug("close file " + path + " failed " + e.getMessage());
			}
		}
	}

	/**
	 * The file's text, or null when there is no such file or it cannot be read.
	 */
	public static String readFile(String path) throws UnsupportedEncodingException {
		File file = new File(path);
		// A missing path and a directory both give null, without logging.
		if (!file.isFile()) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The whole file is gathered in memory, 1 KB at a time.
			byte[] buf = new byte[1024];
			int count;
			while ((count = in.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
		} catch (IOException e) {
			CocoLog.debug("read file " + path + " failed " + e.getMessage());
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				CocoLog.debug("close file " + path + " failed " + e.getMessage());
			}
		}
		// Decoding happens only after the stream is closed; an empty file gives "".
		return out.toString("UTF-8");
	}
}
