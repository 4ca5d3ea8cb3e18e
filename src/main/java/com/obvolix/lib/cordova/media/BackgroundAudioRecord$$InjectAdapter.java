/*
 * Dagger binding for BackgroundAudioRecord that makes instances and injects their fields. attach
 * links a Utils binding and the inherited VoxCordovaPlugin members binding. getDependencies lists
 * both under members injection, so the graph checks them before use. Each get call builds a new
 * object with the no-argument constructor and runs injectMembers on it. attach must come first,
 * because the two binding fields are null until then.
 */
package com.obvolix.lib.cordova.media;

import com.obvolix.lib.cordova.VoxCordovaPlugin;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BackgroundAudioRecord$$InjectAdapter extends Binding<BackgroundAudioRecord> implements Provider<BackgroundAudioRecord>, MembersInjector<BackgroundAudioRecord> {
    private Binding<Utils> utils;
    private Binding<VoxCordovaPlugin> supertype;

    public BackgroundAudioRecord$$InjectAdapter() {
        // The false flag makes each request return a new BackgroundAudioRecord rather than a
        // shared singleton.
        super("com.obvolix.lib.cordova.media.BackgroundAudioRecord", "members/com.obvolix.lib.cordova.media.BackgroundAudioRecord", false, BackgroundAudioRecord.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", BackgroundAudioRecord.class, getClass().getClassLoader());
        // The false, true arguments let the superclass members binding resolve even when
        // VoxCordovaPlugin has no injected fields of its own.
        supertype = (Binding<VoxCordovaPlugin>) linker.requestBinding("members/com.obvolix.lib.cordova.VoxCordovaPlugin", BackgroundAudioRecord.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(utils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public BackgroundAudioRecord get() {
        BackgroundAudioRecord result = new BackgroundAudioRecord();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(BackgroundAudioRecord object) {
        // The subclass field utils is assigned before the superclass binding fills the inherited
        // members.
        object.utils = utils.get();
        supertype.injectMembers(object);
    }
}
