/*
 * Shows a fullscreen game keypad of letters, digits, modifiers, arrows and mouse buttons, plus ten
 * assignable slots (four custom, two big, four custom arrows), and lets the user bind each slot to
 * one key. All key and slot views send their clicks to the single onClick handler. Tapping a slot
 * stores it in selectedButton, places the first marker over it, reads its saved binding from
 * ConfigStore and places the second marker over the bound key. Tapping any other key while a slot
 * is selected moves the second marker there and saves that key's token under the slot's key. The
 * tokens written on save must match the strings compared on read-back, or a saved binding is no
 * longer highlighted.
 */
package com.melverix.wifimousefree.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.DisplayUtil;

/**
 * 专为游戏设计的界面，提供上下左右，空格,字母A-Z，ESC，ENTER等，左右主图标按键
 *
 */
public class GameKeys extends FragmentActivity implements OnClickListener {

    /**
     * The 26 letter keys, bound by id in onCreate. A binding is matched back to them by the
     * lowercase tokens "a" to "z".
     */
    public Button aKeyButton;
    public Button bKeyButton;
    public Button cKeyButton;
    public Button dKeyButton;
    public Button eKeyButton;
    public Button fKeyButton;
    public Button gKeyButton;
    public Button hKeyButton;
    public Button iKeyButton;
    public Button jKeyButton;
    public Button kKeyButton;
    public Button lKeyButton;
    public Button mKeyButton;
    public Button nKeyButton;
    public Button oKeyButton;
    public Button pKeyButton;
    public Button qKeyButton;
    public Button rKeyButton;
    public Button sKeyButton;
    public Button tKeyButton;
    public Button uKeyButton;
    public Button vKeyButton;
    public Button wKeyButton;
    public Button xKeyButton;
    public Button yKeyButton;
    public Button zKeyButton;
    /**
     * The digit keys 0 to 9. A binding is matched back to them by the single-character tokens "0"
     * to "9".
     */
    public Button digit0Button;
    public Button digit1Button;
    public Button digit2Button;
    public Button digit3Button;
    public Button digit4Button;
    public Button digit5Button;
    public Button digit6Button;
    public Button digit7Button;
    public Button digit8Button;
    public Button digit9Button;
    /**
     * Keys for escape, the modifiers and enter. Read-back matches them by the tokens "esc",
     * "shift", "ctrl", "alt" and "enter".
     */
    public Button escButton;
    public Button shiftButton;
    public Button ctrlButton;
    public Button altButton;
    public Button enterButton;

    /**
     * Space and the arrow keys are held as plain View, so onClick does not assume they are
     * Buttons. The arrows are given fixed tokens there instead of their label text.
     */
    public View spaceButton;
    public View upButton;
    public View leftButton;
    public View rightButton;
    public View downButton;

    /**
     * The mouse keys come first, then the ten assignable slots. A click on any of the ten slots
     * makes it the selected slot; a click on a mouse key can be bound into a slot.
     */
    public Button mouseLeftButton;
    public Button mouseRightButton;
    public Button customUpButton;
    public Button customDownButton;
    public Button customLeftButton;
    public Button customRightButton;
    public Button customButton1;
    public Button customButton2;
    public Button customButton3;
    public Button customButton4;
    public Button bigButton1;
    public Button bigButton2;

    /**
     * The first marker sits over the selected slot and the second over the key bound to it. Both
     * are moved with setX/setY and raised with bringToFront on every placement, so they draw above
     * the keypad.
     */
    public Button firstSelectedView;
    public Button secondSelectedView;
    /**
     * Hint overlay that is shown on entry while the "gamekeyfirst" setting is true. Tapping it
     * hides it.
     */
    public Button noticeBackgroundButton;

    // 当前正在设置的自定义按钮
    public Button selectedButton = null;

