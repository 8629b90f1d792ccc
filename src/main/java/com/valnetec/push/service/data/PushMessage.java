/*
 * Holds one pushed message for an app: the target app id and package, a context, the message id, a
 * title, the text in msg, and appmsg. All are strings, set and read without checks.
 */
package com.valnetec.push.service.data;

public class PushMessage {
	private String appId;
	private String pkg;
	/**
	 * Here context is a string field, unrelated to Android's Context.
	 */
	private String context;
	private String msgId;
	private String title;
	private String msg;
	private String appmsg;


	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAppmsg() {
		return appmsg;
	}

	public void setAppmsg(String appmsg) {
		this.appmsg = appmsg;
	}
}
