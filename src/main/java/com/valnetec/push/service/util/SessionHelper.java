package com.valnetec.push.service.util;

import android.content.Context;
import android.text.TextUtils;

import com.valnetec.push.service.DeviceInfo;
import com.valnetec.push.service.protocol.ServerListFetcher;

/**
 * Keeps the app id and channel that the server accepted, where DeviceInfo.getAppId and getChannel
 * look when the manifest has none.
 */
public final class SessionHelper {

	/**
	 * Copies the manifest's app id and channel into the fetcher's preferences; commit writes them
	 * before this returns.
	 */
	public static void prepare(Context context) {
		String appId = DeviceInfo.getMetaAppId(context);
		// With no app id in the manifest, the pair stored earlier is left as it is.
		if (!TextUtils.isEmpty(appId)) {
			ServerListFetcher.getPreferences(context).edit().putString("appId", appId)
					.putString("channel", DeviceInfo.getMetaChannel(context)).commit();
		}
	}
}
