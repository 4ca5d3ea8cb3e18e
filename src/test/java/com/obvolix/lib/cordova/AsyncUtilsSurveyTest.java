/*
 * Drives the AsyncUtils and VoxDeviceInterface plugins through a PageBridge against an API server
 * fed from a temporary folder, checking survey preloading, survey list updates, result backup and
 * submission, and engine updates. The static helpers fit together: api lays out the server's data
 * folder, PageBridge.startApi serves it, call sends one action and gathers its answers, and log
 * reads back what the server recorded. Each test starts its server before the page and stops it in
 * a finally block. VoxDeviceInterfaceTest reuses call, write and PRELOAD, which is why they are
 * not private.
 */
package com.obvolix.lib.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.database.SurveyModel;
import com.obvolix.lib.database.VoxDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.PageBridge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncUtilsSurveyTest {
    /**
     * preloadSurvey argument naming the bundled file; the tests expect it to install a survey
     * demo-survey named "Demo survey" whose language pack 1 contains "What is your name?".
     */
    public static final String PRELOAD = "{\"preload_file\":\"preload.json\"}";
    /**
     * Gives each test its own folders, removed after the test, so server data and logs never carry
     * over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The call's answers once quietMs passed without news, without callback ids and page JavaScript. */
    public static String call(PageBridge page, String service, String action, String arg, long quietMs) {
        // exec may already hand back answers; the argument is wrapped into a one-element JSON
        // array, so an empty arg sends "[]".
        List<String> got = new ArrayList<String>(page.exec(service, action, "[" + arg + "]"));
        // Keeps polling in short 50 ms slices for up to 20 seconds until the first answer appears,
        // so a slow network action is not mistaken for silence.
        for (long end = System.currentTimeMillis() + 20000; got.isEmpty() && System.currentTimeMillis() < end; ) {
            got.addAll(page.poll(50, 100));
        }
        // Then collects everything that follows until quietMs passes with nothing new, which picks
        // up streamed progress messages after the first one.
        got.addAll(page.poll(quietMs, 20000));
        // Messages starting with J are JavaScript pushed to the page, such as the updateDataStore
        // call seen in DataStoreTest, not answers to this call.
        got.removeIf(m -> m.startsWith("J"));
        // Drops the second word of each line, the callback id: "S01 AsyncUtils3 sOK" becomes "S01
        // sOK"; the multiline flag applies this to every joined message.
        return String.join("\n", got).replaceAll("(?m)^(\\S+) \\S+ ", "$1 ");
    }

    /** An API stand-in data folder serving the given surveys, each with a one-language zip. */
    public static File api(TemporaryFolder tmp, String... ids) throws IOException {
        File dir = tmp.newFolder();
        for (String id : ids) {
            // The schema name becomes "Survey <id>", so id s2 is reported as "Downloaded Survey
            // Survey s2".
            write(new File(dir, "surveys/" + id + ".json"), "{\"uuid\":\"" + id + "\",\"schema\":{\"name\":\"Survey " + id + "\"}}");
            // Every survey gets the same zip with a single language file lang_1.json.
            zip(new File(dir, "surveys/" + id + ".zip"), "lang_1.json", "{\"id\":1}");
        }
        return dir;
    }

    public static void write(File file, String text) throws IOException {
        // Parent folders are created first because callers write under paths that may not exist
        // yet, such as a survey's upload directory.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    static void zip(File file, String name, String text) throws IOException {
        file.getParentFile().mkdirs();
        // The try-with-resources close finishes the zip; without it the entry and central
        // directory would not be written.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static String log(File api) throws IOException {
        // The server appends one JSON line per received item here; tests count a kind by splitting
        // on it, since n occurrences give n + 1 pieces.
        return Files.readString(new File(api, "received/log.jsonl").toPath());
    }

    @Test
    public void preloadsTheBundledSurveyOnceAndThenAnswersFromTheSession() {
        PageBridge page = PageBridge.start();
        VoxDatabase db = VoxLib.getInstance(VoxDatabase.class);
        // A preload file that does not exist is answered with an F09 message.
        assertTrue(call(page, "AsyncUtils", "preloadSurvey", "{\"preload_file\":\"nosuch.json\"}", 300).startsWith("F09"));
        assertEquals("S01 sOK", call(page, "AsyncUtils", "preloadSurvey", PRELOAD, 300));
        assertEquals("Demo survey", db.getSurvey("demo-survey").get_name());
        assertTrue(db.getLanguagePack(1, "demo-survey").contains("What is your name?"));
        // After the survey is deleted, a second preload still answers "S01 sOK" but installs
        // nothing, so the preload runs only once per session.
        db.deleteSurvey("demo-survey");
        assertEquals("S01 sOK", call(page, "AsyncUtils", "preloadSurvey", PRELOAD, 300));
        assertNull(db.getSurvey("demo-survey"));
    }

    @Test
    public void updateSurveyListDownloadsTheNewAndRevokesTheDropped() throws Exception {
        File api = api(tmp, "s1", "s2");
        ApiServer server = PageBridge.startApi(api);
        try {
            PageBridge page = PageBridge.start();
            // Preloading first puts demo-survey on the device so the list update below has a
            // survey to drop.
            call(page, "AsyncUtils", "preloadSurvey", PRELOAD, 300);
            assertEquals("S01 sOK", call(page, "AsyncUtils", "downloadSurveys", "{\"active_surveys\":[\"s1\"]}", 2000));
            // Asking again for an already downloaded survey gives the same answer.
            assertEquals("S01 sOK", call(page, "AsyncUtils", "downloadSurveys", "{\"active_surveys\":[\"s1\"]}", 2000));
            // Three ids are asked for while s1 is already present: the expected progress shows a
            // total of 2, one download (s2), one failure (nosuch, which the server has no files
            // for) and a final Done message.
            assertEquals("S11 {\"total\":2,\"completed\":false,\"updateCount\":1,\"failedCount\":0,\"message\":\"Downloaded Survey Survey s2\"}\n"
                    + "S11 {\"total\":2,\"completed\":true,\"updateCount\":2,\"failedCount\":1,\"message\":\"Downloading Survey no. 2\"}\n"
                    + "S11 {\"total\":2,\"completed\":true,\"updateCount\":2,\"failedCount\":1,\"message\":\"Done\"}",
                    call(page, "AsyncUtils", "updateSurveyList", "{\"active_surveys\":[\"s1\",\"s2\",\"nosuch\"]}", 2000));
            // Only the active surveys remain; demo-survey was not in the list, so its record and
            // directory are gone.
            assertEquals(Arrays.asList("s1", "s2"), VoxLib.getInstance(VoxDatabase.class).getExistingSurveyIDList());
            assertFalse(new File(SurveyModel.getSurveyDir("demo-survey")).exists());
            String log = log(api);
            // Two surveys were received in all, one for each of the two downloadServeys… calls
            // that fetched s1 and the update that fetched s2.
            assertEquals(2, log.split("\"kind\":\"survey_received\"").length - 1);
            // The quotes are escaped twice because the log stores the failure detail as a JSON
            // string inside each JSON line.
            assertTrue(log.contains("\"kind\":\"survey_delivery_error\"") && log.contains("{\\\"survey\\\":\\\"nosuch\\\""));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running for the
            // next test.
            server.stop();
        }
    }

    @Test
    public void backsUpAndSubmitsResultsOnceAndUpdatesTheEngine() throws Exception {
        // A server with no surveys; only the engine zip is added, carrying version 2.0.0.
        File api = api(tmp);
        zip(new File(api, "engine/voxengine.zip"), "voxengine.version.json", "voxEngineVersion({\"version\": \"2.0.0\"});");
        ApiServer server = PageBridge.startApi(api);
        try {
            PageBridge page = PageBridge.start();
            // substring(5) strips "S01 s", leaving the path of the copied web assets, which
            // updateEngine writes into later.
            String www = call(page, "AsyncUtils", "copyWebAssets", "", 300).substring(5);
            call(page, "AsyncUtils", "preloadSurvey", PRELOAD, 300);
            String survey = "{\"survey\":\"demo-survey\"}";
            // Two temporary results for r1 and r2; the setResult loop below relies on them getting
            // session ids 1 and 2 in this order.
            for (String r : new String[] {"r1", "r2"}) {
                call(page, "VoxDeviceInterface", "createTemporaryResult", "{\"surveyID\":\"demo-survey\",\"respondentID\":\"" + r + "\"}", 300);
            }
            // The media file must be in the upload directory before setMediaUploads packs it into
            // r1's media zip.
            write(new File(SurveyModel.getUploadDir("demo-survey"), "a.jpg"), "jpeg");
            call(page, "VoxDeviceInterface", "setMediaUploads", "{\"surveyID\":\"demo-survey\",\"respondentID\":\"r1\",\"uploads\":[{\"filename\":\"a.jpg\"}]}", 300);
            for (String id : new String[] {"1", "2"}) {
                call(page, "VoxDeviceInterface", "setResult", "{\"sessionID\":\"" + id + "\",\"schema\":{\"terminated\":false}}", 300);
            }
            // The answer, minus "S01 s", is a folder whose results.zip holds each respondent's
            // JSON plus r1's media zip, hence the three sorted names.
            String backup = call(page, "AsyncUtils", "backupResults", survey, 300).substring(5);
            assertEquals(Arrays.asList("r1.json", "r1.zip", "r2.json"), new ZipFile(new File(backup, "results.zip")).stream()
                    .map(ZipEntry::getName).sorted().collect(Collectors.toList()));

            // endsWith because progress messages come before the final one, which reports both
            // results sent and none failed.
            assertTrue(call(page, "AsyncUtils", "submitResults", survey, 2000).endsWith(
                    "S11 {\"total\":2,\"completed\":true,\"updateCount\":2,\"failedCount\":0,\"message\":\"\"}"));
            // A second submit has nothing left to send and is answered with code 3, so each result
            // goes up once.
            assertEquals("F09 {\"code\":3,\"message\":\"\"}", call(page, "AsyncUtils", "submitResults", survey, 300));
            // The answer carries the version read from the served engine zip.
            assertEquals("S01 s2.0.0", call(page, "AsyncUtils", "updateEngine", "", 2000));
            // The engine zip was unpacked into the js folder of the copied web assets.
            assertTrue(Files.readString(new File(www, "js/voxengine.version.json").toPath()).contains("2.0.0"));
            String log = log(api);
            assertEquals(2, log.split("\"kind\":\"result\"").length - 1);
            // r1's upload went up as its media zip, and r2's result names its respondent.
            assertTrue(log.contains("uploadfile-r1.zip") && log.contains("\\\"respondent\\\":\\\"r2\\\""));
            assertTrue(log.contains("{\\\"engine_version\\\":\\\"2.0.0\\\"}"));
        } finally {
            server.stop();
        }
    }
}
