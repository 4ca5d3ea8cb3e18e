/*
 * Exercises the JavaScript console logger plugin through the page bridge. It covers check-point
 * log files with rotation, error reports sent to Sentry when online and held while offline, and
 * recent check-point logs attached to a Crashlytics report. Before each test the process-wide
 * reporter and the file logger's appenders are reset, storage is mounted and Wi-Fi is connected.
 * call fails the test unless the plugin answers OK at once.
 */
package com.obvolix.voxlogger.loggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import ch.qos.logback.classic.Logger;

import com.crashlytics.android.Crashlytics;
import com.joshdholtz.sentry.Sentry;
import com.obvolix.voxlogger.reporter.ErrorReporter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.cordova.PageBridge;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.slf4j.LoggerFactory;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptConsoleLoggerPluginTest {
    private PageBridge page;

    @Before
    public void bootWithStorageMountedAndOnline() {
        // The reporter is process-wide: start it as a new process would, not from an earlier test's app.
        ReflectionHelpers.setStaticField(ErrorReporter.class, "self",
                ReflectionHelpers.callConstructor(ErrorReporter.class));
        ((Logger) LoggerFactory.getLogger("ObvoLixDBLogger")).detachAndStopAllAppenders();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        network(true);
        page = PageBridge.start();
    }

    @Test
    public void writesEachCheckPointToItsOwnFileAndKeepsMaxRevisions() throws Exception {
        // Two check points, with at most two saved revisions of each.
        call("setCheckPoint", "{\"checkPoints\":[\"login\",\"survey\"],\"maxRevisions\":2}");
        call("log", "{\"message\":\"a-log\"}");
        call("info", "{\"message\":\"b-info\"}");
        call("debug", "{\"message\":\"c-debug\"}");
        call("error", "{\"message\":\"d-error\"}");
        call("nextCheckPoint", "{\"checkPoint\":\"survey\"}");
        call("log", "{\"message\":\"e\"}");
        String login0 = read("login.0.log");
        // log and info are both written at INFO and error at ERROR, with the level padded to six
        // characters.
        assertTrue(login0, login0.contains("INFO  ") && login0.contains(": a-log\n")
                && login0.contains(": b-info\n") && login0.contains("ERROR ") && login0.contains(": d-error\n"));
        assertFalse(login0, login0.contains("c-debug"));
        // Trace: leaving login saved login.0 (a-log to d-error), and leaving survey saved survey.0
        // (e). The three switches then save login.1 (f) and login.2 (g) and drop login.0, as only
        // two revisions are kept. h stays in the live obvolix.log.
        for (String message : new String[] {"f", "g", "h"}) {
            call("nextCheckPoint", "{\"checkPoint\":\"login\"}");
            call("log", "{\"message\":\"" + message + "\"}");
        }
        String[] files = dir().list();
        // File.list gives no order, so the names are sorted before comparing.
        Arrays.sort(files);
        assertEquals("[login.1.log, login.2.log, obvolix.log, survey.0.log]", Arrays.toString(files));
        assertTrue(read("survey.0.log").endsWith(": e\n"));
        assertTrue(read("login.2.log").endsWith(": g\n"));
        assertTrue(read("obvolix.log").endsWith(": h\n"));
    }

    @Test
    public void errorIsReportedOnlineAndStoredOfflineUntilTheNextOnlineReport() {
        call("setCheckPoint", "{\"checkPoints\":[\"login\"],\"maxRevisions\":1}");
        call("error", "{\"message\":\"online\"}"); // also sends what an earlier run left stored
        assertEquals("online", Sentry.exceptions.get(Sentry.exceptions.size() - 1).getMessage());
        Sentry.messages.clear();
        Sentry.exceptions.clear();
        // With no active network, the errors are kept instead of sent.
        network(false);
        call("error", "{\"message\":\"offline 1\"}");
        call("error", "{\"message\":\"offline 2\"}");
        assertTrue(Sentry.messages.isEmpty() && Sentry.exceptions.isEmpty());
        network(true);
        call("error", "{\"message\":\"back online\"}");
        // The stored errors go out once, as messages with the first report back online, and are
        // not sent again with the second.
        call("error", "{\"message\":\"again\"}");
        assertEquals("[ERROR: offline 1, ERROR: offline 2]", Sentry.messages.toString());
        assertEquals("[java.lang.Exception: back online, java.lang.Exception: again]",
                Sentry.exceptions.toString());
    }

    @Test
    public void nativeReportCarriesTheLogOfTheLastCheckPoints() throws Exception {
        // With one revision, login and survey each keep their last saved log.
        call("setCheckPoint", "{\"checkPoints\":[\"login\",\"survey\"],\"maxRevisions\":1}");
        call("log", "{\"message\":\"in login\"}");
        call("nextCheckPoint", "{\"checkPoint\":\"survey\"}");
        call("log", "{\"message\":\"in survey\"}");
        call("nextCheckPoint", "{\"checkPoint\":\"login\"}");
        call("log", "{\"message\":\"live\"}");
        page.exec("Toast", "showToast", "[{}]"); // no message: the plugin reports the JSONException
        assertTrue(Crashlytics.exceptions.get(Crashlytics.exceptions.size() - 1) instanceof JSONException);
        String context = Crashlytics.logs.get(Crashlytics.logs.size() - 1);
        assertTrue(context, context.contains(": in login\n") && context.contains(": in survey\n"));
        // Only saved check-point logs are attached; the live file holding 'live' is not.
        assertFalse(context, context.contains("live"));
    }

    private void call(String action, String json) {
        String answer = page.exec("JavaScriptConsoleLoggerPlugin", action, "[" + json + "]").toString();
        // Exactly one message, the OK for this call, must come back at once; the callback number
        // may have several digits.
        assertTrue(answer, answer.matches("\\[S01 JavaScriptConsoleLoggerPlugin\\d+ sOK]"));
    }

    private static File dir() {
        return new File(Environment.getExternalStorageDirectory(), "obvolix");
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir(), name).toPath()), "UTF-8");
    }

    /** The device's only network: its Wi-Fi, named as a device names it, connected or not. */
    private static void network(boolean on) {
        // Arguments: no detailed state, Wi-Fi type, subtype 0, available, and connected as given.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, on);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Clearing the active network first means that when off, no network is active while Wi-Fi
        // is still listed.
        cm.setActiveNetworkInfo(null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        if (on) {
            cm.setActiveNetworkInfo(wifi);
        }
    }
}
