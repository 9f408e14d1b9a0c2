/*
 * Shows a touchpad screen that forwards finger movement, button taps, drawn gestures and key
 * shortcuts to a remote computer through a RemoteController. onViewCreated finds the views, builds
 * the Handler, and places the buttons on a grid 1080 units wide that is scaled to the screen
 * width. It then either shows a four-page gesture explanation pager or starts the plane's shaking
 * animation. A busEvent whose message is "start1" posts message 1 to the handler, which runs
 * setTouchEvent. setTouchEvent creates senderImp and attaches the touch listeners, so the mouse
 * and key buttons in onClick need it to have run first. The multi-window button opens a slide
 * session that a 2-second timer closes.
 */
package com.melverix.wifimouse.fragment;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.activity.HandwritingActivity;
import com.melverix.wifimouse.activity.MainActivity;
import com.melverix.wifimouse.activity.RedragonActivity;
import com.melverix.wifimouse.globalapplication.rmapplication;
import com.melverix.wifimouse.util.GestureRecognizer;
import com.melverix.wifimouse.util.DisplayUtil;
import com.melverix.wifimouse.util.busEvent;
import com.melverix.wifimouse.util.MiddleButtonTouchListener;
import com.melverix.wifimouse.util.RemoteController;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.TouchController;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 苹果触摸板
 */
public class MacTouchPadFragment extends Fragment implements View.OnClickListener {
    private ImageView iv_mac_show_desktop;
    private ImageView iv_mac_multi_window;
    private View imgtouch;
    private Button iv_mouse_left;
    private Button iv_mouse_middle;
    private Button iv_mouse_right;
    private GestureOverlayView gestures;
    private Button bt_show_gesture;
    private Button bt_redragon;
    private Button bt_handwriting_help;
    private Button bt_fly;
    private Handler handler;
    private RemoteController senderImp;
    /**
     * Index of the remote system: 0 for Windows, 1 for Mac, 2 for Linux. setTouchEvent sets it,
     * and onClick reads it to choose the show-desktop action.
     */
    private int isystem = 0;
    /**
     * Set in onDestroy; after that the handler drops every message, so neither setTouchEvent nor
     * the plane loop runs on a destroyed fragment.
     */
    private boolean isDestroy = false;
    /**
     * Horizontal offset of the plane, in 1080-unit grid coordinates. It advances by 4 on each tick
     * and wraps to 0 at 1080.
     */
    private int fpos = 0;
    /**
     * Cleared when the plane is tapped, which stops message 2 from being rescheduled.
     */
    private boolean isfly = true;
    /**
     * Screen width in pixels, read in handleMessage and used to scale the plane's 1080-unit
     * coordinates.
     */
    private int iscreenw;
    /**
     * The four indicator views, filled in onViewCreated and passed to the TouchController.
     */
    private ImageView[] img_circle = new ImageView[4];

