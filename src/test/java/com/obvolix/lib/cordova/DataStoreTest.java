/*
 * Exercises the DataStore plugin, which keeps typed key-value pairs in stores named per call,
 * through set, get, setList, getList and syncAll, and checks that the voxsession store is shared
 * with VoxSession. Values are sent as strings together with a type name and come back as typed
 * JSON; values or types that do not fit, and a get without a store, are answered with F09. Each
 * test has its own page, and call strips callback ids like the other plugin tests.
 */
package com.obvolix.lib.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvolix.lib.VoxLib;
import com.obvolix.lib.VoxSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PageBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    private final PageBridge page = PageBridge.start();

    /** Calls DataStore and returns what came back, each message without its callback id. */
    private String call(String action, String params) {
        List<String> got = new ArrayList<String>(page.exec("DataStore", action, "[" + params + "]"));
        // A single poll suffices because each DataStore action answers once.
        got.addAll(page.poll(300, 5000));
        return got.toString().replaceAll("(S01|F09) DataStore\\d+ ", "$1 ");
    }

    @Test
    public void setsAndGetsEachTypeInANamedStore() throws Exception {
        // Rows are type, key and value; 12345678901 is above the int range, so it shows the long
        // survives whole, and TRUE shows the boolean text is read regardless of case.
        String[][] values = { { "string", "s", "Ann" }, { "int", "i", "7" }, { "float", "f", "0.5" },
                { "long", "l", "12345678901" }, { "boolean", "b", "TRUE" } };
        for (String[] v : values) {
            assertEquals("[S01 sOK]", call("set", "{\"store\":\"prefs\",\"type\":\"" + v[0]
                    + "\",\"key\":\"" + v[1] + "\",\"value\":\"" + v[2] + "\"}"));
        }
        // Answers give the value in its JSON type, so the long comes back as a number, not a
        // string.
        assertEquals("[S01 {\"key\":\"l\",\"value\":12345678901,\"type\":\"long\"}]",
                call("get", "{\"store\":\"prefs\",\"key\":\"l\",\"type\":\"long\"}"));
        // setList overwrites s and i in one call.
        assertEquals("[S01 sOK]", call("setList", "{\"store\":\"prefs\",\"objects\":["
                + "{\"key\":\"s\",\"type\":\"string\",\"value\":\"Bob\"},{\"key\":\"i\",\"type\":\"int\",\"value\":\"8\"}]}"));
        // getList answers in the order asked; the missing key none comes back with -1 for its int
        // value.
        assertEquals("[S01 [{\"key\":\"s\",\"value\":\"Bob\",\"type\":\"string\"},"
                + "{\"key\":\"i\",\"value\":8,\"type\":\"int\"},{\"key\":\"f\",\"value\":0.5,\"type\":\"float\"},"
                + "{\"key\":\"b\",\"value\":true,\"type\":\"boolean\"},{\"key\":\"none\",\"value\":-1,\"type\":\"int\"}]]",
                call("getList", "{\"store\":\"prefs\",\"objects\":[{\"key\":\"s\",\"type\":\"string\"},{\"key\":\"i\",\"type\":\"int\"},"
                        + "{\"key\":\"f\",\"type\":\"float\"},{\"key\":\"b\",\"type\":\"boolean\"},{\"key\":\"none\",\"type\":\"int\"}]}"));
        // a set without a value removes the key
        assertEquals("[S01 sOK]", call("set", "{\"store\":\"prefs\",\"type\":\"string\",\"key\":\"s\"}"));
        // syncAll answers the whole store as one JSON object; after removing s, four keys remain:
        // i, f, l and b.
        String all = call("syncAll", "{\"store\":\"prefs\"}");
        // Strips the leading "[S01 " and the closing bracket to leave the JSON object.
        JSONObject synced = new JSONObject(all.substring("[S01 ".length(), all.length() - 1));
        assertEquals(4, synced.length());
        assertEquals(12345678901L, synced.getLong("l"));
        assertFalse(synced.has("s"));
        // This get names no store and is answered with F09.
        assertTrue(call("get", "{\"key\":\"s\",\"type\":\"string\"}").startsWith("[F09 "));
        // a value or a type that does not fit is answered with an error
        assertTrue(call("set", "{\"store\":\"prefs\",\"type\":\"int\",\"key\":\"i\",\"value\":\"abc\"}").startsWith("[F09 "));
        // A long stored under l cannot be read as an int.
        assertTrue(call("get", "{\"store\":\"prefs\",\"key\":\"l\",\"type\":\"int\"}").startsWith("[F09 "));
    }

    @Test
    public void sharesVoxsessionWithNativeCode() {
        VoxSession session = VoxLib.getInstance(VoxSession.class);
        // Writing userID and apiKey into the voxsession store is enough for the native session to
        // count as authenticated.
        assertEquals("[S01 sOK]", call("setList", "{\"store\":\"voxsession\",\"objects\":["
                + "{\"key\":\"userID\",\"type\":\"string\",\"value\":\"u1\"},{\"key\":\"apiKey\",\"type\":\"string\",\"value\":\"k1\"}]}"));
        assertTrue(session.isAuthenticated());
        // A change made on the native side is pushed to the page as a JavaScript updateDataStore
        // call, with slashes escaped as \/ by org.json.
        session.setWebAssetsPath("/data/www");
        assertEquals("[JupdateDataStore({\"store\":\"voxsession\",\"key\":\"webAssetsPath\","
                + "\"value\":\"\\/data\\/www\",\"type\":\"string\"});]", page.poll(300, 5000).toString());
    }
}
