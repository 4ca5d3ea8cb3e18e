/*
 * Lets Dagger build and fill SurveyLoader objects. attach resolves one binding per injected field
 * through the Linker, and getDependencies reports those bindings as members-injection
 * dependencies. get constructs a SurveyLoader with its no-argument constructor and hands it to
 * injectMembers, which copies each binding's value into the matching package-private field. attach
 * must run before get or injectMembers, because the binding fields stay null until then.
 */
package com.obvolix.lib.survey;

import com.squareup.otto.Bus;
import com.obvolix.lib.VoxSession;
import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.network.VoxRESTAPI;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SurveyLoader$$InjectAdapter extends Binding<SurveyLoader> implements Provider<SurveyLoader>, MembersInjector<SurveyLoader> {
  private Binding<VoxDatabase> voxDatabase;
  private Binding<Utils> utils;
  private Binding<VoxRESTAPI> voxRESTAPI;
  private Binding<ExceptionReporter> exceptionReporter;
  private Binding<VoxSession> voxSession;
  private Binding<Bus> bus;

  public SurveyLoader$$InjectAdapter() {
    // The two keys are SurveyLoader's provide key and members key. true marks the binding as a
    // singleton, matching @Singleton on the class, and SurveyLoader.class is recorded as the type
    // that requires it.
    super("com.obvolix.lib.survey.SurveyLoader", "members/com.obvolix.lib.survey.SurveyLoader", true, SurveyLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name of the field being filled, and all six requests
    // use this adapter's class loader.
    voxDatabase = (Binding<VoxDatabase>) linker.requestBinding("com.obvolix.lib.database.VoxDatabase", SurveyLoader.class, getClass().getClassLoader());
    utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", SurveyLoader.class, getClass().getClassLoader());
    voxRESTAPI = (Binding<VoxRESTAPI>) linker.requestBinding("com.obvolix.lib.network.VoxRESTAPI", SurveyLoader.class, getClass().getClassLoader());
    exceptionReporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", SurveyLoader.class, getClass().getClassLoader());
    voxSession = (Binding<VoxSession>) linker.requestBinding("com.obvolix.lib.VoxSession", SurveyLoader.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SurveyLoader.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six bindings go into the members-injection set and none go into the get set, because the
    // constructor takes no arguments.
    injectMembersBindings.add(voxDatabase);
    injectMembersBindings.add(utils);
    injectMembersBindings.add(voxRESTAPI);
    injectMembersBindings.add(exceptionReporter);
    injectMembersBindings.add(voxSession);
    injectMembersBindings.add(bus);
  }

  @Override
  public SurveyLoader get() {
    SurveyLoader result = new SurveyLoader();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SurveyLoader object) {
    object.voxDatabase = voxDatabase.get();
    object.utils = utils.get();
    object.voxRESTAPI = voxRESTAPI.get();
    object.exceptionReporter = exceptionReporter.get();
    object.voxSession = voxSession.get();
    object.bus = bus.get();
  }
}
