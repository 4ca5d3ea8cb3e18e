/*
 * Dagger binding that both constructs and injects the device-interface plugin. get() creates an
 * instance with its no-arg constructor and runs injectMembers. injectMembers sets the database and
 * utility fields, then delegates to the base plugin's members binding for the reporter.
 */
package com.obvolix.lib.cordova;

import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.obvolix.lib.cordova.VoxDeviceInterface}.
 */
public final class VoxDeviceInterface$$InjectAdapter extends Binding<VoxDeviceInterface>
    implements Provider<VoxDeviceInterface>, MembersInjector<VoxDeviceInterface> {
  private Binding<VoxDatabase> voxDatabase;
  private Binding<Utils> utils;
  private Binding<VoxCordovaPlugin> supertype;

  public VoxDeviceInterface$$InjectAdapter() {
    super("com.obvolix.lib.cordova.VoxDeviceInterface", "members/com.obvolix.lib.cordova.VoxDeviceInterface", NOT_SINGLETON, VoxDeviceInterface.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    voxDatabase = (Binding<VoxDatabase>) linker.requestBinding("com.obvolix.lib.database.VoxDatabase", VoxDeviceInterface.class, getClass().getClassLoader());
    utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", VoxDeviceInterface.class, getClass().getClassLoader());
    // Requests the superclass's members-only key, so the inherited injected fields are handled by
    // that adapter rather than duplicated here.
    supertype = (Binding<VoxCordovaPlugin>) linker.requestBinding("members/com.obvolix.lib.cordova.VoxCordovaPlugin", VoxDeviceInterface.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members-injection dependencies. Nothing is listed for get() because
    // construction takes no injected arguments.
    injectMembersBindings.add(voxDatabase);
    injectMembersBindings.add(utils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public VoxDeviceInterface get() {
    VoxDeviceInterface result = new VoxDeviceInterface();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(VoxDeviceInterface object) {
    object.voxDatabase = voxDatabase.get();
    object.utils = utils.get();
    // Runs last, after this class's own fields are assigned.
    supertype.injectMembers(object);
  }
}
