package com.melverix.wifimousefree.material;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.view.PreviewView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.mlkit.vision.barcode.internal.zzh;
import com.melverix.wifimouse.R;
import com.melverix.wifimousefree.globalapplication.rmapplication;

import unnamed.LifecycleActivity;
import unnamed.DialogBuilder;
import unnamed.ErrorHelper;
import unnamed.AccessibilityTimeout;
import unnamed.SnackbarActionListener;
import unnamed.KeyboardController;
import unnamed.DialogParams;
import unnamed.SettingsStore;
import unnamed.ScannerFactory;
import unnamed.NoticeBar;
import unnamed.NoticeBarManager;
import unnamed.NoticeBarRecord;
import unnamed.SnackbarCallback;
import unnamed.OkClickListener;
import unnamed.CameraProviderLoader;
import unnamed.CameraProviderFuture;
import unnamed.CameraBindRunnable;
import unnamed.PermissionClickListener;
import unnamed.PermissionUtils;
import unnamed.Toaster;
import unnamed.ScannerOptions;
import unnamed.ActionClickListener;

public class ScanActivity extends LifecycleActivity {
    public LifecycleCamera camera;
    public ToneGenerator toneGenerator;

    public PreviewView previewView;
    public View scanLine;
    public ImageView flashButton;
    public TextView enterCountText;

    public String scannedText = "";
    public long lastEventTime = 0L;

    public KeyboardController keyboardController;
    public byte layoutType;
    public zzh barcodeScanner;
    public int enterKeyCount;
    public boolean scanPaused = false;

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        layoutType = ((rmapplication) getApplication()).systemType;
        keyboardController = new KeyboardController(this, layoutType);

        previewView = findViewById(R.id.previewView);
        scanLine = findViewById(R.id.scanLine);
        flashButton = findViewById(R.id.flashBtn);
        enterCountText = findViewById(R.id.enterCountBtn);

        SharedPreferences prefs = SettingsStore.getInstance(this).preferences;
        enterKeyCount = prefs.getInt("enter_key_count", 1);

        updateEnterCount(enterKeyCount);
        enterCountText.setOnClickListener(new ActionClickListener(this, (byte) 0));

        findViewById(R.id.historyBtn).setOnClickListener(new ActionClickListener(this, (byte) 1));

        int formatFlags = 128;
        for (int fmt : new int[]{32, 1, 256}) {
            formatFlags |= fmt;
        }

        ScannerOptions options = new ScannerOptions(formatFlags);
        barcodeScanner = ScannerFactory.getClient(options);

