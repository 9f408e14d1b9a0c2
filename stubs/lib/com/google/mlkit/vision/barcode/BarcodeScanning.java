// Stand-in for ML Kit barcode scanning, which is not served here. The decoder finds in every frame
// the code that the try holds up to the camera: system property barcode.standin.code (none when
// unset).
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.Collections;

public class BarcodeScanning {
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        // Options and image are ignored; ML Kit decodes the image.
        return image -> {
            String code = System.getProperty("barcode.standin.code");
            return Tasks.forResult(code == null ? Collections.emptyList() : Collections.singletonList(new Barcode(code)));
        };
    }
}
