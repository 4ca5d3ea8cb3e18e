/*
 * Checks that VoxSubmitService uploads a survey's finished results to a local API server and posts
 * one notification with the counts. The demo survey is preloaded and results are created through
 * the page before the service runs. A second run with nothing new must post no notification.
 */
package com.obvolix.lib.results;

import static com.obvolix.lib.cordova.AsyncUtilsSurveyTest.PRELOAD;
import static com.obvolix.lib.cordova.AsyncUtilsSurveyTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import apiserver.ApiServer;

import com.obvolix.lib.cordova.AsyncUtilsSurveyTest;

import java.io.File;

import org.apache.cordova.PageBridge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class VoxSubmitServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * handleIntent runs the service's work on the test thread, so results are uploaded and the
     * notification posted before submit returns.
     */
    private static void submit(String survey) {
        Robolectric.buildIntentService(VoxSubmitService.class, new Intent().putExtra("survey", survey)).create().handleIntent();
    }

    @Test
    public void submitsInTheBackgroundAndNotifiesWithTheCounts() throws Exception {
        File api = AsyncUtilsSurveyTest.api(tmp);
        ApiServer server = PageBridge.startApi(api);
        try {
            PageBridge page = PageBridge.start();
            call(page, "AsyncUtils", "preloadSurvey", PRELOAD, 300);
            for (String r : new String[] {"r1", "r2"}) {
                call(page, "VoxDeviceInterface", "createTemporaryResult", "{\"surveyID\":\"demo-survey\",\"respondentID\":\"" + r + "\"}", 300);
            }
            // Only session 2 gets a result, and the test expects one upload, for respondent r2.
            // The other temporary result is therefore neither submitted nor counted as failed.
            call(page, "VoxDeviceInterface", "setResult", "{\"sessionID\":\"2\",\"schema\":{\"terminated\":false}}", 300);
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            ShadowNotificationManager notifications = shadowOf(manager);

            submit("demo-survey");
            // The result reaches the server as a JSON string inside the logged JSON, so its quotes
            // appear escaped.
            assertTrue(AsyncUtilsSurveyTest.log(api).contains("\\\"respondent\\\":\\\"r2\\\""));
            assertEquals(1, notifications.size());
            Notification notification = notifications.getAllNotifications().get(0);
            assertEquals("Demo survey results submitted", shadowOf(notification).getContentTitle());
            assertEquals("1 submitted, 0 failed", shadowOf(notification).getContentText());

            // Cancelling first means the count below shows only what the second run posts.
            manager.cancelAll();
            submit("demo-survey");
            assertEquals(0, notifications.size());
        } finally {
            server.stop();
        }
    }
}
