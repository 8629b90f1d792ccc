/*
 * Pairs a success flag with a result string; success is false and result is null until set.
 */
package com.valnetec.push.service.data;

public class OperationResult {
	private boolean success;
	private String result;


	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
