package com.obvolix.capi.cordova;

import com.obvolix.lib.VoxSession;
import com.obvolix.lib.cordova.VoxLibDatabasePlugin;
import com.obvolix.lib.database.VoxDatabase;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} for {@code com.obvolix.capi.cordova.VoxDatabasePlugin}.
 * {@link Binding} instances are used by {@link dagger.ObjectGraph} to inject values into
 *     fields and to instantiate classes with {@code @Inject}-annotated constructors.
 */
public final class VoxDatabasePlugin$$InjectAdapter extends Binding<VoxDatabasePlugin>
    implements Provider<VoxDatabasePlugin>, MembersInjector<VoxDatabasePlugin> {
  private Binding<VoxDatabase> voxDatabase;
  private Binding<VoxSession> voxSession;
  private Binding<VoxLibDatabasePlugin> supertype;

  public VoxDatabasePlugin$$InjectAdapter() {
    // Arguments are the provide key, the members key and singleton = false, so every get() builds
    // a new plugin.
    super("com.obvolix.capi.cordova.VoxDatabasePlugin", "members/com.obvolix.capi.cordova.VoxDatabasePlugin", false, VoxDatabasePlugin.class);
  }

  /**
   * Links this binding with its dependencies to make the binding usable.
   */
  @Override 
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    voxDatabase = (Binding<VoxDatabase>) linker.requestBinding("com.obvolix.lib.database.VoxDatabase", VoxDatabasePlugin.class, getClass().getClassLoader());
    voxSession = (Binding<VoxSession>) linker.requestBinding("com.obvolix.lib.VoxSession", VoxDatabasePlugin.class, getClass().getClassLoader());
    // The trailing false and true let the superclass binding have no injectable members and mark
    // it as a library binding.
    supertype = (Binding<VoxLibDatabasePlugin>) linker.requestBinding("members/com.obvolix.lib.cordova.VoxLibDatabasePlugin", VoxDatabasePlugin.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds each this binding's dependencies to {@code getBindings} and/or {@code
   *     injectMembersBindings}.
   */
  @Override 
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members-injection dependencies only, since the plugin is built with its
    // no-argument constructor.
    injectMembersBindings.add(voxDatabase);
    injectMembersBindings.add(voxSession);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an instance of {@code com.obvolix.capi.cordova.VoxDatabasePlugin}, injecting
   *     each of its injectable members.
   */
  @Override 
  public VoxDatabasePlugin get() {
    VoxDatabasePlugin result = new VoxDatabasePlugin();
    injectMembers(result);
    return result;
  }

  /**
   * Injects each of {@code com.obvolix.capi.cordova.VoxDatabasePlugin}'s {@code @Inject}
   *     members.
   */
  @Override 
  public void injectMembers(VoxDatabasePlugin object) {
    // This class's fields are set first, then the superclass's members.
    object.voxDatabase = voxDatabase.get();
    object.voxSession = voxSession.get();
    supertype.injectMembers(object);
  }

}
