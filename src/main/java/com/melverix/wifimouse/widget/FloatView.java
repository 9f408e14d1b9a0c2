/*
 * A floating icon drawn over other apps through WindowManager, shared as one instance from
 * getDefault. show and hide add and remove it from the window, and the attached flag keeps both
 * calls idempotent. Dragging moves the window by the finger's raw-screen delta. A touch that
 * barely moves counts as a click: it stores the autoconnectlast setting and opens MainMaterial.
 * Three seconds after creation or after the finger lifts, a Handler message swaps in the collapsed
 * icon, and the next touch down cancels it and restores the full icon.
 */
package com.melverix.wifimouse.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.activity.MainMaterial;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.DisplayUtil;

public class FloatView extends AppCompatImageView {
    private WindowManager windowManager;
    /**
     * One params object is used for the first addView and is then changed in place by every drag
     * update.
     */
    private WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();

    private float x, y;
    private int startX,startY;
    private int screenWidth , screenHeight;

    private View.OnClickListener mClickListener;
    private int imgId = R.mipmap.float_icon;
    private Context mContext;

    private Handler handler;
    private int controlledSpace = 20;
    private int oldx, oldy;
    boolean attached = false;
    boolean moved = false;

    private static volatile FloatView instance;

    /**
     * Double-checked locking on the volatile field builds the instance once, so only the context
     * from the first call is ever used.
     */
    public static FloatView getDefault(Context context) {
        if (instance == null)
        synchronized (FloatView .class) {
            if (instance == null) {
                instance = new FloatView(context);
            }
        }
        return instance;
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatView(Context context) {
        super(context);
        mContext = context;

        //加载对应的资源文件
        initView(context);
        handleMessage();
        // Message what=1 swaps in the collapsed icon once the three-second delay ends.
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    public void handleMessage() {
        // new Handler() binds to the Looper of the constructing thread, so the view must be built
        // on a thread that has one, such as the main thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: //换成收起状态的图标
                        setImg(R.mipmap.float_icon_non);
                        break;
                }
            }
        };
    }

    public void hide() {
        Log.i("FloatView", "hide");
        // removeView runs only while the view is attached, so calling hide twice does nothing the
        // second time.
        if (attached) {
            windowManager.removeView(this);
            attached = false;
        }
    }

    private void updateViewPosition() {
        //更新浮動窗口位置參數
        windowManagerParams.x += (int) (x -startX);  //相對於我們控制項的位置
        windowManagerParams.y += (int) (y -startY);  //相對於我們控制項的位置
        //刷新
        windowManager.updateViewLayout(this, windowManagerParams);  //刷新顯示
    }

    public void initView(Context context) {
        //取得WindowManager以便添加到窗口  Context.getSystemService(Context.WINDOW_SERVICE);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Screen size in pixels, used only to place the icon at first.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        setImageResource(imgId);

        //设置LayoutParams(全局变量）相关参数
        windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;   //系统提示类型,重要
        windowManagerParams.format = PixelFormat.RGBA_8888;
        windowManagerParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不取得按鍵事件
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;//窗口外的触摸交给后面的窗口
        // 設置Gravity，让它的位置调整
        windowManagerParams.gravity =  Gravity.LEFT | Gravity.TOP;   //调整悬浮窗显示的停靠位置为左侧置顶
        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity 窗口重心在左上角
        windowManagerParams.width = (int) DisplayUtil.dpToPx(context, 50);
        windowManagerParams.height = (int) DisplayUtil.dpToPx(context, 50);

        // With LEFT|TOP gravity, these values place the icon's corner one dp inside the
        // bottom-right edge of the screen.
        windowManagerParams.x = screenWidth - (int) DisplayUtil.dpToPx(context, 1);
        windowManagerParams.y = screenHeight - (int) DisplayUtil.dpToPx(context, 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                //初始位置保存給抬起时比较距离使用
                oldx = startX;
                // The down point is kept apart from startX/startY, which change on each move, so
                // ACTION_UP can measure the whole gesture.
                oldy = startY;
                moved = false;

                //按下浮标时恢复完整图标，并取消收起
                setImg(R.mipmap.float_icon);
                // Any pending collapse is dropped while the finger is down.
                handler.removeMessages(1);
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getRawX();
                y = event.getRawY();
                updateViewPosition();
                startX = (int) x;
                startY = (int) y;
                moved = true;
                break;

            case MotionEvent.ACTION_UP:
                // The collapse timer restarts on every lift, click or drag.
                handler.sendEmptyMessageDelayed(1, 3000);

                x = event.getRawX();
                y = event.getRawY();
                // Example: down at (200,300) and up at (203,302) gives distances 3 and 2, both
                // under 5, so it counts as a click even after moves.
                int tolerance = 5;
                int disX = Math.abs((int) (x - oldx));
                int disY = Math.abs((int) (y - oldy));

                //未移動或移動距離在容許範圍內，才視為點擊
                if (moved == false || (disX < tolerance && disY < tolerance))
                {
                    if (mClickListener != null) {
                        mClickListener.onClick(this);
                    }
                    // The flag is stored before the launch. FLAG_ACTIVITY_NEW_TASK is needed
                    // because the context may not be an Activity.
                    ConfigStore.getInstance(mContext).putBoolean("autoconnectlast", true);
                    mContext.startActivity(new Intent(mContext, MainMaterial.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;

            default:
                break;
        }
        // The base handling still runs for every event, after the custom logic above.
        return super.onTouchEvent(event);
    }



    public void setImg(int imgSrc) {
        super.setImageResource(imgSrc);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    public void show()
    {
		Log.i("FloatView", "show");
		// From API 23 the view is added only when overlay permission is granted; otherwise show
		// does nothing. Below API 23 no permission is checked.
		if (Build.VERSION.SDK_INT >= 23)
		{
			if (Settings.canDrawOverlays(mContext) == true && attached == false) {
				windowManager.addView(this, windowManagerParams);
				attached = true;
			}
		}
		else
		{
			if (attached == false) {
				windowManager.addView(this, windowManagerParams);
				attached = true;
			}
		}
	}
}
