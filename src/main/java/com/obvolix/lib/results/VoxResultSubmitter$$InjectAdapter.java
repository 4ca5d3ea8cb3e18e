/*
 * Builds and injects the singleton-scoped VoxResultSubmitter for the dependency graph. attach
 * resolves bindings for VoxDatabase, Utils, VoxRESTAPI, ExceptionReporter and VoxSession by
 * class-name key, and getDependencies lists all five as member-injection dependencies. get
 * constructs the object with its no-argument constructor and hands it to injectMembers, which
 * copies one instance from each binding into the matching field. attach has to run first;
 * otherwise every binding field is still null.
 */
package com.obvolix.lib.results;

import com.obvolix.lib.VoxSession;
import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.network.VoxRESTAPI;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a singleton scoped constructor injection.
 */
public final class VoxResultSubmitter$$InjectAdapter extends Binding<VoxResultSubmitter> implements Provider<VoxResultSubmitter>, MembersInjector<VoxResultSubmitter> {
  private Binding<VoxDatabase> voxDatabase;
  private Binding<Utils> utils;
  private Binding<VoxRESTAPI> voxRESTAPI;
  private Binding<ExceptionReporter> exceptionReporter;
  private Binding<VoxSession> voxSession;

  public VoxResultSubmitter$$InjectAdapter() {
    // true marks the binding as singleton, matching @Singleton on the class. get itself still
    // creates a fresh object on every call, so it does not share one instance by itself.
    super("com.obvolix.lib.results.VoxResultSubmitter", "members/com.obvolix.lib.results.VoxResultSubmitter", true, VoxResultSubmitter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are the dependencies' fully qualified class names, resolved with this adapter's class
    // loader and recorded as required by VoxResultSubmitter.
    voxDatabase = (Binding<VoxDatabase>) linker.requestBinding("com.obvolix.lib.database.VoxDatabase", VoxResultSubmitter.class, getClass().getClassLoader());
    utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", VoxResultSubmitter.class, getClass().getClassLoader());
    voxRESTAPI = (Binding<VoxRESTAPI>) linker.requestBinding("com.obvolix.lib.network.VoxRESTAPI", VoxResultSubmitter.class, getClass().getClassLoader());
    exceptionReporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", VoxResultSubmitter.class, getClass().getClassLoader());
    voxSession = (Binding<VoxSession>) linker.requestBinding("com.obvolix.lib.VoxSession", VoxResultSubmitter.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings stays empty because nothing is passed to the constructor; all five dependencies
    // feed only field injection.
    injectMembersBindings.add(voxDatabase);
    injectMembersBindings.add(utils);
    injectMembersBindings.add(voxRESTAPI);
    injectMembersBindings.add(exceptionReporter);
    injectMembersBindings.add(voxSession);
  }

  /**
   * Returns the bound instance.
   */
  @Override
  public VoxResultSubmitter get() {
    // The new instance comes from the no-argument constructor and is filled field by field before
    // it is returned.
    VoxResultSubmitter result = new VoxResultSubmitter();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields and methods of {@code object}.
   */
  @Override
  public void injectMembers(VoxResultSubmitter object) {
    // Each assignment writes straight into a package-private @Inject field of VoxResultSubmitter.
    object.voxDatabase = voxDatabase.get();
    object.utils = utils.get();
    object.voxRESTAPI = voxRESTAPI.get();
    object.exceptionReporter = exceptionReporter.get();
    object.voxSession = voxSession.get();
  }
}
