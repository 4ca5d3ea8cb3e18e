/*
 * Builds and injects VoxSubmitService for the dependency graph. attach resolves bindings for
 * VoxResultSubmitter, ExceptionReporter and SurveySubmissionNotification, and getDependencies
 * reports the three as member-injection dependencies. get and injectMembers create the service and
 * fill its three @Inject fields. attach must come before any injection, because the binding fields
 * start out null.
 */
package com.obvolix.lib.results;

import com.obvolix.lib.util.ExceptionReporter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a constructor injection.
 */
public final class VoxSubmitService$$InjectAdapter extends Binding<VoxSubmitService> implements Provider<VoxSubmitService>, MembersInjector<VoxSubmitService> {
  private Binding<VoxResultSubmitter> voxResultSubmitter;
  private Binding<ExceptionReporter> exceptionReporter;
  private Binding<SurveySubmissionNotification> surveySubmissionNotification;

  public VoxSubmitService$$InjectAdapter() {
    // false leaves the service unscoped, so get returns a new service on each call.
    super("com.obvolix.lib.results.VoxSubmitService", "members/com.obvolix.lib.results.VoxSubmitService", false, VoxSubmitService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The VoxResultSubmitter binding is declared singleton while the SurveySubmissionNotification
    // binding is not, so each get on the latter yields a separate notification helper.
    voxResultSubmitter = (Binding<VoxResultSubmitter>) linker.requestBinding("com.obvolix.lib.results.VoxResultSubmitter", VoxSubmitService.class, getClass().getClassLoader());
    exceptionReporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", VoxSubmitService.class, getClass().getClassLoader());
    surveySubmissionNotification = (Binding<SurveySubmissionNotification>) linker.requestBinding("com.obvolix.lib.results.SurveySubmissionNotification", VoxSubmitService.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member-injection dependencies are listed, since VoxSubmitService is created through its
    // no-argument constructor.
    injectMembersBindings.add(voxResultSubmitter);
    injectMembersBindings.add(exceptionReporter);
    injectMembersBindings.add(surveySubmissionNotification);
  }

  /**
   * Returns the bound instance.
   */
  @Override
  public VoxSubmitService get() {
    // The instance is built with the service's own no-argument constructor, and its fields are
    // then assigned through injectMembers.
    VoxSubmitService result = new VoxSubmitService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields and methods of {@code object}.
   */
  @Override
  public void injectMembers(VoxSubmitService object) {
    // These assignments write directly to the service's package-private @Inject fields.
    object.voxResultSubmitter = voxResultSubmitter.get();
    object.exceptionReporter = exceptionReporter.get();
    object.surveySubmissionNotification = surveySubmissionNotification.get();
  }
}
