/*
 * Supplies the application-wide objects of the Dagger 1 graph from the Application it is built
 * with. These are the context, one shared event bus, the telephony and location system services, a
 * Calendar per request and a named database task registered on the bus. The module lists the types
 * that may be injected from it, and it includes the network and push notification modules, whose
 * bindings join the same graph. The generated module adapter calls these methods; the method that
 * takes a bus receives the singleton bus from the graph.
 */
package com.obvolix.lib;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.squareup.otto.Bus;
import com.obvolix.lib.activity.VoxCameraActivity;
import com.obvolix.lib.cordova.AsyncUtils;
import com.obvolix.lib.cordova.DataStore;
import com.obvolix.lib.cordova.Toast;
import com.obvolix.lib.cordova.VoxDeviceInterface;
import com.obvolix.lib.cordova.VoxDevicePlugin;
import com.obvolix.lib.cordova.barcodescanner.BarcodeScanner;
import com.obvolix.lib.cordova.geolocation.Geolocation;
import com.obvolix.lib.cordova.geolocation.VoxLocationTracker;
import com.obvolix.lib.cordova.media.AudioRecord;
import com.obvolix.lib.cordova.media.MediaCapture;
import com.obvolix.lib.cordova.media.MediaPreview;
import com.obvolix.lib.database.ObvoLixDBService;
import com.obvolix.lib.database.VoxDatabase;
import com.obvolix.lib.engine.EngineUtils;
import com.obvolix.lib.fragment.VoxCameraFragment;
import com.obvolix.lib.fragment.VoxDisplayFragment;
import com.obvolix.lib.network.NetworkModule;
import com.obvolix.lib.pushnotification.PushNotificationModule;
import com.obvolix.lib.results.VoxSubmitService;
import com.obvolix.lib.survey.SurveyLoader;
import com.obvolix.lib.util.AndroidBus;
import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.GooglePlayServiceHandler;
import com.obvolix.lib.util.OnUpgradeReceiver;
import com.obvolix.lib.util.Utils;
import com.obvolix.lib.util.VoxAsyncTask;

import dagger.Provides;

import java.util.Calendar;

import javax.inject.Named;
import javax.inject.Singleton;

@dagger.Module(library = true , includes={NetworkModule.class, PushNotificationModule.class},injects = { VoxLib.class, VoxDatabase.class, Utils.class, GooglePlayServiceHandler.class,
		VoxSession.class,  EngineUtils.class, VoxDeviceInterface.class, VoxDevicePlugin.class, AsyncUtils.class, Geolocation.class,
		MediaCapture.class, MediaPreview.class, VoxLocationTracker.class, AudioRecord.class, BarcodeScanner.class, // Cordova
		DataStore.class, Toast.class,// Cordova								
		ExceptionReporter.class, 							// Util
		SurveyLoader.class,OnUpgradeReceiver.class 
		,VoxCameraActivity.class, VoxDisplayFragment.class, VoxCameraFragment.class
		,VoxSubmitService.class, ObvoLixDBService.class}) 
public class ApplicationModule {
	public static final String NETWORK_TASK ="networkTASK";
	public static final String DATABASE_TASK ="databaseTask";
	// The Application whose context and system services every provider here uses; it is set once,
	// in the constructor.
	private final Application m_application ;

	/**
	 * Creates an Application Module with the default settings
	 */
	public ApplicationModule(Application application) {
		this.m_application = application;
	}
	
	@Provides @Singleton Context provideApplicationContext() {
		return m_application;
	}
	
	@Provides @Singleton Bus provideEventBus() {
		// AndroidBus is returned as Bus, so callers see only the Otto Bus type.
		return new AndroidBus();
	}
	
	@Provides @Singleton TelephonyManager providesTelephonyManager(){
		// getSystemService returns Object, hence the cast. Because of @Singleton, the service is
		// looked up once per graph.
		return (TelephonyManager) m_application.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	@Provides @Singleton  LocationManager  providesLocationManager(){
		return (LocationManager) m_application.getSystemService(Context.LOCATION_SERVICE);
	}
	
	@Provides  Calendar providesCalendar(){
		// Not a singleton: each injection gets its own Calendar.getInstance result, set to the
		// current time in the default time zone and locale.
		return Calendar.getInstance();
	}
	
	// One instance per graph, reachable only under the databaseTask name. It is registered on the
	// bus so that TaskCompleteEvent releases its identifiers.
	@Provides @Named(DATABASE_TASK) @Singleton VoxAsyncTask providesObvoLixDBAPI(Bus bus){
		// The task is built around the ObvoLixDBService class, which is also listed in injects
		// above.
		VoxAsyncTask task = new VoxAsyncTask(ObvoLixDBService.class);
		bus.register(task);
		return task;
	}


}
