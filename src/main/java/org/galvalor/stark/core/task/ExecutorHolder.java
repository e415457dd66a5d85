/*
 * Gives each instance its own cached thread pool, which creates threads on demand and reuses idle
 * ones.
 */
package org.galvalor.stark.core.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public final ExecutorService getExecutor() {
		return this.executor;
	}
}
