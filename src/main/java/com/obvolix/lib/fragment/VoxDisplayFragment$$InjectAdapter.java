package com.obvolix.lib.fragment;

import com.obvolix.lib.util.ExceptionReporter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<VoxDisplayFragment>} implementation which satisfies
 * Dagger's infrastructure requirements.
 */
public final class VoxDisplayFragment$$InjectAdapter extends Binding<VoxDisplayFragment>
    implements Provider<VoxDisplayFragment>, MembersInjector<VoxDisplayFragment> {
  private Binding<ExceptionReporter> exceptionReporter;

  public VoxDisplayFragment$$InjectAdapter() {
    // false means not a singleton, so every get builds a new fragment.
    super("com.obvolix.lib.fragment.VoxDisplayFragment", "members/com.obvolix.lib.fragment.VoxDisplayFragment", false, VoxDisplayFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must be the fully qualified name of ExceptionReporter.
    exceptionReporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", VoxDisplayFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect this binding's dependencies.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members dependency because the fragment receives it through a field.
    injectMembersBindings.add(exceptionReporter);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public VoxDisplayFragment get() {
    VoxDisplayFragment result = new VoxDisplayFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract specified by {@code Binding<VoxDisplayFragment>}.
   */
  @Override
  public void injectMembers(VoxDisplayFragment object) {
    // Direct assignment requires the field to stay non-private and in this package.
    object.exceptionReporter = exceptionReporter.get();
  }

}
