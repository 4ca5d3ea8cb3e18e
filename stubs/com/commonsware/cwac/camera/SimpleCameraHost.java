// Stand-in for the CWAC camera library's SimpleCameraHost, because no package registry serves that
// library. Written from its callers in this project.
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Base CameraHost with defaults for the setup hooks; subclasses decide the camera and where images
 * go.
 */
public abstract class SimpleCameraHost implements CameraHost {
    private static final String TAG = "SimpleCameraHost";
    private final Context context;
    private boolean useFullBleedPreview = false;

    public SimpleCameraHost(Context context) {
        this.context = context;
    }

    @Override
    public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
        return parameters;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Nothing by default.
    }

    @Override
    public void onCameraFail(FailureReason reason) {
        Log.e(TAG, "Camera access failed: " + reason);
    }

    @Override
    public boolean useFullBleedPreview() {
        return useFullBleedPreview;
    }

    /** A new timestamped file in the app's movies folder. */
    @Override
    public File getVideoPath() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        return new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
    }

    public static class Builder {
        private final SimpleCameraHost host;

        public Builder(SimpleCameraHost host) {
            this.host = host;
        }

        public Builder useFullBleedPreview(boolean useFullBleedPreview) {
            host.useFullBleedPreview = useFullBleedPreview;
            return this;
        }

        public SimpleCameraHost build() {
            return host;
        }
    }
}
