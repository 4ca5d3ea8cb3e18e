package com.obvolix.lib.fragment;

import dagger.Module;

/**
 * The fragment graph's module: it lets an ObvoLixBaseFragment inject itself.
 */
@Module(injects = ObvoLixBaseFragment.class, complete = false, library = true)
public class FragmentModule {
  private final ObvoLixBaseFragment fragment;

  public FragmentModule(ObvoLixBaseFragment fragment) {
    this.fragment = fragment;
  }
}
