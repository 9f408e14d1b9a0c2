// Stand-in for CameraX (androidx.camera), which is not served here: the members the app calls,
// with a camera that delivers blank frames (see lifecycle/ProcessCameraProvider).
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inert and new on each call; PreviewView's own provider renders frames.
     */
    public Preview.SurfaceProvider getSurfaceProvider() {
        return new Preview.SurfaceProvider() {
        };
    }
}
