/*
 * Static entry point that builds the application's Dagger object graph and hands out objects,
 * directories and settings from it. initialize must run first. It stores the application, adds
 * ApplicationModule to the caller's modules and creates the graph. It then fetches Utils and
 * VoxSession from the graph and fills the lazily cached storage, cache and heap values. Later
 * static calls read the stored graph and application, so calling them earlier dereferences null.
 */
package com.obvolix.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;

import ch.qos.logback.classic.Logger;

import com.obvolix.lib.util.ExceptionReporter;
import com.obvolix.lib.util.Utils;

import dagger.ObjectGraph;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.LoggerFactory;

public class VoxLib {
    private static Typeface REGIONAL_FONTS;
    protected static BaseVoxApplication application;
    protected static ObjectGraph applicationGraph;
    private static final String TAG = VoxLib.class.getCanonicalName();
    private static final Logger logger = (Logger) LoggerFactory.getLogger(TAG);
    private static String APP_STORAGE_DIR = null;
    private static String APP_CACHE_DIR = null;
    /**
     * -1 means the value has not been read yet; getAvailableHeap replaces it with the memory class
     * on its first call.
     */
    private static long AVAILABLE_HEAP =-1;
    private static DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(
            DateFormat.LONG, DateFormat.SHORT);
    /**
     * initialize sets this format to UTC, so times are written in UTC even though the pattern has
     * no zone marker.
     */
    private static DateFormat ISO_DF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static Utils utils;
    private static VoxSession voxSession;

    public static void initialize(final BaseVoxApplication app
    		, List<Object> modules) {
        // Stored before getModules runs, because the ApplicationModule built there captures this
        // application.
        VoxLib.application = app;
        // Adds to the caller's own list, so a list passed in grows by one ApplicationModule; that
        // list must be mutable.
        modules.addAll(getModules());
        applicationGraph = ObjectGraph.create(modules.toArray());
        // Fetched only after the graph exists, because the directory lookups below need utils to
        // test the SD card.
        utils = VoxLib.getInstance(Utils.class);
        voxSession = VoxLib.getInstance(VoxSession.class);
        // Called here only to fill the caches; the returned paths are discarded.
        getAppStorageDir();
        getAppCacheDir();
        getAvailableHeap();
        ISO_DF.setTimeZone(TimeZone.getTimeZone("utc"));
    }
    public static void initialize(final BaseVoxApplication app) {
        initialize(app, new ArrayList<Object>());
    }
    public static Context getAppContext() {
        return VoxLib.application;
    }
    
    public static ObjectGraph getApplicationGraph() {
        return applicationGraph;
    }

    public static void inject(Object object) {
        // Fills the object's @Inject members from the current graph.
        applicationGraph.inject(object);
    }

    public static <T> T getInstance(Class<T> cls) {
        return applicationGraph.get(cls);
    }

    /**
     * Gets a list of modules used to initialize the application graph
     * @return a list containing {@link ApplicationModule}
     */
    public static List<Object> getModules() {
        return new ArrayList<Object>(
                Arrays.asList(new ApplicationModule(application))
        );
    }

    public static ExceptionReporter getExceptionReporterInstance() {
        return applicationGraph.get(ExceptionReporter.class);
    }

    public static String getAppStorageDir() {
        if (APP_STORAGE_DIR == null) {
            File appdir;
            // Uses the external files dir when the SD card is readable and the internal files dir
            // otherwise. Either way the path is cached, so a later change in card state does not
            // affect later calls.
            if (utils.canReadSDCard()) {
                appdir = getAppContext().getExternalFilesDir(null);
            } else {
                logger.info("Cannot Read SD Card");
                appdir = getAppContext().getFilesDir();
            }
            try {
                // A failure here is only logged; the directory path is still cached and returned.
                utils.createNoMediaFile(appdir.getAbsolutePath());
            } catch (IOException e) {
                // If we get an exception creating no media file
                // probably app does not have storge permission
                // not much we can do that besides log it.
                logger.error("Unable to create media files", e);
            }

            APP_STORAGE_DIR = appdir.getAbsolutePath();

        }
        return APP_STORAGE_DIR;
    }

    public static String getAppCacheDir() {
        if (APP_CACHE_DIR == null) {
            File appdir;
            if (utils.canReadSDCard()) {
                appdir = getAppContext().getExternalCacheDir();
            } else {
                appdir = getAppContext().getCacheDir();
            }
            try {
                utils.createNoMediaFile(appdir.getAbsolutePath());
            } catch (IOException e) {
                // If we get an exception creating no media file
                // probably app does not have storge permission
                // not much we can do that besides log it.
                logger.error("Unable to create media files", e);
            }

            APP_CACHE_DIR = appdir.getAbsolutePath();

        }
        return APP_CACHE_DIR;
    }

    public static long getAvailableHeap(){
        if(AVAILABLE_HEAP==-1){
            ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            // getMemoryClass gives the per-app heap limit in megabytes, so for example 128 means a
            // 128 MB heap.
            AVAILABLE_HEAP= am.getMemoryClass();
            logger.info("Available Memory "+AVAILABLE_HEAP);
        }

        return AVAILABLE_HEAP;

    }

    public static Utils getUtils() {
        return utils;
    }

    public static DateFormat getISODateFormat() {
        return ISO_DF;
    }
    public static void setApplicationGraph(ObjectGraph graph) {
    	// Replaces the graph used by later lookups. The utils and voxSession fetched in initialize
    	// keep their earlier instances.
    	applicationGraph = graph;
    }

    public static String getBaseURL(){
    	return application.getBaseURL();
    }
    
    public static String getBaseEngineURL(){
    	return application.getBaseEngineURL();
    }
    
    public static String getCDNURL(){
    	return application.getCDNURL();
    }

    

    public static class AppRunningState {
        public static final int OPENED = 1;
        public static final int CLOSED = 2;
    }

    public static class Constants {
        public static final String LOG_FILTER = "AndroidRuntime:E com.obvolix.*:I ";
        public static final String ISO_DATE_FORMAT="YYYY-MM-DDTHH:MM:SS.SSS";
        public static final int BUFFER_SIZE = 8192;
        public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
        public static  String PLATFORM = "android";
        public static int MEMORY_LIMIT = 5;
        public static String ASSETS_PATH = "file:///android_asset/www";


    }

}
