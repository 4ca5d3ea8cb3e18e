package com.obvolix.lib.cordova;

import com.obvolix.lib.util.GooglePlayServiceHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BaseGooglePlayServicesPlugin$$InjectAdapter extends
		Binding<BaseGooglePlayServicesPlugin> implements
		Provider<BaseGooglePlayServicesPlugin>,
		MembersInjector<BaseGooglePlayServicesPlugin> {
	private Binding<GooglePlayServiceHandler> googlePlayServiceHandler;
	private Binding<VoxCordovaPlugin> supertype;

	public BaseGooglePlayServicesPlugin$$InjectAdapter() {
		// The plain key is used to provide instances and the "members/" key to inject into
		// existing ones. false marks the binding as not a singleton.
		super("com.obvolix.lib.cordova.BaseGooglePlayServicesPlugin",
				"members/com.obvolix.lib.cordova.BaseGooglePlayServicesPlugin",
				false, BaseGooglePlayServicesPlugin.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time according
	 * to their dependencies. This method is only called by the injector system.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		googlePlayServiceHandler = (Binding<GooglePlayServiceHandler>) linker
				.requestBinding("com.obvolix.lib.util.GooglePlayServiceHandler",
						BaseGooglePlayServicesPlugin.class, getClass().getClassLoader());
		// Members binding of the superclass, so the @Inject fields VoxCordovaPlugin declares are
		// filled as well.
		supertype = (Binding<VoxCordovaPlugin>) linker
				.requestBinding(
						"members/com.obvolix.lib.cordova.VoxCordovaPlugin",
						BaseGooglePlayServicesPlugin.class, getClass()
								.getClassLoader(), false, true);
	}

	/**
	 * Used internally obtain dependencies for an injectable type. This method
	 * is only called by the injector system.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		// Both are members-injection dependencies only; construction needs nothing because the
		// constructor takes no arguments.
		injectMembersBindings.add(googlePlayServiceHandler);
		injectMembersBindings.add(supertype);
	}

	/**
	 * Returns a fully-injected instance to inject.
	 */
	@Override
	public BaseGooglePlayServicesPlugin get() {
		BaseGooglePlayServicesPlugin result = new BaseGooglePlayServicesPlugin();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects the members {@code @Inject} annotated fields and methods in
	 * {@code instance} and its supertype(s). This method is only called by the
	 * injector system.
	 */
	@Override
	public void injectMembers(BaseGooglePlayServicesPlugin object) {
		object.googlePlayServiceHandler = googlePlayServiceHandler.get();
		// The subclass field is set first, then the superclass fields through its own binding.
		supertype.injectMembers(object);
	}

}
