/*
 * Registers HttpRequestWrapper for injection, leaving its dependencies to other modules.
 */
package com.obvolix.lib.network;

import dagger.Module;

@Module(injects = HttpRequestWrapper.class, complete = false, library = true)
public class NetworkModule {

}
