/*
 * Robolectric test of GameKeys. Clicking a slot button and then a key button must store the key's
 * name under the slot's ConfigStore key, and the test shows this for three pairs. Clicking the
 * slot again must show secondSelectedView next to the stored key.
 */
package com.melverix.wifimousefree.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameKeysTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void bindingsAreSavedForTheGamePadAndShownAgain() {
        GameKeys keys = Robolectric.buildActivity(GameKeys.class).setup().get();
        keys.findViewById(R.id.bt_cus1).performClick();
        keys.findViewById(R.id.bt_space).performClick();
        keys.findViewById(R.id.bt_big1).performClick();
        keys.findViewById(R.id.bt_7).performClick();
        keys.findViewById(R.id.bt_cus_down).performClick();
        keys.findViewById(R.id.bt_mouseright).performClick();
        ConfigStore store = ConfigStore.getInstance(keys);
        assertEquals("space", store.getString("game_cus1", ""));
        assertEquals("7", store.getString("game_big1", ""));
        // The down slot's key is cus_down, without the game_ prefix the other two use. Its
        // fallback v. differs from the stored value, so a missing save fails.
        assertEquals("mouseright", store.getString("cus_down", "v."));

        // the round trip: selecting the slot again marks the key its stored value names
        keys.secondSelectedView.setVisibility(View.INVISIBLE);
        // Hiding the marker first means that VISIBLE can only come from this click.
        keys.findViewById(R.id.bt_cus1).performClick();
        assertEquals(View.VISIBLE, keys.secondSelectedView.getVisibility());
        int[] at = new int[2];
        keys.spaceButton.getLocationOnScreen(at);
        // The expected x is the key's right edge less 10 dp in pixels. At density 2, a button at x
        // 40 with width 200 gives 40 + 200 - 20 = 220.
        assertEquals(at[0] + keys.spaceButton.getWidth() - (int) (10 * keys.getResources().getDisplayMetrics().density),
                (int) keys.secondSelectedView.getX());
    }
}
