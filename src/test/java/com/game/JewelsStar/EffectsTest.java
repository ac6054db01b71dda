/*
 * Checks the effect pool with frames stepped by hand rather than by a running scene. The setup
 * launches the game once through Host and empties EffectRegistry. Each frame() then updates the
 * frame scale, updates every effect and dispatches the posted events, in that order. Tests post
 * codes through GameEngine.gameFlow, count the sprite slots in use, and read GameState.phase to
 * see effects end or move the game on.
 */
package com.game.JewelsStar;

import com.game.JewelsStar.effect.EffectRegistry;
import com.game.JewelsStar.effect.SpriteState;
import com.game.JewelsStar.levels.GameState;
import com.game.JewelsStar.screen.EventDispatcher;
import com.game.JewelsStar.screen.GameHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Game events turned into effects, as a game scene runs them each frame. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    @Before
    public void game() {
        // The Host is built only so the game is launched and its statics are set up; the instance
        // itself is not kept.
        new Host();
        EffectRegistry.clear();
    }

    /**
     * Counts the slots of EffectRegistry.sprites whose inUse flag is set; 0 means every effect has
     * ended.
     */
    private static int inUse() {
        int n = 0;
        for (SpriteState s : EffectRegistry.sprites) {
            n += s.inUse ? 1 : 0;
        }
        return n;
    }

    /** One frame of a game scene: the frame time, the effects, then the events posted. */
    private static void frame() {
        GameHelper.updateFrameScale();
        EffectRegistry.update();
        EventDispatcher.dispatchEvents();
    }

    @Test
    public void aPostedCodeStartsItsEffectWhichEndsAndFreesItsSlot() {
        GameState.phase = 6;
        GameEngine.gameFlow.spawnEffect(44, 0, 0, 100, 100);
        // One frame dispatches the posted event, leaving the queue empty and one slot taken. The
        // sprite id is only checked after a second frame has run the effect.
        frame();
        assertEquals(0, GameEngine.gameFlow.eventCount());
        assertEquals(1, inUse());
        frame();
        int id = EffectRegistry.sprites[0].spriteId;
        assertTrue("a frame of the burst", id >= 169 && id <= 176);
        for (int i = 0; i < 100; i++) {
            frame();
        }
        assertEquals(0, inUse());
    }

    @Test
    public void theStageBannerStartsPlayAndTheGoalDisplayTheResult() {
        GameState.phase = 5;
        GameEngine.gameFlow.sendEvent(61);
        // Up to 300 frames, stopping as soon as the phase leaves 5; the assertion then expects 6.
        for (int i = 0; i < 300 && GameState.phase == 5; i++) {
            frame();
        }
        assertEquals(6, GameState.phase);
        GameEngine.gameFlow.spawnEffect(53, 0, 0, 160, 300);
        for (int i = 0; i < 300 && GameState.phase == 6; i++) {
            frame();
        }
        assertEquals(10, GameState.phase);
    }

    @Test
    public void aFullPoolTakesNoMoreAndSomeEffectsLeaveTenSlotsFree() {
        // Seventy starts of effect 2 take only 64 slots, so starts made once the pool is full are
        // dropped.
        for (int i = 0; i < 70; i++) {
            EffectRegistry.animators[0].start(2, 10, 10, 0, 0);
        }
        assertEquals(64, inUse());
        EffectRegistry.clear();
        for (int i = 0; i < 70; i++) {
            // With effect 12, only 54 slots fill out of the same 70 starts, leaving ten free.
            EffectRegistry.animators[0].start(12, 10, 10, 0, 0);
        }
        assertEquals(54, inUse());
    }
}
