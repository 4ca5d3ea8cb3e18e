/*
 * Registers CapiModule with Dagger: it names VoxDatabasePlugin as the one type that can be
 * injected, has no static injections or includes, and builds the module on demand.
 */
package com.obvolix.capi;

import dagger.internal.ModuleAdapter;

/**
 * The Dagger module adapter for {@link CapiModule}.
 */
public final class CapiModule$$ModuleAdapter extends ModuleAdapter<CapiModule> {
  private static final String[] INJECTS = { "members/com.obvolix.capi.cordova.VoxDatabasePlugin", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public CapiModule$$ModuleAdapter() {
    // The three flags follow CapiModule's annotation in Dagger's order: not overriding, incomplete
    // so bindings may come from other modules, and library.
    super(CapiModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public CapiModule newModule() {
    return new CapiModule();
  }
}
