package com.obvolix.lib.cordova.geolocation;

import com.obvolix.lib.cordova.VoxCordovaPlugin;

/**
 * Cordova plugin named in ApplicationModule's injects, so that it can inject itself. It has no
 * actions of its own; location work is done by VoxLocationTracker.
 */
public class Geolocation extends VoxCordovaPlugin {
}