    /**
     * Builds the screen, binds every view by id and registers this activity as the click listener
     * for every key, slot and the hint overlay. No selection state is restored here, so
     * selectedButton starts null and no binding can be written until a slot is tapped.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen awake unless the "keepscreen" setting has been turned off; it defaults
        // to true.
        if (ConfigStore.getInstance(this).getBoolean("keepscreen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The layout has to be set before the findViewById calls below, or they would find nothing
        // and the later setOnClickListener calls would throw.
        setContentView(R.layout.activity_gamekeys);

        aKeyButton = findViewById(R.id.bt_a);
        bKeyButton = findViewById(R.id.bt_b);
        cKeyButton = findViewById(R.id.bt_c);
        dKeyButton = findViewById(R.id.bt_d);
        eKeyButton = findViewById(R.id.bt_e);
        fKeyButton = findViewById(R.id.bt_f);
        gKeyButton = findViewById(R.id.bt_g);
        hKeyButton = findViewById(R.id.bt_h);
        iKeyButton = findViewById(R.id.bt_i);
        jKeyButton = findViewById(R.id.bt_j);
        kKeyButton = findViewById(R.id.bt_k);
        lKeyButton = findViewById(R.id.bt_l);
        mKeyButton = findViewById(R.id.bt_m);
        nKeyButton = findViewById(R.id.bt_n);
        oKeyButton = findViewById(R.id.bt_o);
        pKeyButton = findViewById(R.id.bt_p);
        qKeyButton = findViewById(R.id.bt_q);
        rKeyButton = findViewById(R.id.bt_r);
        sKeyButton = findViewById(R.id.bt_s);
        tKeyButton = findViewById(R.id.bt_t);
        uKeyButton = findViewById(R.id.bt_u);
        vKeyButton = findViewById(R.id.bt_v);
        wKeyButton = findViewById(R.id.bt_w);
        xKeyButton = findViewById(R.id.bt_x);
        yKeyButton = findViewById(R.id.bt_y);
        zKeyButton = findViewById(R.id.bt_z);

        digit0Button = findViewById(R.id.bt_0);
        digit1Button = findViewById(R.id.bt_1);
        digit2Button = findViewById(R.id.bt_2);
        digit3Button = findViewById(R.id.bt_3);
        digit4Button = findViewById(R.id.bt_4);
        digit5Button = findViewById(R.id.bt_5);
        digit6Button = findViewById(R.id.bt_6);
        digit7Button = findViewById(R.id.bt_7);
        digit8Button = findViewById(R.id.bt_8);
        digit9Button = findViewById(R.id.bt_9);

        mouseLeftButton = findViewById(R.id.bt_mouseleft);
        mouseRightButton = findViewById(R.id.bt_mouseright);
        escButton = findViewById(R.id.bt_esc);
        shiftButton = findViewById(R.id.bt_shift);
        ctrlButton = findViewById(R.id.bt_ctrl);
        altButton = findViewById(R.id.bt_alt);
        enterButton = findViewById(R.id.bt_enter);
        customButton1 = findViewById(R.id.bt_cus1);
        customButton2 = findViewById(R.id.bt_cus2);
        customButton3 = findViewById(R.id.bt_cus3);
        customButton4 = findViewById(R.id.bt_cus4);
        bigButton1 = findViewById(R.id.bt_big1);
        bigButton2 = findViewById(R.id.bt_big2);
        customUpButton = findViewById(R.id.bt_cus_up);
        customDownButton = findViewById(R.id.bt_cus_down);
        customLeftButton = findViewById(R.id.bt_cus_left);
        customRightButton = findViewById(R.id.bt_cus_right);


        spaceButton = findViewById(R.id.bt_space);
        upButton = findViewById(R.id.bt_up);
        leftButton = findViewById(R.id.bt_left);
        rightButton = findViewById(R.id.bt_right);
        downButton = findViewById(R.id.bt_down);
        // The two marker views get no click listener; they are only positioned by onClick.
        firstSelectedView = findViewById(R.id.iv_first_selected);
        secondSelectedView = findViewById(R.id.iv_second_selected);
        noticeBackgroundButton = findViewById(R.id.bt_show_notice_bg);
        // The overlay's listener is set whether or not it is made visible. It stays hidden unless
        // the check below shows it.
        noticeBackgroundButton.setOnClickListener(this);
        customUpButton.setOnClickListener(this);
        customDownButton.setOnClickListener(this);
        customLeftButton.setOnClickListener(this);
        customRightButton.setOnClickListener(this);
        // On a true or missing "gamekeyfirst" value the hint overlay is made visible. The only
        // code shown that hides it again is the click handler.
        if (ConfigStore.getInstance(this).getBoolean("gamekeyfirst", true)) {
            noticeBackgroundButton.setVisibility(View.VISIBLE);
        }
        aKeyButton.setOnClickListener(this);
        bKeyButton.setOnClickListener(this);
        cKeyButton.setOnClickListener(this);
        dKeyButton.setOnClickListener(this);
        eKeyButton.setOnClickListener(this);
        fKeyButton.setOnClickListener(this);
        gKeyButton.setOnClickListener(this);
        hKeyButton.setOnClickListener(this);
        iKeyButton.setOnClickListener(this);
        jKeyButton.setOnClickListener(this);
        kKeyButton.setOnClickListener(this);
        lKeyButton.setOnClickListener(this);
        mKeyButton.setOnClickListener(this);
        nKeyButton.setOnClickListener(this);
        oKeyButton.setOnClickListener(this);
        pKeyButton.setOnClickListener(this);
        qKeyButton.setOnClickListener(this);
        rKeyButton.setOnClickListener(this);
        sKeyButton.setOnClickListener(this);
        tKeyButton.setOnClickListener(this);
        uKeyButton.setOnClickListener(this);
        vKeyButton.setOnClickListener(this);
        wKeyButton.setOnClickListener(this);
        xKeyButton.setOnClickListener(this);
        yKeyButton.setOnClickListener(this);
        zKeyButton.setOnClickListener(this);

        escButton.setOnClickListener(this);
        shiftButton.setOnClickListener(this);
        ctrlButton.setOnClickListener(this);
        altButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);

        digit0Button.setOnClickListener(this);
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);

        mouseLeftButton.setOnClickListener(this);
        mouseRightButton.setOnClickListener(this);
        customButton1.setOnClickListener(this);
        customButton2.setOnClickListener(this);
        customButton3.setOnClickListener(this);
        customButton4.setOnClickListener(this);
        bigButton1.setOnClickListener(this);
        bigButton2.setOnClickListener(this);

        spaceButton.setOnClickListener(this);
        upButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
    }

    /**
     * Takes the clicked view's screen position and size first, because both branches place a
     * marker relative to it. The branch is chosen by identity comparison against the fields, not
     * by id.
     */
    @Override
    public void onClick(View v) {

        // getLocationOnScreen fills index 0 with x and index 1 with y, in pixels from the screen's
        // top-left corner.
        int[] location = new int[2];
        v.getLocationOnScreen(location);//获取在当前屏幕内的绝对坐标
        int locationX = location[0];
        int locationY = location[1];
        int width = v.getWidth();
        int height = v.getHeight();

        // Tapping the hint only dismisses it. The early return keeps it from being treated as a
        // key assignment.
        if (v == noticeBackgroundButton) {
            noticeBackgroundButton.setVisibility(View.INVISIBLE);
            return;
        }
        // Slot branch. Whichever of the ten slots was tapped becomes the slot that later key taps
        // will write to; it replaces any earlier selection.
        if (v == customButton1 || v == customButton2 || v == customButton3 || v == customButton4
                || v == bigButton1 || v == bigButton2 || v == customUpButton || v == customDownButton
                || v == customLeftButton || v == customRightButton) {
            selectedButton = (Button) v;

            firstSelectedView.setVisibility(View.VISIBLE);
            if (v == customButton1 || v == customButton2 || v == customButton3 || v == customButton4) {
                // Corner offset example: a slot at x=100 with width 200 on a 2x density screen
                // puts the marker at 100 + 200 - 30 = 270 px and 10 px below its top edge.
                firstSelectedView.setX(locationX + width - DisplayUtil.dpToPx(this, 15));
                firstSelectedView.setY(locationY + DisplayUtil.dpToPx(this, 5));
            } else if (v == customLeftButton) {
                // The left arrow slot gets its marker near its left edge, 10 dp in, instead of at
                // the right corner.
                firstSelectedView.setX(locationX + DisplayUtil.dpToPx(this, 10));
                firstSelectedView.setY(locationY + DisplayUtil.dpToPx(this, 5));
            } else if (v == customDownButton) {
                // The down arrow slot gets its marker centred horizontally and 15 dp above its
                // bottom edge.
                firstSelectedView.setX(locationX + (width / 2f));
                firstSelectedView.setY(locationY + height - DisplayUtil.dpToPx(this, 15));
            } else {
                // The big slots and the up and right arrow slots share the same top-right
                // placement as the four custom slots.
                firstSelectedView.setX(locationX + width - DisplayUtil.dpToPx(this, 15));
                firstSelectedView.setY(locationY + DisplayUtil.dpToPx(this, 5));
            }
            firstSelectedView.bringToFront();

            // Loads the token saved for the tapped slot. The custom and big slots default to an
            // empty string, so they highlight nothing until they are assigned. Each arrow slot
            // defaults to the token of the matching arrow key.
            String text = "";
            if (customButton1 == v) {
                text = ConfigStore.getInstance(this).getString("game_cus1", "");
            } else if (customButton2 == v) {
                text = ConfigStore.getInstance(this).getString("game_cus2", "");
            } else if (customButton3 == v) {
                text = ConfigStore.getInstance(this).getString("game_cus3", "");
            } else if (customButton4 == v) {
                text = ConfigStore.getInstance(this).getString("game_cus4", "");
            } else if (customUpButton == v) {
                text = ConfigStore.getInstance(this).getString("cus_up", "^");
            } else if (customLeftButton == v) {
                text = ConfigStore.getInstance(this).getString("cus_left", "<");
            } else if (customRightButton == v) {
                text = ConfigStore.getInstance(this).getString("cus_right", ">");
            } else if (customDownButton == v) {
                // "v." is the down-arrow token, the same string that the save branch writes for
                // downButton and that the lookup below maps back to it.
                text = ConfigStore.getInstance(this).getString("cus_down", "v.");
            } else if (bigButton1 == v) {
                text = ConfigStore.getInstance(this).getString("game_big1", "");
            } else if (bigButton2 == v) {
                text = ConfigStore.getInstance(this).getString("game_big2", "");
            }

            // Reverse lookup from a saved token to its key view. Any token not listed, including
            // the empty default, leaves reSelectView null, and the second marker is then hidden.
            View reSelectView = null;
            if (text.equals("a")) {
                reSelectView = aKeyButton;
            } else if (text.equals("b")) {
                reSelectView = bKeyButton;
            } else if (text.equals("c")) {
                reSelectView = cKeyButton;
            } else if (text.equals("d")) {
                reSelectView = dKeyButton;
            } else if (text.equals("e")) {
                reSelectView = eKeyButton;
            } else if (text.equals("f")) {
                reSelectView = fKeyButton;
            } else if (text.equals("g")) {
                reSelectView = gKeyButton;
            } else if (text.equals("h")) {
                reSelectView = hKeyButton;
            } else if (text.equals("i")) {
                reSelectView = iKeyButton;
            } else if (text.equals("j")) {
                reSelectView = jKeyButton;
            } else if (text.equals("k")) {
                reSelectView = kKeyButton;
            } else if (text.equals("l")) {
                reSelectView = lKeyButton;
            } else if (text.equals("m")) {
                reSelectView = mKeyButton;
            } else if (text.equals("n")) {
                reSelectView = nKeyButton;
            } else if (text.equals("o")) {
                reSelectView = oKeyButton;
            } else if (text.equals("p")) {
                reSelectView = pKeyButton;
            } else if (text.equals("q")) {
                reSelectView = qKeyButton;
            } else if (text.equals("r")) {
                reSelectView = rKeyButton;
            } else if (text.equals("s")) {
                reSelectView = sKeyButton;
            } else if (text.equals("t")) {
                reSelectView = tKeyButton;
            } else if (text.equals("u")) {
                reSelectView = uKeyButton;
            } else if (text.equals("v")) {
                reSelectView = vKeyButton;
            } else if (text.equals("w")) {
                reSelectView = wKeyButton;
            } else if (text.equals("x")) {
                reSelectView = xKeyButton;
            } else if (text.equals("y")) {
                reSelectView = yKeyButton;
            } else if (text.equals("z")) {
                reSelectView = zKeyButton;
            } else if (text.equals("esc")) {
                reSelectView = escButton;
            } else if (text.equals("space")) {
                reSelectView = spaceButton;
            } else if (text.equals("^")) {
                reSelectView = upButton;
            } else if (text.equals("enter")) {
                reSelectView = enterButton;
            } else if (text.equals("shift")) {
                reSelectView = shiftButton;
            } else if (text.equals("alt")) {
                reSelectView = altButton;
            } else if (text.equals("ctrl")) {
                reSelectView = ctrlButton;
            } else if (text.equals("<")) {
                reSelectView = leftButton;
            } else if (text.equals("v.")) {
                reSelectView = downButton;
            } else if (text.equals(">")) {
                reSelectView = rightButton;
            } else if (text.equals("0")) {
                reSelectView = digit0Button;
            } else if (text.equals("1")) {
                reSelectView = digit1Button;
            } else if (text.equals("2")) {
                reSelectView = digit2Button;
            } else if (text.equals("3")) {
                reSelectView = digit3Button;
            } else if (text.equals("4")) {
                reSelectView = digit4Button;
            } else if (text.equals("5")) {
                reSelectView = digit5Button;
            } else if (text.equals("6")) {
                reSelectView = digit6Button;
            } else if (text.equals("7")) {
                reSelectView = digit7Button;
            } else if (text.equals("8")) {
                reSelectView = digit8Button;
            } else if (text.equals("9")) {
                reSelectView = digit9Button;
            } else if (text.equals("mouseleft")) {
                reSelectView = mouseLeftButton;
            } else if (text.equals("mouseright")) {
                reSelectView = mouseRightButton;
            }

            // Reuses v and the position variables for the bound key. The height is not refreshed
            // because only the key's top edge and width are needed here.
            if (reSelectView != null) {
                v = reSelectView;
                location = new int[2];
                v.getLocationOnScreen(location);//获取在当前屏幕内的绝对坐标
                locationX = location[0];
                locationY = location[1];
                width = v.getWidth();

                secondSelectedView.setVisibility(View.VISIBLE);
                // Placement example: a key at x=40 with width 80 on a 2x screen puts the marker at
                // 40 + 80 - 20 = 100 px and 6 px below its top.
                secondSelectedView.setX(locationX + width - DisplayUtil.dpToPx(this, 10));
                secondSelectedView.setY(locationY + DisplayUtil.dpToPx(this, 3));
                secondSelectedView.bringToFront();
            } else {
                // Hiding the marker here keeps a highlight from an earlier slot from staying on
                // screen when the new slot has no recognised binding.
                secondSelectedView.setVisibility(View.INVISIBLE);
            }

        } else {
            // Assignment branch. A key tapped before any slot has been selected does nothing.
            if (selectedButton != null) {
                secondSelectedView.setVisibility(View.VISIBLE);
                // Uses the same 10 dp and 3 dp offsets as the read-back placement above, so a
                // saved key and a freshly tapped key are marked in the same spot.
                secondSelectedView.setX(locationX + width - DisplayUtil.dpToPx(this, 10));
                secondSelectedView.setY(locationY + DisplayUtil.dpToPx(this, 3));
                secondSelectedView.bringToFront();

                // The token starts as the Button's label text. It stays empty for a view that is
                // not a Button and is not one of the arrow or mouse keys overridden below.
                String text = "";
                if (v instanceof Button) {
                    text = ((Button) v).getText().toString();
                }
                // The arrows and mouse keys get fixed tokens instead of their labels. These are
                // the exact strings that the reverse lookup in the slot branch compares against.
                if (v == upButton) {
                    text = "^";
                } else if (v == leftButton) {
                    text = "<";
                } else if (v == rightButton) {
                    text = ">";
                } else if (v == downButton) {
                    text = "v.";
                } else if (v == mouseLeftButton) {
                    text = "mouseleft";
                } else if (v == mouseRightButton) {
                    text = "mouseright";
                }
                // Writes the token under the ConfigStore key of the slot that is selected now.
                // selectedButton is not cleared afterwards, so further key taps overwrite the same
                // slot's binding.
                if (selectedButton == customButton1) {
                    ConfigStore.getInstance(this).putString("game_cus1", text);
                } else if (selectedButton == customButton2) {
                    ConfigStore.getInstance(this).putString("game_cus2", text);
                } else if (selectedButton == customButton3) {
                    ConfigStore.getInstance(this).putString("game_cus3", text);
                } else if (selectedButton == customButton4) {
                    ConfigStore.getInstance(this).putString("game_cus4", text);
                } else if (selectedButton == bigButton1) {
                    ConfigStore.getInstance(this).putString("game_big1", text);
                } else if (selectedButton == bigButton2) {
                    ConfigStore.getInstance(this).putString("game_big2", text);
                } else if (selectedButton == customUpButton) {
                    ConfigStore.getInstance(this).putString("cus_up", text);
                } else if (selectedButton == customLeftButton) {
                    ConfigStore.getInstance(this).putString("cus_left", text);
                } else if (selectedButton == customRightButton) {
                    ConfigStore.getInstance(this).putString("cus_right", text);
                } else if (selectedButton == customDownButton) {
                    ConfigStore.getInstance(this).putString("cus_down", text);
                }
            }
        }

    }

}