    private LayoutInflater mLayoutInflater;
    private ViewPager viewPager;
    private MyPagerAdapter mPagerAdapter;//抱着Pager的适配器
    private LinearLayout mNumLayout;//包着小圆点的容器
    private ImageView[] tips;//容纳小圆点的数组
    private ArrayList<View> mViewList = new ArrayList<>();//gestrue的图片集合
    private LinearLayout ll_gesture_explain;
    /**
     * Holds the pending slide-end task and its timer; startSlideTask cancels both and replaces
     * them on every tap.
     */
    private TimerTask task = null;
    private Timer timer = null;
    /**
     * True from sendSlideBeginEnd(true) until the 2 s timeout sends sendSlideBeginEnd(false).
     */
    private volatile boolean slidebegin = false;
    /**
     * Null until setTouchEvent creates it; onResume checks for null before stopping its movement.
     */
    private TouchController touchpad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; while registered, busEvents arrive at
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        isDestroy = true;
    }

    public void handleMessage() {
        // 获取屏幕宽度
        iscreenw = (int) DisplayUtil.getScreenWidth(getActivity());
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (!isDestroy) {
                    // Message 1 wires the touchpad to the remote controller; message 2 is one
                    // animation tick of the plane.
                    if (msg.what == 1) {
                        setTouchEvent();
                    } else if (msg.what == 2) {
                        // Reset the plane to the left edge once the offset reaches the 1080-unit
                        // width.
                        if (fpos >= 1080) {// 小飞机飞到右边了，转回左边
                            fpos = 0;
                        }
                        // The size is 120 units, x is fpos+4 and y is 20. On a 720-pixel screen
                        // with fpos=540, the size is 80 px and x is 544*720/1080 = 362 px.
                        bt_fly.setLayoutParams(new AbsoluteLayout.LayoutParams(
                                iscreenw * 120 / 1080, iscreenw * 120 / 1080, (fpos + 4) * iscreenw / 1080,
                                iscreenw * 20 / 1080));
                        // At 4 units every 20 ms, one pass across takes 1080/4 = 270 ticks, about
                        // 5.4 seconds.
                        fpos = fpos + 4;
                        if (isfly) {
                            // The loop only continues while isfly is true; a tap on the plane ends
                            // it.
                            handler.sendEmptyMessageDelayed(2, 20);
                        }
                    }
                }
            }
        };
    }

    @Subscribe
    public void onEventMainThread(busEvent event) {
        // Only "start1" does anything. The work goes through the handler, so setTouchEvent runs on
        // the UI thread whichever thread posted the event.
        if (event.getMsg().equals("start1")) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Touchpad module", "onResume");
        if (touchpad != null) {
            touchpad.stopMove();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mac_touchpad, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 设置事件触屏事件，设置4种循环的图片
     */
    public void setTouchEvent() {
        rmapplication rmapp = (rmapplication)getActivity().getApplication();
        // Reset to 0 first, so a null or unrecognised system name falls back to the Windows index.
        isystem = 0;
        if (rmapp.getSystemName() != null) {
            if (rmapp.getSystemName().equals("windows")) {
                isystem = 0;
            } else if (rmapp.getSystemName().equals("mac")) {
                isystem = 1;
            } else if (rmapp.getSystemName().equals("linux")) {
                isystem = 2;
            }
        }
        // Each call replaces senderImp, which the click handler and gesture listener read when
        // they fire, so they always use the newest controller.
        senderImp = new RemoteController(getActivity(), isystem);

        // If getting the socket stream throws, the exception is dropped and the controller is left
        // with no output set here.
        try {
            OutputStream outputStream = rmapp.getSocket().getOutputStream();
            senderImp.setOutput(outputStream);
        } catch (Exception e) {
        }

        // The full display size in pixels is handed to the touchpad through setSize.
        int stageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int stageHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        //设置触摸板，包括滑动和移动的手势
        touchpad = new TouchController(isystem);
        touchpad.setIndicators(img_circle);
        touchpad.setSize(stageWidth, stageHeight);
        touchpad.setController(senderImp);
        // The pad view passes its raw touch events to the TouchController, which turns them into
        // moves and slides on senderImp.
        imgtouch.setOnTouchListener(touchpad);

        MiddleButtonTouchListener middleButtonListener = new MiddleButtonTouchListener(isystem);
        middleButtonListener.setRemoteController(senderImp);
        // The middle button gets a touch listener rather than a click listener, unlike the left
        // and right buttons.
        iv_mouse_middle.setOnTouchListener(middleButtonListener);
    }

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
        handleMessage();

        iv_mac_show_desktop = (ImageView) view.findViewById(R.id.iv_mac_show_desktop);
        iv_mac_multi_window = (ImageView) view.findViewById(R.id.iv_mac_multi_window);
        iv_mouse_left = (Button) view.findViewById(R.id.iv_mouse_left);
        iv_mouse_middle = (Button) view.findViewById(R.id.iv_mouse_middle);
        iv_mouse_right = (Button) view.findViewById(R.id.iv_mouse_right);

        iv_mouse_left.setOnClickListener(this);
        iv_mouse_right.setOnClickListener(this);
        iv_mac_show_desktop.setOnClickListener(this);
        iv_mac_multi_window.setOnClickListener(this);

        gestures = (GestureOverlayView) view.findViewById(R.id.gesture_overlay_view_test);
        bt_show_gesture = (Button) view.findViewById(R.id.bt_show_gesture);
        bt_redragon = (Button) view.findViewById(R.id.bt_redragon);
        bt_handwriting_help = (Button) view.findViewById(R.id.bt_handwriting_help);
        gestures.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                // Reads senderImp when the gesture finishes, so it uses the controller that
                // setTouchEvent last created.
                GestureRecognizer.getInstance(getActivity()).handleGlobalGesture(gesture, senderImp);
            }
        });

        // Worked example on a 1440-pixel screen: the size is 1440*120/1080 = 160, x is 1440-213 =
        // 1227 and y is 40.
        int isw = (int) DisplayUtil.getScreenWidth(getActivity());
        bt_show_gesture.setLayoutParams(new AbsoluteLayout.LayoutParams(
                isw * 120 / 1080, isw * 120 / 1080, isw - isw * 160 / 1080,
                isw * 30 / 1080));
        bt_show_gesture.setOnClickListener(this);
        // Shares the 320-unit offset with the handwriting button, but it starts hidden; onClick
        // moves it to 480 units while gestures are shown.
        bt_redragon.setLayoutParams(new AbsoluteLayout.LayoutParams(
                isw * 120 / 1080, isw * 120 / 1080, isw - isw * 320 / 1080,
                isw * 30 / 1080));
        bt_redragon.setOnClickListener(this);
        bt_redragon.setVisibility(View.GONE);
        bt_handwriting_help.setLayoutParams(new AbsoluteLayout.LayoutParams(
                isw * 120 / 1080, isw * 120 / 1080, isw - isw * 320 / 1080,
                isw * 30 / 1080));
        bt_handwriting_help.setOnClickListener(this);
        bt_fly = (Button) view.findViewById(R.id.bt_fly);
        bt_fly.setLayoutParams(new AbsoluteLayout.LayoutParams(
                isw * 100 / 1080, isw * 100 / 1080, isw * 0 / 1080,
                isw * 30 / 1080));
        bt_fly.setOnClickListener(this);
        // Starts the plane loop after 50 ms; the loop keeps updating the layout even while the
        // plane is hidden.
        handler.sendEmptyMessageDelayed(2, 50);

        bt_fly.setVisibility(View.GONE);
        // A view keeps a single click listener, so this one replaces the fragment listener set
        // above and onClick never sees bt_fly.
        bt_fly.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bt_fly.clearAnimation();
                isfly = false;
                bt_fly.setVisibility(View.INVISIBLE);
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mNumLayout = (LinearLayout) view.findViewById(R.id.ll_pager_num);

        ll_gesture_explain = (LinearLayout) view.findViewById(R.id.ll_gesture_explain);
        // The explanation overlay fills the layout from the origin.
        ll_gesture_explain.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
        // Defaults to true, so the explanation shows until the exit button on the last page stores
        // false.
        boolean isGestureExplain = ConfigStore.getInstance(getActivity()).getBoolean("isgestureexplain", true);
        if (isGestureExplain) {
            ll_gesture_explain.setVisibility(View.VISIBLE);
            bt_fly.setVisibility(View.INVISIBLE);
            bt_show_gesture.setVisibility(View.INVISIBLE);
            bt_redragon.setVisibility(View.INVISIBLE);
            setGestureExplain();
        } else {
            doudongFly();
        }
    }

    /**
     * 保持一直晃动的飞机
     */
    private void doudongFly() {
        // Swings ±7 degrees about the button centre, 50 ms per swing, reversing forever.
        RotateAnimation rotateAnimation = new RotateAnimation(-7, 7, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // A linear interpolator keeps the swing at a constant angular speed, with no easing at
        // either end.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(50);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        bt_fly.startAnimation(rotateAnimation);
    }

    /**
     * Inflates the four explanation pages, gives them to the adapter and adds one dot per page,
     * keeping the dots in step with the selected page.
     */
    private void setGestureExplain() {
        mLayoutInflater = getActivity().getLayoutInflater();

        // Cleared first so the list holds exactly the four pages, which the adapter indexes by
        // position.
        mViewList.clear();
        mViewList.add(mLayoutInflater.inflate(R.layout.gesture_explain1, null));
        mViewList.add(mLayoutInflater.inflate(R.layout.gesture_explain2, null));
        mViewList.add(mLayoutInflater.inflate(R.layout.gesture_explain3, null));
        mViewList.add(mLayoutInflater.inflate(R.layout.gesture_explain4, null));

        mPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(mPagerAdapter);

        tips = new ImageView[mViewList.size()];

        for (int i = 0; i < mViewList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            // The dot is 10 dp with a margin of a quarter dot on each side. At density 3 that is
            // 30 px with 7 px margins.
            int dotSize = (int) DisplayUtil.dpToPx(getActivity(), 10);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(dotSize, dotSize));

            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.mipmap.ic_gesture_explain_dot_sel);
            } else {
                tips[i].setBackgroundResource(R.mipmap.ic_gesture_explain_dot);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(dotSize, dotSize));
            layoutParams.leftMargin = dotSize / 4;
            layoutParams.rightMargin = dotSize / 4;

            mNumLayout.addView(imageView, layoutParams);
            mPagerAdapter.notifyDataSetChanged();
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Exactly one dot, the one for the selected position, gets the selected image.
                for (int i = 0; i < tips.length; i++) {
                    if (i == position) {
                        tips[i].setBackgroundResource(R.mipmap.ic_gesture_explain_dot_sel);
                    } else {
                        tips[i].setBackgroundResource(R.mipmap.ic_gesture_explain_dot);
                    }
                }

                mPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the views in mViewList by position; each page object is the view itself.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(View container, int position) {
            Log.i("INFO", "instantiate item:" + position);
            ((ViewPager) container).addView(mViewList.get(position), 0);
            // Only the fourth page (index 3) holds the exit button, and its listener is attached
            // each time that page is instantiated.
            if (position == 3) {
                View exitButton = mViewList.get(position).findViewById(R.id.bt_exit);
                exitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing false makes later onViewCreated calls skip the explanation and
                        // start the plane shaking.
                        ConfigStore.getInstance(getActivity()).putBoolean("isgestureexplain", false);
                        ll_gesture_explain.setVisibility(View.GONE);
                        bt_fly.setVisibility(View.GONE);
                        bt_show_gesture.setVisibility(View.VISIBLE);
                        bt_redragon.setVisibility(View.GONE);
                    }
                });
            }
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            Log.i("INFO", "destroy item:" + position);
            ((ViewPager) container).removeView(mViewList.get(position));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned as their own views, so an identity check is enough.
            return view == object;
        }
    }

    //按钮事件
    @Override
    public void onClick(View v) {
        int isw = 0;
        switch (v.getId()) {
            case R.id.bt_show_gesture:
                isw = (int) DisplayUtil.getScreenWidth(getActivity());
                // Toggles the gesture overlay. When shown, redragon moves to 480 units from the
                // right to leave room for handwriting help at 320. On a 1080 screen that puts
                // redragon at x 600 and help at 760; when hidden, redragon returns to 760.
                if (gestures.getVisibility() == View.GONE) {
                    gestures.setVisibility(View.VISIBLE);
                    bt_show_gesture.setBackgroundResource(R.mipmap.ic_gesture_sel);
                    bt_handwriting_help.setVisibility(View.VISIBLE);
                    //调整位置
                    bt_redragon.setLayoutParams(new AbsoluteLayout.LayoutParams(
                            isw * 120 / 1080, isw * 120 / 1080, isw - isw * 480 / 1080,
                            isw * 30 / 1080));
                    bt_handwriting_help.setLayoutParams(new AbsoluteLayout.LayoutParams(
                            isw * 120 / 1080, isw * 120 / 1080, isw - isw * 320 / 1080,
                            isw * 30 / 1080));
                } else {
                    gestures.setVisibility(View.GONE);
                    //调整位置
                    bt_redragon.setLayoutParams(new AbsoluteLayout.LayoutParams(
                            isw * 120 / 1080, isw * 120 / 1080, isw - isw * 320 / 1080,
                            isw * 30 / 1080));
                    bt_handwriting_help.setVisibility(View.GONE);
                    bt_show_gesture.setBackgroundResource(R.mipmap.ic_gesture_nor);
                }
                break;
            //我要赤龙
            case R.id.bt_redragon:
                startActivity(new Intent(getActivity(), RedragonActivity.class));
                MainActivity.mContext.overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.bt_handwriting_help:
                startActivity(new Intent(getActivity(), HandwritingActivity.class));
                MainActivity.mContext.overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
                break;
            //左键
            case R.id.iv_mouse_left:
                // With the left-hand setting on, the two buttons swap: the left button sends a
                // right click.
                if (ConfigStore.getInstance(getActivity()).getBoolean("lefthand", false)) {
                    //右键
                    senderImp.clickRightButton();
                } else {
                    //左键
                    senderImp.pressLeftButton();
                    senderImp.releaseLeftButton();
                }
                break;
            //右键
            case R.id.iv_mouse_right:
                if (ConfigStore.getInstance(getActivity()).getBoolean("lefthand", false)) {
                    //左键
                    senderImp.pressLeftButton();
                    senderImp.releaseLeftButton();
                } else {
                    //右键
                    senderImp.clickRightButton();
                }
                break;
            //窗口按键
            case R.id.iv_mac_show_desktop:
                // Mac sends an F11 press and release; the other systems send
                // sendSlideUpDown(false).
                if (isystem == 1) {
                    // 显示桌面对应 F11
                    senderImp.pressKey("F11");
                    senderImp.releaseKey("F11");
                } else {
                    senderImp.sendSlideUpDown(false);
                }
                break;
            // 多任务按键重新定义为 mac 显示多窗口模式
            case R.id.iv_mac_multi_window:
                // Only the first tap of a session sends begin, while every tap sends one
                // horizontal slide step. slidebegin stays true until the timer ends the session.
                if (!slidebegin) {
                    slidebegin = true;
                    senderImp.sendSlideBeginEnd(true);
                }
                senderImp.sendSlideHorizontal(true, 1);

                // Restarts the 2-second countdown, so the end is sent 2 s after the last tap. Taps
                // at 0 s and 1.5 s send the end at 3.5 s.
                startSlideTask();
                break;
        }
    }

    /**
     * Cancelling the old timer discards its pending task before a new one is made. The task runs
     * on the Timer's own thread, which is why slidebegin is volatile.
     */
    private void startSlideTask() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        task = new TimerTask() {
            public void run() {
                // The flag is cleared before end is sent, so the next tap starts a new session
                // with a fresh begin.
                slidebegin = false;
                senderImp.sendSlideBeginEnd(false);
            }
        };
        timer = new Timer();
        timer.schedule(task, 2000);
    }
}
