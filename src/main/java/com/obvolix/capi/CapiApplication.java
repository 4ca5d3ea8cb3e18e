package com.obvolix.capi;

import android.content.Context;

import com.obvolix.lib.BaseVoxApplication;
import com.obvolix.lib.R;
import com.obvolix.lib.VoxLib;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: builds the object graph with the capi module, and reads its server
 * addresses from res/values/settings.xml.
 */
public class CapiApplication extends BaseVoxApplication {

	/**
	 * The graph is built as soon as the context is attached, before any component is made: a host
	 * may build the manifest's receivers, which inject themselves, before onCreate.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		List<Object> modules = new ArrayList<Object>();
		modules.add(new CapiModule());
		VoxLib.initialize(this, modules);
	}

	@Override
	public String getBaseURL() {
		return getString(R.string.base_url);
	}

	@Override
	public String getAppUpdateURL() {
		return getString(R.string.app_update_url);
	}

	@Override
	public String getVersionConfigURL() {
		return getString(R.string.version_config_url);
	}

	@Override
	public String getBaseEngineURL() {
		return getString(R.string.base_engine_url);
	}

	@Override
	public String getCDNURL() {
		return getString(R.string.cdn_url);
	}

	@Override
	public String getBuildType() {
		return getString(R.string.build_type);
	}
}
