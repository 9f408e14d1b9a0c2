/*
 * Exercises GameActivity, the touch game pad, on a 1920-wide landscape canvas where fixed pixel
 * coordinates hit pad buttons. Holding two buttons with two fingers must send two overlapping
 * press and release pairs. The GameKeys config screen, started from the pad, must bind a button
 * slot that the pad reads when it resumes, and its notice must stay dismissed. Bindings are kept
 * in ConfigStore, so writing "game_cus1" before setup decides what the button at (1460, 290)
 * sends; on a Mac desktop, "alt" goes out as WIN.
 */
package com.melverix.wifimouse.activity;

import static com.melverix.wifimouse.Desktop.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi") // 1920 px: the pad's design canvas
public class GameActivityTest extends DesktopTest {

    @Test
    public void padPressesAndReleasesTwoKeysAtOnce() throws Exception {
        connect("windows");
        // Stored before the pad is built so that setup reads "a" for the button at (1460, 290).
        ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putString("game_cus1", "a");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        View pad = game.findViewById(R.id.iv_touch);
        touch(pad, MotionEvent.ACTION_DOWN, 470, 340); // up
        // The second finger lands on the blue button while the first still holds up, and both
        // coordinate pairs are passed, pointer 0 first.
        touch(pad, MotionEvent.ACTION_POINTER_2_DOWN, 470, 340, 1460, 290); // + blue button
        touch(pad, MotionEvent.ACTION_POINTER_2_UP, 470, 340, 1460, 290);
        touch(pad, MotionEvent.ACTION_UP, 470, 340);
        // Each expected line is awaited on its own, with a 5 s limit and the line itself as the
        // failure message.
        for (String c : new String[] {"key  8[R] UP d", "key  7[R] a d", "key  7[R] a u", "key  8[R] UP u"})
            assertTrue(c, desktop.await(c, 5000));
    }

    @Test
    public void keyConfigBindsASlotAndThePadUsesItOnReturn() throws Exception {
        connect("windows");
        ActivityController<GameActivity> pad = Robolectric.buildActivity(GameActivity.class).setup();
        // The key config button starts GameKeys through an intent that Robolectric records but
        // does not launch, so the test builds GameKeys from that same intent.
        pad.get().findViewById(R.id.bt_keyconfig).performClick();
        Intent next = shadowOf(pad.get()).getNextStartedActivity();
        // The pad is paused while GameKeys runs, as in a real switch of screens, so that the
        // resume below goes through the pad's resume path.
        pad.pause();
        ActivityController<GameKeys> config = Robolectric.buildActivity(GameKeys.class, next).setup();
        GameKeys keys = config.get();
        View notice = keys.findViewById(R.id.bt_show_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // Dismissing the notice is remembered, and the check at the end of the test depends on it.
        notice.performClick();
        // Picks the big button 2 slot, then the space key binds to it.
        keys.findViewById(R.id.bt_big2).performClick();
        keys.findViewById(R.id.bt_space).performClick();
        // GameKeys is taken fully down before the pad resumes, as when the user leaves the config
        // screen.
        config.pause().stop().destroy();
        pad.resume();
        // These coordinates hit big button 2 on the 1920-wide canvas, which now sends space.
        touch(pad.get().findViewById(R.id.iv_touch), MotionEvent.ACTION_DOWN, 1110, 957); // big button 2
        assertTrue(desktop.await("key  9[R] SPC d", 5000));
        // the notice was dismissed once: it stays hidden from now on
        GameKeys again = Robolectric.buildActivity(GameKeys.class).setup().get();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.bt_show_notice).getVisibility());
    }

    @Test
    public void altGoesOutAsWinOnAMac() throws Exception {
        connect("mac");
        // The stored binding is "alt", but on a Mac connection the expected lines carry WIN.
        ConfigStore.getInstance(RuntimeEnvironment.getApplication()).putString("game_cus1", "alt");
        View pad = Robolectric.buildActivity(GameActivity.class).setup().get().findViewById(R.id.iv_touch);
        touch(pad, MotionEvent.ACTION_DOWN, 1460, 290);
        touch(pad, MotionEvent.ACTION_UP, 1460, 290);
        for (String c : new String[] {"key  9[R] WIN d", "key  9[R] WIN u"})
            assertTrue(c, desktop.await(c, 5000));
    }
}
