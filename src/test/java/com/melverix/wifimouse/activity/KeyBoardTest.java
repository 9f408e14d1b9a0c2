/*
 * Types into KeyBoard's input on a Windows connection. Setting "hi" must send the text, shortening
 * it to "h" must send a single backspace, and releasing enter must send return, in that order.
 */
package com.melverix.wifimouse.activity;

import android.view.KeyEvent;
import android.widget.EditText;

import com.melverix.wifimouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyBoardTest extends DesktopTest {

    @Test
    public void typedTextDeletionsAndEnterGoOut() throws Exception {
        connect("windows");
        KeyBoard screen = Robolectric.setupActivity(KeyBoard.class);
        EditText input = screen.findViewById(R.id.et_input);
        input.setText("hi");
        input.setText("h");
        // Only the release is dispatched, so the return line must come from the ACTION_UP event
        // alone.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        expectAll("utf8 hi", "key  3BAS", "key  3RTN");
    }
}
