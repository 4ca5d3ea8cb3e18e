/*
 * Lets Dagger create and fill a MediaCapture. attach looks up the bindings for Utils and for the
 * members of VoxCordovaPlugin. get builds the plugin with its no-argument constructor, then calls
 * injectMembers, which sets the utils field and hands the object to the superclass binding. attach
 * must run before get or injectMembers, since both binding fields stay null until then.
 */
package com.obvolix.lib.cordova.media;

import com.obvolix.lib.cordova.VoxCordovaPlugin;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MediaCapture$$InjectAdapter extends Binding<MediaCapture> implements Provider<MediaCapture>, MembersInjector<MediaCapture> {
  private Binding<Utils> utils;
  private Binding<VoxCordovaPlugin> supertype;

  public MediaCapture$$InjectAdapter() {
    super("com.obvolix.lib.cordova.media.MediaCapture", "members/com.obvolix.lib.cordova.media.MediaCapture", false, MediaCapture.class);
  }

  @Override
  public void attach(Linker linker) {
    utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", MediaCapture.class, getClass().getClassLoader());
    supertype = (Binding<VoxCordovaPlugin>) linker.requestBinding("members/com.obvolix.lib.cordova.VoxCordovaPlugin", MediaCapture.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed only as member-injection needs, because construction takes no
    // arguments.
    injectMembersBindings.add(utils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MediaCapture get() {
    MediaCapture result = new MediaCapture();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MediaCapture object) {
    object.utils = utils.get();
    supertype.injectMembers(object);
  }
}
