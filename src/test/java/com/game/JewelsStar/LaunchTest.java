/*
 * Launches the game through Host and reads GameState.currentScene twice: scene 2 after 2.5 s and
 * scene 3 after 4 s in all.
 */
package com.game.JewelsStar;

import com.game.JewelsStar.levels.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void startsOnTheLogoAndReachesTheMenuAfterThreeSeconds() {
        Host host = new Host();
        host.run(2500);
        assertEquals(2, GameState.currentScene);
        host.run(1500);
        assertEquals(3, GameState.currentScene);
    }
}
