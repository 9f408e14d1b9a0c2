/*
 * Remote media-player control for a connected computer. Button taps, a touchpad area and drawn
 * gestures become text commands through a RemoteController that writes to the application's
 * socket. EventBus messages go through a Handler: "connected" rebuilds the controller for the
 * current socket, and each "player ..." message replays the matching button click, so it passes
 * the same checks as a tap. Every button, including the gesture toggle, is gated on
 * paidMediaController, which onResume recomputes from PurchaseManager. While unpaid, taps start an
 * in-app purchase through the billing service bound in onCreate, and the chosen player is kept in
 * ConfigStore.
 */
package com.melverix.wifimouse.fragment;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.android.vending.billing.IInAppBillingService;
import com.melverix.wifimouse.R;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.GestureRecognizer;
import com.melverix.wifimouse.util.DisplayUtil;
import com.melverix.wifimouse.util.busEvent;
import com.melverix.wifimouse.util.PurchaseManager;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.TouchController;
import com.melverix.wifimouse.widget.CombineButton;

import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MediaPlayerFragment extends Fragment implements View.OnClickListener{

    private ImageView bt_pre;
    private ImageView bt_play;
    private ImageView bt_next;

    private ImageView bt_max;
    private ImageView bt_mute;
    private ImageView bt_min;
    private ImageView bt_inc;
    private ImageView bt_close;

    private CombineButton btn_quicktime,btn_vlc,btn_spotify,btn_mplayer,btn_window,btn_itunes;
    private GestureOverlayView gestures;
    private Button bt_show_gesture;

    private View imgtouch;
    /**
     * Four indicator views, filled in onViewCreated and handed to every TouchController built by
     * setTouchEvent, so they must be set before onStart runs.
     */
    private ImageView[] img_circle = new ImageView[4];
    private RemoteController senderImp;
    private TouchController touchpad ;
    /**
     * Target system code read from the application: 0 windows, 1 mac, 2 linux. A null or
     * unrecognised name keeps the previous value, so a fresh fragment falls back to 0.
     */
    private int isystem = 0;
    private Handler handler;

    /**
     * Set only by onServiceConnected and cleared on disconnect. startBuy depends on it being
     * non-null.
     */
    private IInAppBillingService mService;
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before registering, since every event handled below forwards to it.
        handleMessage();
        EventBus.getDefault().register(this);

        // The bind is asynchronous, so mService stays null until the connection callback fires on
        // a later main-thread turn.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mService != null) {
            getActivity().unbindService(mServiceConn);
        }
    }

    /**
     * Builds the Handler that onEventMainThread posts to. Code 1 rebuilds the touch controller,
     * and codes 11 to 16 call performClick on a button, so remote commands reuse onClick with its
     * purchase check and per-system command choice. bt_min and bt_inc have no code and cannot be
     * triggered this way.
     */
    public void handleMessage(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what ==1){
                    setTouchEvent();
                }
                else if(msg.what == 11){
                    bt_play.performClick();
                }
                else if(msg.what == 12){
                    bt_pre.performClick();
                }
                else if(msg.what == 13){
                    bt_next.performClick();
                }
                else if(msg.what == 14){
                    bt_mute.performClick();
                }
                else if(msg.what == 15){
                    bt_max.performClick();
                }
                else if(msg.what == 16){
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
     * Rebuilds the sender and touchpad from the application's current socket. It runs on every
     * onStart and on each "connected" event, so a new socket replaces the old controller, and
     * gesture handling picks up the new senderImp because it reads the field at gesture time.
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
        senderImp = new RemoteController(getActivity(),isystem);
        // A missing socket or a failed stream lookup is ignored. The controller is then kept
        // without an output.
        try{
            OutputStream outputStream = rmapp.getSocket().getOutputStream();
            senderImp.setOutput(outputStream);
        }catch (Exception e){
        }
        // Full display size in pixels, given to the touchpad so it can scale touch movement.
        int stageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int stageHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        touchpad = new TouchController(isystem);
        touchpad.setIndicators(img_circle);
        touchpad.setSize(stageWidth, stageHeight);
        touchpad.setController(senderImp);
        // Replaces any listener set by an earlier call, so only the newest TouchController
        // receives touches.
        imgtouch.setOnTouchListener(touchpad);

    }

    @Subscribe
    public void onEventMainThread(busEvent event) {
        if (event.getMsg().equals("connected")) {
            handler.sendEmptyMessage(1);
        }
        else if(event.getMsg().equals("player play")){
            handler.sendEmptyMessage(11);
        }
        else if(event.getMsg().equals("player prev")){
            handler.sendEmptyMessage(12);
        }
        else if(event.getMsg().equals("player next")){
            handler.sendEmptyMessage(13);
        }
        else if(event.getMsg().equals("player mute")){
            handler.sendEmptyMessage(14);
        }
        else if(event.getMsg().equals("player max")){
            handler.sendEmptyMessage(15);
        }
        else if(event.getMsg().equals("player close")){
            handler.sendEmptyMessage(16);
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mediaplayer, container, false);

        return view;
    }

    /**
     * Returns the index of the first checked player, from QuickTime 0 through iTunes 5, checked in
     * that order. If none is checked the result is 0, the same as QuickTime.
     */
    private int  whoHasSelected(){
        int player=0;
        if(btn_quicktime.isChecked()){
            player=0;
        }
        else if(btn_vlc.isChecked()){
            player=1;
        }
        else if(btn_spotify.isChecked()){
            player=2;
        }
        else if(btn_mplayer.isChecked()){
            player=3;
        }
        else if(btn_window.isChecked()){
            player=4;
        }
        else if(btn_itunes.isChecked()){
            player=5;
        }

        return player;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bt_pre = (ImageView)view.findViewById(R.id.bt_pre);
        bt_play = (ImageView)view.findViewById(R.id.bt_play);
        bt_next = (ImageView)view.findViewById(R.id.bt_next);

        bt_max = (ImageView)view.findViewById(R.id.bt_max);
        bt_mute = (ImageView)view.findViewById(R.id.bt_mute);
        bt_min = (ImageView)view.findViewById(R.id.bt_min);
        bt_inc = (ImageView)view.findViewById(R.id.bt_inc);
        bt_close = (ImageView)view.findViewById(R.id.bt_close);

        bt_pre.setOnClickListener(this);
        bt_play.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        bt_max.setOnClickListener(this);
        bt_mute.setOnClickListener(this);
        bt_min.setOnClickListener(this);
        bt_inc.setOnClickListener(this);
        bt_close.setOnClickListener(this);
        ImageView iv_circle0 = (ImageView)view.findViewById(R.id.iv_circle0);
        ImageView iv_circle1 = (ImageView)view.findViewById(R.id.iv_circle1);
        ImageView iv_circle2 = (ImageView)view.findViewById(R.id.iv_circle2);
        ImageView iv_circle3 = (ImageView)view.findViewById(R.id.iv_circle3);
        img_circle[0] = iv_circle0; img_circle[1] = iv_circle1;
        img_circle[2] = iv_circle2;img_circle[3] = iv_circle3;
        imgtouch = view.findViewById(R.id.mac_touchpad_view);

        btn_quicktime = (CombineButton)view.findViewById(R.id.btn_quicktime);
        btn_vlc = (CombineButton)view.findViewById(R.id.btn_vlc);
        btn_spotify = (CombineButton)view.findViewById(R.id.btn_spotify);
        btn_mplayer = (CombineButton)view.findViewById(R.id.btn_mplayer);
        btn_window = (CombineButton)view.findViewById(R.id.btn_window);
        btn_itunes = (CombineButton)view.findViewById(R.id.btn_itunes);

        btn_quicktime.setCombineBtnClickListener(playerClick);
        btn_vlc.setCombineBtnClickListener(playerClick);
        btn_spotify.setCombineBtnClickListener(playerClick);
        btn_mplayer.setCombineBtnClickListener(playerClick);
        btn_window.setCombineBtnClickListener(playerClick);
        btn_itunes.setCombineBtnClickListener(playerClick);

        // With no stored value this checks QuickTime. A stored value that matches none of these
        // strings leaves every button unchecked, and whoHasSelected then reports 0.
        String sdefaultplayer = ConfigStore.getInstance(getActivity()).getString("defaultplayer", "QuickTime");
        if(sdefaultplayer.equals("QuickTime")){
            btn_quicktime.setCombineBtnChecked(true);
        }
        else if(sdefaultplayer.equals("VLC")){
            btn_vlc.setCombineBtnChecked(true);
        }
        else if(sdefaultplayer.equals("Spotify")){
            btn_spotify.setCombineBtnChecked(true);
        }
        else if(sdefaultplayer.equals("MPlayerX")){
            btn_mplayer.setCombineBtnChecked(true);
        }
        else if(sdefaultplayer.equals("Windows MP")){
            btn_window.setCombineBtnChecked(true);
        }
        else if(sdefaultplayer.equals("Itunes")){
            btn_itunes.setCombineBtnChecked(true);
        }

        gestures = (GestureOverlayView)view.findViewById(R.id.gesture_overlay_view_test);
        bt_show_gesture = (Button)view.findViewById(R.id.bt_show_gesture);
        bt_show_gesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unpaid users get the purchase flow instead of the gesture overlay.
                if(!paidMediaController){
                    startBuy();
                }else{
                if(gestures.getVisibility()==View.GONE){
                    gestures.setVisibility(View.VISIBLE);
                    bt_show_gesture.setBackgroundResource(R.mipmap.ic_gesture_sel);
                }else {
                    gestures.setVisibility(View.GONE);
                    bt_show_gesture.setBackgroundResource(R.mipmap.ic_gesture_nor);
                }
                }
            }
        });
        gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                // Passes the current sender and player index to the shared recognizer, which turns
                // the drawn gesture into a command.
                GestureRecognizer.getInstance(getActivity()).handleMediaGesture(gesture, senderImp, whoHasSelected());
            }
        });

        // place the gesture toggle relative to a 1080px-wide reference screen
        int isw = (int)DisplayUtil.getScreenWidth(getActivity());
        // All sizes scale with screen width. At 1080 px the button is 120x120 at x=920, y=30. At
        // 720 px it is 80x80 at x=720-106=614, y=20, because integer division truncates 106.67.
        bt_show_gesture.setLayoutParams(new AbsoluteLayout.LayoutParams(isw*120/1080, isw*120/1080, isw - isw*160/1080, isw*30/1080));
    }

    /**
     * Saves the chosen player's text under "defaultplayer", which onViewCreated reads back to
     * restore the selection. Deletion does nothing.
     */
    private CombineButton.CombineButtonListener playerClick = new CombineButton.CombineButtonListener() {
        @Override
        public void onSelected(String content) {
            ConfigStore.getInstance(getActivity()).putString("defaultplayer", content);
        }

        @Override
        public void onDelete(String content) {

        }
    };
    /**
     * False until onResume runs, so taps before then start the purchase flow.
     */
    boolean paidMediaController=false;
    public void onResume(){
        super.onResume();
        PurchaseManager fp = new PurchaseManager(getActivity());
        // The result is true when either the full version or the media controller has been bought,
        // and false otherwise.
        if(fp.isFullVersion()||fp.isMediaControllerPurchased()){
            paidMediaController = true;
        }else
        paidMediaController = fp.isMediaControllerPurchased();
    }
    /**
     * Asks the billing service, version 3, for a buy intent for the "mediacontroller" in-app
     * product. Code 0 launches the purchase screen with request code 1001, and that result is
     * delivered to the hosting activity, not handled here. Code 7 records the purchase locally and
     * unlocks the controls at once. Other codes do nothing, and any exception, including a null
     * mService, is only printed.
     */
    private void startBuy(){
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, getActivity().getPackageName(),
                    "mediacontroller", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            Log.i("mediacontroller","start to buy"+response);
            if (response == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001   , new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            }else if(response==7){
                PurchaseManager fp = new PurchaseManager(getActivity());
                fp.setMediaControllerPurchased();
                paidMediaController = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Mac (isystem 1) sends player-specific commands with the index appended: with VLC
        // checked, play sends "player play 1". Other systems send generic "media ..." commands.
        // Max always carries the index, and mute and volume send fixed strings whatever player is
        // chosen.
        if(!paidMediaController){
            startBuy();
        }else {
        switch (v.getId()){
            case R.id.bt_pre:
                if(isystem == 1)//mac
                    senderImp.sendText("player prev"+" "+whoHasSelected());
                else
                    senderImp.sendText("media prev");
                break;
            case R.id.bt_play:
                if(isystem == 1)//mac
                    senderImp.sendText("player play"+" "+whoHasSelected());
                else
                    senderImp.sendText("media play");
                break;
            case R.id.bt_next:
                if(isystem == 1)//mac
                    senderImp.sendText("player next"+" "+whoHasSelected());
                else
                    senderImp.sendText("media next");
                break;
            case R.id.bt_max:
                senderImp.sendText("player max"+" "+whoHasSelected());
                break;
            case R.id.bt_mute:
                senderImp.sendText("MUTE");
                break;
            case R.id.bt_min:
                senderImp.sendText("VOLUMEDN");
                break;
            case R.id.bt_inc:
                senderImp.sendText("VOLUMEUP");
                break;
            case R.id.bt_close:
                senderImp.closeWindow();
                break;
        }
        }
    }


}
