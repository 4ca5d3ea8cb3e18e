// Stand-in for the CWAC camera library's PictureTransaction, because no package registry serves
// that library. Written from its callers in this project.
package com.commonsware.cwac.camera;

/**
 * One picture request: the host that receives the image and the flash mode to take it with (null
 * for no flash).
 */
public class PictureTransaction {
    final CameraHost host;
    String flashMode = null;

    public PictureTransaction(CameraHost host) {
        this.host = host;
    }

    public PictureTransaction flashMode(String flashMode) {
        this.flashMode = flashMode;
        return this;
    }
}
