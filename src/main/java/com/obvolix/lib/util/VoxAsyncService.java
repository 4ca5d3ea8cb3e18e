/*
 * Base IntentService that calls a public subclass method named in the intent extras, passes it the
 * params bundle, and then posts a TaskCompleteEvent with the task identifier on the bus.
 * VoxAsyncTask builds these intents using its three key constants. IntentService handles the
 * intents one at a time on a worker thread.
 */
package com.obvolix.lib.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.squareup.otto.Bus;
import com.obvolix.lib.VoxLib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;

public abstract class VoxAsyncService extends IntentService{
	private static final String TAG = VoxAsyncService.class.getCanonicalName();
	@Inject protected ExceptionReporter exceptionReporter;
	@Inject protected Bus bus;
	
	public VoxAsyncService() {
		super(TAG);	
	}
	
	@Override
	public void onCreate() {	
		super.onCreate();
		// Injection has to come before bus.register, because bus is an injected field and is null
		// until then.
		VoxLib.inject(this);
		
		bus.register(this);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Bundle options = intent.getExtras();
		// With no extras or no method key, the intent is dropped and no completion event is
		// posted.
		if(options==null || options.containsKey(VoxAsyncTask.KEY_METHOD)==false)
		{
			Log.e(TAG,"You did not pass method name with the Intent.");
			return;
		}
		
		String method = options.getString(VoxAsyncTask.KEY_METHOD);
		Method runMethod;
		try {
			// getMethod finds only public methods, inherited ones included, that take exactly one
			// Bundle; a method named "sync" resolves only to a public sync(Bundle).
			runMethod = this.getClass().getMethod(method, Bundle.class);
		} catch (NoSuchMethodException e) {
			Log.e(TAG,"Invalid method name with the Intent. " + method,e);
			exceptionReporter.reportException(e,"Invalid method name with the Intent. " + method);
			
			return ;
		}
		
		try {
			
			// getBundle yields null when no params were sent, so the target method can receive
			// null.
			runMethod.invoke(this,options.getBundle(VoxAsyncTask.KEY_PARAMS));
			
		} catch (IllegalAccessException e) {
			exceptionReporter.reportException(e,"Error while executing method " + method);
			Log.e(TAG,"Error while invoking  " + method,e);
			
		} catch (InvocationTargetException e) {
			exceptionReporter.reportException(e,"Error while executing method " + method);
			Log.e(TAG,"Error while invoking " + method,e);
			
		}
		
		// This point is reached even after an invocation error was caught, but not after either of
		// the earlier returns.
		String uniqueIdentifier = options.getString(VoxAsyncTask.KEY_IDENTIFIER); 		
		if(uniqueIdentifier!=null)
		{
			bus.post(new TaskCompleteEvent(uniqueIdentifier));
		}


	}

}
