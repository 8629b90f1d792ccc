/*
 * Holds an interval, a timeout and a retry count as ints, inherited by PushStatus and RetryConfig.
 * Each value is 0 until set.
 */
package com.valnetec.push.service.data;

public class HeartbeatConfig {
	private int interval;
	private int timeout;
	private int retrys;


	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getRetrys() {
		return retrys;
	}

	public void setRetrys(int retrys) {
		this.retrys = retrys;
	}
}
