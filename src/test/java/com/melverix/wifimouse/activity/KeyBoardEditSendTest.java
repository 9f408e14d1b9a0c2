/*
 * Fills KeyBoardEditSend with two lines of text and presses send on a Windows connection. Each
 * text line must go out as a utf8 command with a return key between them, nothing else may be
 * sent, and the editor must be emptied.
 */
package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melverix.wifimouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyBoardEditSendTest extends DesktopTest {

    @Test
    public void sendTypesEachLineWithReturnBetween() throws Exception {
        connect("windows");
        KeyBoardEditSend screen = Robolectric.buildActivity(KeyBoardEditSend.class).setup().get();
        EditText editor = screen.findViewById(R.id.et_input);
        editor.setText("hello\nworld");
        screen.findViewById(R.id.bt_send).performClick();
        for (String c : new String[] {"utf8 hello", "key  3RTN", "utf8 world"})
            assertTrue(c, desktop.await(c, 5000));
        // A short pause lets any extra command arrive before counting, so the size check can catch
        // a fourth line sent after the awaited three.
        Thread.sleep(300);
        assertEquals(3, desktop.received().size());
        assertEquals("", editor.getText().toString());
    }
}
