// Stand-in for ML Kit barcode scanning, which is not served here: the members the app calls.
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        // Ignores image and rotation.
        return new InputImage();
    }
}
