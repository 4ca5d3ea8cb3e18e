package com.obvolix.lib.cordova;

/**
 * Base of the apps' database plugins. Subclasses inject their own VoxDatabase and VoxSession and
 * add the actions; the plugin plumbing and the reporter come from VoxCordovaPlugin.
 */
public abstract class VoxLibDatabasePlugin extends VoxCordovaPlugin {
}
