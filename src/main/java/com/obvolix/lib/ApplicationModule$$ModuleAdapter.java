/*
 * Registers ApplicationModule's provider methods with a Dagger 1 object graph without reflection.
 * The constructor hands Dagger the module class, its members-injection keys, its included modules
 * and its complete and library flags. getBindings then maps each provided key to a small Binding
 * whose get calls the matching module method. Only the named database task binding has a
 * dependency of its own: its attach must run and resolve the Bus binding before get is called,
 * because get passes the bus to the module.
 */
package com.obvolix.lib;

import android.content.Context;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.squareup.otto.Bus;
import com.obvolix.lib.network.NetworkModule;
import com.obvolix.lib.pushnotification.PushNotificationModule;
import com.obvolix.lib.util.VoxAsyncTask;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  /**
   * Keys carry a members/ prefix because these types are only injected into, not provided. The
   * list matches the injects array on the module annotation.
   */
  private static final String[] INJECTS = { "members/com.obvolix.lib.VoxLib", "members/com.obvolix.lib.database.VoxDatabase", "members/com.obvolix.lib.util.Utils", "members/com.obvolix.lib.util.GooglePlayServiceHandler", "members/com.obvolix.lib.VoxSession", "members/com.obvolix.lib.engine.EngineUtils", "members/com.obvolix.lib.cordova.VoxDeviceInterface", "members/com.obvolix.lib.cordova.VoxDevicePlugin", "members/com.obvolix.lib.cordova.AsyncUtils", "members/com.obvolix.lib.cordova.geolocation.Geolocation", "members/com.obvolix.lib.cordova.media.MediaCapture", "members/com.obvolix.lib.cordova.media.MediaPreview", "members/com.obvolix.lib.cordova.geolocation.VoxLocationTracker", "members/com.obvolix.lib.cordova.media.AudioRecord", "members/com.obvolix.lib.cordova.barcodescanner.BarcodeScanner", "members/com.obvolix.lib.cordova.DataStore", "members/com.obvolix.lib.cordova.Toast", "members/com.obvolix.lib.util.ExceptionReporter", "members/com.obvolix.lib.survey.SurveyLoader", "members/com.obvolix.lib.util.OnUpgradeReceiver", "members/com.obvolix.lib.activity.VoxCameraActivity", "members/com.obvolix.lib.fragment.VoxDisplayFragment", "members/com.obvolix.lib.fragment.VoxCameraFragment", "members/com.obvolix.lib.results.VoxSubmitService", "members/com.obvolix.lib.database.ObvoLixDBService" };

  /**
   * Empty, so the module requests no static field injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {  };

  private static final Class<?>[] INCLUDES = { NetworkModule.class, PushNotificationModule.class };

  public ApplicationModule$$ModuleAdapter() {
    // false is the overrides flag, and the two trues mark the module as complete and as a library,
    // matching library = true on the annotation.
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(Map<String, Binding<?>> map, ApplicationModule module) {
    // Map keys must equal the provide key each binding passes to its superclass, or lookups by
    // type will not find the binding.
    map.put("android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.put("com.squareup.otto.Bus", new ProvideEventBusProvidesAdapter(module));
    map.put("android.telephony.TelephonyManager", new ProvidesTelephonyManagerProvidesAdapter(module));
    map.put("android.location.LocationManager", new ProvidesLocationManagerProvidesAdapter(module));
    map.put("java.util.Calendar", new ProvidesCalendarProvidesAdapter(module));
    // This key carries the @Named qualifier as a prefix, so a request for a plain VoxAsyncTask
    // does not resolve to this binding.
    map.put("@javax.inject.Named(value=databaseTask)/com.obvolix.lib.util.VoxAsyncTask", new ProvidesObvoLixDBAPIProvidesAdapter(module));
  }

  /**
   * A {@link Binding} for {@link Calendar java.util.Calendar} providing a value 
   *     from the method {@link ApplicationModule#providesCalendar()}.
   */
  public static final class ProvidesCalendarProvidesAdapter extends Binding<Calendar>
      implements Provider<Calendar> {

    private final ApplicationModule module;

    public ProvidesCalendarProvidesAdapter(ApplicationModule module) {
      // The third argument is false because providesCalendar is not a singleton, so each get calls
      // the module again. No members key is given, hence null.
      super("java.util.Calendar", null, false, "com.obvolix.lib.ApplicationModule.providesCalendar()");
      this.module = module;
      // Marks the binding as library, so Dagger does not flag it when nothing in the graph uses
      // it.
      setLibrary(true);
    }

    @Override
    public Calendar get() {
      return module.providesCalendar();
    }

  }

  /**
   * A {@link Binding} for {@link LocationManager android.location.LocationManager} providing a value 
   *     from the method {@link ApplicationModule#providesLocationManager()}.
   */
  public static final class ProvidesLocationManagerProvidesAdapter extends Binding<LocationManager>
      implements Provider<LocationManager> {

    private final ApplicationModule module;

    public ProvidesLocationManagerProvidesAdapter(ApplicationModule module) {
      // true makes Dagger keep the first LocationManager returned, matching @Singleton on the
      // module method.
      super("android.location.LocationManager", null, true, "com.obvolix.lib.ApplicationModule.providesLocationManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public LocationManager get() {
      return module.providesLocationManager();
    }

  }

  /**
   * A {@link Binding} for {@link TelephonyManager android.telephony.TelephonyManager} providing a value 
   *     from the method {@link ApplicationModule#providesTelephonyManager()}.
   */
  public static final class ProvidesTelephonyManagerProvidesAdapter extends Binding<TelephonyManager>
      implements Provider<TelephonyManager> {

    private final ApplicationModule module;

    public ProvidesTelephonyManagerProvidesAdapter(ApplicationModule module) {
      super("android.telephony.TelephonyManager", null, true, "com.obvolix.lib.ApplicationModule.providesTelephonyManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public TelephonyManager get() {
      return module.providesTelephonyManager();
    }

  }

  /**
   * A {@link Binding} for {@link Bus com.squareup.otto.Bus} providing a value 
   *     from the method {@link ApplicationModule#provideEventBus()}.
   */
  public static final class ProvideEventBusProvidesAdapter extends Binding<Bus>
      implements Provider<Bus> {

    private final ApplicationModule module;

    public ProvideEventBusProvidesAdapter(ApplicationModule module) {
      // Singleton, so every injection point shares one bus, including the bus the database task is
      // registered on.
      super("com.squareup.otto.Bus", null, true, "com.obvolix.lib.ApplicationModule.provideEventBus()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Bus get() {
      return module.provideEventBus();
    }

  }

  /**
   * A {@link Binding} for {@link Context android.content.Context} providing a value 
   *     from the method {@link ApplicationModule#provideApplicationContext()}.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends Binding<Context>
      implements Provider<Context> {

    private final ApplicationModule module;

    public ProvideApplicationContextProvidesAdapter(ApplicationModule module) {
      // Singleton here as well, and the module always returns the same Application anyway.
      super("android.content.Context", null, true, "com.obvolix.lib.ApplicationModule.provideApplicationContext()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideApplicationContext();
    }

  }

  /**
   * A {@link Binding} for {@link VoxAsyncTask @javax.inject.Named(value=databaseTask)/com.obvolix.lib.util.VoxAsyncTask} providing a value 
   *     from the method {@link ApplicationModule#providesObvoLixDBAPI()}.
   */
  public static final class ProvidesObvoLixDBAPIProvidesAdapter extends Binding<VoxAsyncTask>
      implements Provider<VoxAsyncTask> {

    private final ApplicationModule module;
    /**
     * Null until attach runs. get dereferences it, so calling get before linking throws
     * NullPointerException.
     */
    private Binding<Bus> bus;

    public ProvidesObvoLixDBAPIProvidesAdapter(ApplicationModule module) {
      super("@javax.inject.Named(value=databaseTask)/com.obvolix.lib.util.VoxAsyncTask", null, true, "com.obvolix.lib.ApplicationModule.providesObvoLixDBAPI()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Requested on behalf of ApplicationModule. The key is unqualified, so it matches the key
      // under which the bus provider is registered above.
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // The bus goes into getBindings, not injectMembersBindings, because only its provided value
      // is needed.
      getBindings.add(bus);
    }

    @Override
    public VoxAsyncTask get() {
      // Because the binding is a singleton, Dagger calls the module only once per graph. The bus
      // passed in comes from the shared singleton binding.
      return module.providesObvoLixDBAPI(bus.get());
    }

  }

}
