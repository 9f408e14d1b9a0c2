/*
 * Turns the screen into a game pad. A full-screen touch image sits under direction keys, four
 * coloured custom keys and two big keys. Each control is placed with AbsoluteLayout from a 1920 x
 * 1080 design scaled to the screen, and is matched by a hit rectangle in keyRegions under a fixed
 * int id. onCreate builds the views and regions, and onResume then refreshes every region's key
 * name from ConfigStore through mapKeyName. onTouch maps up to two fingers to region ids, swaps
 * button art, vibrates, and sends press and release through RemoteController over the
 * application's socket.
 */
package com.melverix.wifimouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.hotkeys;
import com.melverix.wifimouse.util.PurchaseManager;
import com.melverix.wifimouse.util.RemoteController;

import java.io.OutputStream;
import java.net.Socket;

public class GameActivity extends AppCompatActivity implements
        View.OnClickListener, View.OnTouchListener {

    private Context context;
    private Activity activity;
    /**
     * Screen size in pixels, read in onCreate before initViews. Nearly every layout value is a
     * design number multiplied by screenWidth and divided by 1920. screenHeight only enters the
     * first circle background's y.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Socket shared through the application object; this activity only takes its output stream and
     * hands it to keySender.
     */
    private Socket socket;
    /**
     * Sends key presses and releases by name. It is built in onCreate with the platform flag and
     * is given the socket's output stream when one can be obtained.
     */
    private RemoteController keySender;
    /**
     * Stays 0 unless onCreate sees "mac", which sets it to 1. With 1 the sender swaps ALT and WIN
     * on every press and release.
     */
    private int platform = 0;
    /**
     * Hit regions keyed by fixed ids: 511 up, 607 left, 608 down, 609 right, 701 and 702 the big
     * keys, and 703 to 706 the four custom keys. Each value holds the key name sent on press. An
     * empty name lights and vibrates the button but sends nothing.
     */
    private SparseArray<hotkeys> keyRegions = null;
    boolean active = false;
    /**
     * Region id under the first finger, set on ACTION_DOWN and reset to -1 on ACTION_UP. It is
     * also -1 when that finger landed outside every region.
     */
    private int activePointerKey = -1;
    /**
     * Region id under the second finger (pointer index 1), set on ACTION_POINTER_2_DOWN. It is
     * reset to -1 when that finger lifts or the last finger lifts.
     */
    private int secondPointerKey = -1;

    private ImageView touchView;
    private ImageView upButton, leftButton, rightButton, downButton;
    private ImageView big1Button, big2Button;
    private ImageView cus1Button, cus2Button, cus3Button, cus4Button;
    private Button keyConfigButton;
    private ImageView circleBg1, circleBg2;

    /**
     * Turns stored key names into the names the sender receives, e.g. "enter" becomes "RTN" and
     * "v." becomes "DW". Any other string, including "" and already mapped names such as "SPC",
     * comes back unchanged. The checks are separate ifs, but no output equals a later input, so at
     * most one rewrite applies. key must be non-null because equals is called on it.
     */
    private String mapKeyName(String key) {
        if (key.equals("esc"))
            key = "ESC";
        if (key.equals("shift"))
            key = "SHIFT";
        if (key.equals("ctrl"))
            key = "CTRL";
        if (key.equals("alt"))
            key = "ALT";
        if (key.equals("enter"))
            key = "RTN";
        if (key.equals("space"))
            key = "SPC";
        if (key.equals("^"))
            key = "UP";
        if (key.equals("<"))
            key = "LF";
        if (key.equals(">"))
            key = "RT";
        if (key.equals("v."))
            key = "DW";
        return key;
    }

    /**
     * Sets the root layout's background from the "theme" setting, default "blue". "red" maps to
     * the gold drawable, and an unknown value leaves the layout's own background. It runs only
     * from onCreate, so a theme change shows only when this activity is created again.
     */
    private void applyTheme() {
        ConfigStore cfg = ConfigStore.getInstance(this);
        String theme = cfg.getString("theme", "blue");
        View view_general = findViewById(R.id.ll_general);
        if (theme.equals("blue")) {
            view_general.setBackgroundResource(R.drawable.blue_bg);
        } else if (theme.equals("red")) {
            view_general.setBackgroundResource(R.drawable.gold_bg);
        } else if (theme.equals("dark")) {
            view_general.setBackgroundColor(Color.parseColor("#000000"));
        }else if(theme.equals("green")){
            view_general.setBackgroundResource(R.drawable.green_bg);
        }
    }

    /**
     * Needs setContentView to have run, since findViewById returns null before it, and needs
     * screenWidth to be set. Each control is placed in the AbsoluteLayout and registered as a hit
     * region with the same scaled numbers, so drawing and touch testing stay in step. The key
     * names stored here are raw config strings, which onResume later replaces with mapped names.
     */
    private void initViews() {
        touchView = (ImageView) this.findViewById(R.id.iv_touch);
        touchView.setOnTouchListener(this);

        // A fresh map on every call, so regions never accumulate if initViews runs again.
        keyRegions = new SparseArray<hotkeys>();
        keyRegions.clear();

        upButton = (ImageView) this.findViewById(R.id.bt_up);
        leftButton = (ImageView) this.findViewById(R.id.bt_left);
        rightButton = (ImageView) this.findViewById(R.id.bt_right);
        downButton = (ImageView) this.findViewById(R.id.bt_down);

        big1Button = (ImageView) this.findViewById(R.id.bt_big1);
        cus1Button = (ImageView) this.findViewById(R.id.bt_cus1);
        cus2Button = (ImageView) this.findViewById(R.id.bt_cus2);
        cus3Button = (ImageView) this.findViewById(R.id.bt_cus3);
        cus4Button = (ImageView) this.findViewById(R.id.bt_cus4);
        big2Button = (ImageView) this.findViewById(R.id.bt_big2);

        keyConfigButton = (Button) this.findViewById(R.id.bt_keyconfig);
        circleBg1 = (ImageView) this.findViewById(R.id.bt_circle_bg1);
        circleBg2 = (ImageView) this.findViewById(R.id.bt_circle_bg2);

        // General
        keyConfigButton.setLayoutParams(new AbsoluteLayout.LayoutParams(200
                * screenWidth / 1920, 144 * screenWidth / 1920,
                870 * screenWidth / 1920, 0 * screenWidth / 1920));
        // The config button is the only view wired to onClick; all game keys go through
        // touchView's touch listener instead.
        keyConfigButton.setOnClickListener(this);

        // Direction keys
        upButton.setLayoutParams(new AbsoluteLayout.LayoutParams(196
                * screenWidth / 1920, 276 * screenWidth / 1920, 380
                * screenWidth / 1920, 204 * screenWidth / 1920));
        // Worked example at screenWidth 1280: x = 380*1280/1920 = 253, y = 204*1280/1920 = 136,
        // width = 196*1280/1920 = 130, height = 276*1280/1920 = 184, each truncated by integer
        // division. Multiplying before dividing keeps the fraction until the last step.
        hotkeys keyUpRegion = new hotkeys();
        // setPosition gets x and y first, then width and height. AbsoluteLayout.LayoutParams takes
        // width, height, x, y instead. The numbers match the button above; only their order
        // differs.
        keyUpRegion.setPosition(380 * screenWidth / 1920, 204 * screenWidth
                / 1920, 196 * screenWidth / 1920, 276 * screenWidth / 1920);
        // Default "^" is the raw name for the up arrow, which mapKeyName turns into "UP".
        keyUpRegion.setValue(ConfigStore.getInstance(this).getString("cus_up",
                "^"));
        keyRegions.put(511, keyUpRegion);

        leftButton.setLayoutParams(new AbsoluteLayout.LayoutParams(276
                * screenWidth / 1920, 196 * screenWidth / 1920, 180
                * screenWidth / 1920, 400 * screenWidth / 1920));
        hotkeys keyLeftRegion = new hotkeys();
        keyLeftRegion.setPosition(180 * screenWidth / 1920, 400 * screenWidth
                / 1920, 276 * screenWidth / 1920, 196 * screenWidth / 1920);
        keyLeftRegion.setValue(ConfigStore.getInstance(this).getString(
                "cus_left", "<"));
        keyRegions.put(607, keyLeftRegion);

        rightButton.setLayoutParams(new AbsoluteLayout.LayoutParams(276
                * screenWidth / 1920, 196 * screenWidth / 1920, 493
                * screenWidth / 1920, 400 * screenWidth / 1920));
        hotkeys keyRightRegion = new hotkeys();
        keyRightRegion.setPosition(493 * screenWidth / 1920, 400 * screenWidth
                / 1920, 276 * screenWidth / 1920, 196 * screenWidth / 1920);
        keyRightRegion.setValue(ConfigStore.getInstance(this).getString(
                "cus_right", ">"));
        keyRegions.put(609, keyRightRegion);

        downButton.setLayoutParams(new AbsoluteLayout.LayoutParams(196
                * screenWidth / 1920, 276 * screenWidth / 1920, 380
                * screenWidth / 1920, 510 * screenWidth / 1920));
        hotkeys keyDownRegion = new hotkeys();
        keyDownRegion.setPosition(380 * screenWidth / 1920, 510 * screenWidth
                / 1920, 196 * screenWidth / 1920, 276 * screenWidth / 1920);
        keyDownRegion.setValue(ConfigStore.getInstance(this).getString(
                "cus_down", "v."));
        keyRegions.put(608, keyDownRegion);

        // Function keys
        circleBg1.setLayoutParams(new AbsoluteLayout.LayoutParams(820
                * screenWidth / 1920, 820 * screenWidth / 1920, 68
                * screenWidth / 1920, 92 * screenHeight / 1080));
        // Vertical values here also scale by screenWidth. At 1920 x 1080 the big keys span y 912
        // to 1002, just above the 1080 bottom edge.
        big1Button.setLayoutParams(new AbsoluteLayout.LayoutParams(220
                * screenWidth / 1920, 90 * screenWidth / 1920, 696
                * screenWidth / 1920, 912 * screenWidth / 1920));
        hotkeys keyBig1Region = new hotkeys();
        keyBig1Region.setPosition(696 * screenWidth / 1920, 912 * screenWidth
                / 1920, 220 * screenWidth / 1920, 90 * screenWidth / 1920);
        // An empty default leaves the key unbound until a name is saved under "game_big1"; onTouch
        // skips press and release for "".
        keyBig1Region.setValue(ConfigStore.getInstance(this).getString("game_big1",
                ""));
        keyRegions.put(701, keyBig1Region);

        cus1Button.setLayoutParams(new AbsoluteLayout.LayoutParams(230
                * screenWidth / 1920, 230 * screenWidth / 1920, 1350
                * screenWidth / 1920, 176 * screenWidth / 1920));
        // The four custom keys are 230-pixel squares laid out as a diamond in design pixels: top
        // (1350, 176), left (1140, 384), right (1560, 384) and bottom (1350, 600).
        hotkeys keyCus1Region = new hotkeys();
        keyCus1Region.setPosition(1350 * screenWidth / 1920,
                176 * screenWidth / 1920, 230 * screenWidth / 1920,
                230 * screenWidth / 1920);
        keyCus1Region.setValue(ConfigStore.getInstance(this).getString(
                "game_cus1", ""));
        keyRegions.put(703, keyCus1Region);

        cus2Button.setLayoutParams(new AbsoluteLayout.LayoutParams(230
                * screenWidth / 1920, 230 * screenWidth / 1920, 1140
                * screenWidth / 1920, 384 * screenWidth / 1920));
        hotkeys keyCus2Region = new hotkeys();
        keyCus2Region.setPosition(1140 * screenWidth / 1920,
                384 * screenWidth / 1920, 230 * screenWidth / 1920,
                230 * screenWidth / 1920);
        keyCus2Region.setValue(ConfigStore.getInstance(this).getString(
                "game_cus2", ""));
        keyRegions.put(704, keyCus2Region);

        cus3Button.setLayoutParams(new AbsoluteLayout.LayoutParams(230
                * screenWidth / 1920, 230 * screenWidth / 1920, 1560
                * screenWidth / 1920, 384 * screenWidth / 1920));
        hotkeys keyCus3Region = new hotkeys();
        keyCus3Region.setPosition(1560 * screenWidth / 1920,
                384 * screenWidth / 1920, 230 * screenWidth / 1920,
                230 * screenWidth / 1920);
        keyCus3Region.setValue(ConfigStore.getInstance(this).getString(
                "game_cus3", ""));
        keyRegions.put(705, keyCus3Region);

        cus4Button.setLayoutParams(new AbsoluteLayout.LayoutParams(230
                * screenWidth / 1920, 230 * screenWidth / 1920, 1350
                * screenWidth / 1920, 600 * screenWidth / 1920));
        hotkeys keyCus4Region = new hotkeys();
        keyCus4Region.setPosition(1350 * screenWidth / 1920,
                600 * screenWidth / 1920, 230 * screenWidth / 1920,
                230 * screenWidth / 1920);
        keyCus4Region.setValue(ConfigStore.getInstance(this).getString(
                "game_cus4", ""));
        keyRegions.put(706, keyCus4Region);

        // The y here scales by screenWidth, while circleBg1 used screenHeight/1080. At 1920 x 1080
        // both give 92.
        circleBg2.setLayoutParams(new AbsoluteLayout.LayoutParams(820
                * screenWidth / 1920, 820 * screenWidth / 1920, 1050
                * screenWidth / 1920, 92 * screenWidth / 1920));
        big2Button.setLayoutParams(new AbsoluteLayout.LayoutParams(220
                * screenWidth / 1920, 90 * screenWidth / 1920, 1000
                * screenWidth / 1920, 912 * screenWidth / 1920));
        hotkeys keyBig2Region = new hotkeys();
        keyBig2Region.setPosition(1000 * screenWidth / 1920, 912 * screenWidth
                / 1920, 220 * screenWidth / 1920, 90 * screenWidth / 1920);
        keyBig2Region.setValue(ConfigStore.getInstance(this).getString("game_big2",
                ""));
        // Insertion order does not matter: SparseArray keeps its keys sorted, and that sorted
        // order is the scan order in keyRegionAt.
        keyRegions.put(702, keyBig2Region);

    }

    /**
     * Returns the id of the first region, in ascending id order, whose isThisKey accepts the
     * point, or -1 when none does. Where regions overlap, the lower id wins, e.g. 511 is tested
     * before 607. Callers pass MotionEvent coordinates, which are relative to touchView.
     */
    public int keyRegionAt(int x, int y) {
        int key;
        for (int i = 0; i < keyRegions.size(); i++) {
            key = keyRegions.keyAt(i);
            if (keyRegions.get(key).isThisKey(x, y)) {
                return key;
            }
        }
        return -1;
    }

    /**
     * Opens GameKeys with a slide-in animation. On return, onResume reloads every key name, so
     * bindings changed there apply without recreating this activity.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.bt_keyconfig) {
            Log.i("onClick", "bt_keyconfig");
            // enter key config activity
            Intent intent = new Intent(this, GameKeys.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;

        // hide title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // hide status bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // set true to keep screen

        ConfigStore cfg = ConfigStore.getInstance(this);
        // All window flags are set before setContentView, which requestWindowFeature requires.
        // Keeping the screen on defaults to true when "keepscreen" was never saved.
        if (cfg.getBoolean("keepscreen", true)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Get Screen Size
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The size is read before setContentView and initViews because every layout value is
        // derived from it.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        // show view
        this.setContentView(R.layout.activity_game);

        // get socket
        rmapplication remoteapp = (rmapplication) this.getApplication();
        socket = remoteapp.getSocket();
        // A null system name, or any name besides "windows" and "mac", leaves platform at 0.
        if (remoteapp.getSystemName() != null) {
            if (remoteapp.getSystemName().equals("windows")) {
                platform = 0;
            } else if (remoteapp.getSystemName().equals("mac")) {
                platform = 1;
            }
        }
        // Built only after platform is settled, since the constructor receives it.
        keySender = new RemoteController(this, platform);

        // get output stream
        try {
            // If getSocket returned null, this throws NullPointerException, which the catch
            // absorbs along with I/O errors. setOutput is then never called on this sender.
            OutputStream output = socket.getOutputStream();
            keySender.setOutput(output);
        } catch (Exception e) {
            // not connected now
        }

        // initViews creates keyRegions, which onResume reads by id, so it must run here in
        // onCreate.
        initViews();
        applyTheme();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        PurchaseManager purchasemanager = new PurchaseManager(this);
        // Set key desc
        String cus1_key = mapKeyName(ConfigStore.getInstance(this).getString(
                "game_cus1", ""));
        // Same keys and defaults as initViews, passed through mapKeyName. Reading them on every
        // resume picks up edits made in GameKeys.
        String cus2_key = mapKeyName(ConfigStore.getInstance(this).getString(
                "game_cus2", ""));
        String cus3_key = mapKeyName(ConfigStore.getInstance(this).getString(
                "game_cus3", ""));
        String cus4_key = mapKeyName(ConfigStore.getInstance(this).getString(
                "game_cus4", ""));

        String big1_key = mapKeyName(ConfigStore.getInstance(this).getString(
                "game_big1", ""));
        String big2_key = mapKeyName(ConfigStore.getInstance(this).getString(
                "game_big2", ""));

        String up_key = mapKeyName(ConfigStore.getInstance(this).getString(
                "cus_up", "^"));
        String left_key = mapKeyName(ConfigStore.getInstance(this).getString(
                "cus_left", "<"));
        String right_key = mapKeyName(ConfigStore.getInstance(this).getString(
                "cus_right", ">"));
        String down_key = mapKeyName(ConfigStore.getInstance(this).getString(
                "cus_down", "v."));

        // Every id looked up here was put by initViews; a missing id would make get return null
        // and setValue throw. The regions now hold mapped names such as "UP" in place of the raw
        // strings.
        keyRegions.get(511).setValue(up_key);
        keyRegions.get(607).setValue(left_key);
        keyRegions.get(609).setValue(right_key);
        keyRegions.get(608).setValue(down_key);

        keyRegions.get(703).setValue(cus1_key);
        keyRegions.get(704).setValue(cus2_key);
        keyRegions.get(705).setValue(cus3_key);
        keyRegions.get(706).setValue(cus4_key);

        keyRegions.get(701).setValue(big1_key);
        keyRegions.get(702).setValue(big2_key);
    }

    /**
     * Handles at most two fingers; with three or more pointers the event is ignored entirely.
     * getAction carries the pointer index, so ACTION_POINTER_2_DOWN and ACTION_POINTER_2_UP match
     * only when the finger at index 1 changes. An index-0 change while another finger stays down
     * falls to default and is ignored. Always returns true so the view keeps receiving the rest of
     * the gesture.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (event.getPointerCount() <= 2) {
            switch (event.getAction()) {
                case (MotionEvent.ACTION_DOWN):
                    // The first finger's region is resolved once, on touch-down. Because
                    // ACTION_MOVE is ignored, sliding onto another key keeps the original one held
                    // until lift.
                    activePointerKey = keyRegionAt((int) event.getX(0),
                            (int) event.getY(0));
                    if (activePointerKey >= 0) {
                        if (activePointerKey == 511)
                            upButton.setBackgroundResource(R.mipmap.ic_game_key_up_sel);
                        else if (activePointerKey == 608)
                            downButton
                                    .setBackgroundResource(R.mipmap.ic_game_key_down_sel);
                        else if (activePointerKey == 607)
                            leftButton
                                    .setBackgroundResource(R.mipmap.ic_game_key_left_sel);
                        else if (activePointerKey == 609)
                            rightButton
                                    .setBackgroundResource(R.mipmap.ic_game_key_right_sel);
                        else if (activePointerKey == 703)
                            cus1Button.setBackgroundResource(R.mipmap.ic_game_key_blue_sel);
                        else if (activePointerKey == 704)
                            cus2Button
                                    .setBackgroundResource(R.mipmap.ic_game_key_green_sel);
                        else if (activePointerKey == 705)
                            cus3Button.setBackgroundResource(R.mipmap.ic_game_key_red_sel);
                        else if (activePointerKey == 706)
                            cus4Button
                                    .setBackgroundResource(R.mipmap.ic_game_key_yellow_sel);
                        else if (activePointerKey == 701)
                            big1Button.setBackgroundResource(R.mipmap.ic_game_key_big_sel);
                        else if (activePointerKey == 702)
                            big2Button.setBackgroundResource(R.mipmap.ic_game_key_big_sel);
                        Log.i("Game mode", "key1 = " + activePointerKey
                                + " value="
                                + keyRegions.get(activePointerKey).getValue());
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        // A 10 ms pulse for the first finger; the second finger gets 30 ms.
                        vibrator.vibrate(10);
                        String key = keyRegions.get(activePointerKey).getValue();

                        // An empty binding lights the button but sends no press.
                        if (!key.equals(""))
                            keySender.pressKey(key);
                    }
                    break;
                // ACTION_UP arrives when the last finger lifts, and both ids are released because
                // the finger still down may be the second one. Example: press up (511), put a
                // second finger on cus1 (703), then lift the first finger; that index-0 lift is
                // ignored. When the second finger lifts, this case releases both 511 and 703.
                case (MotionEvent.ACTION_UP):
                    if (activePointerKey >= 0) {
                        String key = keyRegions.get(activePointerKey).getValue();
                        if (!key.equals(""))
                            keySender.releaseKey(key);
                        if (activePointerKey == 511)
                            upButton.setBackgroundResource(R.mipmap.ic_game_key_up_nor);
                        else if (activePointerKey == 608)
                            downButton
                                    .setBackgroundResource(R.mipmap.ic_game_key_down_nor);
                        else if (activePointerKey == 607)
                            leftButton
                                    .setBackgroundResource(R.mipmap.ic_game_key_left_nor);
                        else if (activePointerKey == 609)
                            rightButton
                                    .setBackgroundResource(R.mipmap.ic_game_key_right_nor);
                        else if (activePointerKey == 703)
                            cus1Button.setBackgroundResource(R.mipmap.ic_game_key_blue_nor);
                        else if (activePointerKey == 704)
                            cus2Button
                                    .setBackgroundResource(R.mipmap.ic_game_key_green_nor);
                        else if (activePointerKey == 705)
                            cus3Button.setBackgroundResource(R.mipmap.ic_game_key_red_nor);
                        else if (activePointerKey == 706)
                            cus4Button
                                    .setBackgroundResource(R.mipmap.ic_game_key_yellow_nor);
                        else if (activePointerKey == 701)
                            big1Button.setBackgroundResource(R.mipmap.ic_game_key_big);
                        else if (activePointerKey == 702)
                            big2Button.setBackgroundResource(R.mipmap.ic_game_key_big);
                    }
                    // After ACTION_POINTER_2_UP this is already -1, so the second key is not
                    // released twice.
                    if (secondPointerKey >= 0) {
                        String key = keyRegions.get(secondPointerKey).getValue();
                        if (!key.equals(""))
                            keySender.releaseKey(key);
                        if (secondPointerKey == 511)
                            upButton.setBackgroundResource(R.mipmap.ic_game_key_up_nor);
                        else if (secondPointerKey == 608)
                            downButton
                                    .setBackgroundResource(R.mipmap.ic_game_key_down_nor);
                        else if (secondPointerKey == 607)
                            leftButton
                                    .setBackgroundResource(R.mipmap.ic_game_key_left_nor);
                        else if (secondPointerKey == 609)
                            rightButton
                                    .setBackgroundResource(R.mipmap.ic_game_key_right_nor);
                        else if (secondPointerKey == 703)
                            cus1Button.setBackgroundResource(R.mipmap.ic_game_key_blue_nor);
                        else if (secondPointerKey == 704)
                            cus2Button
                                    .setBackgroundResource(R.mipmap.ic_game_key_green_nor);
                        else if (secondPointerKey == 705)
                            cus3Button.setBackgroundResource(R.mipmap.ic_game_key_red_nor);
                        else if (secondPointerKey == 706)
                            cus4Button
                                    .setBackgroundResource(R.mipmap.ic_game_key_yellow_nor);
                        else if (secondPointerKey == 701)
                            big1Button.setBackgroundResource(R.mipmap.ic_game_key_big);
                        else if (secondPointerKey == 702)
                            big2Button.setBackgroundResource(R.mipmap.ic_game_key_big);
                    }
                    // Both ids are cleared so the next gesture starts with no key held.
                    activePointerKey = -1;
                    secondPointerKey = -1;
                    break;
                case (MotionEvent.ACTION_POINTER_2_DOWN):
                    int x0 = (int) event.getX(0);
                    int y0 = (int) event.getY(0);
                    int x1 = (int) event.getX(1);
                    int y1 = (int) event.getY(1);
                    // key1 re-reads where finger 0 is now. The second key is pressed only when
                    // key1 still equals activePointerKey, that is, when the first finger stays on
                    // the region it pressed or both are -1.
                    int key1 = keyRegionAt(x0, y0);
                    secondPointerKey = keyRegionAt(x1, y1);
                    if (secondPointerKey >= 0) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        // This vibration fires for any region under the second finger, before the
                        // key1 check, so it happens even when no press is sent.
                        vibrator.vibrate(30);
                        if (key1 == activePointerKey) {
                            if (secondPointerKey == 511)
                                upButton.setBackgroundResource(R.mipmap.ic_game_key_up_sel);
                            else if (secondPointerKey == 608)
                                downButton
                                        .setBackgroundResource(R.mipmap.ic_game_key_down_sel);
                            else if (secondPointerKey == 607)
                                leftButton
                                        .setBackgroundResource(R.mipmap.ic_game_key_left_sel);
                            else if (secondPointerKey == 609)
                                rightButton
                                        .setBackgroundResource(R.mipmap.ic_game_key_right_sel);
                            else if (secondPointerKey == 703)
                                cus1Button
                                .setBackgroundResource(R.mipmap.ic_game_key_blue_sel);
                            else if (secondPointerKey == 704)
                                cus2Button
                                        .setBackgroundResource(R.mipmap.ic_game_key_green_sel);
                            else if (secondPointerKey == 705)
                                cus3Button
                                .setBackgroundResource(R.mipmap.ic_game_key_red_sel);
                            else if (secondPointerKey == 706)
                                cus4Button
                                        .setBackgroundResource(R.mipmap.ic_game_key_yellow_sel);
                            else if (secondPointerKey == 701)
                                big1Button.setBackgroundResource(R.mipmap.ic_game_key_big_sel);
                            else if (secondPointerKey == 702)
                                big2Button.setBackgroundResource(R.mipmap.ic_game_key_big_sel);

                            Log.i("Game mode", "get key " + secondPointerKey
                                    + " ="
                                    + keyRegions.get(secondPointerKey).getValue());

                            String key = keyRegions.get(secondPointerKey)
                                    .getValue();

                            if (!key.equals(""))
                                keySender.pressKey(key);
                        }
                    }
                    break;
                case (MotionEvent.ACTION_POINTER_2_UP):
                    // Releases only the second finger's key; the first finger's key stays held
                    // until ACTION_UP.
                    if (secondPointerKey >= 0) {
                        String key = keyRegions.get(secondPointerKey).getValue();
                        if (!key.equals(""))
                            keySender.releaseKey(key);
                        if (secondPointerKey == 511)
                            upButton.setBackgroundResource(R.mipmap.ic_game_key_up_nor);
                        else if (secondPointerKey == 608)
                            downButton
                                    .setBackgroundResource(R.mipmap.ic_game_key_down_nor);
                        else if (secondPointerKey == 607)
                            leftButton
                                    .setBackgroundResource(R.mipmap.ic_game_key_left_nor);
                        else if (secondPointerKey == 609)
                            rightButton
                                    .setBackgroundResource(R.mipmap.ic_game_key_right_nor);
                        else if (secondPointerKey == 703)
                            cus1Button.setBackgroundResource(R.mipmap.ic_game_key_blue_nor);
                        else if (secondPointerKey == 704)
                            cus2Button
                                    .setBackgroundResource(R.mipmap.ic_game_key_green_nor);
                        else if (secondPointerKey == 705)
                            cus3Button.setBackgroundResource(R.mipmap.ic_game_key_red_nor);
                        else if (secondPointerKey == 706)
                            cus4Button
                                    .setBackgroundResource(R.mipmap.ic_game_key_yellow_nor);
                        else if (secondPointerKey == 701)
                            big1Button.setBackgroundResource(R.mipmap.ic_game_key_big);
                        else if (secondPointerKey == 702)
                            big2Button.setBackgroundResource(R.mipmap.ic_game_key_big);
                    }
                    secondPointerKey = -1;
                    break;
                // Movement never changes which keys are held; only finger down and up events do.
                case (MotionEvent.ACTION_MOVE):
                    break;
                default:
                    break;
            }
        }

        return true;
    }
}
