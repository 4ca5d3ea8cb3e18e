/*
 * Starts a VoxAsyncService subclass with an explicit intent and tracks task identifiers so that
 * the same keyed task is not started twice while it is running. An identifier is cleared only when
 * OnTaskComplete receives the matching event, and Otto delivers that only while this instance is
 * registered on the bus.
 */
package com.obvolix.lib.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Set;

public class VoxAsyncTask {

	/**
	 * The service class every intent from this instance targets.
	 */
	protected Class<? extends VoxAsyncService> voxAsyncService;
	private Set<String> activeIdentifiers;
	private static final String TAG = VoxAsyncTask.class.getCanonicalName();

	public static final String KEY_METHOD = "method";
	public static final String KEY_PARAMS = "params";
	public static final String KEY_IDENTIFIER = "identifier";

	public VoxAsyncTask(Class<? extends VoxAsyncService> voxservice) {
		this.voxAsyncService = voxservice;
		this.activeIdentifiers = new HashSet<String>();
	}

	public boolean executeIfNotActive(Context context, String method, Bundle params,
			String uniqueIdentifier) {

		// For example, calling this twice with "s1" before its event arrives returns true and then
		// false, and the second call starts nothing.
		if (activeIdentifiers.contains(uniqueIdentifier)) {
		
			return false;
		}

		// A null identifier is stored too, but callTask then leaves out the key, so no event ever
		// removes it.
		activeIdentifiers.add(uniqueIdentifier);
		callTask(context, method, params, uniqueIdentifier);
		
		return true;
	}

	public void execute(Context context, String method, Bundle params) {

		// With no identifier, the task is neither tracked nor announced on completion.
		callTask(context, method, params, null);

	}

	private void callTask(Context context, String method, Bundle params,
			String uniqueIdentifier) {

		Intent intent = new Intent(context, voxAsyncService);
		intent.putExtra(KEY_METHOD, method);
		intent.putExtra(KEY_PARAMS, params);
		
		if (uniqueIdentifier != null) {
			intent.putExtra(KEY_IDENTIFIER, uniqueIdentifier);
	
		}

		context.startService(intent);
	}


	@Subscribe
	public void OnTaskComplete(TaskCompleteEvent e) {		
		activeIdentifiers.remove(e.getIdentifier());
	}
}
