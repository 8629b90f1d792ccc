/*
 * Runs each submitted task one at a time, in submission order, on one shared background thread.
 */
package com.valnetec.analyse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AnalyseExecutor {

	private final static ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void execute(Runnable command) {
		executor.execute(command);
	}

}
