package com.obvolix.capi.cordova;

import static com.obvolix.lib.cordova.AsyncUtilsSurveyTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.obvolix.lib.cordova.AsyncUtilsSurveyTest;

import org.apache.cordova.PageBridge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoxDatabasePluginTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsActiveSurveysWithProgressAndCountsAndListsResults() throws Exception {
        ApiServer server = PageBridge.startApi(AsyncUtilsSurveyTest.api(tmp, "s1", "s2"));
        try {
            PageBridge page = PageBridge.start();
            call(page, "AsyncUtils", "downloadSurveys", "{\"active_surveys\":[\"s1\",\"s2\"]}", 1000);
            for (String r : new String[] {"r1", "r2"}) {
                call(page, "VoxDeviceInterface", "createTemporaryResult", "{\"surveyID\":\"s1\",\"respondentID\":\"" + r + "\"}", 300);
            }
            // Only one of the two results is set, so s1 is expected below to count one completed
            // and one incomplete result, and r1 and r2 to differ in status.
            call(page, "VoxDeviceInterface", "setResult", "{\"sessionID\":\"1\",\"schema\":{\"terminated\":false}}", 300);

            // One loadActiveSurveys call answers several times, so the text is split by line: one
            // report per survey loaded, then a final Done report carrying each survey's counts.
            String[] reports = call(page, "VoxDatabasePlugin", "loadActiveSurveys", "", 300).split("\n");
            assertEquals(3, reports.length);
            // updateCount climbs 1, then 2, as each of the two surveys loads, and completed turns
            // true only with the last one.
            assertEquals("S11 {\"total\":2,\"completed\":false,\"updateCount\":1,\"failedCount\":0,\"message\":\"Loading Survey Survey s1\"}", reports[0]);
            assertEquals("S11 {\"total\":2,\"completed\":true,\"updateCount\":2,\"failedCount\":0,\"message\":\"Loading Survey Survey s2\"}", reports[1]);
            assertTrue(reports[2].startsWith("S11 {\"total\":2,\"completed\":true,\"updateCount\":2,\"failedCount\":0,\"message\":\"Done\","));
            assertTrue(reports[2].contains("\"surveyUUID\":\"s1\",\"completed\":1,\"success\":1,\"incomplete\":1,\"unsubmitted\":1,"));
            // s2 has no results, so every count for it is zero.
            assertTrue(reports[2].contains("\"surveyUUID\":\"s2\",\"completed\":0,\"success\":0,\"incomplete\":0,\"unsubmitted\":0,"));

            String results = call(page, "VoxDatabasePlugin", "getSurveyResults", "{\"survey\":\"s1\"}", 300);
            assertTrue(results.contains("\"respondent\":\"r1\",\"status\":1,") && results.contains("\"respondent\":\"r2\",\"status\":0,"));
            // An unknown survey gives an empty list rather than a failure, while a call with no
            // survey key fails with code 100001.
            assertEquals("S01 []", call(page, "VoxDatabasePlugin", "getSurveyResults", "{\"survey\":\"nosuch\"}", 300));
            assertTrue(call(page, "VoxDatabasePlugin", "getSurveyResults", "{}", 300).startsWith("F09 {\"code\":100001,"));
        } finally {
            server.stop();
        }
    }
}
