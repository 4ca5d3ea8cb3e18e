package com.obvolix.lib.engine;

import com.obvolix.lib.VoxSession;
import com.obvolix.lib.network.VoxRESTAPI;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<EngineUtils>} implementation which satisfies
 * Dagger's infrastructure requirements.
 */
public final class EngineUtils$$InjectAdapter extends Binding<EngineUtils>
    implements Provider<EngineUtils>, MembersInjector<EngineUtils> {
  private Binding<Utils> utils;
  private Binding<VoxSession> voxSession;
  private Binding<VoxRESTAPI> voxRESTAPI;

  public EngineUtils$$InjectAdapter() {
    // The third argument true marks the binding as a singleton, matching @Singleton on
    // EngineUtils.
    super("com.obvolix.lib.engine.EngineUtils", "members/com.obvolix.lib.engine.EngineUtils", true, EngineUtils.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key must be the fully qualified name of the injected field's type; renaming or moving
    // one of these classes means changing its key here.
    utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", EngineUtils.class, getClass().getClassLoader());
    voxSession = (Binding<VoxSession>) linker.requestBinding("com.obvolix.lib.VoxSession", EngineUtils.class, getClass().getClassLoader());
    voxRESTAPI = (Binding<VoxRESTAPI>) linker.requestBinding("com.obvolix.lib.network.VoxRESTAPI", EngineUtils.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect this binding's dependencies.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go in the members set because EngineUtils receives them through fields, not
    // through its constructor.
    injectMembersBindings.add(utils);
    injectMembersBindings.add(voxSession);
    injectMembersBindings.add(voxRESTAPI);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public EngineUtils get() {
    EngineUtils result = new EngineUtils();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract specified by {@code Binding<EngineUtils>}.
   */
  @Override
  public void injectMembers(EngineUtils object) {
    // Direct assignment requires these fields to stay non-private and EngineUtils to stay in this
    // package.
    object.utils = utils.get();
    object.voxSession = voxSession.get();
    object.voxRESTAPI = voxRESTAPI.get();
  }

}
