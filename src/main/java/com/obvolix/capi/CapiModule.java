package com.obvolix.capi;

import com.obvolix.capi.cordova.VoxDatabasePlugin;

import dagger.Module;

/**
 * The app's own injection sites. complete = false lets VoxDatabase and VoxSession come from
 * ApplicationModule.
 */
@Module(injects = VoxDatabasePlugin.class, complete = false, library = true)
public class CapiModule {

}
