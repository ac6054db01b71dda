/*
 * Walks the scene flow from taps on a fresh Host per test, reading the static GameState. menu()
 * waits for scene 3 in phase 33. Each tap is followed by reach or help, which wait for the next
 * scene to run with no fade pausing it, and the back key pauses a playing scene into phase 9.
 * Progress is seeded straight into GameProgress: before the menu for a saved session, or between
 * taps to unlock a mode.
 */
package com.game.JewelsStar;

import com.game.JewelsStar.levels.GameProgress;
import com.game.JewelsStar.levels.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The scene flow as the engine drives it, from taps on the screen. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    private final Host host = new Host();

    private void menu() {
        assertTrue(host.reach(3, 33, 6000));
    }

    @Test
    public void playLeadsThroughModeAndLevelToTheGameAndItsMenuBackToTheLevels() {
        menu();
        host.tap(160, 240);
        assertTrue(host.reach(13, 33, 3000));
        host.tap(160, 175);
        assertTrue(host.reach(10, 33, 3000));
        assertEquals(1, GameState.mode);
        assertEquals(1, GameState.selectedMode);
        // The top entry is level 0. help() waits for scene 11, then 700 ms more for its button to
        // slide in.
        host.tap(160, 110);
        assertTrue("the first level shows the help first", host.help(3000));
        host.tap(80, 460);
        assertTrue(host.reach(5, 6, 4000));
        assertEquals(0, GameState.level);
        // back() has already run three frames, so phase 9 can be checked at once.
        host.back();
        assertEquals(9, GameState.phase);
        host.tap(160, 310);
        assertTrue(host.reach(10, 33, 3000));
    }

    @Test
    public void mineralOpensWithItsHelpOnceThenPlays() {
        menu();
        host.tap(160, 300);
        assertTrue(host.help(3000));
        assertEquals(2, GameState.mode);
        host.tap(80, 460);
        assertTrue(host.reach(7, 6, 4000));
        host.back();
        host.tap(160, 310);
        assertTrue(host.reach(3, 33, 3000));
        host.tap(160, 300);
        // The same tap, once the help has been seen, goes straight to scene 6 in phase 14 without
        // passing through scene 11.
        assertTrue("the second time it starts at once", host.reach(6, 14, 3000));
    }

    @Test
    public void goalContinuesASavedSessionFromItsSubmenu() {
        // A stored session set before the menu appears: level 3 with 5000 points, which CONTINUE
        // must carry into GameState.
        GameProgress.sessionLevel = 3;
        GameProgress.sessionScore = 5000;
        menu();
        host.tap(160, 360);
        assertTrue(host.reach(3, 33, 3000));
        host.tap(160, 325); // CONTINUE
        assertTrue(host.reach(8, 5, 3000));
        assertEquals(3, GameState.mode);
        assertEquals(3, GameState.level);
        assertEquals(5000, GameState.score);
    }

    @Test
    public void helpReturnsToTheMenuAndToAPausedGame() {
        menu();
        host.tap(30, 402);
        assertTrue(host.help(3000));
        host.tap(80, 460);
        assertTrue(host.reach(3, 33, 3000));
        host.tap(160, 360);
        assertTrue(host.reach(8, 6, 4000));
        host.back();
        host.tap(80, 360);
        assertTrue(host.help(3000));
        host.tap(80, 460);
        // Leaving a help opened from the pause returns to scene 9 in phase 9. RESUME then puts the
        // phase back to 6 within the two frames of the tap.
        assertTrue(host.reach(9, 9, 3000));
        host.tap(160, 220); // RESUME
        assertEquals(6, GameState.phase);
    }

    @Test
    public void theBannerShowsOnTheMenuAndThePausePanelAndHidesInPlay() {
        menu();
        assertTrue(GameEngine.adManager.isBannerShown());
        host.tap(160, 360);
        assertTrue(host.reach(8, 6, 4000));
        assertFalse(GameEngine.adManager.isBannerShown());
        host.back();
        assertTrue(GameEngine.adManager.isBannerShown());
    }

    @Test
    public void aSwitchWaitsForTheFadeOut() {
        menu();
        host.tap(160, 240);
        // The wait ends once the switch to scene 13 is requested, with fadeState at 2.
        // currentScene is still 3 after 160 ms and becomes 13 within 400 ms more.
        assertTrue(host.runUntil(2000, () -> GameState.nextScene == 13));
        assertEquals(2, GameState.fadeState);
        host.run(160);
        assertEquals("half way through the fade", 3, GameState.currentScene);
        host.run(400);
        assertEquals(13, GameState.currentScene);
    }

    @Test
    public void progressIsKeptPerModeAndMode2UnlocksAtLevel99OfMode1() {
        menu();
        host.tap(160, 240);
        assertTrue(host.reach(13, 33, 3000));
        host.tap(160, 335);
        host.run(1000);
        assertEquals("mode 2 is locked", 13, GameState.currentScene);
        GameState.selectedMode = 1;
        // Index 98 is the 99th level, since the first is 0. The zero stars read back under mode 2
        // show that each mode keeps its own results.
        GameProgress.recordLevelResult(98, 1000, 3);
        GameState.selectedMode = 2;
        assertEquals(0, GameProgress.getLevelBestStars(98));
        host.back();
        assertTrue(host.reach(3, 33, 3000));
        host.tap(160, 240);
        assertTrue(host.reach(13, 33, 3000));
        host.tap(160, 335);
        assertTrue(host.reach(10, 33, 3000));
        assertEquals(2, GameState.selectedMode);
    }
}
