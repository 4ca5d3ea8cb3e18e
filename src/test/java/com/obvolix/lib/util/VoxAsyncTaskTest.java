/*
 * Runs a loadSurveys job through the VoxAsyncTask the application module provides. It checks that
 * a second request is refused while the first is pending, and that ObvoLixDBService posts the
 * loaded surveys on the shared bus. It also checks that the identifier is free again once the job
 * has run.
 */
package com.obvolix.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Parcel;

import com.obvolix.lib.ApplicationModule;
import com.obvolix.lib.cordova.AsyncUtilsSurveyTest;
import com.obvolix.lib.database.ObvoLixDBService;
import com.obvolix.lib.database.SurveyModel;
import com.obvolix.lib.database.events.ActiveSurveyLoadedEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoxAsyncTaskTest {
    private final List<ActiveSurveyLoadedEvent> loaded = new ArrayList<ActiveSurveyLoadedEvent>();

    /**
     * Otto calls this for each ActiveSurveyLoadedEvent posted on the bus once the test is
     * registered on it.
     */
    @Subscribe
    public void onLoaded(ActiveSurveyLoadedEvent event) {
        loaded.add(event);
    }

    @Test
    public void loadsSurveysOnTheServiceAndReleasesTheIdentifierWhenDone() throws Exception {
        AsyncUtilsSurveyTest.call(PageBridge.start(), "AsyncUtils", "preloadSurvey", AsyncUtilsSurveyTest.PRELOAD, 300);
        Application app = RuntimeEnvironment.getApplication();
        ObvoLixDBService service = Robolectric.buildIntentService(ObvoLixDBService.class).create().get();
        service.bus.register(this);
        // The task as the graph provides it under @Named(DATABASE_TASK), registered on the graph's bus.
        Method provides = ApplicationModule.class.getDeclaredMethod("providesObvoLixDBAPI", Bus.class);
        provides.setAccessible(true);
        VoxAsyncTask task = (VoxAsyncTask) provides.invoke(new ApplicationModule(app), service.bus);

        assertTrue(task.executeIfNotActive(app, "loadSurveys", null, "loadSurveys"));
        assertFalse(task.executeIfNotActive(app, "loadSurveys", null, "loadSurveys"));
        // The task only queued a service intent; handling it here runs the load and posts the
        // event before the next line.
        service.onHandleIntent(shadowOf(app).getNextStartedService());
        SurveyModel survey = loaded.get(0).getActiveSurveys()[0];
        assertEquals("Demo survey", survey.get_name());
        // handed on as a Parcelable, it keeps its schema
        Parcel parcel = Parcel.obtain();
        survey.writeToParcel(parcel, 0);
        // Reading starts at the current position, so it must go back to 0 after writing.
        parcel.setDataPosition(0);
        assertEquals(survey.get_schema(), SurveyModel.CREATOR.createFromParcel(parcel).get_schema());
        assertTrue(task.executeIfNotActive(app, "loadSurveys", null, "loadSurveys"));
    }
}
