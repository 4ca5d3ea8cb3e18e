package com.obvolix.lib.cordova.barcodescanner;

import com.obvolix.lib.cordova.VoxCordovaPlugin;

/**
 * Cordova plugin named in ApplicationModule's injects, so that it can inject itself. It has no
 * actions of its own.
 */
public class BarcodeScanner extends VoxCordovaPlugin {
}
