/*
 * Contract for scheduled tasks: type id, run step, period, next delay in milliseconds.
 */
package com.valnetec.push.service;

public interface ServiceTask {
	public int getType();

	public boolean execute();

	public int getPeriod();

	public long getNextDelay();
}
