/*
 * Runs the page as a Cordova host. onCreate loads Config, builds the VoxWebView from its plugin
 * entries, whitelists and preferences, and then loads the start URL. A plugin that starts an
 * activity becomes the single pending result callback, which gets the result in onActivityResult
 * and is then cleared. Pause, resume and destroy are passed to the web view, and an "exit" message
 * finishes the activity.
 */
package com.obvolix.capi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvolix.lib.activity.BaseVoxActivity;
import com.obvolix.lib.util.VoxWebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * The launcher activity: hosts the survey engine's page in a VoxWebView and hands the plugins'
 * activity results and lifecycle on to it.
 */
public class CapiActivity extends BaseVoxActivity implements CordovaInterface {
	/**
	 * A cached pool handed to plugins through getThreadPool; it makes threads on demand and reuses
	 * idle ones.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private VoxWebView webView;
	/**
	 * Holds one waiting plugin at a time, so a second startActivityForResult replaces the first
	 * before it is answered.
	 */
	private CordovaPlugin activityResultCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Config must be read first, because init and loadUrl take their plugin entries,
		// whitelists, preferences and start URL from it.
		Config.init(this);
		webView = new VoxWebView(this);
		webView.init(this, webView.makeWebViewClient(this), webView.makeWebChromeClient(this),
				Config.getPluginEntries(), Config.getWhitelist(), Config.getExternalWhitelist(),
				Config.getPreferences());
		setContentView(webView);
		webView.loadUrl(Config.getStartUrl());
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		setActivityResultCallback(command);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The field is cleared before the call, so each result is delivered once, and a plugin
		// that starts another activity from its handler stays registered.
		CordovaPlugin callback = activityResultCallback;
		activityResultCallback = null;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public Object onMessage(String id, Object data) {
		if ("exit".equals(id)) {
			finish();
		}
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.handlePause(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.handleResume(true, false);
	}

	@Override
	protected void onDestroy() {
		webView.handleDestroy();
		super.onDestroy();
	}
}
