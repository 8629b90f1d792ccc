package com.valnetec.push.api;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public interface PushService {

	//init the service
	public void init(Context context);
	
	//start the push service to get message
	public void start(Context context);
	
	/**
	 * setTags and deleteTags both take a list, so several tags change in one call.
	 */
	public void setTags(Context context, List<String> tags);
	
	public void deleteTags(Context context, List<String> tags);
	
	public void setAlias(Context context, String alias);
	
	//stop the push service
	public void stop(Context context);
	
	/**
	 * Unlike the other methods, this takes the resumed Activity rather than a Context.
	 */
	void onActivityResume(Activity activity);
}
