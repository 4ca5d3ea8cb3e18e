/*
 * Application base class that each concrete app extends to supply its service URLs and build type;
 * VoxLib reads the base, engine and CDN URLs through it.
 */
package com.obvolix.lib;

import android.app.Application;

public abstract class BaseVoxApplication extends Application{
	
	public abstract String  getBaseURL();
	public abstract String getAppUpdateURL();
	public abstract String getVersionConfigURL(); 
	public abstract String getBaseEngineURL();
	public abstract String getCDNURL(); 
	public abstract String getBuildType();
	
	
	

}
