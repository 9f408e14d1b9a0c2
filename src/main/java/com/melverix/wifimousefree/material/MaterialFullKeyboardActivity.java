/*
 * Shows a full-screen remote keyboard with mouse buttons. One RemoteController, built from the
 * application's systemType, is given to the virtual touch area, the keypad image and all three
 * mouse-button listeners, so every input path sends through that same controller. The hide button
 * and the five language buttons share ButtonClickListener and are told apart by a byte. The device
 * language picks a starting keyboard by invoking one of those buttons' click listeners. The
 * controller is refreshed during setup and again on every resume.
 */
package com.melverix.wifimousefree.material;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.KeyPadTouchListener;
import com.melverix.wifimouse.util.LeftButtonTouchListener;
import com.melverix.wifimouse.util.MiddleButtonTouchListener;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.RightButtonTouchListener;
import com.melverix.wifimouse.util.TouchController;
import com.melverix.wifimousefree.globalapplication.rmapplication;

import java.util.Locale;

import unnamed.ButtonClickListener;

public class MaterialFullKeyboardActivity extends FragmentActivity {
    /**
     * Overwritten from the application's systemType in onCreate and passed to every listener. A
     * value of 1 also swaps the keypad image for the Mac English one.
     */
    public byte layoutType = 0;

    public View mouseButtonsLayout;
    public TextView russianButton;
    public TextView frenchButton;
    public TextView englishButton;
    public TextView koreaButton;
    public TextView germanButton;
    public ImageButton hideButton;
    public ImageView[] selectImages;
    public ImageView select1Image;
    public ImageView select2Image;
    public View virtualTouchView;
    public ImageView keyboardTouchImage;
    public RemoteController keyboardController;
    public LeftButtonTouchListener leftMouseListener;
    public RightButtonTouchListener rightMouseListener;

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Defaults to true, so the screen stays on unless "keepscreen" was saved as false.
        if (ConfigStore.getInstance(this).getBoolean("keepscreen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.activity_russian);
        layoutType = ((rmapplication) getApplication()).systemType;

        virtualTouchView = findViewById(R.id.al_vtouch);
        keyboardTouchImage = findViewById(R.id.iv_touch_keyboard);
        hideButton = findViewById(R.id.bt_hide);
        russianButton = findViewById(R.id.bt_russian);
        frenchButton = findViewById(R.id.bt_french);
        englishButton = findViewById(R.id.bt_english);
        koreaButton = findViewById(R.id.bt_korea);
        germanButton = findViewById(R.id.bt_german);
        mouseButtonsLayout = findViewById(R.id.ll_mousebuttons);
        // Four indicator images at indexes 0 to 3, handed to the TouchController through
        // setIndicators below.
        selectImages = new ImageView[4];
        selectImages[0] = findViewById(R.id.iv_1);
        selectImages[1] = findViewById(R.id.iv_2);
        selectImages[2] = findViewById(R.id.iv_3);
        selectImages[3] = findViewById(R.id.iv_4);

        // Registered as enabled, so Back always finishes this screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

        hideButton.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
        // Byte codes: 0 hide, 1 Korean, 2 Russian, 3 French, 4 German, 5 English. The hide icon is
        // set first, so it starts as the drop-up arrow.
        hideButton.setOnClickListener(new ButtonClickListener(this, (byte) 0));
        koreaButton.setOnClickListener(new ButtonClickListener(this, (byte) 1));
        russianButton.setOnClickListener(new ButtonClickListener(this, (byte) 2));
        frenchButton.setOnClickListener(new ButtonClickListener(this, (byte) 3));
        germanButton.setOnClickListener(new ButtonClickListener(this, (byte) 4));
        englishButton.setOnClickListener(new ButtonClickListener(this, (byte) 5));

        select1Image = findViewById(R.id.iv_select1);
        select2Image = findViewById(R.id.iv_select2);

        keyboardController = new RemoteController(this, layoutType);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Point size = new Point();
        // These pixel dimensions of the default display are passed on only to the keypad
        // listener's setPosition.
        windowManager.getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        // The touch area, the keypad and the mouse buttons all forward to keyboardController
        // rather than to separate controllers.
        TouchController virtualTouchListener = new TouchController(layoutType);
        virtualTouchListener.setController(keyboardController);
        virtualTouchListener.setIndicators(selectImages);
        virtualTouchView.setOnTouchListener(virtualTouchListener);

        KeyPadTouchListener keyboardTouchListener = new KeyPadTouchListener(this, layoutType);
        keyboardTouchListener.setKeyViews(select1Image, select2Image);
        keyboardTouchListener.setKeyListener(keyboardController);
        keyboardTouchListener.setPosition(screenWidth, screenHeight);
        keyboardTouchImage.setOnTouchListener(keyboardTouchListener);

        // Only layoutType 1 changes the background; any other value keeps the image from the
        // layout.
        if (layoutType == 1) {
            keyboardTouchImage.setBackgroundResource(R.mipmap.keyboard_english_mac);
        }

        ImageButton middleButton = findViewById(R.id.iv_mouse_middle);
        ImageButton leftButton = findViewById(R.id.iv_mouse_left);
        ImageButton rightButton = findViewById(R.id.iv_mouse_right);

        MiddleButtonTouchListener mouseButtonTouchListener = new MiddleButtonTouchListener(layoutType);
        mouseButtonTouchListener.setRemoteController(keyboardController);
        // This runs in onCreate and again in the onResume that follows, so the controller is
        // refreshed twice at start-up.
        keyboardController.refresh();
        middleButton.setOnTouchListener(mouseButtonTouchListener);

        leftMouseListener = new LeftButtonTouchListener(this, layoutType);
        leftMouseListener.setRemoteController(keyboardController);
        leftButton.setOnTouchListener(leftMouseListener);

        rightMouseListener = new RightButtonTouchListener(this, layoutType);
        rightMouseListener.setRemoteController(keyboardController);
        rightButton.setOnTouchListener(rightMouseListener);

        // Only ru, fr, de and ko trigger a call, so English and all other languages keep the
        // layout's starting state. callOnClick runs the listener directly, without the click sound
        // or accessibility event that performClick adds.
        String lang = Locale.getDefault().getLanguage();
        switch (lang) {
            case "ru":
                russianButton.callOnClick();
                break;
            case "fr":
                frenchButton.callOnClick();
                break;
            case "de":
                germanButton.callOnClick();
                break;
            case "ko":
                koreaButton.callOnClick();
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes on every return to the foreground, so the controller is brought up to date
        // after the user leaves and comes back.
        if (keyboardController != null) {
            keyboardController.refresh();
        }
    }
}
