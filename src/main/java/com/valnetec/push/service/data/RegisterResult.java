package com.valnetec.push.service.data;

/**
 * The 1005 reply: its code and the alias identity of the request.
 */
public class RegisterResult extends PushIdentity {
	private int retCode;

	/**
	 * Stays 0 until set. The alias, app and package come from PushIdentity.
	 */
	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}
}
