/*
 * Gives Dagger a binding for PushNotificationHandler that resolves its seven dependencies and
 * writes them into its fields. attach requests one binding per dependency key from the linker.
 * getDependencies lists all seven as members-injection dependencies so the graph can check them,
 * and injectMembers assigns each binding's value to the matching package-visible field. get builds
 * the handler with its no-argument constructor and then injects its members. attach must come
 * first, because the binding fields stay null until it runs.
 */
package com.obvolix.lib.pushnotification;

import com.obvolix.lib.VoxSession;
import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.engine.EngineUtils;
import com.obvolix.lib.network.VoxRESTAPI;
import com.obvolix.lib.survey.SurveyLoader;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to constructor/members injection instances of the push notification handler.
 */
public final class PushNotificationHandler$$InjectAdapter extends Binding<PushNotificationHandler> implements Provider<PushNotificationHandler>, MembersInjector<PushNotificationHandler> {
  private Binding<VoxRESTAPI> voxRESTAPI;
  private Binding<ExceptionReporter> exceptionReporter;
  private Binding<VoxDatabase> voxDatabase;
  private Binding<VoxSession> voxSession;
  private Binding<SurveyLoader> surveyLoader;
  private Binding<Utils> utils;
  private Binding<EngineUtils> engineUtils;

  public PushNotificationHandler$$InjectAdapter() {
    // The false argument marks the binding as not singleton, so each get call constructs a new
    // handler.
    super("com.obvolix.lib.pushnotification.PushNotificationHandler", "members/com.obvolix.lib.pushnotification.PushNotificationHandler", false, PushNotificationHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request names the handler class as the requester and passes this adapter's class loader
    // for looking up the dependency's binding.
    voxRESTAPI = (Binding<VoxRESTAPI>) linker.requestBinding("com.obvolix.lib.network.VoxRESTAPI", PushNotificationHandler.class, getClass().getClassLoader());
    exceptionReporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", PushNotificationHandler.class, getClass().getClassLoader());
    voxDatabase = (Binding<VoxDatabase>) linker.requestBinding("com.obvolix.lib.database.VoxDatabase", PushNotificationHandler.class, getClass().getClassLoader());
    voxSession = (Binding<VoxSession>) linker.requestBinding("com.obvolix.lib.VoxSession", PushNotificationHandler.class, getClass().getClassLoader());
    surveyLoader = (Binding<SurveyLoader>) linker.requestBinding("com.obvolix.lib.survey.SurveyLoader", PushNotificationHandler.class, getClass().getClassLoader());
    utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", PushNotificationHandler.class, getClass().getClassLoader());
    engineUtils = (Binding<EngineUtils>) linker.requestBinding("com.obvolix.lib.engine.EngineUtils", PushNotificationHandler.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The getBindings set is left untouched because construction takes no arguments; every
    // dependency arrives through field injection.
    injectMembersBindings.add(voxRESTAPI);
    injectMembersBindings.add(exceptionReporter);
    injectMembersBindings.add(voxDatabase);
    injectMembersBindings.add(voxSession);
    injectMembersBindings.add(surveyLoader);
    injectMembersBindings.add(utils);
    injectMembersBindings.add(engineUtils);
  }

  @Override
  public PushNotificationHandler get() {
    PushNotificationHandler result = new PushNotificationHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PushNotificationHandler object) {
    // Each get is delegated to the dependency's own binding, so whether instances are shared
    // depends on how those bindings are scoped.
    object.voxRESTAPI = voxRESTAPI.get();
    object.exceptionReporter = exceptionReporter.get();
    object.voxDatabase = voxDatabase.get();
    object.voxSession = voxSession.get();
    object.surveyLoader = surveyLoader.get();
    object.utils = utils.get();
    object.engineUtils = engineUtils.get();
  }

}
