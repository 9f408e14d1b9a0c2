// Stand-in for CameraX (androidx.camera), which is not served here: the members the app calls,
// with a camera that delivers blank frames (see lifecycle/ProcessCameraProvider).
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);
}
