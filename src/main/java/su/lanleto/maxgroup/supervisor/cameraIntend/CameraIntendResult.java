/*
 * Callback for CameraIntend: the photo file, or null plus a cancel flag.
 */
package su.lanleto.maxgroup.supervisor.cameraIntend;

import java.io.File;

public interface CameraIntendResult {
    public void onComplete(File file, boolean isCanceled);
}
