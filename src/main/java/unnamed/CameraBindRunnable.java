/*
 * run builds a preview and an analysis use case and binds both to the activity's lifecycle.
 * analyze hands each frame to the activity's barcode scanner, takes the first code found and
 * passes it to sendScanResult.
 */
package unnamed;

import android.media.ToneGenerator;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.melverix.wifimousefree.material.ScanActivity;

import java.util.List;

/**
 * Binds the preview and the code reader to the scan screen once the camera is ready. A decoded code
 * beeps and is typed on the desktop; the same code is taken again only after 2 s.
 */
public class CameraBindRunnable implements Runnable, ImageAnalysis.Analyzer {

	private final ScanActivity activity;
	private final ListenableFuture<ProcessCameraProvider> future;

	public CameraBindRunnable(ScanActivity activity, ListenableFuture<ProcessCameraProvider> future) {
		this.activity = activity;
		this.future = future;
	}

	public void run() {
		try {
			ProcessCameraProvider provider = future.get();
			Preview preview = new Preview.Builder().build();
			preview.setSurfaceProvider(activity.previewView.getSurfaceProvider());
			ImageAnalysis analysis = new ImageAnalysis.Builder()
					.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
			analysis.setAnalyzer(activity.getMainExecutor(), this);
			provider.unbindAll();
			// The result is stored so the torch button can reach the camera control. If binding
			// fails, the exception is dropped and camera stays null.
			activity.camera = provider.bindToLifecycle(activity, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis);
		} catch (Exception e) {
		}
	}

	public void analyze(final ImageProxy image) {
		if (activity.scanPaused) {
			// Each frame must be closed before the analyser receives the next one, even when it is
			// skipped.
			image.close();
			return;
		}
		activity.barcodeScanner.process(InputImage.fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees()))
				.addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
					public void onSuccess(List<Barcode> codes) {
						if (codes.isEmpty() || codes.get(0).getRawValue() == null)
							return;
						String text = codes.get(0).getRawValue();
						long now = System.currentTimeMillis();
						if (text.equals(activity.scannedText) && now - activity.lastEventTime < 2000)
							return;
						activity.scannedText = text;
						// The time is updated only for an accepted code, so a code held in view is
						// typed again about every 2 s, while a different code is taken at once.
						activity.lastEventTime = now;
						activity.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
						activity.sendScanResult(text);
					}
				})
				.addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
					public void onComplete(Task<List<Barcode>> task) {
						// Closing on complete covers both success and failure and waits until the
						// scanner is done with the image.
						image.close();
					}
				});
	}
}
