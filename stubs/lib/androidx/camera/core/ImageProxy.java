// Stand-in for CameraX (androidx.camera), which is not served here: the members the app calls,
// with a camera that delivers blank frames (see lifecycle/ProcessCameraProvider).
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    void close();
}
