/*
 * Copies the apk's "www" asset folder into the app storage directory whenever this receiver gets a
 * broadcast, and logs and reports any copy failure. On API level 11 or lower it first returns
 * early unless the intent names this app's own package.
 */
package com.obvolix.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.obvolix.lib.VoxLib;

import java.io.IOException;

import javax.inject.Inject;

public class OnUpgradeReceiver extends BroadcastReceiver{
	
	
	private static final String TAG = OnUpgradeReceiver.class.getCanonicalName();
	
	@Inject ExceptionReporter exceptionReporter;
	
	public OnUpgradeReceiver() {
		// Injection runs in the constructor, so exceptionReporter is set before onReceive can use
		// it.
		VoxLib.inject(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	
		// On these older levels the intent's data URI holds a package name as its scheme-specific
		// part; any package other than this one is ignored.
		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB && !context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
		    Log.i(TAG, "Other Apps were updated");
		    
		    return;
		}
		
		Utils utils = VoxLib.getUtils();
		String appDir = VoxLib.getAppStorageDir();
		
		try {
			Log.i(TAG, "App Updated. Copying webassets from assets folder in apk");
			utils.copyFileOrFolderFromAssets("www", appDir);
		} catch (IOException e) {
			Log.e(TAG, "Unable to copy webassets to " + appDir, e);
			exceptionReporter.reportException(e,"Unable to copy webassets while updating app");
		}

		
	}

}
