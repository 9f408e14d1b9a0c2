/*
 * Scans barcodes with the camera and types each result on the connected computer through a
 * RemoteController. onCreate loads the saved Enter-key count and builds an ML Kit scanner for four
 * formats. It binds the camera through CameraBindRunnable once CAMERA permission is granted;
 * otherwise it first shows an explanation dialog handled by PermissionClickListener.
 * sendScanResult sends the text and then zero, one or two Enter keys. The camera, scannedText,
 * lastEventTime and scanPaused fields are never read or set by this class's own methods.
 */
package com.melverix.wifimousefree.material;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.Camera;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimousefree.globalapplication.rmapplication;

import unnamed.ActionClickListener;
import unnamed.CameraBindRunnable;
import unnamed.PermissionClickListener;

public class ScanActivity extends FragmentActivity {
    public Camera camera;
    public ToneGenerator toneGenerator;

    public PreviewView previewView;
    public View scanLine;
    public ImageView flashButton;
    public TextView enterCountText;

    public String scannedText = "";
    public long lastEventTime = 0L;

    public RemoteController keyboardController;
    public byte layoutType;
    public BarcodeScanner barcodeScanner;
    public int enterKeyCount;
    public boolean scanPaused = false;

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        layoutType = ((rmapplication) getApplication()).systemType;
        keyboardController = new RemoteController(this, layoutType);
        keyboardController.refresh();

        previewView = findViewById(R.id.previewView);
        scanLine = findViewById(R.id.scanLine);
        flashButton = findViewById(R.id.flashBtn);
        enterCountText = findViewById(R.id.enterCountBtn);

        // Defaults to 1 when never saved. sendScanResult acts only on 1 or 2, so any other stored
        // value sends no Enter.
        enterKeyCount = ConfigStore.getInstance(this).getInt("enter_key_count", 1);

        updateEnterCount(enterKeyCount);
        // ActionClickListener byte codes: 0 Enter count, 1 history, 2 flash, 3 back.
        enterCountText.setOnClickListener(new ActionClickListener(this, (byte) 0));

        findViewById(R.id.historyBtn).setOnClickListener(new ActionClickListener(this, (byte) 1));

        // Each format bit is ORed into the ITF seed, giving one mask for ITF, EAN-13, Code 128 and
        // QR. Barcodes in other formats are not detected.
        int formatFlags = Barcode.FORMAT_ITF;
        for (int fmt : new int[]{Barcode.FORMAT_EAN_13, Barcode.FORMAT_CODE_128, Barcode.FORMAT_QR_CODE}) {
            formatFlags |= fmt;
        }

        barcodeScanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(formatFlags).build());

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            // The listener runs on the main executor once the provider future completes, so
            // binding happens on the UI thread.
            cameraProviderFuture.addListener(new CameraBindRunnable(this, cameraProviderFuture), getMainExecutor());
        } else {
            // setCancelable(false) means the dialog closes only through a button: continue passes
            // byte 1 and not now passes byte 0.
            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(getString(R.string.scan_permission_notice_title))
                    .setMessage(getString(R.string.scan_permission_notice_content))
                    .setPositiveButton(getString(R.string.scan_permission_continue), new PermissionClickListener(this, (byte) 1))
                    .setNegativeButton(getString(R.string.scan_permission_notnow), new PermissionClickListener(this, (byte) 0))
                    .setCancelable(false)
                    .create().show();
        }

        // The line moves from 0 to 600 px down over 2000 ms and repeats forever. The default
        // RESTART mode snaps it back to the top each cycle.
        ObjectAnimator anim = ObjectAnimator.ofFloat(scanLine, "translationY", 0f, 600f);
        anim.setDuration(2000);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.start();

        // The generator holds an audio resource until onDestroy releases it.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

        flashButton.setOnClickListener(new ActionClickListener(this, (byte) 2));
        findViewById(R.id.backBtn).setOnClickListener(new ActionClickListener(this, (byte) 3));

        SharedPreferences guidePrefs = getSharedPreferences("guide", MODE_PRIVATE);
        // Defaults to true, so the tip shows on the first scan only; the flag is then saved as
        // false. The empty OK action just dismisses the Snackbar.
        if (guidePrefs.getBoolean("first_scan", true)) {
            Snackbar.make(previewView, getString(R.string.scan_first_snackbar), Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                public void onClick(View v) {
                }
            }).show();
            guidePrefs.edit().putBoolean("first_scan", false).apply();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (toneGenerator != null) {
            toneGenerator.release();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 is handled. An empty grantResults, as when the request is
        // interrupted, counts as a denial and finishes the activity.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
                cameraProviderFuture.addListener(new CameraBindRunnable(this, cameraProviderFuture), getMainExecutor());
            } else {
                Toast.makeText(this, getString(R.string.scan_camera_need), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    public final void updateEnterCount(int count) {
        // Renders the return arrow followed by "x" and the count, for example 2 gives "↵x2".
        // Counts above 0 are green and 0 or below is white.
        enterCountText.setText("\u21b5x" + count);
        enterCountText.setTextColor(count > 0 ? 0xFF81C784 : 0xFFFFFFFF);
    }

    public final void sendScanResult(String result) {
        if (layoutType == 0) {
            // For layoutType 0, each newline becomes the two characters backslash and n, so "a\nb"
            // goes out as a, \, n, b. Other layouts send the text unchanged.
            String escaped = result.replace("\n", "\\n");
            keyboardController.sendUtf8(escaped);
        } else {
            keyboardController.sendUtf8(result);
        }

        // Counts other than 1 and 2, including 0, send the text with no Enter after it.
        if (enterKeyCount == 1) {
            keyboardController.sendKey("RTN");
        } else if (enterKeyCount == 2) {
            keyboardController.sendKey("RTN");
            keyboardController.sendKey("RTN");
        }
    }
}
