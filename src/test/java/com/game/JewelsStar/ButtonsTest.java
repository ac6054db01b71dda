/*
 * Drives the launched game through Host with taps, drags and back-key presses. It checks the
 * outcome in three places: the shared static GameState, Robolectric's record of started
 * activities, and its latest AlertDialog. Each test first waits, within a time limit, for scene 3
 * to be running in phase 33 or 32 with no fade pausing it.
 */
package com.game.JewelsStar;

import android.app.AlertDialog;
import android.content.Intent;

import com.game.JewelsStar.levels.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Touches and the back key against the buttons of the scenes. */
@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own Host, and with
     * it a freshly launched Activity.
     */
    private final Host host = new Host();

    @Test
    public void aTapOnAButtonRunsItsAction() {
        assertTrue(host.reach(3, 33, 6000));
        host.tap(30, 352); // RATE
        Intent market = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("market://details?id=com.game.JewelsStar", market.getDataString());
    }

    @Test
    public void moreGamesShowsItsDialogAndTheMenuComesBack() {
        assertTrue(host.reach(3, 33, 6000));
        host.tap(160, 420);
        assertTrue(host.reach(3, 33, 3000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("More games", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aTapBesideAButtonOrOnADisabledOneDoesNothing() {
        // The wait stops at phase 32, before the menu settles; the checks below expect phase 33
        // half a second later without any input.
        assertTrue(host.reach(3, 32, 6000));
        host.tap(10, 240); // on PLAY while it slides in, disabled
        host.run(500);
        assertEquals(33, GameState.phase);
        // A tap at 160,150, away from any button, must leave the phase at 33 and start no
        // activity.
        host.tap(160, 150);
        host.run(500);
        assertEquals(33, GameState.phase);
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void aDragThatEndsOffTheButtonDoesNotPressIt() {
        assertTrue(host.reach(3, 33, 6000));
        // The finger goes down at 160,240 and is lifted at 160,160. Since it comes up off the
        // button it pressed, the scene and phase must stay as they were.
        host.drag(160, 240, 160, 160, () -> { });
        host.run(500);
        assertEquals(3, GameState.currentScene);
        assertEquals(33, GameState.phase);
    }

    @Test
    public void theBackKeyIsActedOnOnce() {
        assertTrue(host.reach(3, 33, 6000));
        host.tap(160, 360);
        assertTrue(host.reach(8, 6, 4000));
        host.back();
        // Half a second after one press the phase is still 9, so the key's down and up did not
        // pause and then resume. A second press returns to phase 6.
        host.run(500);
        assertEquals("paused, and not resumed by the same key", 9, GameState.phase);
        host.back();
        assertEquals(6, GameState.phase);
    }
}
