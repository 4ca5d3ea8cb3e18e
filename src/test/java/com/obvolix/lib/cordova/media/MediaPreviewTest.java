/*
 * Drives the MediaPreview plugin through the page bridge and checks which activity each call
 * starts. playAudio must launch SimpleAudioStreamActivity for a result. That activity is built
 * from the same intent over a one-second recording, and must still be running at 500 ms and
 * finishing by 1100 ms. playVideo and showImage must each answer OK at once and start an
 * ACTION_VIEW intent with the file URI and the MIME type of its extension.
 */
package com.obvolix.lib.cordova.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obvolix.lib.activity.SimpleAudioStreamActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPreviewTest {

    @Test
    public void playsAudioAndOpensVideoAndImagesInTheViewer() throws Exception {
        PageBridge page = PageBridge.start();
        page.exec("MediaPreview", "playAudio", "[{\"filename\":\"/sdcard/s7/uploads/a1.3gpp\",\"title\":\"Voice\",\"loop\":1}]");
        // The audio activity is started after the call returns, so the looper runs until 200 ms
        // pass with no message, or 2 s in all.
        page.poll(200, 2000);
        Intent audio = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(SimpleAudioStreamActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("Voice", audio.getStringExtra("title"));
        // The call sends loop as 1, but it is not passed on as an extra.
        assertFalse(audio.hasExtra("loop"));
        // The host's media player knows the file as a one-second recording.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/s7/uploads/a1.3gpp"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity player = Robolectric.buildActivity(SimpleAudioStreamActivity.class, audio).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(player.isFinishing());
        // 500 + 600 = 1100 ms of looper time is past the 1000 ms duration given above, so playback
        // has ended and the activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(player.isFinishing());

        String[][] views = {{"playVideo", "clip.mp4", "video/mp4"}, {"showImage", "p1.jpeg", "image/jpeg"}};
        for (String[] view : views) {
            String path = "/sdcard/s7/uploads/" + view[1];
            List<String> got = new ArrayList<String>(page.exec("MediaPreview", view[0], "[{\"filename\":\"" + path + "\"}]"));
            got.addAll(page.poll(200, 2000));
            // The callback counter belongs to the bridge: playAudio was call 1, so these calls are
            // MediaPreview2 and MediaPreview3, and a single digit matches.
            assertTrue(got.get(0).matches("S01 MediaPreview\\d sOK"));
            Intent viewer = shadowOf(page.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals(view[2], viewer.getType());
            assertEquals(Uri.fromFile(new File(path)), viewer.getData());
        }
    }
}
