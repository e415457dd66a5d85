/*
 * Process-wide singleton that owns its own cached thread pool through ExecutorHolder.
 */
package org.galvalor.stark.core.task;

public final class CoreExecutor extends ExecutorHolder {
	public static final CoreExecutor instance = new CoreExecutor();

	private CoreExecutor() {
	}
}
