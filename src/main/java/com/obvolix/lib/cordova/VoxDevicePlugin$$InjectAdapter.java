/*
 * Dagger binding that creates and injects the device plugin. attach links the telephony manager,
 * the utilities, the exception reporter and the Cordova device base class's members binding.
 * injectMembers assigns the three fields before delegating to that base binding. get() builds the
 * instance with the public no-arg constructor and then injects it.
 */
package com.obvolix.lib.cordova;

import android.telephony.TelephonyManager;

import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import org.apache.cordova.device.Device;

/**
 * A binding for {@code com.obvolix.lib.cordova.VoxDevicePlugin}.
 */
public final class VoxDevicePlugin$$InjectAdapter extends Binding<VoxDevicePlugin>
    implements Provider<VoxDevicePlugin>, MembersInjector<VoxDevicePlugin> {
  private Binding<TelephonyManager> telephonyManager;
  private Binding<Utils> utils;
  private Binding<ExceptionReporter> exceptionReporter;
  private Binding<Device> supertype;

  public VoxDevicePlugin$$InjectAdapter() {
    // Registered under both a provide key and a members key, so it can be requested as a
    // dependency and can also inject an existing object.
    super("com.obvolix.lib.cordova.VoxDevicePlugin", "members/com.obvolix.lib.cordova.VoxDevicePlugin", NOT_SINGLETON, VoxDevicePlugin.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    telephonyManager = (Binding<TelephonyManager>) linker.requestBinding("android.telephony.TelephonyManager", VoxDevicePlugin.class, getClass().getClassLoader());
    utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", VoxDevicePlugin.class, getClass().getClassLoader());
    exceptionReporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", VoxDevicePlugin.class, getClass().getClassLoader());
    // Only the base class's members key is requested, since the base class just needs its fields
    // filled on the existing object.
    supertype = (Binding<Device>) linker.requestBinding("members/org.apache.cordova.device.Device", VoxDevicePlugin.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(telephonyManager);
    injectMembersBindings.add(utils);
    injectMembersBindings.add(exceptionReporter);
    injectMembersBindings.add(supertype);
  }

  @Override
  public VoxDevicePlugin get() {
    VoxDevicePlugin result = new VoxDevicePlugin();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(VoxDevicePlugin object) {
    object.telephonyManager = telephonyManager.get();
    object.utils = utils.get();
    object.exceptionReporter = exceptionReporter.get();
    // Base-class injection runs after this class's own fields, in the same order the other
    // adapters use.
    supertype.injectMembers(object);
  }
}
