package com.obvolix.lib.network;

import com.obvolix.lib.VoxSession;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding helper which sets up members injections and dependency graph.
 */
public final class HttpRequestWrapper$$InjectAdapter extends Binding<HttpRequestWrapper>
    implements Provider<HttpRequestWrapper>, MembersInjector<HttpRequestWrapper> {
  /**
   * Resolved in attach. These stay null until then.
   */
  private Binding<ExceptionReporter> reporter;
  private Binding<Utils> utils;
  private Binding<VoxSession> voxSession;

  public HttpRequestWrapper$$InjectAdapter() {
    // true marks the binding as singleton, matching @Singleton. The second key serves member
    // injection.
    super("com.obvolix.lib.network.HttpRequestWrapper", "members/com.obvolix.lib.network.HttpRequestWrapper", true, HttpRequestWrapper.class);
  }

  /** Used internally to link bindings/providers together */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    reporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", HttpRequestWrapper.class, getClass().getClassLoader());
    utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", HttpRequestWrapper.class, getClass().getClassLoader());
    voxSession = (Binding<VoxSession>) linker.requestBinding("com.obvolix.lib.VoxSession", HttpRequestWrapper.class, getClass().getClassLoader());
  }

  /** Used internally to gather dependencies */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are field injections, so they are listed only as member-injection bindings.
    injectMembersBindings.add(reporter);
    injectMembersBindings.add(utils);
    injectMembersBindings.add(voxSession);
  }

  /** Used internally to create instances. Requires that {@link #attach} is already called. */
  @Override public HttpRequestWrapper get() {
    // The no-arg constructor leaves the injected fields null until injectMembers fills them.
    HttpRequestWrapper result = new HttpRequestWrapper();
    injectMembers(result);
    return result;
  }

  /** Used internally to inject members. Requires that {@link #attach} is already called. */
  @Override public void injectMembers(HttpRequestWrapper object) {
    object.reporter = reporter.get();
    object.utils = utils.get();
    object.voxSession = voxSession.get();
  }

}
