/*
 * Bus event carrying a finished task's identifier, posted by VoxAsyncService and read by
 * VoxAsyncTask.
 */
package com.obvolix.lib.util;

public class TaskCompleteEvent {
	private static final String TAG = TaskCompleteEvent.class.getCanonicalName();
	private String identifier;

	public TaskCompleteEvent(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

}
