// Stand-in for CameraX (androidx.camera), which is not served here, and for the phone's camera: a
// bound ImageAnalysis gets a blank frame every 100 ms on its executor while its owner is started,
// until unbindAll or the owner's end. The torch state is kept on the returned camera.
package androidx.camera.lifecycle;

import android.content.Context;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class ProcessCameraProvider {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int binding;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // Returns a new provider on every call, unlike CameraX, whose getInstance yields one
        // shared provider per process. Because of this, binding counts are not shared between
        // calls.
        return new Done<>(new ProcessCameraProvider());
    }

    /**
     * The selector is ignored and a new StandInCamera is returned on each call, whereas CameraX
     * binds the camera the selector names.
     */
    public Camera bindToLifecycle(final LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        final int current = ++binding;
        for (UseCase useCase : useCases) {
            if (!(useCase instanceof ImageAnalysis)) continue;
            final ImageAnalysis analysis = (ImageAnalysis) useCase;
            handler.postDelayed(new Runnable() {
                public void run() {
                    Lifecycle.State state = owner.getLifecycle().getCurrentState();
                    if (current != binding || state == Lifecycle.State.DESTROYED) return;
                    if (state.isAtLeast(Lifecycle.State.STARTED) && analysis.analyzer != null)
                        analysis.executor.execute(() -> analysis.analyzer.analyze(new Frame()));
                    handler.postDelayed(this, 100);
                }
            }, 100);
        }
        return new StandInCamera();
    }

    public void unbindAll() {
        binding++;
    }

    /** The bound camera; torch tells whether the app turned the torch on. */
    public static class StandInCamera implements Camera, CameraControl {
        public boolean torch;

        public CameraControl getCameraControl() {
            return this;
        }

        public ListenableFuture<Void> enableTorch(boolean torch) {
            this.torch = torch;
            return new Done<>(null);
        }
    }

    static class Frame implements ImageProxy, ImageInfo {
        public Image getImage() {
            return null;
        }

        public ImageInfo getImageInfo() {
            return this;
        }

        public int getRotationDegrees() {
            return 0;
        }

        public void close() {
        }
    }

    static class Done<V> implements ListenableFuture<V> {
        private final V value;

        Done(V value) {
            this.value = value;
        }

        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        public boolean cancel(boolean mayInterrupt) {
            return false;
        }

        public boolean isCancelled() {
            return false;
        }

        public boolean isDone() {
            return true;
        }

        public V get() {
            return value;
        }

        public V get(long timeout, TimeUnit unit) {
            return value;
        }
    }
}
