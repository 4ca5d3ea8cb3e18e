/*
 * Drives the camera screen that MediaCapture.capturePicture starts. The page asks for a picture
 * for survey s7, and the test builds VoxCameraActivity from the intent the app started. It takes a
 * picture, discards it, takes another and saves it, then hands the screen's result back so the
 * page gets its answer. The shadow camera returns the JPEG held in the static picture field, so
 * the bytes written to imagePath can be compared with what the camera gave.
 */
package com.obvolix.lib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvolix.lib.R;
import com.obvolix.lib.database.SurveyModel;
import com.obvolix.lib.fragment.VoxCameraFragment;
import com.obvolix.lib.fragment.VoxDisplayFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.apache.cordova.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VoxCameraActivityTest.JpegCamera.class)
public class VoxCameraActivityTest {
    /**
     * Set by the test before the screen is built and read by JpegCamera; static because
     * Robolectric, not the test, creates the shadow instance.
     */
    static byte[] picture;

    /** Robolectric's camera hands back an empty picture; this one hands back a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // Only the jpeg callback is called, at once, so the picture is handled before the
            // camera's takePicture returns.
            jpeg.onPictureTaken(picture, null);
        }
    }

    /**
     * Reports a 320 by 240 surface on the preview's first child so the preview has a size, clicks
     * the camera menu item and idles the main looper so work the click posted runs before the
     * caller checks fragments.
     */
    private static void takePicture(Activity screen) {
        ViewGroup preview = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.camera)).getChildAt(0);
        shadowOf((SurfaceView) preview.getChildAt(0)).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 240);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.camera));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void takesPreviewsAndSavesAPictureForMediaCapture() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 64 by 48 JPEG, encoded with native graphics, so the display fragment can decode
        // it into the preview image.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture = jpeg.toByteArray();
        new File(SurveyModel.getUploadDir("s7")).mkdirs();
        PageBridge page = PageBridge.start();
        page.exec("MediaCapture", "capturePicture", "[{\"surveyID\":\"s7\",\"filename\":\"c2\",\"mediaType\":0,\"encoding\":\"jpeg\",\"quality\":90}]");
        page.poll(200, 2000);
        // The page's answer comes only after the camera screen returns, so the intent is taken
        // from the activities started for a result.
        Intent started = shadowOf(page.activity).getNextStartedActivityForResult().intent;

        // Registers one camera, id 0, for the screen to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity screen = Robolectric.buildActivity(VoxCameraActivity.class, started).setup().get();
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container) instanceof VoxCameraFragment);
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.camera).isVisible());
        takePicture(screen);
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container) instanceof VoxDisplayFragment);
        assertNotNull(((ImageView) screen.findViewById(R.id.imagePreview)).getDrawable());

        // Discarding goes back to the camera fragment, which lets a second picture be taken.
        screen.findViewById(R.id.discardImageBtn).performClick();
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container) instanceof VoxCameraFragment);
        takePicture(screen);
        screen.findViewById(R.id.saveImageBtn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The saved file must hold exactly the bytes the camera gave.
        assertArrayEquals(picture, Files.readAllBytes(new File(started.getStringExtra("imagePath")).toPath()));

        // Feeding the screen's result back to the page's activity is what produces the answer, the
        // file name c2 with the jpeg encoding appended.
        shadowOf(page.activity).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("[S01 MediaCapture1 sc2.jpeg]", page.poll(300, 5000).toString());
    }
}
