package com.obvolix.lib.cordova;

import com.obvolix.lib.VoxSession;
import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.engine.EngineUtils;
import com.obvolix.lib.network.VoxRESTAPI;
import com.obvolix.lib.pushnotification.PushNotificationManager;
import com.obvolix.lib.survey.SurveyLoader;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.obvolix.lib.cordova.AsyncUtils}.
 */
public final class AsyncUtils$$InjectAdapter extends Binding<AsyncUtils> implements Provider<AsyncUtils>, MembersInjector<AsyncUtils> {
  private Binding<SurveyLoader> surveyLoader;
  private Binding<PushNotificationManager> pushManager;
  private Binding<ExceptionReporter> reporter;
  private Binding<VoxSession> voxSession;
  private Binding<Utils> utils;
  private Binding<VoxDatabase> voxDatabase;
  private Binding<ExceptionReporter> exceptionReporter;
  private Binding<VoxRESTAPI> voxRESTAPI;
  private Binding<EngineUtils> engineUtils;
  /**
   * Members-only binding for BaseGooglePlayServicesPlugin. It fills the superclass's injected
   * fields and never builds an instance.
   */
  private Binding<BaseGooglePlayServicesPlugin> supertype;

  public AsyncUtils$$InjectAdapter() {
    // The first key provides instances and the second is for members injection. NOT_SINGLETON
    // makes each get() build a new AsyncUtils.
    super("com.obvolix.lib.cordova.AsyncUtils", "members/com.obvolix.lib.cordova.AsyncUtils", NOT_SINGLETON, AsyncUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    surveyLoader = (Binding<SurveyLoader>) linker.requestBinding("com.obvolix.lib.survey.SurveyLoader", AsyncUtils.class, getClass().getClassLoader());
    pushManager = (Binding<PushNotificationManager>) linker.requestBinding("com.obvolix.lib.pushnotification.PushNotificationManager", AsyncUtils.class, getClass().getClassLoader());
    reporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", AsyncUtils.class, getClass().getClassLoader());
    voxSession = (Binding<VoxSession>) linker.requestBinding("com.obvolix.lib.VoxSession", AsyncUtils.class, getClass().getClassLoader());
    utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", AsyncUtils.class, getClass().getClassLoader());
    voxDatabase = (Binding<VoxDatabase>) linker.requestBinding("com.obvolix.lib.database.VoxDatabase", AsyncUtils.class, getClass().getClassLoader());
    exceptionReporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", AsyncUtils.class, getClass().getClassLoader());
    voxRESTAPI = (Binding<VoxRESTAPI>) linker.requestBinding("com.obvolix.lib.network.VoxRESTAPI", AsyncUtils.class, getClass().getClassLoader());
    engineUtils = (Binding<EngineUtils>) linker.requestBinding("com.obvolix.lib.engine.EngineUtils", AsyncUtils.class, getClass().getClassLoader());
    // The "members/" key asks for the superclass's field injection only, not for something that
    // can provide a BaseGooglePlayServicesPlugin.
    supertype = (Binding<BaseGooglePlayServicesPlugin>) linker.requestBinding("members/com.obvolix.lib.cordova.BaseGooglePlayServicesPlugin", AsyncUtils.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies for the given graph. This
   * method is invoked in an arbitrary order, determined by the needs of the
   * object graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Everything goes into the members set because construction takes no arguments, so get() needs
    // no bindings of its own.
    injectMembersBindings.add(surveyLoader);
    injectMembersBindings.add(pushManager);
    injectMembersBindings.add(reporter);
    injectMembersBindings.add(voxSession);
    injectMembersBindings.add(utils);
    injectMembersBindings.add(voxDatabase);
    injectMembersBindings.add(exceptionReporter);
    injectMembersBindings.add(voxRESTAPI);
    injectMembersBindings.add(engineUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully injected instance per this binding's rules.
   */
  @Override
  public AsyncUtils get() {
    // The no-arg constructor already injects through VoxLib; injectMembers then sets the fields
    // again.
    AsyncUtils result = new AsyncUtils();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated dependencies fields, methods and
   * related dependencies in {@code object}. If this binding injects this type's 
   * supertype, that supertype's injectable members are injected after this type's.
   */
  @Override
  public void injectMembers(AsyncUtils object) {
    // In this code the fields are set in declaration order and the supertype's members come last,
    // after this class's own fields.
    object.surveyLoader = surveyLoader.get();
    object.pushManager = pushManager.get();
    object.reporter = reporter.get();
    object.voxSession = voxSession.get();
    object.utils = utils.get();
    object.voxDatabase = voxDatabase.get();
    object.exceptionReporter = exceptionReporter.get();
    object.voxRESTAPI = voxRESTAPI.get();
    object.engineUtils = engineUtils.get();
    supertype.injectMembers(object);
  }

}
