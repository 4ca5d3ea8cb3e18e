package com.obvolix.lib.cordova;

import com.obvolix.lib.util.Utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for DataStore. It constructs instances and injects utils plus the fields of
 * VoxCordovaPlugin.
 */
public final class DataStore$$InjectAdapter extends Binding<DataStore>
		implements Provider<DataStore>, MembersInjector<DataStore> {
	private Binding<Utils> utils;
	private Binding<VoxCordovaPlugin> supertype;

	public DataStore$$InjectAdapter() {
		super("com.obvolix.lib.cordova.DataStore",
				"members/com.obvolix.lib.cordova.DataStore", false,
				DataStore.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time according
	 * to their dependencies. This method is only called by the injector system.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// Requested under the key of the injected field's type.
		utils = (Binding<Utils>) linker.requestBinding(
				"com.obvolix.lib.util.Utils", DataStore.class, getClass()
						.getClassLoader());
		supertype = (Binding<VoxCordovaPlugin>) linker
				.requestBinding(
						"members/com.obvolix.lib.cordova.VoxCordovaPlugin",
						DataStore.class, getClass().getClassLoader(), false,
						true);
	}

	/**
	 * Used internally obtain dependencies for an injectable type. This method
	 * is only called by the injector system.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		// Members-injection dependencies only; the no-argument constructor needs none.
		injectMembersBindings.add(utils);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Returns a fully-injected instance to inject.
	 */
	@Override
	public DataStore get() {
		// The no-arg constructor already injects through VoxLib; injectMembers then sets the
		// fields again.
		DataStore result = new DataStore();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects the members {@code @Inject} annotated fields and methods in
	 * {@code instance} and its supertype(s). This method is only called by the
	 * injector system.
	 */
	@Override
	public void injectMembers(DataStore object) {
		object.utils = utils.get();
		supertype.injectMembers(object);
	}

}
