/*
 * Process-wide singleton that owns its own cached thread pool through ExecutorHolder.
 */
package org.galvalor.stark.core.task;

public final class CheckExecutor extends ExecutorHolder {
	public static final CheckExecutor instance = new CheckExecutor();

	private CheckExecutor() {
	}
}
