/*
 * Tests the MediaCapture plugin for survey s7: each action starts another activity for a result,
 * and the reply decides what lands in the survey's upload directory and what the page is told.
 * start sends the action and returns the intent it launched, answer plays the other app's reply,
 * and turnedPicture builds a picture whose EXIF orientation has to be applied. GraphicsMode NATIVE
 * makes Robolectric draw real pixels, so the saved images can be checked by size and colour.
 */
package com.obvolix.lib.cordova.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.obvolix.lib.database.SurveyModel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PageBridge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaCaptureTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PageBridge page;

    /** Calls action with these options and returns the intent it started for a result. */
    private Intent start(String action, String options) {
        page.exec("MediaCapture", action, "[{\"surveyID\":\"s7\"," + options + "}]");
        // Polling gives the plugin time to reach startActivityForResult before the started intent
        // is read.
        page.poll(200, 2000);
        return shadowOf(page.activity).getNextStartedActivityForResult().intent;
    }

    /** Ends the started activity as the other app would and returns what the page gets. */
    private String answer(Intent started, int resultCode, File file) {
        // A null file sends no data Intent, as when the other app hands nothing back.
        shadowOf(page.activity).receiveResult(started, resultCode,
                file == null ? null : new Intent().setData(Uri.fromFile(file)));
        return page.poll(300, 5000).toString();
    }

    /** An 80x40 JPEG, left half red, right half blue, whose EXIF says it is turned 90 degrees. */
    private File turnedPicture() throws Exception {
        // Fills everything blue, then clips to the left 40x40 square and paints it red.
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 40, 40);
        canvas.drawColor(Color.RED);
        File file = tmp.newFile("picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the colours close to pure red and blue for the pixel checks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation tag is stored as text, so ROTATE_90 is turned into a string.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        return file;
    }

    @Test
    public void aPickedPictureIsCopiedShrunkAndTurnedUpright() throws Exception {
        page = PageBridge.start();
        File picked = turnedPicture();
        // targetWidth 20 and correctOrientation true ask for a scaled and upright copy.
        Intent chooser = start("pickFromGallery", "\"filename\":\"p1\",\"mediaType\":0,\"encoding\":\"jpeg\","
                + "\"source\":0,\"quality\":80,\"targetWidth\":20,\"correctOrientation\":true");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The answer names the saved file, the filename plus the encoding.
        assertEquals("[S01 MediaCapture1 sp1.jpeg]", answer(chooser, Activity.RESULT_OK, picked));

        Bitmap saved = BitmapFactory.decodeFile(SurveyModel.getUploadDir("s7") + "/p1.jpeg");
        // Width is scaled before turning: 80x40 scaled to targetWidth 20 gives 20x10, and a
        // quarter turn gives 10x20.
        assertEquals(10, saved.getWidth());
        assertEquals(20, saved.getHeight());
        // Turned a quarter clockwise: the red left half is now on top.
        assertTrue(Color.red(saved.getPixel(5, 3)) > 200 && Color.blue(saved.getPixel(5, 3)) < 60);
        assertTrue(Color.blue(saved.getPixel(5, 16)) > 200 && Color.red(saved.getPixel(5, 16)) < 60);
        // The picked file stays where it was; it is copied, not moved.
        assertTrue(picked.exists());

        // with no quality given, the picture is saved whole
        Intent plain = start("pickFromGallery", "\"filename\":\"p2\",\"mediaType\":0,\"encoding\":\"jpeg\",\"source\":0");
        assertEquals("[S01 MediaCapture2 sp2.jpeg]", answer(plain, Activity.RESULT_OK, picked));
        // Without quality, targetWidth or correctOrientation, the picture keeps its stored width
        // of 80.
        assertEquals(80, BitmapFactory.decodeFile(SurveyModel.getUploadDir("s7") + "/p2.jpeg").getWidth());
    }

    @Test
    public void capturesStartTheirIntentsAndCopyTheAnswer() throws Exception {
        page = PageBridge.start();
        File uploads = new File(SurveyModel.getUploadDir("s7"));
        Intent video = start("captureVideo", "\"filename\":\"v2\",\"mediaType\":1,\"encoding\":\"mp4\",\"quality\":50");
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        // The video app is told up front to write straight to v2.mp4 in the uploads.
        assertEquals(Uri.fromFile(new File(uploads, "v2.mp4")), video.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Quality 50 comes out as the video quality extra 1.
        assertEquals(1, video.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        // No data comes back because the file was already written to EXTRA_OUTPUT.
        assertEquals("[S01 MediaCapture1 sv2.mp4]", answer(video, Activity.RESULT_OK, null));

        // A fresh recording is moved into the uploads.
        File recorded = tmp.newFile("recorded.3gpp");
        Files.write(recorded.toPath(), new byte[] {1, 2, 3});
        Intent audio = start("captureAudio", "\"filename\":\"r1\",\"mediaType\":2,\"encoding\":\"3gpp\",\"maxSize\":1");
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, audio.getAction());
        // maxSize 1 becomes 1024 * 1024 bytes, so maxSize counts megabytes.
        assertEquals(1024L * 1024, audio.getLongExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 0));
        assertEquals("[S01 MediaCapture2 sr1.3gpp]", answer(audio, Activity.RESULT_OK, recorded));
        // The three bytes of the recording now sit in r1.3gpp, and the source file is gone.
        assertEquals(3, new File(uploads, "r1.3gpp").length());
        assertFalse(recorded.exists());

        Intent camera = start("capturePicture", "\"filename\":\"c1\",\"mediaType\":0,\"encoding\":\"jpeg\"");
        // The camera gets the target path as an imagePath string extra.
        assertEquals(new File(uploads, "c1.jpeg").getPath(), camera.getStringExtra("imagePath"));
        // A cancelled camera is answered with an F09 message.
        assertEquals("[F09 MediaCapture3 n2]", answer(camera, Activity.RESULT_CANCELED, null));

        List<String> got = new ArrayList<String>(page.exec("MediaCapture", "pickFromGallery",
                "[{\"surveyID\":\"s7\",\"filename\":\"../../x\",\"mediaType\":0,\"encoding\":\"jpeg\"}]"));
        got.addAll(page.poll(300, 3000));
        // A filename with parent-directory steps is refused with an error message before anything
        // is started.
        assertTrue(got.get(0).startsWith("F09 MediaCapture4 sError"));
        // No activity was started for the refused call.
        assertEquals(null, shadowOf(page.activity).getNextStartedActivityForResult());
    }
}
