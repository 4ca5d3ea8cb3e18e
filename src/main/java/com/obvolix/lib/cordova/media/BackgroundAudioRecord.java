package com.obvolix.lib.cordova.media;

import com.obvolix.lib.cordova.VoxCordovaPlugin;
import com.obvolix.lib.util.Utils;

import javax.inject.Inject;

/**
 * Plugin built by BackgroundAudioRecord$$InjectAdapter, which fills utils. It has no actions of
 * its own; recording is done by AudioRecord.
 */
public class BackgroundAudioRecord extends VoxCordovaPlugin {
    @Inject
    Utils utils;
}
