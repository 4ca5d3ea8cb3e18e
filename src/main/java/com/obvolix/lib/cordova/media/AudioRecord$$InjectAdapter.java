/*
 * Dagger binding for AudioRecord. attach resolves a Utils binding and the VoxCordovaPlugin members
 * binding. get builds a new recorder plugin on each call and then injects it. injectMembers sets
 * the utils field and passes the object on so the inherited fields are filled too. Nothing can be
 * provided before attach has linked both fields.
 */
package com.obvolix.lib.cordova.media;

import com.obvolix.lib.cordova.VoxCordovaPlugin;
import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AudioRecord$$InjectAdapter extends Binding<AudioRecord> implements Provider<AudioRecord>, MembersInjector<AudioRecord> {
    private Binding<Utils> utils;
    private Binding<VoxCordovaPlugin> supertype;

    public AudioRecord$$InjectAdapter() {
        // The false means a new AudioRecord is built for each request rather than one shared
        // instance.
        super("com.obvolix.lib.cordova.media.AudioRecord", "members/com.obvolix.lib.cordova.media.AudioRecord", false, AudioRecord.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        utils = (Binding<Utils>) linker.requestBinding("com.obvolix.lib.util.Utils", AudioRecord.class, getClass().getClassLoader());
        supertype = (Binding<VoxCordovaPlugin>) linker.requestBinding("members/com.obvolix.lib.cordova.VoxCordovaPlugin", AudioRecord.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(utils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public AudioRecord get() {
        AudioRecord result = new AudioRecord();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AudioRecord object) {
        // utils is set only here, after the AudioRecord constructor has finished, so the
        // constructor cannot use it.
        object.utils = utils.get();
        supertype.injectMembers(object);
    }
}
