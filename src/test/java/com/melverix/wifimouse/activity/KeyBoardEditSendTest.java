package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DesktopStandIn;

@RunWith(RobolectricTestRunner.class)
public class KeyBoardEditSendTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void sendTypesEachLineWithReturnBetween() throws Exception {
        DesktopStandIn desktop = Desktop.connect("windows");
        try {
            KeyBoardEditSend screen = Robolectric.buildActivity(KeyBoardEditSend.class).setup().get();
            EditText editor = screen.findViewById(R.id.et_input);
            editor.setText("hello\nworld");
            screen.findViewById(R.id.bt_send).performClick();
            for (String c : new String[] {"utf8 hello", "key  3RTN", "utf8 world"})
                assertTrue(c, desktop.await(c, 5000));
            Thread.sleep(300);
            assertEquals(3, desktop.received().size());
            assertEquals("", editor.getText().toString());
        } finally {
            desktop.stop();
        }
    }
}
