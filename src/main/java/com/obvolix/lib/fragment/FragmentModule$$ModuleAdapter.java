/*
 * Registers FragmentModule with Dagger's runtime. The injects key lets an ObvoLixBaseFragment
 * inject its members, and the flags mark the module as incomplete and a library.
 */
package com.obvolix.lib.fragment;

import dagger.internal.ModuleAdapter;

/**
 * The Dagger module adapter for {@link FragmentModule}.
 */
public final class FragmentModule$$ModuleAdapter extends ModuleAdapter<FragmentModule> {
  private static final String[] INJECTS = { "members/com.obvolix.lib.fragment.ObvoLixBaseFragment", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public FragmentModule$$ModuleAdapter() {
    super(FragmentModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }
}
