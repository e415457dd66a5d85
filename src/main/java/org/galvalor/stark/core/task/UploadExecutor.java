/*
 * Process-wide singleton that owns its own cached thread pool through ExecutorHolder.
 */
package org.galvalor.stark.core.task;

public final class UploadExecutor extends ExecutorHolder {
	public static final UploadExecutor instance = new UploadExecutor();

	private UploadExecutor() {
	}
}
