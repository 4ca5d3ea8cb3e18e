/*
 * Feeds GCMIntentService the intents GCM would deliver and checks their effects against a local
 * API server. push broadcasts an intent and lets the receiver run on the main looper. It then
 * handles the service intent the receiver started on the test thread, so each step is done before
 * the next assertion. A registration stores the id and reports it. Received pushes download a
 * survey, revoke it and update the engine from zips in the server's data folder. A wipe_device
 * push ends in an IllegalArgumentException reported to Crashlytics.
 */
package com.obvolix.lib.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import apiserver.ApiServer;

import com.crashlytics.android.Crashlytics;
import com.obvolix.lib.VoxLib;
import com.obvolix.lib.VoxSession;
import com.obvolix.lib.database.VoxDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.PageBridge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pushIntentsStoreTheIdAndDownloadRevokeSurveysAndUpdateTheEngine() throws Exception {
        File data = tmp.newFolder("api");
        new File(data, "surveys").mkdirs();
        // Survey s1 is laid out as its metadata in s1.json and its content zipped in s1.zip.
        Files.write(new File(data, "surveys/s1.json").toPath(), "{\"uuid\":\"s1\",\"schema\":{\"name\":\"Survey One\"}}".getBytes());
        zip(new File(data, "surveys/s1.zip"), "index.html", "<p>one</p>");
        // The engine zip holds only the version file, and the 2.0.1 inside it is what
        // getCurrentEngineVersion must report after update_engine.
        zip(new File(data, "engine/voxengine.zip"), "voxengine.version.json", "voxengine({\"version\":\"2.0.1\"});");
        ApiServer api = PageBridge.startApi(data);
        try {
            PageBridge.start();
            RuntimeEnvironment.getApplication().getSharedPreferences("voxsession", Context.MODE_PRIVATE).edit()
                    .putString("userID", "u1").putString("apiKey", "k1").commit();
            VoxSession session = VoxLib.getInstance(VoxSession.class);
            VoxDatabase database = VoxLib.getInstance(VoxDatabase.class);
            // Web assets point at a fresh temporary folder for the engine update to use.
            session.setWebAssetsPath(tmp.newFolder("www").getPath());

            push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-1");
            assertEquals("reg-1", session.getNotificationID());
            assertTrue(session.isPushNotificationSetOnServer());
            // The latest wake lock must be released by the time handling returns.
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

            push("com.google.android.c2dm.intent.RECEIVE", "push_data", "{\"type\":\"push_survey\",\"survey\":\"s1\"}");
            assertNotNull(database.getSurvey("s1"));
            push("com.google.android.c2dm.intent.RECEIVE", "push_data", "{\"type\":\"revoke_survey\",\"survey\":\"s1\"}");
            assertNull(database.getSurvey("s1"));
            push("com.google.android.c2dm.intent.RECEIVE", "push_data", "{\"type\":\"update_engine\"}");
            assertEquals("2.0.1", session.getCurrentEngineVersion());

            // Crashlytics keeps reports in a list, so its size before the push is the index of the
            // new report.
            int reports = Crashlytics.exceptions.size();
            push("com.google.android.c2dm.intent.RECEIVE", "push_data", "{\"type\":\"wipe_device\"}");
            assertTrue(Crashlytics.exceptions.get(reports) instanceof IllegalArgumentException);

            String sent = new String(Files.readAllBytes(new File(data, "received/log.jsonl").toPath()), "UTF-8");
            // (?s) lets . cross line breaks, so the pattern checks only that the three reports
            // appear in this order anywhere in the log.
            assertTrue(sent, sent.matches("(?s).*update_notification_info.*\"notification_id\":\"reg-1\".*"
                    + "survey_received.*engine_updated.*"));
        } finally {
            api.stop();
        }
    }

    /** Sends the push as GCM does; Android then runs the service the receiver started. */
    private static void push(String action, String key, String value) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).putExtra(key, value));
        // Idling the main looper delivers the broadcast, so the receiver has started the service
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The service is handled on the test thread, so its network and database work is finished
        // when push returns.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
    }

    private static void zip(File file, String entry, String content) throws Exception {
        file.getParentFile().mkdirs();
        // Closing the stream writes the zip's central directory; without that the archive cannot
        // be read.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes("UTF-8"));
        }
    }
}
