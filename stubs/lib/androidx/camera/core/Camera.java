// Stand-in for CameraX (androidx.camera), which is not served here: the members the app calls,
// with a camera that delivers blank frames (see lifecycle/ProcessCameraProvider).
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();
}
