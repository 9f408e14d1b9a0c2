/*
 * Turns the phone into a remote touchpad and keyboard for a computer reached through the
 * application's socket. setTouchEvent builds a RemoteController for the target OS and a
 * TouchController on the touch view. It runs at every onStart and again when a "connected" event
 * arrives. EventBus messages reach the view code through a Handler. Typed text is sent by
 * comparing the field's text before and after each edit and sending backspaces plus the new tail.
 * Enter, delete and gestures go through the same sender. setTouchEvent needs the views found in
 * onViewCreated.
 */
package com.melverix.wifimouse.fragment;

import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.activity.FullMouseActivity;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.GestureRecognizer;
import com.melverix.wifimouse.util.DisplayUtil;
import com.melverix.wifimouse.util.TypeEditText;
import com.melverix.wifimouse.util.busEvent;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.TouchController;

import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class KeyBoardFragment extends Fragment  {

    /**
     * Four indicator views, filled from the layout in onViewCreated and handed to each new
     * TouchController in setTouchEvent.
     */
    private ImageView[] img_circle = new ImageView[4];

    private TypeEditText et_input;
    private InputMethodManager imm;
    private View imgtouch;

    private GestureOverlayView gestures;

    private Button bt_show_gesture;

    private Button bt_show_fullkeyboard;

    private Button bt_popup;

    /**
     * Replaced on every setTouchEvent call. The touchpad, the text watcher, the key listener and
     * the gesture listener all send through whichever instance is current.
     */
    private RemoteController senderImp;

    private TouchController touchpad;

    private Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleMessage();
        // 订阅EventBus
        EventBus.getDefault().register(this);
        //在此获取键盘
        imm = (InputMethodManager) getActivity().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hide_keyboard();
        // 解除订阅EventBus
        EventBus.getDefault().unregister(this);
    }


    public void handleMessage() {
        // handler is only created here, from onCreate before registering, so it exists for every
        // event. What 1 rebuilds the sender and touchpad, 2 shows the keyboard and 3 hides it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    setTouchEvent();
                } else if (msg.what == 2) {
                    show_keyboard();
                    touchpad.stopMove();
                }else if(msg.what == 3){
                    hide_keyboard();
                }
            }
        };
    }

    public void show_keyboard(){
        //显示键盘
        imm.showSoftInput(et_input, 0);
    }
    public void hide_keyboard(){
        //隐藏键盘
        imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
    }

    @Subscribe
    public void onEventMainThread(busEvent event) {
        if( event.getMsg().equals("connected") ){
            handler.sendEmptyMessage(1);
        }else if( event.getMsg().equals("showkeyboard") ){
            handler.sendEmptyMessage(2);
        }else if( event.getMsg().equals("hidekeyboard") ){
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding here makes the sender write to whatever socket the application holds each
        // time the fragment is started.
        setTouchEvent();
    }

    public void setTouchEvent() {
        rmapplication rmapp = (rmapplication) getActivity().getApplication();
        // Index 0 (windows) is also used when the name is null or unrecognised; for example
        // "linux" gives 2. The same index goes to both controllers.
        int isystem = 0;
        if (rmapp.getSystemName() != null) {
            if (rmapp.getSystemName().equals("windows")) {
                isystem = 0;
            } else if (rmapp.getSystemName().equals("mac")) {
                isystem = 1;
            } else if (rmapp.getSystemName().equals("linux")) {
                isystem = 2;
            }
        }
        senderImp = new RemoteController(getActivity(), isystem);
        // If the socket or its stream cannot be obtained, the exception is dropped and the new
        // controller has no output set.
        try {
            OutputStream outputStream = rmapp.getSocket().getOutputStream();
            senderImp.setOutput(outputStream);
        } catch (Exception e) {
        }
        // The full display size in pixels is what the touchpad receives through setSize.
        int stageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int stageHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        touchpad = new TouchController(isystem);
        touchpad.setIndicators(img_circle);
        touchpad.setSize(stageWidth, stageHeight);
        touchpad.setController(senderImp);
        // imgtouch is only assigned in onViewCreated, which precedes onStart. Each call replaces
        // the previous touch listener with the new touchpad.
        imgtouch.setOnTouchListener(touchpad);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_keyboard, container, false);
    }

    /**
     * Snapshot of the field's text taken in beforeTextChanged, used as the "before" side of the
     * comparison in afterTextChanged.
     */
    private String last_input = "";


    // Returns the index of the first differing character, s2 being the shorter or equal string
    private int string_compare(String s1, String s2) {
        int bl = s2.length();
        for (int it = 0; it < bl; it++) {
            if (s1.charAt(it) != s2.charAt(it)) {
                return it;
            }
        }
        return bl;
    }

    /**
     * Mirrors edits to the remote side by comparing whole strings, so the start/count arguments of
     * the callbacks are not used.
     */
    final TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            last_input = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            String cur_input = s.toString();

            int cur_length = cur_input.length();
            int last_length = last_input.length();
            // Both branches pass the longer string first, as string_compare needs. One backspace
            // is sent per old character from the first difference onward. For example, "abc" to
            // "abd" gives dindex 2, one backspace, then "d". "abc" to "ab" gives dindex 2, one
            // backspace, then an empty tail. "ab" to "abc" gives dindex 2, no backspace, then "c".
            if (!cur_input.equals(last_input)) {
                int dindex = 0;
                if (cur_length >= last_length) {
                    dindex = string_compare(cur_input, last_input);
                    for (int tindex = dindex; tindex < last_length; tindex++) {
                        senderImp.sendKey("BAS");
                    }
                } else {
                    dindex = string_compare(last_input,cur_input);
                    for (int tindex = dindex; tindex < last_length; tindex++) {
                        senderImp.sendKey("BAS");
                    }
                }
                // dindex never exceeds the current length, since it is at most the shorter
                // string's length, so substring cannot throw here.
                String newTail = cur_input.substring(dindex);
                if (newTail != null && senderImp != null) {
                    senderImp.sendUtf8(newTail);
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView iv_circle0 = (ImageView) view.findViewById(R.id.iv_circle0);
        ImageView iv_circle1 = (ImageView) view.findViewById(R.id.iv_circle1);
        ImageView iv_circle2 = (ImageView) view.findViewById(R.id.iv_circle2);
        ImageView iv_circle3 = (ImageView) view.findViewById(R.id.iv_circle3);

        img_circle[0] = iv_circle0;
        img_circle[1] = iv_circle1;
        img_circle[2] = iv_circle2;
        img_circle[3] = iv_circle3;

        imgtouch = view.findViewById(R.id.mac_touchpad_view);
        et_input = (TypeEditText) view.findViewById(R.id.et_input);
        et_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter and Delete are consumed on both key down and key up, but sent only on up,
                // so one press sends one key. All other keys return false and keep their normal
                // handling.
                boolean ret = false;
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        senderImp.sendKey("RTN");
                    }
                    ret = true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        senderImp.sendKey("BAS");
                    }
                    ret = true;
                }
                return ret;
            }
        });
        et_input.setActivity(getActivity());
        et_input.addTextChangedListener(watcher);

        //手势窗口
        gestures = (GestureOverlayView) view.findViewById(R.id.gesture_overlay_view_test);
        bt_show_gesture = (Button) view.findViewById(R.id.bt_show_gesture);

        bt_show_fullkeyboard = (Button) view.findViewById(R.id.bt_show_fullkeyboard);
        bt_show_gesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than GONE, including INVISIBLE, counts as shown and is hidden by
                // this click.
                int visibility = gestures.getVisibility();
                if (visibility == View.GONE) {
                    gestures.setVisibility(View.VISIBLE);
                    bt_show_gesture.setBackgroundResource(R.mipmap.ic_gesture_sel);
                } else {
                    gestures.setVisibility(View.GONE);
                    bt_show_gesture.setBackgroundResource(R.mipmap.ic_gesture_nor);
                }
            }
        });
        gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                // Recognition is delegated to the shared GestureRecognizer, which receives
                // whichever sender is current at the time of the gesture.
                GestureRecognizer.getInstance(getActivity()).handleGlobalGesture(gesture, senderImp);
            }
        });
        //全键盘
        bt_show_fullkeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), FullMouseActivity.class);
                startActivity(mIntent);
            }
        });
        // Button geometry scales from a 1080-pixel reference width with integer division. On a
        // 720-pixel screen each button is 80 by 80 at y 20. The gesture button sits at x 614 (720
        // minus 106) and the full-keyboard button at x 507 (720 minus 213).
        int isw = (int) DisplayUtil.getScreenWidth(getActivity());
        bt_show_gesture.setLayoutParams(new AbsoluteLayout.LayoutParams(isw * 120 / 1080, isw * 120 / 1080, isw - isw * 160 / 1080, isw * 30 / 1080));
        bt_show_fullkeyboard.setLayoutParams(new AbsoluteLayout.LayoutParams(isw * 120 / 1080, isw * 120 / 1080, isw - isw * 320 / 1080, isw * 30 / 1080));

        bt_popup = (Button) view.findViewById(R.id.bt_popup);
        bt_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the soft keyboard for et_input on demand, the same call message 2 makes
                // from the Handler.
                show_keyboard();
            }
        });
    }


}
