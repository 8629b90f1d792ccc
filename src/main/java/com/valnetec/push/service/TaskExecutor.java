/*
 * Runs each submitted Runnable on one shared background thread, one at a time, in submission
 * order.
 */
package com.valnetec.push.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor {
	private final static ExecutorService executor = Executors
			.newSingleThreadExecutor();

	public static void execute(Runnable command) {
		executor.execute(command);
	}
}
