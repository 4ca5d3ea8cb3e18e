package com.obvolix.lib.util;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<VoxAsyncService>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Creating new {@code VoxAsyncService} instances for
 * {@code @Inject} constructors.
 * <li>Injecting the {@code @Inject} fields of {@code
 * VoxAsyncService} classes.
 * </ul>
 */
public final class VoxAsyncService$$InjectAdapter extends Binding<VoxAsyncService> implements MembersInjector<VoxAsyncService> {
  private Binding<Bus> bus;
  private Binding<ExceptionReporter> exceptionReporter;

  public VoxAsyncService$$InjectAdapter() {
    // The provide key is null because the class is abstract. This adapter only injects members and
    // never constructs.
    super(null, "members/com.obvolix.lib.util.VoxAsyncService", false, VoxAsyncService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // Both bindings must be attached before injectMembers runs, or get is called on null.
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", VoxAsyncService.class, getClass().getClassLoader());
    exceptionReporter = (Binding<ExceptionReporter>)linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", VoxAsyncService.class, getClass().getClassLoader());
  }

  /**
   * Used internally to gather dependencies for this type.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are listed only as member-injection dependencies, since no constructor takes them.
    injectMembersBindings.add(bus);
    injectMembersBindings.add(exceptionReporter);
  }

  @Override public void injectMembers(VoxAsyncService object) {
    object.bus = bus.get();
    object.exceptionReporter = exceptionReporter.get();
  }
}
