/*
 * Builds and injects SurveySubmissionNotification instances for the dependency graph. attach looks
 * up bindings for Utils, VoxDatabase and ExceptionReporter by their class-name keys.
 * getDependencies reports those three as member-injection dependencies. get calls the no-argument
 * constructor and then injectMembers to fill the three fields. attach must run before get or
 * injectMembers, because until then the binding fields are null.
 */
package com.obvolix.lib.results;

import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a constructor injection.
 */
public final class SurveySubmissionNotification$$InjectAdapter extends Binding<SurveySubmissionNotification> implements Provider<SurveySubmissionNotification>, MembersInjector<SurveySubmissionNotification> {
  private Binding<Utils> utils;
  private Binding<VoxDatabase> voxDatabase;
  private Binding<ExceptionReporter> exceptionReporter;

  public SurveySubmissionNotification$$InjectAdapter() {
    // The first key names the type for provision and the second, with the members/ prefix, names
    // it for member injection. false leaves the binding unscoped, and get builds a new object on
    // every call.
    super("com.obvolix.lib.results.SurveySubmissionNotification", "members/com.obvolix.lib.results.SurveySubmissionNotification", false, SurveySubmissionNotification.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each dependency is requested by its fully qualified class-name key, with
    // SurveySubmissionNotification passed as the type that needs it.
    utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", SurveySubmissionNotification.class, getClass().getClassLoader());
    voxDatabase = (Binding<VoxDatabase>) linker.requestBinding("com.obvolix.lib.database.VoxDatabase", SurveySubmissionNotification.class, getClass().getClassLoader());
    exceptionReporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", SurveySubmissionNotification.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set and none into getBindings, since the constructor takes no
    // arguments and the dependencies reach the object only through its fields.
    injectMembersBindings.add(utils);
    injectMembersBindings.add(voxDatabase);
    injectMembersBindings.add(exceptionReporter);
  }

  /**
   * Returns the bound instance.
   */
  @Override
  public SurveySubmissionNotification get() {
    SurveySubmissionNotification result = new SurveySubmissionNotification();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields and methods of {@code object}.
   */
  @Override
  public void injectMembers(SurveySubmissionNotification object) {
    // The target fields are package-private, so the adapter writes them directly from the same
    // package, taking one instance from each resolved binding.
    object.utils = utils.get();
    object.voxDatabase = voxDatabase.get();
    object.exceptionReporter = exceptionReporter.get();
  }
}
