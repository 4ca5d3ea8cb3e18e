package com.obvolix.lib.util;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<OnUpgradeReceiver>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Creating new {@code OnUpgradeReceiver} instances for
 * {@code @Inject} constructors.
 * <li>Injecting the {@code @Inject} fields of {@code
 * OnUpgradeReceiver} classes.
 * </ul>
 */
public final class OnUpgradeReceiver$$InjectAdapter extends Binding<OnUpgradeReceiver> implements Provider<OnUpgradeReceiver>, MembersInjector<OnUpgradeReceiver> {
  private Binding<ExceptionReporter> exceptionReporter;

  public OnUpgradeReceiver$$InjectAdapter() {
    // The first key lets this adapter also provide new receivers. False marks the binding as not a
    // singleton.
    super("com.obvolix.lib.util.OnUpgradeReceiver", "members/com.obvolix.lib.util.OnUpgradeReceiver", false, OnUpgradeReceiver.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // This must run before get or injectMembers, because both read this binding.
    exceptionReporter = (Binding<ExceptionReporter>)linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", OnUpgradeReceiver.class, getClass().getClassLoader());
  }

  /**
   * Used internally to gather dependencies for this type.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The reporter is listed only as a member-injection dependency, since the constructor takes no
    // arguments.
    injectMembersBindings.add(exceptionReporter);
  }

  /**
   * Returns a newly-created {@code OnUpgradeReceiver} based on the
   * fulfilled bindings of its dependencies.
   */
  @Override public OnUpgradeReceiver get() {
    // The constructor already calls VoxLib.inject, so the field is assigned a second time by the
    // next line.
    OnUpgradeReceiver result = new OnUpgradeReceiver();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(OnUpgradeReceiver object) {
    object.exceptionReporter = exceptionReporter.get();
  }
}