        if (PermissionUtils.checkPermission(this, Manifest.permission.CAMERA) == 0) {
            CameraProviderFuture cameraProviderFuture = CameraProviderLoader.getInstance(this);
            cameraProviderFuture.addListener(new CameraBindRunnable(this, cameraProviderFuture, (byte) 6), getMainExecutor());
        } else {
            DialogBuilder dialogBuilder = new DialogBuilder(this, R.style.AlertDialogTheme);
            DialogParams params = (DialogParams) dialogBuilder.params;
            params.title = getString(R.string.scan_permission_notice_title);
            params.message = getString(R.string.scan_permission_notice_content);
            params.positiveButtonText = getString(R.string.scan_permission_continue);
            params.positiveButtonListener = new PermissionClickListener(this, (byte) 1);
            params.negativeButtonText = getString(R.string.scan_permission_notnow);
            params.negativeButtonListener = new PermissionClickListener(this, (byte) 0);
            params.cancelable = false;
            dialogBuilder.create().show();
        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(scanLine, "translationY", 0f, 600f);
        anim.setDuration(2000);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.start();

        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

        flashButton.setOnClickListener(new ActionClickListener(this, (byte) 2));
        findViewById(R.id.backBtn).setOnClickListener(new ActionClickListener(this, (byte) 3));

        SharedPreferences guidePrefs = getSharedPreferences("guide", 0);
        if (guidePrefs.getBoolean("first_scan", true)) {
            View view = previewView;
            String message = getString(R.string.scan_first_snackbar);
            int[] themeAttrs = NoticeBar.THEME_ATTRS;
            // Find a parent view that can host the guide bar
            ViewGroup parentGroup = null;
            do {
                if (view instanceof CoordinatorLayout) {
                    parentGroup = (ViewGroup) view;
                    break;
                }
                if (view instanceof FrameLayout) {
                    if (view.getId() == android.R.id.content) {
                        parentGroup = (ViewGroup) view;
                        break;
                    }
                    parentGroup = (ViewGroup) view;
                }
                if (view != null) {
                    ViewParent parent = view.getParent();
                    if (parent instanceof View) {
                        view = (View) parent;
                    } else {
                        view = null;
                    }
                }
            } while (view != null);
            if (parentGroup != null) {
                Context context = parentGroup.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);
                TypedArray array = context.obtainStyledAttributes(themeAttrs);
                int firstResourceId = array.getResourceId(0, -1);
                int secondResourceId = array.getResourceId(1, -1);
                array.recycle();
                SnackbarContentLayout contentLayout = (SnackbarContentLayout) inflater.inflate(firstResourceId != -1
                        && secondResourceId != -1 ? R.layout.mtrl_layout_snackbar_include
                        : R.layout.design_layout_snackbar_include, parentGroup, false);
                NoticeBar noticeBar = new NoticeBar(context, parentGroup, contentLayout, contentLayout);
                ((SnackbarContentLayout) noticeBar.view.getChildAt(0)).getMessageView().setText(message);
                OkClickListener okListener = new OkClickListener();
                Button actionView = ((SnackbarContentLayout) noticeBar.view.getChildAt(0)).getActionView();
                if (!TextUtils.isEmpty("OK")) {
                    noticeBar.hasAction = true;
                    actionView.setVisibility(View.VISIBLE);
                    actionView.setText("OK");
                    actionView.setOnClickListener(new SnackbarActionListener(noticeBar, okListener));
                } else {
                    actionView.setVisibility(View.GONE);
                    actionView.setOnClickListener(null);
                    noticeBar.hasAction = false;
                }
                NoticeBarManager manager = NoticeBarManager.getInstance();
                AccessibilityManager accessibilityManager = noticeBar.accessibilityManager;
                int sdkInt = Build.VERSION.SDK_INT;
                boolean hasAction = noticeBar.hasAction;
                int duration;
                if (sdkInt >= 29) {
                    duration = AccessibilityTimeout.getRecommendedTimeout(accessibilityManager, (hasAction ? 4 : 0) | 3);
                } else if (hasAction && accessibilityManager.isTouchExplorationEnabled()) {
                    duration = -2;
                } else {
                    duration = 0;
                }
                SnackbarCallback callback = noticeBar.managerCallback;
                Object lock = manager.lock;
                synchronized (lock) {
                    if (manager.isCurrent(callback)) {
                        NoticeBarRecord current = (NoticeBarRecord) manager.current;
                        current.duration = duration;
                        ((Handler) manager.handler).removeCallbacksAndMessages(current);
                        manager.scheduleTimeout((NoticeBarRecord) manager.current);
                    } else {
                        NoticeBarRecord next = (NoticeBarRecord) manager.next;
                        if (next != null && next.callback.get() == callback) {
                            ((NoticeBarRecord) manager.next).duration = duration;
                        } else {
                            manager.next = new NoticeBarRecord(duration, callback);
                        }
                        NoticeBarRecord current = (NoticeBarRecord) manager.current;
                        if (current == null || !manager.cancel(current, 4)) {
                            manager.current = null;
                            manager.showNext();
                        }
                    }
                }
                guidePrefs.edit().putBoolean("first_scan", false).apply();
                return;
            }
            ErrorHelper.report("No suitable parent found from the given view. Please provide a valid view.");
            return;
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
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CameraProviderFuture cameraProviderFuture = CameraProviderLoader.getInstance(this);
                cameraProviderFuture.addListener(new CameraBindRunnable(this, cameraProviderFuture, (byte) 6), getMainExecutor());
            } else {
                Toaster.show(this, getString(R.string.scan_camera_need));
                finish();
            }
        }
    }

    public final void updateEnterCount(int count) {
        enterCountText.setText("\u21b5x" + count);
        enterCountText.setTextColor(count > 0 ? 0xFF81C784 : 0xFFFFFFFF);
    }

    public final void sendScanResult(String result) {
        if (layoutType == 0) {
            String escaped = result.replace("\n", "\\n");
            keyboardController.sendEscapedText(escaped);
        } else {
            keyboardController.sendText(result);
        }

        if (enterKeyCount == 1) {
            keyboardController.sendKey("RTN");
        } else if (enterKeyCount == 2) {
            keyboardController.sendKey("RTN");
            keyboardController.sendKey("RTN");
        }
    }
}
