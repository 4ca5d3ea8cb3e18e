/*
 * Dagger members-injection binding for the abstract plugin base. It links the reporter binding and
 * the superclass's members binding, and lists both as injection dependencies. It fills the
 * reporter field and then delegates to the superclass injector.
 */
package com.obvolix.lib.cordova;

import com.obvolix.lib.util.ExceptionReporter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.apache.cordova.CordovaPlugin;

/**
 * A binding for {@code members/com.obvolix.lib.cordova.VoxCordovaPlugin}.
 */
public final class VoxCordovaPlugin$$InjectAdapter extends Binding<VoxCordovaPlugin>
    implements MembersInjector<VoxCordovaPlugin> {
  private Binding<ExceptionReporter> reporter;
  private Binding<CordovaPlugin> supertype;

  public VoxCordovaPlugin$$InjectAdapter() {
    // The null provide key means this binding can only inject an existing instance and never
    // construct one, which fits an abstract class.
    super(null, "members/com.obvolix.lib.cordova.VoxCordovaPlugin", NOT_SINGLETON, VoxCordovaPlugin.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    reporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", VoxCordovaPlugin.class, getClass().getClassLoader());
    supertype = (Binding<CordovaPlugin>) linker.requestBinding("members/org.apache.cordova.CordovaPlugin", VoxCordovaPlugin.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(reporter);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(VoxCordovaPlugin object) {
    object.reporter = reporter.get();
    // The supertype injector runs after the reporter is set and handles any injected fields of the
    // Cordova base class.
    supertype.injectMembers(object);
  }
}
