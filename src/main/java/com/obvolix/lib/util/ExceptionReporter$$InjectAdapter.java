/*
 * Lets Dagger build ExceptionReporter objects and fill both the fields declared on
 * ExceptionReporter and those inherited from AbstractExceptionReporter. attach resolves the two
 * own-field bindings plus a members-only binding for the superclass. get constructs an instance
 * through the no-argument constructor, and injectMembers sets voxSession and utils before
 * delegating to the superclass binding for the inherited fields.
 */
package com.obvolix.lib.util;

import com.obvolix.lib.VoxSession;
import com.obvolix.voxlogger.reporter.AbstractExceptionReporter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ExceptionReporter$$InjectAdapter extends Binding<ExceptionReporter> implements Provider<ExceptionReporter>, MembersInjector<ExceptionReporter> {
  private Binding<VoxSession> voxSession;
  private Binding<Utils> utils;
  private Binding<AbstractExceptionReporter> supertype;

  public ExceptionReporter$$InjectAdapter() {
    super("com.obvolix.lib.util.ExceptionReporter", "members/com.obvolix.lib.util.ExceptionReporter", true, ExceptionReporter.class);
  }

  @Override
  public void attach(Linker linker) {
    voxSession = (Binding<VoxSession>) linker.requestBinding("com.obvolix.lib.VoxSession", ExceptionReporter.class, getClass().getClassLoader());
    utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", ExceptionReporter.class, getClass().getClassLoader());
    // The members/ key asks for field injection of AbstractExceptionReporter only, not for a
    // provided instance of it.
    supertype = (Binding<AbstractExceptionReporter>) linker.requestBinding("members/com.obvolix.voxlogger.reporter.AbstractExceptionReporter", ExceptionReporter.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(voxSession);
    injectMembersBindings.add(utils);
    // The superclass binding is listed alongside the field bindings because injectMembers calls
    // into it.
    injectMembersBindings.add(supertype);
  }

  @Override
  public ExceptionReporter get() {
    ExceptionReporter result = new ExceptionReporter();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ExceptionReporter object) {
    object.voxSession = voxSession.get();
    object.utils = utils.get();
    supertype.injectMembers(object);
  }
}
