/*
 * Gives Dagger a binding that builds and field-injects PushNotificationManager with six
 * dependencies: utilities, session, exception reporter, Otto event bus, REST API and Play services
 * handler. Lookups happen in attach, dependencies are declared in getDependencies, and values are
 * assigned in injectMembers. get constructs the manager with its no-argument constructor and then
 * injects it. attach must run before any get, or the binding fields are still null.
 */
package com.obvolix.lib.pushnotification;

import com.squareup.otto.Bus;
import com.obvolix.lib.VoxSession;
import com.obvolix.lib.network.VoxRESTAPI;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.GooglePlayServiceHandler;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to constructor/members injection instances of the push notification manager.
 */
public final class PushNotificationManager$$InjectAdapter extends Binding<PushNotificationManager> implements Provider<PushNotificationManager>, MembersInjector<PushNotificationManager> {
  private Binding<Utils> utils;
  private Binding<VoxSession> voxSession;
  /**
   * Named after the manager's reporter field, which injectMembers assigns.
   */
  private Binding<ExceptionReporter> reporter;
  private Binding<Bus> bus;
  private Binding<VoxRESTAPI> voxRESTAPI;
  private Binding<GooglePlayServiceHandler> googlePlayServiceHandler;

  public PushNotificationManager$$InjectAdapter() {
    // false marks the binding as not singleton, so get creates a new manager on every call; the
    // class argument is reported as the binding's requester.
    super("com.obvolix.lib.pushnotification.PushNotificationManager", "members/com.obvolix.lib.pushnotification.PushNotificationManager", false, PushNotificationManager.class);
  }

  @Override
  public void attach(Linker linker) {
    utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", PushNotificationManager.class, getClass().getClassLoader());
    voxSession = (Binding<VoxSession>) linker.requestBinding("com.obvolix.lib.VoxSession", PushNotificationManager.class, getClass().getClassLoader());
    reporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", PushNotificationManager.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", PushNotificationManager.class, getClass().getClassLoader());
    voxRESTAPI = (Binding<VoxRESTAPI>) linker.requestBinding("com.obvolix.lib.network.VoxRESTAPI", PushNotificationManager.class, getClass().getClassLoader());
    googlePlayServiceHandler = (Binding<GooglePlayServiceHandler>) linker.requestBinding("com.obvolix.lib.util.GooglePlayServiceHandler", PushNotificationManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies are listed, because construction needs none.
    injectMembersBindings.add(utils);
    injectMembersBindings.add(voxSession);
    injectMembersBindings.add(reporter);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(voxRESTAPI);
    injectMembersBindings.add(googlePlayServiceHandler);
  }

  @Override
  public PushNotificationManager get() {
    PushNotificationManager result = new PushNotificationManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PushNotificationManager object) {
    // Each get is delegated to the dependency's own binding, so sharing of instances such as the
    // session depends on how those bindings are scoped.
    object.utils = utils.get();
    object.voxSession = voxSession.get();
    object.reporter = reporter.get();
    object.bus = bus.get();
    object.voxRESTAPI = voxRESTAPI.get();
    object.googlePlayServiceHandler = googlePlayServiceHandler.get();
  }

}
