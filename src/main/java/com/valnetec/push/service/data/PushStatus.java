package com.valnetec.push.service.data;

/**
 * The 1001 reply: its code and the heartbeat strategy.
 */
public class PushStatus extends HeartbeatConfig {
	/**
	 * Stays 0 until set, the same value as a reply whose code is 0.
	 */
	private int retCode;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}
}
