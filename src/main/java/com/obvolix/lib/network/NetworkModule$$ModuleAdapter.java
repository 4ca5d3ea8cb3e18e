/*
 * Describes NetworkModule to the Dagger runtime, listing HttpRequestWrapper's members key as its
 * injection entry point and creating module instances on demand.
 */
package com.obvolix.lib.network;

import dagger.internal.ModuleAdapter;

/**
 * The Dagger module adapter for {@link NetworkModule}.
 */
public final class NetworkModule$$ModuleAdapter extends ModuleAdapter<NetworkModule> {
  private static final String[] INJECTS = { "members/com.obvolix.lib.network.HttpRequestWrapper", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public NetworkModule$$ModuleAdapter() {
    // The flags after STATIC_INJECTIONS match the annotation: overrides false, complete false,
    // library true.
    super(NetworkModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public NetworkModule newModule() {
    return new NetworkModule();
  }
}
