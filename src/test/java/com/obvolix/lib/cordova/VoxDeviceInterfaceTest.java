/*
 * Walks the VoxDeviceInterface plugin through the preloaded demo survey: reading and replacing its
 * schema, fetching language packs, a temporary result's life from creation to deletion, its final
 * result, and packing media uploads. It reuses AsyncUtilsSurveyTest.call, so answers lose their
 * callback ids and each call waits for 300 ms of quiet.
 */
package com.obvolix.lib.cordova;

import static com.obvolix.lib.cordova.AsyncUtilsSurveyTest.PRELOAD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvolix.lib.database.SurveyModel;

import java.io.File;

import org.apache.cordova.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoxDeviceInterfaceTest {
    /**
     * Set at the start of the test; call must not be used before that.
     */
    private PageBridge page;

    private String call(String action, String arg) {
        return AsyncUtilsSurveyTest.call(page, "VoxDeviceInterface", action, arg, 300);
    }

    @Test
    public void keepsSurveysSessionsResultsAndMediaOfThePreloadedSurvey() throws Exception {
        page = PageBridge.start();
        // Everything below depends on demo-survey having been preloaded.
        AsyncUtilsSurveyTest.call(page, "AsyncUtils", "preloadSurvey", PRELOAD, 300);
        String survey = "\"surveyID\":\"demo-survey\"";
        assertTrue(call("getSurvey", "{" + survey + "}").startsWith("S01 {\"name\":\"Demo survey\""));
        assertTrue(call("getSurvey", "{\"surveyID\":\"nosuch\"}").startsWith("F09"));
        // setSurvey replaces the whole schema, and getSurvey then returns exactly what was set.
        assertEquals("S01 sOK", call("setSurvey", "{" + survey + ",\"schema\":{\"name\":\"Demo\",\"v\":2}}"));
        assertEquals("S01 {\"name\":\"Demo\",\"v\":2}", call("getSurvey", "{" + survey + "}"));
        assertTrue(call("requestLanguagePack", "{" + survey + ",\"language\":1}").contains("What is your name?"));
        // A missing language pack is answered with its number in the message.
        assertEquals("F09 sLanguage Pack not found: 9", call("requestLanguagePack", "{" + survey + ",\"language\":9}"));

        // The first temporary result of the page gets session id 1, which the calls below pass as
        // sessionID.
        assertEquals("S01 s1", call("createTemporaryResult", "{" + survey + ",\"respondentID\":\"r1\"}"));
        assertEquals("S01 sOK", call("setTemporaryResult", "{\"sessionID\":\"1\",\"schema\":{\"page\":2}}"));
        assertEquals("S01 {\"page\":2}", call("getTemporaryResult", "{\"sessionID\":\"1\"}"));
        assertEquals("F09 n1", call("getTemporaryResult", "{\"sessionID\":\"99\"}"));
        // The final result is kept apart from the temporary one and read back with getResult.
        assertEquals("S01 sOK", call("setResult", "{\"sessionID\":\"1\",\"schema\":{\"terminated\":true,\"q1\":\"Ann\"}}"));
        assertEquals("S01 {\"terminated\":true,\"q1\":\"Ann\"}", call("getResult", "{\"sessionID\":\"1\"}"));

        File media = new File(SurveyModel.getUploadDir("demo-survey"), "a.jpg");
        AsyncUtilsSurveyTest.write(media, "jpeg");
        String zip = new File(media.getParent(), "r1.zip").getPath();
        // The answer is the path of r1.zip, created in the same upload folder as the media file.
        assertEquals("S01 s" + zip, call("setMediaUploads", "{" + survey + ",\"respondentID\":\"r1\",\"uploads\":[{\"filename\":\"a.jpg\"}]}"));
        // The media file was packed into the zip and no longer sits loose in the folder.
        assertTrue(new File(zip).isFile() && !media.exists());

        assertEquals("S01 sOK", call("deleteTemporaryResult", "{\"sessionID\":\"1\"}"));
        // A deleted session is answered the same way as the unknown session 99 above.
        assertEquals("F09 n1", call("getTemporaryResult", "{\"sessionID\":\"1\"}"));
    }
}
