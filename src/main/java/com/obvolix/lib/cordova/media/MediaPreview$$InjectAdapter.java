/*
 * Lets Dagger create and fill a MediaPreview. attach resolves bindings for Utils,
 * ExceptionReporter and the members of VoxCordovaPlugin. injectMembers copies the first two into
 * the plugin's fields and then lets the superclass binding inject the inherited ones. The three
 * binding fields are null until attach has run, so it must come first.
 */
package com.obvolix.lib.cordova.media;

import com.obvolix.lib.cordova.VoxCordovaPlugin;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MediaPreview$$InjectAdapter extends Binding<MediaPreview> implements Provider<MediaPreview>, MembersInjector<MediaPreview> {
  private Binding<Utils> utils;
  private Binding<ExceptionReporter> reporter;
  private Binding<VoxCordovaPlugin> supertype;

  public MediaPreview$$InjectAdapter() {
    super("com.obvolix.lib.cordova.media.MediaPreview", "members/com.obvolix.lib.cordova.media.MediaPreview", false, MediaPreview.class);
  }

  @Override
  public void attach(Linker linker) {
    utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", MediaPreview.class, getClass().getClassLoader());
    reporter = (Binding<ExceptionReporter>) linker.requestBinding("com.obvolix.lib.util.ExceptionReporter", MediaPreview.class, getClass().getClassLoader());
    supertype = (Binding<VoxCordovaPlugin>) linker.requestBinding("members/com.obvolix.lib.cordova.VoxCordovaPlugin", MediaPreview.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(utils);
    injectMembersBindings.add(reporter);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MediaPreview get() {
    MediaPreview result = new MediaPreview();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MediaPreview object) {
    object.utils = utils.get();
    object.reporter = reporter.get();
    supertype.injectMembers(object);
  }
}
