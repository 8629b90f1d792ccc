/*
 * Holds a player's account details and reports login and logout as high-level events through the
 * active analyse tracker. Each setter marks the object dirty, and getAccountInfo rebuilds the JSON
 * form only when it is dirty, so repeated reads reuse one object until the next change.
 * accountLogin registers the account before it tracks login, and accountLogout tracks logout
 * before it clears the account.
 */
package com.valnetec.analyse.game;

import com.valnetec.analyse.AnalyseManager;
import com.valnetec.analyse.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CCAccount {

	public static final String ACCOUNT_TYPE_REGISTED = "REGISTERED";
	public static final String ACCOUNT_TYPE_ANONYMOUS = "ANONYMOUS"; 
	public static final String ACCOUNT_TYPE_SINA_WEIBO = "SINA_WEIBO";
	public static final String ACCOUNT_TYPE_TENCENT_WEIBO = "TENCENT_WEIBO";
	public static final String ACCOUNT_TYPE_QQ = "TypeQQ";
	public static final String ACCOUNT_TYPE_TYPE1 = "TypeTYPE1";
	public static final String ACCOUNT_TYPE_TYPE2 = "TypeTYPE2";
	public static final String ACCOUNT_TYPE_TYPE3 = "TypeTYPE3";
	public static final String ACCOUNT_TYPE_TYPE4 = "TypeTYPE4";
	public static final String ACCOUNT_TYPE_TYPE5 = "TypeTYPE5";	

	public static CCAccount createAccount(String account) {
		return new CCAccount(account);
	}

	protected CCAccount(String account) {
		mAccount = account;
	}

	public static void accountLogin(CCAccount account) {
		// A null account is ignored, so neither the current account nor the event stream changes.
		if(account == null) return;
		// The account is set first, so it is already in place when the login event is tracked.
		AnalyseManager.setAccount(account);
		AnalyseManager.getActiveAnalyse().trackEvent("login", true);
	}

	public static void accountLogout() {
		// Logout is tracked only while an account is set, so calling this twice in a row sends a
		// single logout event.
		if (AnalyseManager.getAccount() != null) {
			AnalyseManager.getActiveAnalyse().trackEvent("logout", true);
			AnalyseManager.setAccount(null);
		}
	}

	public synchronized void setName(String name) {
		mName = name;
		mDirty = true;
	}

	public synchronized void setGameServer(String server) {
		mGameServer = server;
		mDirty = true;
	}

	public synchronized void setLevel(int level) {
		mLevel = level;
		mDirty = true;
	}

	/**
	 * @see #ACCOUNT_TYPE_ANONYMOUS
	 * @see #ACCOUNT_TYPE_REGISTED
	 */
	public synchronized void setAccountType(String type) {
		mType = type;
		mDirty = true;
	}

	public synchronized JSONObject getAccountInfo() {
		// The flag starts true, so the first call always builds the object, and later calls return
		// the cached one until a setter runs.
		if (mDirty) {
			mDirty = false;
			// Each rebuild creates a new object, so a JSONObject returned earlier keeps its old
			// values.
			mAccountInfo = new JSONObject();
			try {	
				// Text fields are URL-encoded as UTF-8, while the type is stored as given and the
				// level as a decimal string, e.g. 12 becomes "12".
				mAccountInfo.put("28",
						URLEncoder.encode(mAccount, "UTF-8"));
				mAccountInfo.put("29", mType);
				mAccountInfo.put("30",
						URLEncoder.encode(mName, "UTF-8"));
				mAccountInfo.put("31",
						String.valueOf(mLevel));
				mAccountInfo.put("34",
						URLEncoder.encode(mGameServer, "UTF-8"));
			} catch (JSONException e) {
				Logger.debug("failed to put account info "+e.getMessage());
			} catch (UnsupportedEncodingException e) {
				Logger.debug("failed to put account info 2 "+e.getMessage());
			}
		}
		return mAccountInfo;
	}

	private String mAccount = "";
	private String mName = "";
	private String mGameServer = "";
	private int mLevel = 0;
	private String mType = "";
	private boolean mDirty = true;
	private JSONObject mAccountInfo = null;
}
