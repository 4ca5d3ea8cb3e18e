/*
 * Dagger binding for VoxLocationTracker that builds the tracker and fills its injected members.
 * attach asks the Linker for a LocationManager binding and for the members binding of
 * VoxCordovaPlugin. getDependencies reports both as members-injection dependencies. get builds an
 * instance with the no-argument constructor and then calls injectMembers. attach must run before
 * get or injectMembers, because the binding fields stay null until then.
 */
package com.obvolix.lib.cordova.geolocation;

import android.location.LocationManager;

import com.obvolix.lib.cordova.VoxCordovaPlugin;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class VoxLocationTracker$$InjectAdapter extends Binding<VoxLocationTracker> implements Provider<VoxLocationTracker>, MembersInjector<VoxLocationTracker> {
    private Binding<LocationManager> locationManager;
    private Binding<VoxCordovaPlugin> supertype;

    public VoxLocationTracker$$InjectAdapter() {
        // The keys are the provide key and the members key. The false marks the binding as not a
        // singleton, so each get returns a new tracker.
        super("com.obvolix.lib.cordova.geolocation.VoxLocationTracker", "members/com.obvolix.lib.cordova.geolocation.VoxLocationTracker", false, VoxLocationTracker.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        locationManager = (Binding<LocationManager>) linker.requestBinding("android.location.LocationManager", VoxLocationTracker.class, getClass().getClassLoader());
        // The trailing false, true ask for the superclass members binding in a form where the
        // superclass may have no injected fields of its own.
        supertype = (Binding<VoxCordovaPlugin>) linker.requestBinding("members/com.obvolix.lib.cordova.VoxCordovaPlugin", VoxLocationTracker.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(locationManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public VoxLocationTracker get() {
        VoxLocationTracker result = new VoxLocationTracker();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(VoxLocationTracker object) {
        object.locationManager = locationManager.get();
        // The subclass field is set first, and the inherited VoxCordovaPlugin members are injected
        // afterwards through the superclass binding.
        supertype.injectMembers(object);
    }
}
