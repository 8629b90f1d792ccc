/*
 * Holds a reply's code and text together with the app id, context and message id it refers to.
 * retCode starts at 0 and the strings at null until set.
 */
package com.valnetec.push.service.data;

public class ResponseMessage {
	private int retCode;
	private String retMsg;
	private String appId;
	private String context;
	private String msgId;


	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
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
}
