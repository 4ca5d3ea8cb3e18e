// Stand-in for the CWAC camera library's CameraHost, because no package registry serves that
// library. Written from its callers in this project.
package com.commonsware.cwac.camera;

import android.hardware.Camera;

import java.io.File;

/**
 * What a CameraFragment asks of its owner: which camera to use, how to set it up, and where its
 * pictures and videos go. Autofocus results arrive through Camera.AutoFocusCallback.
 */
public interface CameraHost extends Camera.AutoFocusCallback {
    enum FailureReason {
        NO_CAMERAS_REPORTED, UNKNOWN
    }

    Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

    void autoFocusAvailable();

    void autoFocusUnavailable();

    /** Whether a front-facing camera's picture is saved mirrored, as its preview shows it. */
    boolean mirrorFFC();

    void onCameraFail(FailureReason reason);

    void saveImage(PictureTransaction xact, byte[] image);

    boolean useFrontFacingCamera();

    /** Whether the preview stays stopped after a picture is taken. */
    boolean useSingleShotMode();

    /** Whether the preview fills its view, cropped, rather than fitting inside it. */
    boolean useFullBleedPreview();

    File getVideoPath();
}
