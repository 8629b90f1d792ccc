/*
 * Static entry point for the push service. Every call forwards to one lazily created
 * PushServiceImpl shared by all callers in the process.
 */
package com.valnetec.push.client;

import android.app.Activity;
import android.content.Context;

import com.valnetec.push.api.PushService;

import java.util.List;

public final class PushClient {

	private static PushService instance = null;

	/**
	 * Synchronized, so concurrent first calls create only one instance, and every later call
	 * returns that same object.
	 */
	private static synchronized PushService getInstance() {
		if (instance == null) {
			instance = new PushServiceImpl();
		}
		return instance;
	}
	
	public static  void onActivityResume( Activity activity ) {
		
		getInstance().onActivityResume( activity );
		
	}

	public static void init(Context context) {
		getInstance().init(context);
	}

	public static void start(Context context) {
		getInstance().start(context);
	}

	public static void setTags(Context context, List<String> tags) {
		getInstance().setTags(context, tags);
	}

	public static void deleteTags(Context context, List<String> tags) {
		getInstance().deleteTags(context, tags);
	}

	public static void setAlias(Context context, String alias) {
		getInstance().setAlias(context, alias);
	}

	public static void stop(Context context) {
		getInstance().stop(context);
	}
}
