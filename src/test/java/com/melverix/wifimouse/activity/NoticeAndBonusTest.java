/*
 * Checks two screens that do not need a desktop. The notice screen's back key leads on to the main
 * screen and closes the notice, and the bonus screen's share flow records a completed share
 * without unlocking any purchase. TestState.reset runs before each test.
 */
package com.melverix.wifimouse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.melverix.wifimouse.R;
import com.melverix.wifimouse.util.ConfigStore;
import com.melverix.wifimouse.util.PurchaseManager;
import com.melverix.wifimouse.util.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeAndBonusTest {

    @Before
    public void setUp() {
        TestState.reset();
    }

    @Test
    public void noticeBackOpensTheMainScreen() {
        NewsActivity notice = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // The back key is delivered through onKeyDown, and that is the path checked here.
        notice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainMaterial.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void shareButtonSharesAndAFinishedShareIsRecordedWithoutUnlocking() {
        bonusActivity bonus = Robolectric.buildActivity(bonusActivity.class).setup().get();
        bonus.findViewById(R.id.bt_share).performClick();
        // Sharing goes through a chooser started for a result; the actual ACTION_SEND intent is
        // wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(bonus).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        // A RESULT_OK from the chooser sets sharebonus, yet the full version and all three paid
        // features must stay locked.
        shadowOf(bonus).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(ConfigStore.getInstance(bonus).getBoolean("sharebonus", false));
        PurchaseManager purchases = new PurchaseManager(bonus);
        assertFalse(purchases.isFullVersion() || purchases.isFullKeyboardPurchased()
                || purchases.isMediaControllerPurchased() || purchases.isJoystickPurchased());
    }
}
