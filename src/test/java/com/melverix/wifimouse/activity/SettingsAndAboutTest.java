/*
 * Drives the settings, about, feedback and handwriting-help screens through their views, and
 * checks what they write to ConfigStore and which intents they start. The first test also checks
 * which mouse command reaches the desktop when left-hand mode is on. It extends DesktopTest, whose
 * connect and desktop members let it see the commands the app sends. About rows must each start a
 * VIEW intent, and feedback must hand over a SEND mail nested as EXTRA_INTENT of the intent it
 * starts.
 */
package com.melverix.wifimouse.activity;

import static com.melverix.wifimouse.Desktop.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.fragment.MainFeaturesFragment;
import com.melverix.wifimouse.util.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest extends DesktopTest {

    @Test
    public void settingsRowsFlipAndSaveAndLeftHandSwapsTheButtons() throws Exception {
        connect("windows");
        GeneralActivity settings = Robolectric.setupActivity(GeneralActivity.class);
        ConfigStore store = ConfigStore.getInstance(settings);
        // The three arrays are parallel: row i toggles key i, whose default is defaults[i]. One
        // click must store the opposite of that default; for example, lefthand goes from false to
        // true and showpush goes from true to false.
        int[] rows = {R.id.rl_lefthanded, R.id.rl_scrolldirection, R.id.rl_push, R.id.rl_keepscreen};
        String[] keys = {"lefthand", "scrolldirection", "showpush", "keepscreen"};
        boolean[] defaults = {false, false, true, true};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // The key is the assertion message, so a failure names the setting that did not flip.
            assertEquals(keys[i], !defaults[i], store.getBoolean(keys[i], defaults[i]));
        }
        ((SeekBar) settings.findViewById(R.id.sb_scroll)).setProgress(25);
        assertEquals(25, store.getInt("scroll", 60));

        // the floating button needs the overlay permission: asked for, refused, switched off again
        settings.findViewById(R.id.rl_showfloatbutton).performClick();
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", ask.getAction());
        // Cancelling the overlay permission screen must leave showfloat false. The default of true
        // makes the check fail if the key was never written.
        shadowOf(settings).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(store.getBoolean("showfloat", true));

        // The features fragment is placed in a plain FragmentActivity. commitNow attaches it
        // synchronously, so its views can be found on the next line.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainFeaturesFragment()).commitNow();
        View left = host.findViewById(R.id.iv_mouse_left);
        // Left-hand mode was switched on in the loop above. A down and up on the left mouse view
        // must therefore arrive as the two "R" commands awaited below, which is the swap the test
        // name refers to.
        touch(left, MotionEvent.ACTION_DOWN, 5, 5);
        touch(left, MotionEvent.ACTION_UP, 5, 5);
        // await waits up to 5000 ms for each exact command string.
        assertTrue(desktop.await("mos  5R r d", 5000));
        assertTrue(desktop.await("mos  5R r u", 5000));
    }

    @Test
    public void aboutRowsOpenTheirPagesAndFeedbackIsMailed() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The row and page arrays are parallel. getNextStartedActivity pops one intent per click,
        // so intent i is checked against page i.
        int[] rows = {R.id.ll_website, R.id.ll_facebook, R.id.ll_beta, R.id.ll_rating};
        String[] pages = {"https://remote-mouse.example", "https://social.example/remote-mouse",
            "https://community.example/remote-mouse", "market://details?id=com.example.remotemouse"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
        }
        about.findViewById(R.id.ll_feedback).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(feedbackActivity.class.getName(), next.getComponent().getClassName());

        // The intent the about screen started is passed in, so the feedback screen is built with
        // the same extras it would get in the app.
        feedbackActivity feedback = Robolectric.buildActivity(feedbackActivity.class, next).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("works well");
        feedback.findViewById(R.id.bt_send).performClick();
        // The started intent wraps the mail as EXTRA_INTENT. It is unwrapped here so that the
        // action, first recipient and typed text can be checked.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("works well", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ratingWithoutAStoreAppKeepsTheAboutScreen() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // checkActivities(true) makes Robolectric fail intents that no activity resolves, so the
        // rating click meets the no-store case and the screen must stay open.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.ll_rating).performClick();
        assertFalse(about.isFinishing());
    }

    @Test
    public void handwritingHelpShowsAndBackCloses() {
        HandwritingActivity help = Robolectric.setupActivity(HandwritingActivity.class);
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_general).getVisibility());
        // The back button must finish the help screen.
        help.findViewById(R.id.bt_media_back).performClick();
        assertTrue(help.isFinishing());
    }
}
