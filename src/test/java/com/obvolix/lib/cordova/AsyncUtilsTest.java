/*
 * Checks the simpler AsyncUtils actions through a PageBridge: copying web assets, passing user,
 * survey and engine details and JavaScript errors to Crashlytics, clearing data and backing up the
 * database. Each test gets a fresh page from the field initializer, and call returns the answers
 * in list form with their callback ids removed.
 */
package com.obvolix.lib.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.obvolix.lib.VoxLib;
import com.obvolix.lib.VoxSession;
import com.obvolix.lib.exceptions.JavascriptException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncUtilsTest {
    /**
     * JUnit builds a new instance per test method, so every test starts its own page.
     */
    private final PageBridge page = PageBridge.start();

    /** Calls AsyncUtils and returns what came back, each message without its callback id. */
    private String call(String action, String params) {
        List<String> got = new ArrayList<String>(page.exec("AsyncUtils", action, "[" + params + "]"));
        // Polls at most 20 times and stops at the first answer, so later messages of a streamed
        // action would not be collected.
        for (int tries = 0; got.isEmpty() && tries < 20; tries++) {
            got.addAll(page.poll(300, 5000));
        }
        // Only S01 and F09 messages lose their id: "[S01 AsyncUtils1 sOK]" becomes "[S01 sOK]".
        return got.toString().replaceAll("(S01|F09) AsyncUtils\\d+ ", "$1 ");
    }

    @Test
    public void copiesWebAssetsOnceThenAnswersFromTheSession() {
        File www = new File(VoxLib.getAppStorageDir(), "www");
        // The answer is the path of the www folder under the app storage directory.
        assertEquals("[S01 s" + www + "]", call("copyWebAssets", "{}"));
        File index = new File(www, "index.html");
        assertTrue(index.delete());
        // The second call answers from the session without copying again, so the deleted
        // index.html stays gone.
        assertEquals("[S01 s" + www + "]", call("copyWebAssets", "{}"));
        assertFalse(index.exists());
    }

    @Test
    public void handsDetailsAndJavaScriptErrorsToTheReporter() {
        assertEquals("[S01 sOK]", call("setUserInfo", "{\"uuid\":\"u-42\",\"organization\":\"Org\",\"username\":\"ann\"}"));
        // The Crashlytics class used here exposes what it was given as static fields, which the
        // test reads directly.
        assertEquals("u-42 ann Org", Crashlytics.userIdentifier + " " + Crashlytics.userName + " " + Crashlytics.keys.get("organization"));
        assertEquals("[S01 sOK]", call("setSurveyDetails", "{\"survey_name\":\"Health\",\"survey_uuid\":\"s-1\"}"));
        assertEquals("Health s-1", Crashlytics.keys.get("survey_name") + " " + Crashlytics.keys.get("survey_uuid"));
        assertEquals("[S01 sOK]", call("setVoxEngineVersion", "{\"engineVersion\":\"2.1.0\"}"));
        assertEquals("2.1.0", Crashlytics.keys.get("engineVersion"));
        assertEquals("[S01 sOK]", call("reportJSException", "{\"exception\":\"TypeError: x\"}"));
        // The JavaScript error is the last exception reported.
        Throwable reported = Crashlytics.exceptions.get(Crashlytics.exceptions.size() - 1);
        assertTrue(reported instanceof JavascriptException && reported.getMessage().endsWith("TypeError: x"));
        // Without organization the answer carries org.json's own message for a missing key.
        assertEquals("[F09 sNo value for organization]", call("setUserInfo", "{\"uuid\":\"u-42\",\"username\":\"ann\"}"));
    }

    @Test
    public void clearsDataButKeepsWwwAndBacksUpTheDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before clearData runs; clearData
        // is expected to drop userID but keep webAssetsPath.
        context.getSharedPreferences("voxsession", Context.MODE_PRIVATE).edit().putString("userID", "u1")
                .putString("webAssetsPath", "/www").commit();
        File storage = new File(VoxLib.getAppStorageDir()), cache = new File(VoxLib.getAppCacheDir());
        // storage gets the www folder that must survive and a survey-like folder s1 that must not;
        // the cache gets a file that must be emptied.
        new File(storage, "www").mkdirs();
        new File(storage, "s1").mkdirs();
        assertTrue(new File(cache, "tmp.zip").createNewFile());
        assertEquals("[S01 sOK]", call("clearData", "{}"));
        VoxSession session = VoxLib.getInstance(VoxSession.class);
        assertNull(session.getUserID());
        assertEquals("/www", session.getWebAssetsPath());
        // Names starting with a dot are filtered out so hidden entries do not count; only www
        // remains.
        assertEquals("[www]", java.util.Arrays.toString(storage.list((dir, name) -> !name.startsWith("."))));
        assertEquals(0, cache.list().length);
        File backup = new File(storage, "obvolix.db");
        // The database backup is written as obvolix.db in the app storage directory and its path
        // is the answer.
        assertEquals("[S01 s" + backup + "]", call("backupDatabase", "{}"));
        assertTrue(backup.length() > 0);
    }
}
