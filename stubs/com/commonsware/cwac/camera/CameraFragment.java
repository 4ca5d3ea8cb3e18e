// Stand-in for the CWAC camera library's CameraFragment, because no package registry serves that
// library. Written from its callers in this project, on android.hardware.Camera.
package com.commonsware.cwac.camera;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Shows a camera preview and takes pictures and videos for its CameraHost. The camera is opened
 * in onResume and released in onPause; the preview runs while its surface exists.
 */
public class CameraFragment extends Fragment {
    private static final String TAG = "CameraFragment";
    private CameraHost host;
    private Camera camera;
    private int cameraId;
    private boolean frontFacing;
    private int displayOrientation;
    private int pictureRotation;
    private boolean previewing = false;
    private PreviewLayout previewLayout;
    // Set while the preview surface exists.
    private SurfaceHolder surfaceHolder;
    private MediaRecorder recorder;

    public void setHost(CameraHost host) {
        this.host = host;
    }

    public CameraHost getCameraHost() {
        return host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        previewLayout = new PreviewLayout(getActivity());
        return previewLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        if (isRecording()) {
            try {
                stopRecording();
            } catch (RuntimeException e) {
                Log.e(TAG, "Unable to stop recording", e);
            }
        }
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
        super.onPause();
    }

    /** Takes a JPEG and hands it to the transaction's host; the preview must be running. */
    public void takePicture(final PictureTransaction xact) {
        if (!previewing) {
            throw new IllegalStateException("The preview must be running to take a picture");
        }
        final boolean mirror = frontFacing && xact.host.mirrorFFC();
        Camera.Parameters params = camera.getParameters();
        String flash = xact.flashMode != null ? xact.flashMode : Camera.Parameters.FLASH_MODE_OFF;
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(flash)) {
            params.setFlashMode(flash);
        }
        // A mirrored picture is turned upright when it is flipped.
        params.setRotation(mirror ? 0 : pictureRotation);
        camera.setParameters(params);
        previewing = false;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                if (!xact.host.useSingleShotMode()) {
                    startPreview();
                }
                xact.host.saveImage(xact, mirror ? mirror(data) : data);
            }
        });
    }

    private byte[] mirror(byte[] jpeg) {
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (picture == null) {
            return jpeg;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(pictureRotation);
        matrix.postScale(-1, 1);
        Bitmap mirrored = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(),
                matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mirrored.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** Records video with sound from the open camera into the host's video path. */
    public void record() throws IOException {
        recorder = new MediaRecorder();
        camera.unlock();
        try {
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
            recorder.setOutputFile(host.getVideoPath().getAbsolutePath());
            recorder.setOrientationHint(pictureRotation);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            releaseRecorder();
            throw e;
        }
    }

    public void stopRecording() {
        try {
            recorder.stop();
        } finally {
            releaseRecorder();
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
        camera.lock();
    }

    /** The result goes to the host's onAutoFocus. */
    public void autoFocus() {
        camera.autoFocus(host);
    }

    public ZoomTransaction zoomTo(int level) {
        return new ZoomTransaction(level);
    }

    public boolean doesZoomReallyWork() {
        return camera != null && camera.getParameters().isZoomSupported();
    }

    private void openCamera() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            host.onCameraFail(CameraHost.FailureReason.NO_CAMERAS_REPORTED);
            return;
        }
        // The first camera facing the wanted way, else the first camera.
        int facing = host.useFrontFacingCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        cameraId = 0;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Unable to open camera " + cameraId, e);
            host.onCameraFail(CameraHost.FailureReason.UNKNOWN);
            return;
        }
        frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int degrees = getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (frontFacing) {
            // The front camera's preview is mirrored, so it turns the other way.
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
            pictureRotation = (info.orientation - degrees + 360) % 360;
        } else {
            displayOrientation = (info.orientation - degrees + 360) % 360;
            pictureRotation = (info.orientation + degrees) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);
        camera.setParameters(host.adjustPreviewParameters(camera.getParameters()));
        previewLayout.requestLayout();
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "Unable to show the preview", e);
            host.onCameraFail(CameraHost.FailureReason.UNKNOWN);
            return;
        }
        camera.startPreview();
        previewing = true;
        String focusMode = camera.getParameters().getFocusMode();
        if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
            host.autoFocusAvailable();
        } else {
            host.autoFocusUnavailable();
        }
    }

    /** Zooms the open camera, smoothly where it can, then runs the onComplete task. */
    public class ZoomTransaction {
        private final int level;
        private Runnable onComplete;

        ZoomTransaction(int level) {
            this.level = level;
        }

        public ZoomTransaction onComplete(Runnable onComplete) {
            this.onComplete = onComplete;
            return this;
        }

        public void go() {
            Camera.Parameters params = camera.getParameters();
            if (params.isSmoothZoomSupported()) {
                camera.setZoomChangeListener(new Camera.OnZoomChangeListener() {
                    @Override
                    public void onZoomChange(int zoomValue, boolean stopped, Camera cam) {
                        if (stopped) {
                            complete();
                        }
                    }
                });
                camera.startSmoothZoom(level);
            } else {
                params.setZoom(level);
                camera.setParameters(params);
                complete();
            }
        }

        private void complete() {
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    /** Holds the preview surface at the preview's aspect ratio, fitted or, full bleed, cropped. */
    private class PreviewLayout extends ViewGroup implements SurfaceHolder.Callback {
        private final SurfaceView surface;

        PreviewLayout(Context context) {
            super(context);
            surface = new SurfaceView(context);
            surface.getHolder().addCallback(this);
            addView(surface);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            int previewWidth = width;
            int previewHeight = height;
            if (camera != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                // The preview size is in the sensor's orientation; turned sideways it swaps.
                boolean sideways = displayOrientation % 180 != 0;
                int w = sideways ? size.height : size.width;
                int h = sideways ? size.width : size.height;
                float scaleX = (float) width / w;
                float scaleY = (float) height / h;
                float scale = host.useFullBleedPreview() ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
                previewWidth = Math.round(w * scale);
                previewHeight = Math.round(h * scale);
            }
            int left = (width - previewWidth) / 2;
            int top = (height - previewHeight) / 2;
            surface.measure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
            surface.layout(left, top, left + previewWidth, top + previewHeight);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The preview starts in surfaceChanged, which always follows.
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
            if (camera != null) {
                if (previewing) {
                    camera.stopPreview();
                }
                startPreview();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceHolder = null;
            if (camera != null) {
                camera.stopPreview();
                previewing = false;
            }
        }
    }
}
