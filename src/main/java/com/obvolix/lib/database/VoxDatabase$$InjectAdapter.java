/*
 * Builds VoxDatabase instances for a Dagger 1 object graph. attach looks up the bindings for the
 * Context constructor argument and for the bus and utils fields, and getDependencies reports them
 * so the linker can check the graph. get then constructs the object and fills its fields. attach
 * must run before get or injectMembers, because the binding fields stay null until then.
 */
package com.obvolix.lib.database;

import android.content.Context;

import com.squareup.otto.Bus;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class VoxDatabase$$InjectAdapter extends Binding<VoxDatabase> implements Provider<VoxDatabase>, MembersInjector<VoxDatabase> {
  private Binding<Context> parameter_context;
  private Binding<Bus> field_bus;
  private Binding<Utils> field_utils;

  public VoxDatabase$$InjectAdapter() {
    // The true flag marks this binding as a singleton, which matches the @Singleton annotation on
    // VoxDatabase.
    super("com.obvolix.lib.database.VoxDatabase", "members/com.obvolix.lib.database.VoxDatabase", true, VoxDatabase.class);
  }

  @Override
  public void attach(Linker linker) {
    parameter_context = (Binding<Context>) linker.requestBinding("android.content.Context", VoxDatabase.class, getClass().getClassLoader());
    field_bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", VoxDatabase.class, getClass().getClassLoader());
    field_utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", VoxDatabase.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The Context is needed to construct the object. Bus and Utils are needed only to fill fields
    // afterwards, so they are reported as members dependencies.
    getBindings.add(parameter_context);
    injectMembersBindings.add(field_bus);
    injectMembersBindings.add(field_utils);
  }

  @Override
  public VoxDatabase get() {
    // The injected fields are still null while the constructor runs; the VoxDatabase constructor
    // only uses the Context.
    VoxDatabase result = new VoxDatabase(parameter_context.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(VoxDatabase object) {
    object.bus = field_bus.get();
    object.utils = field_utils.get();
  }
}
