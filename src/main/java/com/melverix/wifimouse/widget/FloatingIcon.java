/*
 * Shows a small draggable icon in a system overlay window that opens MainMaterial when tapped. One
 * shared instance comes from getInstance. Its constructor sets up the window parameters and a
 * handler, and show and hide add or remove the view from the WindowManager, with the attached flag
 * recording which applies. Touch events move the window with the finger and tell a tap from a
 * drag. They also drive a three-second idle timer that swaps the icon to an alternate image.
 */
package com.melverix.wifimouse.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.activity.MainMaterial;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.DisplayUtil;

public class FloatingIcon extends ImageView {

    private float rawX;
    private float rawY;

    private float downX;
    private float downY;
    /**
     * Raw screen point of the previous touch event; updatePosition moves the window by the
     * difference from it, and ACTION_MOVE then resets it to the current point.
     */
    private int startRawX;
    private int startRawY;
    /**
     * Raw point where the finger went down, kept unchanged through the drag so ACTION_UP can
     * measure the total displacement.
     */
    private int pressX;
    private int pressY;

    /**
     * True while the view is added to the window manager, so show does not add it twice and hide
     * does not remove a view that is not there.
     */
    boolean attached = false;
    boolean moved = false;

    private int screenWidth;
    private int screenHeight;

    private WindowManager windowManager;
    private android.view.WindowManager.LayoutParams layoutParams;

    private Handler handler;

    private int iconRes = R.mipmap.float_icon;
    private int iconDp = 20;

    private OnClickListener clickListener;
    private Context context;

    public FloatingIcon(Context context) {
        super(context);

        layoutParams = new WindowManager.LayoutParams();

        this.context = context;
        setupLayoutParams(context);
        initHandler();

        // 3 秒无操作后切换图标
        handler.sendEmptyMessageDelayed(1,3000);
    }

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object; the first
     * caller's context is the one kept, and later arguments are ignored.
     */
    static volatile FloatingIcon instance = null;

    public static FloatingIcon getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null)
                    instance = new FloatingIcon(context);
            }
        }
        return instance;
    }

    /**
     * 根据手指的移动改变位置
     */
    private void updatePosition() {
        // Moves by the offset since the previous event, e.g. startRawX 100 and rawX 112 shift x by
        // 12 pixels.
        layoutParams.x += (int) (rawX - startRawX);
        layoutParams.y += (int) (rawY - startRawY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Message 1 is the idle timer, posted three seconds after creation and after each
                // touch release.
                switch (msg.what){
                    case 1:
                        setImg(R.mipmap.float_icon_non);
                        break;
                }
            }
        };
    }

    public void hide() {
        if(attached) {
            windowManager.removeView(this);
            attached = false;
        }
    }

    public void setupLayoutParams(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        setImageResource(iconRes);

        // Overlay window that takes no focus and lets touches outside it reach the windows below.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // 调整悬浮窗显示的停靠位置为左侧置顶
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        //设置宽高
        layoutParams.width = (int)DisplayUtil.dpToPx(context,50);
        layoutParams.height = (int)DisplayUtil.dpToPx(context,50);

        //图标放置在屏幕最右下角
        layoutParams.x = screenWidth - (int)DisplayUtil.dpToPx(context,1);
        layoutParams.y = screenHeight - (int)DisplayUtil.dpToPx(context,1);
    }

    public void show()  {

        // On API 23 and later the view is added only if overlay permission is granted; otherwise
        // show does nothing and attached stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context))
            {
                if(!attached) {
                    windowManager.addView(FloatingIcon.this, layoutParams);
                    attached = true;
                }
            }
        } else {
            if(!attached) {
                windowManager.addView(FloatingIcon.this, layoutParams);
                attached = true;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取相对View的坐标，即以此View左上角为原点
                downX = event.getX();
                downY = event.getY();

                startRawX = (int) event.getRawX();
                startRawY = (int) event.getRawY();

                pressX = startRawX;
                pressY = startRawY;

                moved = false;

                // Restores the normal image and cancels any pending idle swap while the finger is
                // down.
                setImg(R.mipmap.float_icon);
                handler.removeMessages(1);
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();

                //图标移动
                updatePosition();

                startRawX = (int) rawX;
                startRawY = (int) rawY;

                // Set on any move, even a one-pixel jitter, which is why ACTION_UP also checks the
                // distance.
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
                handler.sendEmptyMessageDelayed(1,3000);

                rawX = event.getRawX();
                rawY = event.getRawY();

                int disX = Math.abs((int) (rawX - pressX));
                int disY = Math.abs((int) (rawY - pressY));

                // A tap is a release with no move events, or with total displacement under 5
                // pixels on both axes: press at (100,200) and release at (103,198) gives 3 and 2,
                // so it counts, but release at (110,200) does not.
                if (!moved || disX < 5 && disY < 5) {
                    if (clickListener != null)
                        clickListener.onClick(this);

                    ConfigStore.getInstance(context).putBoolean("autoconnectlast",true);
                    // The new-task flag is needed to start an activity from a context that may not
                    // be an activity.
                    context.startActivity(new Intent(context, MainMaterial.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setImg(int id){
        super.setImageResource(id);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }
}
