/*
 * Turns touches on an on-screen Russian keyboard into key press and release calls on a
 * RemoteController, for up to two fingers at once. screenParams builds the RussiakeysLayout that
 * maps touch points to key indexes, sizes and values, so it must be called, together with
 * setSelect and setSender, before any touch arrives. On the first finger's down event the key
 * under it is resolved, highlighted with iv_select1, vibrated and pressed. A second finger is
 * tracked in hotkey2 and highlighted with iv_select2. Lifting fingers releases the keys and resets
 * the tracking fields to -1.
 */
package com.melverix.wifimouse.util;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.melverix.wifimouse.R;

public class Russia_keyboard implements View.OnTouchListener{

    /**
     * Created only in screenParams, so it is null until then and any touch before that call fails.
     */
    private RussiakeysLayout hklayout;
    /**
     * Key index under the first finger, or -1 when that finger is on no key or has been lifted.
     */
    private int hotkey1 = -1;
    /**
     * Number of fingers being tracked: 0 when idle, 1 after the first down, 2 after a second
     * finger goes down.
     */
    private int hotkeynum = 0;
    private int hotkey2 = -1;
    private int isystem = 0;
    public int width = 0;
    public int height = 0;
    /**
     * Tell ACTION_UP which highlight views were shown and need hiding.
     */
    private boolean key1press = false;
    private boolean key2press = false;

    private Context mContext;
    private RemoteController senderImp;

    private ImageView iv_select1; //标记第一个手指的位置
    private ImageView iv_select2; //标记第二个手指的位置

    /**
     * The system value is kept only to be passed to RussiakeysLayout when screenParams builds the
     * layout.
     */
    public Russia_keyboard(Context context, int system){
        this.mContext = context;
        this.isystem = system;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A third finger is ignored, but the event is still consumed so the view keeps getting the
        // stream.
        if (event.getPointerCount() > 2) return true; // 如果手指个数大于2，返回
        String data;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX(0);
                int y = (int) event.getY(0);
                // A negative index means the touch is outside every key; no highlight, vibration
                // or press follows.
                hotkey1 = hklayout.whichKey(x,y);
                if (hotkey1 < 0) return true;
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(30);

                hotkeynum = 1;
                if (hotkey1 == RussiakeysLayout.ENTER) // ЕНТЕР
                    iv_select1.setBackgroundResource(R.drawable.ic_russia_enter);
                else if (hotkey1 == RussiakeysLayout.DELETE ||hotkey1 == RussiakeysLayout.LEFT ||hotkey1 == RussiakeysLayout.RIGHT //caps  bscp     Find
                        || hotkey1 == RussiakeysLayout.CTRL || hotkey1 == RussiakeysLayout.CAPS)
                    iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
                else if (hotkey1 == RussiakeysLayout.SPACE || hotkey1 == RussiakeysLayout.SHIFT) //-  +
                    iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
                else
                    iv_select1.setBackgroundResource(R.drawable.ic_rectangle_key);
                iv_select1.setVisibility(View.VISIBLE);

                // The highlight covers the key's rectangle from the layout, one pixel taller and
                // shifted one pixel right.
                iv_select1.setLayoutParams(new AbsoluteLayout.LayoutParams(hklayout.getKeyWidth(hotkey1), hklayout.getKeyHeight(hotkey1) + 1, hklayout.getKeyPosX(hotkey1) + 1, hklayout.getKeyPosY(hotkey1)));

                data = hklayout.getKeyValue(hotkey1);
                key1press = true;

                senderImp.pressKey(data);
                break;
            // The last finger lifted: the first finger's key is released, then the second's if two
            // fingers were tracked. All indexes are then reset so a new gesture starts clean.
            case MotionEvent.ACTION_UP:
                if(key1press)
                    iv_select1.setVisibility(View.GONE);
                if(key2press)
                    iv_select2.setVisibility(View.GONE);

                String data_up = null;
                if(hotkey1 >= 0)
                {
                    data_up = hklayout.getKeyValue(hotkey1);
                }
                if(data_up != null) {
                    senderImp.releaseKey(data_up);
                }
                if(hotkeynum == 2)//抬起第二手指
                {
                    if(hotkey2 >= 0)
                    {
                        String keyV2 = hklayout.getKeyValue(hotkey2);
                        senderImp.releaseKey(keyV2);
                    }
                }
                hotkeynum = 0;
                hotkey1 = -1;
                hotkey2 = -1;
                break;
            // getAction() is not masked, so this case matches only when the pointer at index 1
            // goes down; both pointers' coordinates are read.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                hotkeynum = 2;
                int x1 = (int) event.getX(0);
                int y1 = (int) event.getY(0);
                int x2 = (int) event.getX(1);
                int y2 = (int) event.getY(1);

                // The first finger's key is looked up again because that finger may have slid
                // since ACTION_DOWN.
                int hotkey = hklayout.whichKey(x1,y1);
                hotkey2 = hklayout.whichKey(x2,y2);
                // hotkeynum is already 2 here, so a second finger off the keys still counts as a
                // second finger.
                if (hotkey2 < 0) break;
                Vibrator vibrator1 = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator1.vibrate(30);

                if (hotkey2 == RussiakeysLayout.ENTER) // ЕНТЕР
                    iv_select2.setBackgroundResource(R.drawable.ic_russia_enter);
                else if (hotkey2 == RussiakeysLayout.DELETE || hotkey2 == RussiakeysLayout.LEFT ||hotkey2 == RussiakeysLayout.RIGHT //caps  bscp     Find
                        || hotkey2 == RussiakeysLayout.CAPS || hotkey2 == RussiakeysLayout.CTRL)
                    iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
                else if (hotkey2 == RussiakeysLayout.SPACE || hotkey2 == RussiakeysLayout.SHIFT) //-  +
                    iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);
                else
                    iv_select2.setBackgroundResource(R.drawable.ic_rectangle_key);

