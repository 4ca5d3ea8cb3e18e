/*
 * Checks the AudioRecord plugin's start, stop and cancel actions for survey s7: a recording goes
 * into that survey's upload directory as <filename>.3gpp, and stopping or cancelling with nothing
 * recording is answered with the NOT_STARTED error. call sends the filename and survey id and
 * returns only the first message.
 */
package com.obvolix.lib.cordova.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvolix.lib.database.SurveyModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {
    /**
     * Payload expected after the callback id whenever stop or cancel finds no recording running.
     */
    private static final String NOT_STARTED = "{\"code\":2,\"message\":\"Trying to stop media recoder which is not yet started\"}";
    private PageBridge page;

    private String call(String action, String name) {
        List<String> got = new ArrayList<String>(page.exec("AudioRecord", action,
                "[{\"filename\":\"" + name + "\",\"surveyID\":\"s7\"}]"));
        got.addAll(page.poll(200, 3000));
        // Only the first message is checked; any later ones are dropped.
        return got.get(0);
    }

    @Test
    public void recordsStopsAndCancelsIntoTheUploads() throws Exception {
        page = PageBridge.start();
        File uploads = new File(SurveyModel.getUploadDir("s7"));
        // The upload directory is created up front so the recorder has a place to write.
        uploads.mkdirs();
        assertEquals("F09 AudioRecord1 " + NOT_STARTED, call("stopRecording", "a1"));
        assertEquals("F09 AudioRecord2 " + NOT_STARTED, call("cancelRecording", "a1"));

        // The answer names the recording's file, the filename plus .3gpp.
        assertEquals("S01 AudioRecord3 sa1.3gpp", call("startRecording", "a1"));
        assertTrue(call("stopRecording", "a1").startsWith("S01 AudioRecord4"));
        // The first stop ended the recording, so a second stop fails; callback ids keep counting
        // across failures.
        assertEquals("F09 AudioRecord5 " + NOT_STARTED, call("stopRecording", "a1"));

        assertEquals("S01 AudioRecord6 sa2.3gpp", call("startRecording", "a2"));
        // Robolectric's recorder writes nothing: this stands for what it recorded so far.
        File recording = new File(uploads, "a2.3gpp");
        assertTrue(recording.createNewFile());
        // Cancel ends the recording and deletes what it wrote.
        assertTrue(call("cancelRecording", "a2").startsWith("S01 AudioRecord7"));
        assertFalse(recording.exists());
    }
}
