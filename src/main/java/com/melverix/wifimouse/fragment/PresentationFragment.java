/*
 * Remote slide-show control for a connected computer. It works like the media fragment, with
 * buttons, a touchpad and gestures feeding a RemoteController on the application's socket, but
 * there is no purchase check. EventBus messages go through a Handler: "connected" rebuilds the
 * controller, and "ppt ..." messages replay button clicks. The chosen presentation app (Keynote or
 * PowerPoint) is kept in ConfigStore under "defaultppt", and its index is appended to mac
 * commands.
 */
package com.melverix.wifimouse.fragment;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.GestureRecognizer;
import com.melverix.wifimouse.util.DisplayUtil;
import com.melverix.wifimouse.util.busEvent;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.TouchController;
import com.melverix.wifimouse.widget.CombineButton;

import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PresentationFragment extends Fragment implements View.OnClickListener {

    private Button bt_show_gesture;
    private ImageView bt_prev;
    private ImageView bt_play;
    private ImageView bt_stop;
    private ImageView bt_next;
    private ImageView bt_close;
    private CombineButton bt_ppt,bt_keynote;
    private Handler handler;
    private GestureOverlayView gestures;

    private View imgtouch;
    /**
     * Indicator views for the touchpad. They are filled in onViewCreated before onStart hands them
     * to TouchController.
     */
    private ImageView[] img_circle = new ImageView[4];
    private RemoteController senderImp;
    private TouchController touchpad ;
    /**
     * System code: 0 windows, 1 mac, 2 linux. An unknown name keeps the last value.
     */
    private int isystem = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before registering, since every event handled below forwards to it.
        handleMessage();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the selected app's text so onViewCreated can restore it next time.
     */
    private CombineButton.CombineButtonListener pptClick = new CombineButton.CombineButtonListener() {
        @Override
        public void onSelected(String content) {
            ConfigStore.getInstance(getActivity()).putString("defaultppt", content);
        }
        @Override
        public void onDelete(String content) {

        }
    };

    /**
     * Code 1 rebuilds the touch controller. Codes 2 to 5 click play, prev, next and close so
     * remote events run through onClick. bt_stop has no code.
     */
    public void handleMessage(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                    setTouchEvent();
                }
                else if(msg.what == 2){
                    bt_play.performClick();
                }
                else if(msg.what == 3){
                    bt_prev.performClick();
                }
                else if(msg.what == 4){
                    bt_next.performClick();
                }
                else if(msg.what == 5){
                    bt_close.performClick();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        setTouchEvent();
    }

    /**
     * Called on every onStart and on "connected" events, so each new socket gets a fresh sender
     * and touchpad listener. A missing socket is ignored and leaves the sender without an output.
     */
    public void setTouchEvent() {

        rmapplication rmapp = (rmapplication)getActivity().getApplication();
        if(rmapp.getSystemName()!=null){
            if(rmapp.getSystemName().equals("windows"))
                isystem = 0;
            else if(rmapp.getSystemName().equals("mac"))
                isystem = 1;
            else if(rmapp.getSystemName().equals("linux"))
                isystem = 2;
        }
        senderImp = new RemoteController(getActivity(), isystem);
        try{
            OutputStream outputStream = rmapp.getSocket().getOutputStream();
            senderImp.setOutput(outputStream);
        }catch (Exception e){

        }
        int stageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int stageHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        touchpad = new TouchController(isystem);
        touchpad.setIndicators(img_circle);
        touchpad.setSize(stageWidth, stageHeight);
        touchpad.setController(senderImp);
        imgtouch.setOnTouchListener(touchpad);

    }


    @Subscribe
    public void onEventMainThread(busEvent event) {
        // Maps bus text to handler codes, for example "ppt start" to 2 and then
        // bt_play.performClick(). Unmatched text is ignored, and getMsg() must not be null.
        if (event.getMsg().equals("connected")) {
            handler.sendEmptyMessage(1);
        }
        else if(event.getMsg().equals("ppt start")){
            handler.sendEmptyMessage(2);
        }
        else if(event.getMsg().equals("ppt prev")){
            handler.sendEmptyMessage(3);
        }
        else if(event.getMsg().equals("ppt next")){
            handler.sendEmptyMessage(4);
        }
        else if(event.getMsg().equals("ppt close")){
            handler.sendEmptyMessage(5);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_presentation, container, false);

        return view;
    }

    /**
     * Keynote checked gives 0, even if PowerPoint is also checked. Otherwise PowerPoint checked
     * gives 1, and neither checked gives 0.
     */
    int  whoHasSelected(){
        int ppt = 0;
        if(!bt_keynote.isChecked()){
            if(bt_ppt.isChecked())
                ppt = 1;
        }
        return ppt;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bt_prev = (ImageView)view.findViewById(R.id.bt_prev);
        bt_play = (ImageView)view.findViewById(R.id.bt_play);
        bt_next = (ImageView)view.findViewById(R.id.bt_next);

        bt_close = (ImageView)view.findViewById(R.id.bt_close);
        bt_stop = (ImageView)view.findViewById(R.id.bt_stop);

        bt_prev.setOnClickListener(this);
        bt_play.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        bt_close.setOnClickListener(this);
        bt_stop.setOnClickListener(this);

        ImageView iv_circle0 = (ImageView)view.findViewById(R.id.iv_circle0);
        ImageView iv_circle1 = (ImageView)view.findViewById(R.id.iv_circle1);
        ImageView iv_circle2 = (ImageView)view.findViewById(R.id.iv_circle2);
        ImageView iv_circle3 = (ImageView)view.findViewById(R.id.iv_circle3);
        img_circle[0] = iv_circle0; img_circle[1] = iv_circle1;
        img_circle[2] = iv_circle2;img_circle[3] = iv_circle3;
        imgtouch = view.findViewById(R.id.mac_touchpad_view);

        bt_ppt = (CombineButton)view.findViewById(R.id.bt_ppt);
        bt_keynote = (CombineButton)view.findViewById(R.id.bt_keynote);
        bt_ppt.setCombineBtnClickListener(pptClick);
        bt_keynote.setCombineBtnClickListener(pptClick);

        // Any stored value other than "Keynote", missing included, checks PowerPoint, so one app
        // is always selected at start.
        String sdppt = ConfigStore.getInstance(getActivity()).getString("defaultppt", "PowerPoint");
        if(sdppt.equals("Keynote")){
            bt_keynote.setCombineBtnChecked(true);
        }
        else if(sdppt.equals("PowerPoint")){
            bt_ppt.setCombineBtnChecked(true);
        }else{
            bt_ppt.setCombineBtnChecked(true);
        }

        gestures = (GestureOverlayView)view.findViewById(R.id.gesture_overlay_view_test);
        bt_show_gesture = (Button)view.findViewById(R.id.bt_show_gesture);
        // Shows or hides the gesture overlay and swaps the toggle's icon to match. Unlike the
        // media fragment, this has no purchase check.
        bt_show_gesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gestures.getVisibility()==View.GONE){
                    gestures.setVisibility(View.VISIBLE);
                    bt_show_gesture.setBackgroundResource(R.mipmap.ic_gesture_sel);
                }else {
                    gestures.setVisibility(View.GONE);
                    bt_show_gesture.setBackgroundResource(R.mipmap.ic_gesture_nor);
                }
            }
        });

        gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                // Reads senderImp at gesture time, so it uses whichever controller setTouchEvent
                // built last.
                GestureRecognizer.getInstance(getActivity()).handlePresentationGesture(gesture, senderImp, whoHasSelected());
            }
        });

        // place the gesture toggle relative to a 1080px-wide reference screen
        int isw = (int)DisplayUtil.getScreenWidth(getActivity());
        // Same width-relative placement as the media fragment: 120x120 at x=920, y=30 on a 1080 px
        // screen.
        bt_show_gesture.setLayoutParams(new AbsoluteLayout.LayoutParams(isw*120/1080, isw*120/1080, isw - isw*160/1080, isw*30/1080));
    }

    @Override
    public void onClick(View v) {
        // On mac the command text carries the app index, so pressing next with PowerPoint selected
        // sends "wppt next 1". Other systems use controller calls: sendPageTurn(true) for
        // previous, false for next; sendPlayState(true) for play, false for stop; and closeWindow
        // for close.
        switch (v.getId()){
            case R.id.bt_prev:
                if(isystem == 1)//mac
                    senderImp.sendText("wppt prev"+" "+whoHasSelected());
                else
                    senderImp.sendPageTurn(true);
                break;
            case R.id.bt_play:
                if(isystem == 1)//mac
                    senderImp.sendText("wppt play"+" "+whoHasSelected());
                else
                    senderImp.sendPlayState(true);
                break;
            case R.id.bt_next:
                if(isystem == 1)//mac
                    senderImp.sendText("wppt next"+" "+whoHasSelected());
                else
                    senderImp.sendPageTurn(false);
                break;
            case R.id.bt_close:
                if(isystem == 1)//mac
                    senderImp.sendText("wppt close"+" "+whoHasSelected());
                else
                    senderImp.closeWindow();
                break;
            case R.id.bt_stop:
                if(isystem == 1)//mac
                    senderImp.sendText("wppt stop"+" "+whoHasSelected());
                else
                    senderImp.sendPlayState(false);
                break;

        }
    }
}