                iv_select2.setLayoutParams(new AbsoluteLayout.LayoutParams(hklayout.getKeyWidth(hotkey2), hklayout.getKeyHeight(hotkey2) + 1, hklayout.getKeyPosX(hotkey2) + 1, hklayout.getKeyPosY(hotkey2)));
                iv_select2.setVisibility(View.VISIBLE);
                //第一个手指仍在原来的键上时，才响应第二手指
                if (hotkey == hotkey1)
                {
                    // Example: the first finger pressed key 5 and slid onto key 6, so hotkey is 6
                    // and not hotkey1; the second key is highlighted but no press is sent.
                    key2press = true;
                    String key2 = hklayout.getKeyValue(hotkey2);
                    senderImp.pressKey(key2);
                }
                break;
            // The second finger lifts while the first stays down. Setting hotkey2 to -1 stops the
            // later ACTION_UP from releasing that key a second time.
            case MotionEvent.ACTION_POINTER_2_UP:
                iv_select2.setVisibility(View.GONE);
                key2press = false;
                if(hotkey2 >= 0)
                {
                    String k = hklayout.getKeyValue(hotkey2);
                    senderImp.releaseKey(k);
                }
                hotkey2 = -1;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A new layout is built on every call, so key geometry always follows the latest size given.
     */
    public void screenParams(int width, int height) { // 获取屏幕尺寸
        this.width = width;
        this.height = height;

        hklayout = new RussiakeysLayout(mContext, this.width,this.height, isystem);//布局加载
    }

    /**
     * The views' parent must be an AbsoluteLayout, because onTouch gives them
     * AbsoluteLayout.LayoutParams.
     */
    public void setSelect(ImageView iv_select1, ImageView iv_select2) {
        this.iv_select1 = iv_select1;
        this.iv_select2 = iv_select2;
    }


    /**
     * Each key value from the layout is passed here through pressKey and releaseKey.
     */
    public void setSender(RemoteController senderImp) {
        this.senderImp = senderImp;
    }

}
