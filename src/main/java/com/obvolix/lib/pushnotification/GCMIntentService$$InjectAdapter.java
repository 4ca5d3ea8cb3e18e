/*
 * Gives Dagger a binding for GCMIntentService. attach asks the linker for bindings of the handler,
 * the manager and the exception reporter. getDependencies reports those three as members-injection
 * dependencies, and injectMembers copies each one's value into the matching field. attach must run
 * before get or injectMembers, because the three binding fields stay null until then. get builds a
 * service with the no-argument constructor and then fills its fields.
 */
package com.obvolix.lib.pushnotification;

import com.obvolix.lib.util.ExceptionReporter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to constructor/members injection instances of {@link GCMIntentService}.
 */
public final class GCMIntentService$$InjectAdapter extends Binding<GCMIntentService> implements Provider<GCMIntentService>, MembersInjector<GCMIntentService> {
  private Binding<PushNotificationHandler> pushNotificationHandler;
  private Binding<PushNotificationManager> pushNotificationManager;
  private Binding<ExceptionReporter> exceptionReporter;

  public GCMIntentService$$InjectAdapter() {
    // The first key is the provider key and the second is the members-injection key; false marks
    // the binding as not singleton, so each get call makes a new service.
    super("com.obvolix.lib.pushnotification.GCMIntentService", "members/com.obvolix.lib.pushnotification.GCMIntentService", false, GCMIntentService.class);
  }

  @Override
  public void attach(Linker linker) {
    pushNotificationHandler = (Binding<PushNotificationHandler>) linker.requestBinding("com.obvolix.lib.pushnotification.PushNotificationHandler", GCMIntentService.class, getClass().getClassLoader());
    pushNotificationManager = (Binding<PushNotificationManager>) linker.requestBinding("com.obvolix.lib.pushnotification.PushNotificationManager", GCMIntentService.class, getClass().getClassLoader());
    exceptionReporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", GCMIntentService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members set is filled, because the service is built by its no-argument constructor
    // and needs nothing at construction.
    injectMembersBindings.add(pushNotificationHandler);
    injectMembersBindings.add(pushNotificationManager);
    injectMembersBindings.add(exceptionReporter);
  }

  @Override
  public GCMIntentService get() {
    GCMIntentService result = new GCMIntentService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(GCMIntentService object) {
    object.pushNotificationHandler = pushNotificationHandler.get();
    object.pushNotificationManager = pushNotificationManager.get();
    object.exceptionReporter = exceptionReporter.get();
  }

}
