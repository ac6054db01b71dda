/*
 * Runs a pool of short-lived sprite animations, each tied to one slot of a shared SpriteState
 * array. start() claims the first free slot, resets its sprite, picks a frame table, attribute
 * table and draw layer for the requested state, and stores two state-specific integers in frame
 * and counter. update() then advances that state each tick: it moves the sprite in 16.16 fixed
 * point, changes scale and alpha, and draws extra sprites or numbers itself. When a state finishes
 * it calls deactivate(), and some states first change the game phase, score, timer, level or
 * obstacle flags. The animator reads GameState, Board and ObstacleLayer globals and writes to
 * several of them, so the tick order relative to those systems matters.
 */
package com.game.JewelsStar.effect;

import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.board.Board;
import com.game.JewelsStar.board.ObstacleLayer;
import com.game.JewelsStar.board.GemBoard;
import com.game.JewelsStar.levels.DeflateTables;
import com.game.JewelsStar.levels.GameState;
import com.game.JewelsStar.screen.GameHelper;
import com.game.JewelsStar.screen.SessionTimer;
import com.game.JewelsStar.screen.SoundPlayer;
import com.game.JewelsStar.screen.TimerHud;
import com.dalretec.core.Services;

/**
 * One instance exists per pool slot, and each instance shares the same sprites and animators
 * arrays. start() works on the whole pool rather than on the receiver, so any instance can launch
 * an animation into whichever slot is free.
 */
public final class SpriteAnimator implements Updatable {
    // Animation states accepted by start().
    private static final int state_sparkle = 1;
    /**
     * No constant takes the value 5. A state with no case below gets no frame table in start(),
     * and update() does nothing for it beyond caching the position.
     */
    private static final int state_blink = 2;
    private static final int state_idle = 3;
    private static final int state_fade = 4;
    private static final int state_cue_b = 6;
    private static final int state_cue_c = 7;
    private static final int state_drop = 8;
    private static final int state_score_popup = 9;
    private static final int state_goal_display = 10;
    private static final int state_clear_board = 11;
    private static final int state_spawn = 12;
    private static final int state_explosion = 13;
    private static final int state_wall_hit = 14;
    private static final int state_star_fly = 15;
    private static final int state_collectible_float = 16;
    private static final int state_score_float = 17;
    private static final int state_text_fade_in = 18;
    private static final int state_panel_slide_in = 19;
    private static final int state_stage_slide = 20;
    private static final int state_result_countdown = 21;
    private static final int state_transition_out = 22;
    private static final int state_bubble_rise = 23;
    private static final int state_score_rise = 24;
    private static final int state_powerup_rise = 25;
    private static final int state_level_announce = 26;
    private static final int state_gem_fly = 27;

    /**
     * The slot this animator currently drives. The constructor binds it, and start() rebinds it to
     * sprites[i] when slot i is claimed.
     */
    private SpriteState sprite;

    /** Shared sprite pool. */
    private SpriteState[] sprites;

    /** Parallel pool of animators, one per sprite slot in {@link #sprites}. */
    private SpriteAnimator[] animators;

    /** True while this animator is engaged in an active animation. */
    private boolean active;

    /** Generic animation state identifier (one of the {@code state_*} constants). */
    private int state;

    /** Cached X pixel position copied from the bound sprite. */
    private int xPos;

    /** Cached Y pixel position copied from the bound sprite. */
    private int yPos;

    /** Generic frame index used by state machines and sprite states. */
    private int frame;

    /** Generic counter used by animations. */
    private int counter;

    /** Scale multiplier (1.0 = normal). */
    private float scale;

    /** Alpha value (0..1). */
    private float alpha;

    // ---------------------------------------------------------------- //
    // Sprite frame tables — indexed as [animation][frame].
    // ---------------------------------------------------------------- //

    private static final int[] sparkleFrames = {169, 170, 171, 172, 173, 174, 175, 176};

    /**
     * Used by state_sparkle. It has a single row, so the sprite runs animation 0 over ids 169 to
     * 176, and update() only waits for it to finish.
     */
    private static final int[][] sparkleFrameTable = {sparkleFrames};

    /**
     * Rows line up by index with sparkleFrameTable. As in the other attribute tables here, only
     * the last two of the eight entries are non-zero.
     */
    private static final int[][] sparkleAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x1999, 8}
    };

    /**
     * Used by state_blink. Id 177 is repeated six times, so the sprite holds that image before
     * stepping through 178 to 183.
     */
    private static final int[] blinkFrames = {177, 177, 177, 177, 177, 177, 178, 179, 180, 181, 182, 183};

    private static final int[][] blinkFrameTable = {blinkFrames};

    private static final int[][] blinkAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x0CCC, 12}
    };

    /**
     * Every entry is -1, which is the same id update() writes to hide a sprite. state_idle
     * therefore draws its visible images itself from sparkFrameRows.
     */
    private static int[] idleRow = {-1, -1, -1, -1, -1, -1, -1, -1};

    private static int[][] idleFrameTable = {idleRow};

    private static final int[][] idleAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x0CCC, 8}
    };

    /**
     * Four rows of seven ids. state_idle chooses the row with sprite.variant % 4 and draws every
     * column from frame through counter, so those two values must stay within 0..6 with frame <=
     * counter. For example, frame 2 and counter 4 on variant 5 draws 343, 344 and 345.
     */
    private static int[][] sparkFrameRows = {
            {334, 335, 336, 337, 338, 339, 340},
            {341, 342, 343, 344, 345, 346, 347},
            {348, 349, 350, 351, 352, 353, 354},
            {355, 356, 357, 358, 359, 360, 361}
    };

    private static int[] fadeRow = {-1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Used by state_fade. Like idleFrameTable it holds only -1 ids, so the visible images come
     * from glowFrameRows.
     */
    private static int[][] fadeFrameTable = {fadeRow};

    private static final int[][] fadeAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x0CCC, 8}
    };

    /**
     * Four rows of nine ids, chosen by variant % 4 in state_fade. The frame..counter range must
     * therefore stay within 0..8. These images are drawn at the sprite's x and a fixed y of 240.
     */
    private static int[][] glowFrameRows = {
            {298, 299, 300, 301, 302, 303, 304, 305, 306},
            {307, 308, 309, 310, 311, 312, 313, 314, 315},
            {316, 317, 318, 319, 320, 321, 322, 323, 324},
            {325, 326, 327, 328, 329, 330, 331, 332, 333}
    };

    private static final int[] cueAFrames = {205};

    private static final int[] cueBFrames = {212, 213, 214, 215, 216};

    /**
     * Used by state_cue_b. Row 0 is the single idle image 205, shown while animation 0 waits for
     * the cell flag. Row 1 plays 212 to 216 after the flag is seen.
     */
    private static final int[][] cueFrameTable = {cueAFrames, cueBFrames};

    /**
     * The second attribute row pairs with the five-frame row 1, and its last entry is 5.
     */
    private static final int[][] cueAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x0CCC, 1},
            {0, 0, 0, 0, 0, 0, 0x2000, 5}
    };

    private static final int[] cueCFrames = {206};

    private static final int[] cueDFrames = {207, 208, 209, 210, 211};

    /**
     * Used by state_cue_c, with the same two-row layout: 206 while waiting, then 207 to 211.
     */
    private static final int[][] cueFrameTable2 = {cueCFrames, cueDFrames};

    private static final int[][] cueAttrTable2 = {
            {0, 0, 0, 0, 0, 0, 0x0CCC, 1},
            {0, 0, 0, 0, 0, 0, 0x1999, 5}
    };

    private static final int[] dropRow = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Used by state_drop. All three rows are -1, so the sprite itself stays blank while
     * drawScaledNumber paints the value stored in frame.
     */
    private static final int[][] dropFrameTable = {dropRow, dropRow, dropRow};

    private static final int[][] dropAttrTable = {new int[]{0, 0, 0, 0, 0, 0, 0x0CCC, 10},
            new int[]{0, 0, 0, 0, 0, 0, 0x1111, 10},
            new int[]{0, 0, 0, 0, 0, 0, 0x0CCC, 10},};

    private static int[] scoreFrames = {410};

    /**
     * Used by state_score_popup. There are four rows of the single id 410, but scoreAttrTable
     * beside it has three rows. The popup only sets animations 0, 1 and 2.
     */
    private static int[][] scoreFrameTable = {scoreFrames, scoreFrames, scoreFrames, scoreFrames};
    private static final int[][] scoreAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x10000, 1},
            {0, 0, 0, 0, 0, 0, 0x10000, 1},
            {0, 0, 0, 0, 0, 0, 0x10000, 1}
    };

    private static final int[] swapFrames = {410, 410, 410, 410, 410, 410, 410, 410, 410, 410};
    /**
     * Used by state_goal_display. The state moves through animations 0, 1 and 2, and the third
     * attribute row ends in 2 where the others end in 1.
     */
    private static final int[][] swapFrameTable = {swapFrames, swapFrames, swapFrames, swapFrames};
    private static final int[][] swapAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x10000, 1},
            {0, 0, 0, 0, 0, 0, 0x10000, 1},
            {0, 0, 0, 0, 0, 0, 0x10000, 2}
    };

    /**
     * Both flash rows run forward and back again. For example, A plays 386 up to 391 and down to
     * 386 across twelve frames. state_clear_board picks row 0 or 1 at random.
     */
    private static final int[] flashFramesA = {386, 387, 388, 389, 390, 391, 391, 390, 389, 388, 387, 386};

    private static final int[] flashFramesB = {392, 393, 394, 395, 396, 397, 397, 396, 395, 394, 393, 392};

    private static final int[][] flashFrameTable = {flashFramesA, flashFramesB};

    private static final int[][] flashAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x1999, 11},
            {0, 0, 0, 0, 0, 0, 0x1999, 11}
    };

    private static final int[] bombFrames = {398, 399, 400, 401, 402, 403, 404, 405, 406, 407, 408, 409};
    /**
     * Used by state_spawn. That state plays 398 to 409 once and then deactivates.
     */
    private static final int[][] bombFrameTable = {bombFrames};
    private static final int[][] bombAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x2AAA, 11}
    };

    private static final int[] starFrames = {426};
    /**
     * Used by state_explosion, which only sets animations 0, 1 and 3. Every row holds the same id,
     * 426.
     */
    private static final int[][] starFrameTable = {starFrames, starFrames, starFrames, starFrames};
    private static final int[][] starAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x2000, 1},
            {0, 0, 0, 0, 0, 0, 0x2000, 1},
            {0, 0, 0, 0, 0, 0, 0x2000, 1},
            {0, 0, 0, 0, 0, 0, 0x2000, 1}
    };

    private static final int[] lockRow = {-1};
    private static final int[] lockFrames = {427, 428, 429, 430, 431, 432, 433, 434, 435, 436};
    private static final int[] lockRow2 = {-1};

    /**
     * Used by state_wall_hit. Rows 0 and 2 are blank (-1), and row 1 plays 427 to 436. The sprite
     * is blank while scale shrinks in animation 0, plays row 1, then goes blank again in animation
     * 2.
     */
    private static final int[][] lockFrameTable = {lockRow, lockFrames, lockRow2};

    private static final int[][] lockAttrTable = {new int[]{0, 0, 0, 0, 0, 0, 0x0CCC, 1},
            new int[]{0, 0, 0, 0, 0, 0, 0x0CCC, 10},
            new int[]{0, 0, 0, 0, 0, 0, 0x0CCC, 1},};

    /**
     * state_star_fly ignores the frame table's progress and writes stepFrames[frame - 1] each
     * tick, so start() must be given frame in 1..9. Frame 9 selects 410.
     */
    private static final int[] stepFrames = {42, 43, 44, 45, 46, 47, 48, 49, 410};

    private static final int[][] stepFrameTable = {stepFrames, stepFrames};

    private static final int[][] stepAttrTable = {new int[]{0, 0, 0, 0, 0, 0, 0x2AAA, 1},
            new int[]{0, 0, 0, 0, 0, 0, 0x2AAA, 1},};

    private static final int[] spinFrames = {437, 438, 439, 440, 441, 442, 443, 444};
    /**
     * Used by state_collectible_float. The same eight ids are repeated in spinFrameTable2 for
     * state_score_float.
     */
    private static final int[][] spinFrameTable = {spinFrames};
    private static final int[][] spinAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x0CCC, 8}
    };
    private static final int[] spinFrames2 = {437, 438, 439, 440, 441, 442, 443, 444};
    private static final int[][] spinFrameTable2 = {spinFrames2};
    private static final int[][] spinAttrTable2 = {
            {0, 0, 0, 0, 0, 0, 0x0CCC, 8}
    };

    private static final int[] idleRow2 = {-1};
    /**
     * Used by state_text_fade_in. Its rows are blank because that state draws ids 445, 446 and 447
     * and two numbers itself.
     */
    private static final int[][] idleFrameTable2 = {idleRow2, idleRow2, idleRow2};

    private static final int[][] idleAttrTable2 = {new int[]{0, 0, 0, 0, 0, 0, 0x2AAA, 1},
            new int[]{0, 0, 0, 0, 0, 0, 0x2AAA, 1},
            new int[]{0, 0, 0, 0, 0, 0, 0x2AAA, 1},};

    private static final int[] waveFrames = {468, 468, 468, 468, 468, 468, 468, 468};
    /**
     * Used by state_panel_slide_in, and duplicated in waveFrameTable2 for state_stage_slide. When
     * animation 0 finishes, those states switch to animation 1, which moves the sprite out.
     */
    private static final int[][] waveFrameTable = {waveFrames, waveFrames};
    private static final int[][] waveAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x8000, 5},
            {0, 0, 0, 0, 0, 0, 0x2AAA, 8}
    };
    private static final int[] waveFrames2 = {468, 468, 468, 468, 468, 468, 468, 468};
    private static final int[][] waveFrameTable2 = {waveFrames2, waveFrames2};
    private static final int[][] waveAttrTable2 = {
            {0, 0, 0, 0, 0, 0, 0x8000, 5},
            {0, 0, 0, 0, 0, 0, 0x2AAA, 8}
    };

    private static final int[] pulseFrames = {479, 479, 479, 479, 479, 479, 479, 479};
    /**
     * Used by state_result_countdown, which uses the finish of animation 0 as its signal to start
     * animation 1.
     */
    private static final int[][] pulseFrameTable = {pulseFrames, pulseFrames};
    private static final int[][] pulseAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x8000, 5},
            {0, 0, 0, 0, 0, 0, 0x2AAA, 8}
    };

    private static final int[] comboFrames = {556, 557, 558, 559, 560};
    /**
     * Used by state_transition_out. That state plays 556 to 560 and deactivates when they finish.
     */
    private static final int[][] comboFrameTable = {comboFrames};
    private static final int[][] comboAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x2000, 5}
    };

    private static final int[] colorFramesA = {561, 562, 563, 564, 565};
    private static final int[] colorFramesB = {566, 567, 568, 569, 570};
    private static final int[] colorFramesC = {571, 572, 573, 574, 575};
    /**
     * Used by state_bubble_rise. Row 3 reuses colorFramesA, so start frames 0 and 3 draw from the
     * same five ids. The state fixes one randomly chosen id from the row instead of animating.
     */
    private static final int[][] colorFrameTable = {colorFramesA, colorFramesB, colorFramesC, colorFramesA};
    private static final int[][] colorAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x2AAA, 5},
            {0, 0, 0, 0, 0, 0, 0x2AAA, 5},
            {0, 0, 0, 0, 0, 0, 0x2AAA, 5},
            {0, 0, 0, 0, 0, 0, 0x2AAA, 5}
    };

    private static final int[] goalFrame = {576};
    private static final int[] goalFrame2 = {577};
    private static final int[] goalFrame3 = {578};
    /**
     * Shared by state_score_rise (row 0, id 576), state_powerup_rise (row 1, id 577) and
     * state_level_announce (row 2, id 578). The attribute table beside it has four rows.
     */
    private static final int[][] goalFrameTable = {goalFrame, goalFrame2, goalFrame3};
    private static final int[][] goalAttrTable = {
            {0, 0, 0, 0, 0, 0, 0x2000, 1},
            {0, 0, 0, 0, 0, 0, 0x2000, 1},
            {0, 0, 0, 0, 0, 0, 0x2000, 1},
            {0, 0, 0, 0, 0, 0, 0x2000, 1}
    };

    /** Eight two-frame animations. */
    private static final int[] pairFramesA = {540, 542};
    private static final int[] pairFramesB = {541, 543};
    private static final int[] pairFramesC = {544, 546};
    private static final int[] pairFramesD = {545, 547};
    private static final int[] pairFramesE = {548, 550};
    private static final int[] pairFramesF = {549, 551};
    private static final int[] pairFramesG = {552, 554};
    private static final int[] pairFramesH = {553, 555};

    /**
     * Used by state_gem_fly, where the row is frame - 1, so frame must be 1..8. Once the animation
     * finishes, update() pins the second entry. For example, frame 3 selects pairFramesC and ends
     * on 546.
     */
    private static final int[][] allFrameTable = {pairFramesA,
            pairFramesB,
            pairFramesC,
            pairFramesD,
            pairFramesE,
            pairFramesF,
            pairFramesG,
            pairFramesH};

    /**
     * Each row pairs with one two-frame row above and ends in 2.
     */
    private static final int[][] allAttrTable = {new int[]{0, 0, 0, 0, 0, 0, 0x2000, 2},
            new int[]{0, 0, 0, 0, 0, 0, 0x2000, 2},
            new int[]{0, 0, 0, 0, 0, 0, 0x2000, 2},
            new int[]{0, 0, 0, 0, 0, 0, 0x2000, 2},
            new int[]{0, 0, 0, 0, 0, 0, 0x2000, 2},
            new int[]{0, 0, 0, 0, 0, 0, 0x2000, 2},
            new int[]{0, 0, 0, 0, 0, 0, 0x2000, 2},
            new int[]{0, 0, 0, 0, 0, 0, 0x2000, 2},};

    // ---------------------------------------------------------------- //
    // Constructor / public API
    // ---------------------------------------------------------------- //

    /**
     * Creates a new sprite animator.
     *
     * @param sprites  shared sprite pool
     * @param animators parallel animator pool
     * @param sprite   sprite state this animator drives
     */
    public SpriteAnimator(SpriteState[] sprites, SpriteAnimator[] animators, SpriteState sprite) {
        // At this point the animator is only bound to a slot. Nothing animates until start()
        // claims a slot, and start() also overwrites this binding.
        this.sprite = sprite;
        this.sprites = sprites;
        this.animators = animators;
        this.active = false;
    }

    /** Per-frame animation update — dispatches to the state-specific handler. */
    @Override
    public final void update() {
        // While GameState.phase is 9 the sprite is only hidden and the state machine is frozen. The
        // animator stays active and its slot is not released, so it resumes when the mode changes.
        if (GameState.phase == 9) {
            this.sprite.spriteId = -1;
            return;
        }

        // Sprite positions are 16.16 fixed point.
        xPos = this.sprite.x >> 16;
        yPos = this.sprite.y >> 16;

        // xPos and yPos hold the position from before this tick's movement. States that move the
        // sprite and then draw from the cached values, such as panel_slide_in and stage_slide,
        // re-read them after moving.
        switch (state) {
            // The frame table advances the sprite elsewhere, so this state only waits for the end.
            // The return skips any later work once the slot is released.
            case state_blink:
                if (this.sprite.animationFinished()) {
                    this.deactivate();
                    return;
                }
                break;

            case state_sparkle:
                if (this.sprite.animationFinished()) {
                    this.deactivate();
                    return;
                }
                break;

            // Requests a redraw every tick and draws sparkFrameRows entries at a fixed x of 163,
            // with y taken from the sprite. The loop bounds are the frame and counter values given
            // to start().
            case state_idle:
                GameHelper.requestRedraw();
                for (int i = frame; i <= counter; i++) {
                    Services.sprites.draw(sparkFrameRows[this.sprite.variant % 4][i], 163, this.sprite.y >> 16, this.sprite.layer);
                }
                if (this.sprite.animationFinished()) {
                    this.deactivate();
                    return;
                }
                break;

            // Mirrors state_idle but along the other axis: x follows the sprite and y is fixed at
            // 240.
            case state_fade:
                GameHelper.requestRedraw();
                for (int i = frame; i <= counter; i++) {
                    Services.sprites.draw(glowFrameRows[this.sprite.variant % 4][i],
                                             this.sprite.x >> 16,
                                             240,
                                             this.sprite.layer);
                }
                if (this.sprite.animationFinished()) {
                    this.deactivate();
                    return;
                }
                break;

            // Each tick pins the sprite to the board cell in row frame and column counter. Because
            // + binds tighter than <<, the whole pixel sum (cell x, board offset and slide offset)
            // is shifted into 16.16.
            case state_cue_b:
                // The sprite is hidden while obstacles are not being rendered, but flag polling
                // and positioning still run, so the break can still fire while hidden.
                if (!ObstacleLayer.rendering) {
                    this.sprite.spriteId = -1;
                }
                this.sprite.x = Board.getCellX(counter) + GameState.offsetX + ObstacleLayer.getSlideOffset() << 16;
                this.sprite.y = Board.getCellY(frame) + GameState.offsetY << 16;
                switch (this.sprite.animation) {
                    case 0:
                        // 768 is 512 | 256, so the mask given to clearCellFlags covers the polled
                        // bit and the 256 bit, which is cleared again when the break animation
                        // ends.
                        if (ObstacleLayer.hasFlag(512, frame, counter)) {
                            SoundPlayer.queueSound(11);
                            ObstacleLayer.clearCellFlags(frame, counter, 768);
                            this.sprite.setAnimation(1, 0);
                        }
                        break;
                    case 1:
                        if (this.sprite.animationFinished()) {
                            ObstacleLayer.clearCellFlags(frame, counter, 256);
                            this.deactivate();
                        }
                        break;
                }
                break;

            // Same flow as state_cue_b, using flag 2048, clear masks 3072 (2048 | 1024) and 1024,
            // sound 10, and the second cue frame table.
            case state_cue_c:
                if (!ObstacleLayer.rendering) {
                    this.sprite.spriteId = -1;
                }
                this.sprite.x = Board.getCellX(counter) + GameState.offsetX + ObstacleLayer.getSlideOffset() << 16;
                this.sprite.y = Board.getCellY(frame) + GameState.offsetY << 16;
                switch (this.sprite.animation) {
                    case 0:
                        if (ObstacleLayer.hasFlag(2048, frame, counter)) {
                            SoundPlayer.queueSound(10);
                            ObstacleLayer.clearCellFlags(frame, counter, 3072);
                            this.sprite.setAnimation(1, 0);
                        }
                        break;
                    case 1:
                        if (this.sprite.animationFinished()) {
                            ObstacleLayer.clearCellFlags(frame, counter, 1024);
                            this.deactivate();
                        }
                        break;
                }
                break;

            // frame holds the number to display. Animation 0 grows scale from 0 toward 1 at full
            // alpha, animation 1 waits for the frame table to finish, and animation 2 fades alpha
            // to 0 and deactivates.
            case state_drop:
                switch (this.sprite.animation) {
                    case 0:
                        scale += GameHelper.scaled(0.05F);
                        alpha = 1.0F;
                        if (scale >= 1.0F) {
                            scale = 1.0F;
                            this.sprite.setAnimation(1, 0);
                        }
                        break;
                    case 1:
                        if (this.sprite.animationFinished()) {
                            this.sprite.setAnimation(2, 0);
                        }
                        break;
                    case 2:
                        alpha -= GameHelper.scaled(0.05F);
                        if (alpha <= 0.0F) {
                            alpha = 0.0F;
                            this.deactivate();
                        }
                        break;
                }
                // The sprite rises by a scaled half pixel (32768 in 16.16) every tick. This also
                // happens on the tick the fade ends, because deactivate() here does not return.
                this.sprite.y -= GameHelper.scaleInt(32768);
                // Modes 1 and 3 draw with digits5 at a size of 10 * scale. Mode 2 uses digits9 at
                // 14 * scale and passes 643 as the last argument. Any other mode draws nothing.
                switch (GameState.mode) {
                    case 1:
                    case 3:
                        GameHelper.drawScaledNumber(frame,
                                                   this.sprite.x >> 16,
                                                   this.sprite.y >> 16,
                                                   (int) (10.0F * scale),
                                                   5,
                                                   DeflateTables.digits5,
                                                   this.sprite.layer,
                                                   alpha,
                                                   scale,
                                                   -1);
                        break;
                    case 2:
                        GameHelper.drawScaledNumber(frame,
                                                   this.sprite.x >> 16,
                                                   this.sprite.y >> 16,
                                                   (int) (14.0F * scale),
                                                   5,
                                                   DeflateTables.digits9,
                                                   this.sprite.layer,
                                                   alpha,
                                                   scale,
                                                   643);
                        break;
                }
                break;

            // The HUD timer is paused on every tick while this popup is alive.
            case state_score_popup:
                TimerHud.pauseTimer();
                switch (this.sprite.animation) {
                    case 0:
                        // Animation 0 lasts a single tick. It sets the sprite to ten times normal
                        // size and hands over to the shrink phase.
                        this.sprite.scaleX = 10.0F;
                        this.sprite.scaleY = 10.0F;
                        this.sprite.setAnimation(1, 0);
                        break;
                    case 1:
                        this.sprite.rotation += GameHelper.scaleInt(4);
                        this.sprite.scaleX -= GameHelper.scaled(0.1F);
                        // At a scaled step of 0.1, scaleX needs about 90 steps to go from 10 to 1.
                        // At that point the board shakes, the cell is picked, and the sprite
                        // settles into animation 2.
                        if (this.sprite.scaleX < 1.0F) {
                            this.sprite.scaleX = 1.0F;
                            GameHelper.startShake();
                            Board.setPickCell(counter, frame);
                            this.sprite.setAnimation(2, 0);
                            SoundPlayer.queueSound(8);
                        }
                        this.sprite.scaleY = this.sprite.scaleX;
                        // The target uses frame as the column and counter as the row.
                        // Board.setPickCell above receives them in the order counter, frame.
                        int targetX = Board.getCellX(frame) << 16;
                        int targetY = Board.getCellY(counter) << 16;
                        // Each axis moves toward the target by the value clampStep returns, with
                        // 262144 (4 px in 16.16) passed as the scaled step cap.
                        this.sprite.x = (int) (this.sprite.x +
                                                     GameHelper.clampStep(this.sprite.x,
                                                                                 targetX,
                                                                                 GameHelper.scaleInt(262144)));
                        this.sprite.y = (int) (this.sprite.y +
                                                       GameHelper.clampStep(this.sprite.y,
                                                                                   targetY,
                                                                                   GameHelper.scaleInt(262144)));
                        break;
                    case 2:
                        if (this.sprite.animationFinished()) {
                            this.deactivate();
                        }
                        break;
                }
                break;

            // Animation 0 shakes the board and starts the next animation on the same tick.
            // Animation 1 spins and grows up to 5x while moving toward the point (160, 240) in
            // pixels. Animation 2 keeps spinning and growing while fading.
            case state_goal_display:
                TimerHud.pauseTimer();
                switch (this.sprite.animation) {
                    case 0:
                        GameHelper.startShake();
                        this.sprite.setAnimation(1, 0);
                        break;
                    case 1:
                        this.sprite.rotation += GameHelper.scaleInt(4);
                        this.sprite.scaleX += GameHelper.scaled(0.1F);
                        if (this.sprite.scaleX > 5.0F) {
                            this.sprite.scaleX = 5.0F;
                            this.sprite.setAnimation(2, 0);
                        }
                        // 10485760 and 15728640 are 160 and 240 pixels in 16.16.
                        this.sprite.x = (int) (this.sprite.x +
                                                     GameHelper.clampStep(this.sprite.x,
                                                                                 10485760,
                                                                                 GameHelper.scaleInt(262144)));
                        this.sprite.y = (int) (this.sprite.y +
                                                       GameHelper.clampStep(this.sprite.y,
                                                                                   15728640,
                                                                                   GameHelper.scaleInt(262144)));
                        break;
                    case 2:
                        this.sprite.rotation += GameHelper.scaleInt(2);
                        this.sprite.scaleX += GameHelper.scaled(0.05F);
                        if (this.sprite.alpha > 0.0F) {
                            this.sprite.alpha -= GameHelper.scaled(0.01F);
                        }
                        if (this.sprite.animationFinished()) {
                            // When the frame table finishes, the phase becomes 13 if
                            // SessionTimer.checkTimeout() is true and 10 otherwise. The slot is
                            // then released.
                            if (SessionTimer.checkTimeout()) {
                                GameHelper.setPhase(13);
                            }
                            else {
                                GameHelper.setPhase(10);
                            }
                            this.deactivate();
                        }
                        break;
                }
                this.sprite.scaleY = this.sprite.scaleX;
                break;

            case state_clear_board:
                if (this.sprite.animationFinished()) {
                    this.deactivate();
                    return;
                }
                break;

            case state_spawn:
                if (this.sprite.animationFinished()) {
                    this.deactivate();
                    return;
                }
                break;
            case state_explosion:
                switch (this.sprite.animation) {
                    case 0:
                        this.sprite.scaleY = 0.0F;
                        // frame is reused as a tick counter. It advances by scaleInt(1) until it
                        // reaches 160, then the animation jumps to 3; there is no animation 2 in
                        // this state.
                        frame = 0;
                        this.sprite.setAnimation(1, 0);
                        break;
                    case 1:
                        // scaleY moves toward 1.0 by the value clampStep returns, capped by a
                        // scaled 0.05, so the sprite opens vertically over the first ticks of
                        // animation 1.
                        this.sprite.scaleY = (float) (this.sprite.scaleY +
                                                       GameHelper.clampStep(this.sprite.scaleY,
                                                                                   1.0,
                                                                                   GameHelper.scaled(0.05F)));
                        frame += GameHelper.scaleInt(1);
                        if (frame >= 160) {
                            this.sprite.setAnimation(3, 0);
                        }
                        break;
                    case 3:
                        this.sprite.scaleY -= GameHelper.scaled(0.05F);
                        if (this.sprite.scaleY < 0.0F) {
                            // The follow-up event fires only when GameState.phase is 6 at the
                            // moment the sprite has fully collapsed. Outside that phase the
                            // explosion ends silently.
                            this.deactivate();
                            if (GameState.phase == 6) {
                                switch (GameState.mode) {
                                    case 1:
                                    case 2:
                                        GameEngine.gameFlow.sendEvent(55);
                                        break;
                                    case 3:
                                        Board.setBombArmed(true);
                                        break;
                                }
                            }
                        }
                        break;
                }
                break;

            // start() leaves scale at 0, so the first tick only sets it to 7. Later ticks subtract
            // a scaled 0.4, so with unscaled steps it takes 15 ticks to fall below 1.
            case state_wall_hit:
                switch (this.sprite.animation) {
                    case 0:
                        if (scale == 0.0F) {
                            scale = 7.0F;
                        }
                        else {
                            scale -= GameHelper.scaled(0.4F);
                            if (scale < 1.0F) {
                                scale = 1.0F;
                                this.sprite.setAnimation(1, 0);
                                SoundPlayer.queueSound(8);
                            }
                        }
                        break;
                    case 1:
                        if (this.sprite.animationFinished()) {
                            this.sprite.setAnimation(2, 0);
                        }
                        break;
                }
                // The draw of id 376 at layer + 1 runs on every tick, so it uses this field's
                // scale rather than the sprite's. Animation 2 has no case here, so from then on
                // each update only draws it at scale 1.
                Services.sprites.drawScaled(376,
                                         this.sprite.x >> 16,
                                         this.sprite.y >> 16,
                                         this.sprite.layer + 1,
                                         1.0F,
                                         1.0F,
                                         1.0F,
                                         1.0F,
                                         scale,
                                         scale,
                                         0.0F,
                                         false,
                                         false);
                break;

            // Each tick the image is forced from stepFrames by frame. The bits in 12288 (0x3000)
            // are cleared, and bit 16384 is set.
            case state_star_fly:
                this.sprite.flags |= 16384;
                this.sprite.spriteId = stepFrames[frame - 1];
                this.sprite.flags &= ~12288;
                switch (this.sprite.animation) {
                    case 0:
                        // The horizontal speed is 60 px in 16.16 (3932160), with a random sign.
                        // The upward speed is 480 px and the gravity 1440 px, each passed through
                        // GameHelper.scaleInt.
                        if (GameHelper.randomBelow(2) == 1) {
                            this.sprite.velocityX = GameHelper.scaleInt(3932160);
                        }
                        else {
                            this.sprite.velocityX = -GameHelper.scaleInt(3932160);
                        }
                        this.sprite.velocityY = -GameHelper.scaleInt(31457280);
                        this.sprite.gravity = GameHelper.scaleInt(94371840);
                        this.sprite.setAnimation(1, 12288);
                        break;
                    case 1:
                        // The slot is released once the cached y passes 480 px.
                        if (yPos > 480) {
                            this.deactivate();
                        }
                        break;
                }
                break;

            // Velocity is set only while both components are zero, which makes it a one-time setup
            // for a freshly reset sprite. It aims at (160, 458) px, because 10485760 and 30015488
            // are those values in 16.16.
            case state_collectible_float:
                if (this.sprite.velocityX == 0 && this.sprite.velocityY == 0) {
                    double angle = Math.atan2(30015488 - this.sprite.y, 10485760 - this.sprite.x);
                    // 327680.0 * 60.0 is 5 px times 60, so the speed is 300 px in 16.16 units,
                    // split along the angle.
                    this.sprite.velocityX = (int) (Math.cos(angle) * 327680.0 * 60.0);
                    this.sprite.velocityY = (int) (Math.sin(angle) * 327680.0 * 60.0);
                }
                // The cached y from before this tick's move is compared with 458, the target row.
                // Crossing it applies the timer penalty once, because the slot is released.
                if (yPos > 458) {
                    TimerHud.applyTickPenalty();
                    this.deactivate();
                }
                break;

            // Same flight as collectible_float, but on arrival it adds the frame value to the
            // timer HUD's pending points instead of a penalty.
            case state_score_float:
                if (this.sprite.velocityX == 0 && this.sprite.velocityY == 0) {
                    double angle = Math.atan2(30015488 - this.sprite.y, 10485760 - this.sprite.x);
                    this.sprite.velocityX = (int) (Math.cos(angle) * 327680.0 * 60.0);
                    this.sprite.velocityY = (int) (Math.sin(angle) * 327680.0 * 60.0);
                }
                if (yPos > 458) {
                    TimerHud.addPendingPoints(frame);
                    this.deactivate();
                }
                break;

            // The sprite drifts up 1 px per scaled tick. Scale grows from 0 to 1.5, shrinks back
            // to 1, and then sprite.alpha fades. The return on full fade skips the draws for the
            // released slot.
            case state_text_fade_in:
                this.sprite.y -= GameHelper.scaleInt(65536);
                switch (this.sprite.animation) {
                    case 0:
                        scale += GameHelper.scaled(0.08F);
                        if (scale > 1.5F) {
                            scale = 1.5F;
                            this.sprite.setAnimation(1, 0);
                        }
                        break;
                    case 1:
                        scale -= GameHelper.scaled(0.08F);
                        if (scale < 1.0F) {
                            scale = 1.0F;
                            this.sprite.setAnimation(2, 0);
                        }
                        break;
                    case 2:
                        this.sprite.alpha -= GameHelper.scaled(0.02F);
                        if (this.sprite.alpha < 0.0F) {
                            this.sprite.alpha = 0.0F;
                            this.deactivate();
                            return;
                        }
                        break;
                }
                // Layout of the first row, centred on xPos over a 120-unit width. At scale 1,
                // halfWidth is 60, so the icon sits at xPos - 60, the label at xPos + 15 and the
                // number at xPos + 30.
                float halfWidth = 120.0F * scale / 2.0F;
                int rowY = yPos;
                int iconX = (int) ((float) xPos + 0.0F * scale - halfWidth);
                int labelX = (int) ((float) xPos + 75.0F * scale - halfWidth);
                int valueX = (int) ((float) xPos + 90.0F * scale - halfWidth);
                Services.sprites.drawScaled(445,
                                         iconX,
                                         rowY,
                                         this.sprite.layer,
                                         1.0F,
                                         1.0F,
                                         1.0F,
                                         this.sprite.alpha,
                                         scale,
                                         scale,
                                         0.0F,
                                         false,
                                         false);
                Services.sprites.drawScaled(446,
                                         labelX,
                                         rowY,
                                         this.sprite.layer,
                                         1.0F,
                                         1.0F,
                                         1.0F,
                                         this.sprite.alpha,
                                         scale,
                                         scale,
                                         0.0F,
                                         false,
                                         false);
                GameHelper.drawScaledNumber(frame,
                                           valueX,
                                           rowY,
                                           20,
                                           1,
                                           DeflateTables.digits6,
                                           this.sprite.layer,
                                           this.sprite.alpha,
                                           scale,
                                           -1);
                // The second row sits 25 * scale lower and uses a 110-unit width. At scale 1, the
                // icon is at xPos - 55 and its number at xPos - 35.
                halfWidth = 110.0F * scale / 2.0F;
                rowY = (int) ((float) yPos + 25.0F * scale);
                iconX = (int) ((float) xPos + 0.0F * scale - halfWidth);
                Services.sprites.drawScaled(447,
                                         iconX,
                                         rowY,
                                         this.sprite.layer,
                                         1.0F,
                                         1.0F,
                                         1.0F,
                                         this.sprite.alpha,
                                         scale,
                                         scale,
                                         0.0F,
                                         false,
                                         false);
                valueX = (int) ((float) xPos + 20.0F * scale - halfWidth);
                // The second row shows frame * 100. For example, frame 12 shows 12 beside 1200.
                GameHelper.drawScaledNumber(frame * 100,
                                           valueX,
                                           rowY,
                                           20,
                                           1,
                                           DeflateTables.digits6,
                                           this.sprite.layer,
                                           this.sprite.alpha,
                                           scale,
                                           -1);
                break;

            // Animation 0 slides right by a scaled 12 px (786432) per tick, capped at 114 px
            // (7471104), until the frame table finishes. Animation 1 slides left until it is past
            // -64 px (-4194304), then sets phase 6.
            case state_panel_slide_in:
                switch (this.sprite.animation) {
                    case 0:
                        this.sprite.x += GameHelper.scaleInt(786432);
                        if (this.sprite.x > 7471104) {
                            this.sprite.x = 7471104;
                        }
                        if (this.sprite.animationFinished()) {
                            this.sprite.setAnimation(1, 0);
                        }
                        break;
                    case 1:
                        this.sprite.x -= GameHelper.scaleInt(786432);
                        if (this.sprite.x < -4194304) {
                            GameHelper.setPhase(6);
                            this.deactivate();
                        }
                        break;
                }
                xPos = this.sprite.x >> 16;
                yPos = this.sprite.y >> 16;
                // Worked example: level 11 gives stageNum 12, which draws tens 1 and ones 2. Level
                // 4 gives stageNum 5, so tens is 0.
                int stageNum = GameState.level + 1;
                int tensNum = stageNum / 10 % 10;
                int onesNum = stageNum % 10;
                if (stageNum < 10) {
                    tensNum = 0;
                }
                // The digits are mirrored against the sprite: they sit at 320 - xPos + 2 and + 36.
                // At the 114 px stop, that is x 208 and 242, so they move left while the sprite
                // moves right.
                Services.sprites.draw(DeflateTables.digits2[tensNum],
                                         320 - xPos + 2,
                                         yPos,
                                         4);
                Services.sprites.draw(DeflateTables.digits2[onesNum],
                                         320 - xPos + 36,
                                         yPos,
                                         4);
                break;

            // Enters like panel_slide_in, but animation 1 keeps moving right. Past 336 px
            // (22020096) it sets phase 3 and then increments GameState.level.
            case state_stage_slide:
                switch (this.sprite.animation) {
                    case 0:
                        this.sprite.x += GameHelper.scaleInt(786432);
                        if (this.sprite.x > 7471104) {
                            this.sprite.x = 7471104;
                        }
                        if (this.sprite.animationFinished()) {
                            this.sprite.setAnimation(1, 0);
                        }
                        break;
                    case 1:
                        this.sprite.x += GameHelper.scaleInt(786432);
                        if (this.sprite.x > 22020096) {
                            GameHelper.setPhase(3);
                            GameState.level++;
                            this.deactivate();
                        }
                        break;
                }
                xPos = this.sprite.x >> 16;
                yPos = this.sprite.y >> 16;
                // Id 651 is drawn 125 px to the right of the sprite on layer 4, using the position
                // after this tick's move.
                Services.sprites.draw(651, xPos + 125, yPos, 4);
                break;

            case state_result_countdown:
                // x advances before the switch, so both animations move right. Animation 0
                // re-clamps x to 160 px (10485760) on every tick.
                this.sprite.x += GameHelper.scaleInt(786432);
                switch (this.sprite.animation) {
                    case 0:
                        if (this.sprite.x > 10485760) {
                            this.sprite.x = 10485760;
                        }
                        if (this.sprite.animationFinished()) {
                            this.sprite.setAnimation(1, 0);
                        }
                        break;
                    case 1:
                        // Animation 1 lets the sprite run past the clamp. Beyond 384 px (25165824)
                        // it sets phase 6 and releases the slot.
                        if (this.sprite.x > 25165824) {
                            GameHelper.setPhase(6);
                            this.deactivate();
                        }
                        break;
                }
                break;

            case state_transition_out:
                if (this.sprite.animationFinished()) {
                    this.deactivate();
                    return;
                }
                break;

            // The one-time setup runs while all three motion values are zero. It sets a horizontal
            // speed of 30..59 px with a random sign, an upward speed of 180, 240 or 300 px, and
            // gravity of 1080 or 1260 px, all in 16.16.
            case state_bubble_rise:
                if (this.sprite.velocityX == 0 && this.sprite.velocityY == 0 && this.sprite.gravity == 0) {
                    this.sprite.velocityX = (30 + GameHelper.randomBelow(30)) << 16;
                    this.sprite.velocityY = -((3 + GameHelper.randomBelow(3)) * 60) << 16;
                    this.sprite.gravity = (6 + GameHelper.randomBelow(2)) * 60 * 3 << 16;
                    if (GameHelper.randomBelow(2) == 1) {
                        this.sprite.velocityX = -this.sprite.velocityX;
                    }
                    // counter is reused to hold one of the row's five ids. The row is the
                    // animation that start() set from the frame argument.
                    this.counter = colorFrameTable[this.sprite.animation][GameHelper.randomBelow(5)];
                }
                // The chosen id overrides whatever the frame table selected, so the sprite shows a
                // single fixed image until the table reports it is finished.
                this.sprite.spriteId = this.counter;
                this.sprite.flags &= ~12288;
                if (this.sprite.animationFinished()) {
                    this.deactivate();
                    return;
                }
                break;
            // In these three states, frame is a phase number and counter a hold timer. Phase 0
            // grows scaleX by 0.03 up to 1.5, phase 1 shrinks it by 0.02 down to 1, phase 2 holds
            // until counter passes 60, and phase 3 fades alpha by 0.01. Passing a non-zero frame
            // to start() skips the earlier phases.
            case state_score_rise:
            case state_powerup_rise:
            case state_level_announce:
                this.sprite.y -= GameHelper.scaleInt(32768);
                switch (frame) {
                    case 0:
                        this.sprite.scaleX += GameHelper.scaled(0.03F);
                        if (this.sprite.scaleX > 1.5F) {
                            this.sprite.scaleX = 1.5F;
                            frame = 1;
                        }
                        break;
                    case 1:
                        this.sprite.scaleX -= GameHelper.scaled(0.02F);
                        if (this.sprite.scaleX < 1.0F) {
                            this.sprite.scaleX = 1.0F;
                            frame = 2;
                            counter = 0;
                        }
                        break;
                    case 2:
                        counter += GameHelper.scaleInt(1);
                        if (counter > 60) {
                            frame = 3;
                        }
                        break;
                    case 3:
                        this.sprite.alpha -= GameHelper.scaled(0.01F);
                        if (this.sprite.alpha < 0.0F) {
                            this.sprite.alpha = 0.0F;
                            this.deactivate();
                            return;
                        }
                        break;
                }
                this.sprite.scaleY = this.sprite.scaleX;
                break;

            // Flies toward (120, 22) px, because 7864320 and 1441792 are those values in 16.16.
            // The speed is the same 300 px as the float states.
            case state_gem_fly:
                if (this.sprite.velocityX == 0 && this.sprite.velocityY == 0) {
                    double angle = Math.atan2(1441792 - this.sprite.y, 7864320 - this.sprite.x);
                    this.sprite.velocityX = (int) (Math.cos(angle) * 327680.0 * 60.0);
                    this.sprite.velocityY = (int) (Math.sin(angle) * 327680.0 * 60.0);
                }
                // Reaching the top adds the score value that start() put in counter. There is no
                // return, so the animationFinished() check below still runs on the released sprite
                // in that tick.
                if (yPos < 22) {
                    GameState.score += counter;
                    this.deactivate();
                }
                // When the two-frame cycle ends, the sprite id is fixed to the row's second entry.
                if (this.sprite.animationFinished()) {
                    this.sprite.flags |= 16384;
                    this.sprite.spriteId = this.sprite.frameTable[this.sprite.animation][1];
                }
                break;
        }
    }

    // ---------------------------------------------------------------- //
    // SpriteAnimator lifecycle
    // ---------------------------------------------------------------- //

    /**
     * Activates the first free animator of the pool for a new animation.
     *
     * @param state   animation state identifier (one of the {@code state_*} constants)
     * @param posX    initial X pixel position
     * @param posY    initial Y pixel position
     * @param frame   generic frame index for the state machine
     * @param counter generic counter for the state machine
     */
    public final void start(int state, int posX, int posY, int frame, int counter) {
        // Worked example: with a 40-slot pool, these four states search only slots 0..29. Any pool
        // of 10 or fewer slots gives them no slot at all.
        int poolSize = sprites.length;
        int minOffset = 0;
        // These states leave the last 10 pool slots free.
        switch (state) {
            case state_clear_board:
            case state_spawn:
            case state_transition_out:
            case state_bubble_rise:
                minOffset = 1;
        }
        if (minOffset != 0) {
            poolSize -= 10;
        }
        // Takes the lowest-index slot whose sprite is not in use. If none is free, the call does
        // nothing and the animation is dropped without notice.
        for (int i = 0; i < poolSize; i++) {
            if (!sprites[i].inUse) {
                // The animator and sprite at the same index form one pair, and all writes go to
                // animators[i], not to this.
                animators[i].active = true;
                animators[i].state = state;
                animators[i].frame = frame;
                animators[i].counter = counter;
                // Every start zeroes scale and alpha. state_drop grows from this zero, and
                // state_wall_hit treats a zero scale as its first tick.
                animators[i].scale = 0.0F;
                animators[i].alpha = 0.0F;
                animators[i].sprite = sprites[i];
                // reset() runs before the fields below are assigned, so the position, flags and
                // tables set afterwards are not overwritten by it.
                this.sprites[i].reset();
                this.sprites[i].inUse = true;
                this.sprites[i].flags = 32768;
                this.sprites[i].x = posX << 16;
                this.sprites[i].y = posY << 16;
                this.sprites[i].frameTimer = 0;
                sprites[i].owner = animators[i];
                // Each state gets its own frame table, attribute table and layer. A state value
                // with no case here keeps only what reset() left.
                switch (state) {
                    case state_sparkle:
                        sprites[i].frameTable = sparkleFrameTable;
                        sprites[i].attrTable = sparkleAttrTable;
                        sprites[i].layer = 4;
                        break;
                    case state_blink:
                        sprites[i].frameTable = blinkFrameTable;
                        sprites[i].attrTable = blinkAttrTable;
                        sprites[i].layer = 4;
                        break;
                    case state_idle:
                        sprites[i].frameTable = idleFrameTable;
                        sprites[i].attrTable = idleAttrTable;
                        sprites[i].layer = 6;
                        break;
                    case state_fade:
                        sprites[i].frameTable = fadeFrameTable;
                        sprites[i].attrTable = fadeAttrTable;
                        sprites[i].layer = 6;
                        break;
                    case state_cue_b:
                        sprites[i].frameTable = cueFrameTable;
                        sprites[i].attrTable = cueAttrTable;
                        sprites[i].layer = 2;
                        break;
                    case state_cue_c:
                        sprites[i].frameTable = cueFrameTable2;
                        sprites[i].attrTable = cueAttrTable2;
                        sprites[i].layer = 2;
                        break;
                    case state_drop:
                        sprites[i].frameTable = dropFrameTable;
                        sprites[i].attrTable = dropAttrTable;
                        sprites[i].layer = 4;
                        break;
                    case state_score_popup:
                        sprites[i].frameTable = scoreFrameTable;
                        sprites[i].attrTable = scoreAttrTable;
                        sprites[i].layer = 6;
                        break;
                    case state_goal_display:
                        sprites[i].frameTable = swapFrameTable;
                        sprites[i].attrTable = swapAttrTable;
                        sprites[i].layer = 6;
                        break;
                    case state_clear_board:
                        sprites[i].frameTable = flashFrameTable;
                        sprites[i].attrTable = flashAttrTable;
                        sprites[i].layer = 4;
                        // Picks one of the two flash rows at random so neighbouring flashes
                        // differ.
                        if (GameHelper.randomBelow(2) == 1) {
                            sprites[i].setAnimation(1, 0);
                        }
                        else {
                            sprites[i].setAnimation(0, 0);
                        }
                        break;
                    case state_spawn:
                        sprites[i].frameTable = bombFrameTable;
                        sprites[i].attrTable = bombAttrTable;
                        sprites[i].layer = 6;
                        break;
                    case state_explosion:
                        sprites[i].frameTable = starFrameTable;
                        sprites[i].attrTable = starAttrTable;
                        sprites[i].layer = 6;
                        break;
                    case state_wall_hit:
                        sprites[i].frameTable = lockFrameTable;
                        sprites[i].attrTable = lockAttrTable;
                        sprites[i].layer = 6;
                        break;
                    case state_star_fly:
                        sprites[i].frameTable = stepFrameTable;
                        sprites[i].attrTable = stepAttrTable;
                        sprites[i].layer = 4;
                        break;
                    case state_collectible_float:
                        sprites[i].frameTable = spinFrameTable;
                        sprites[i].attrTable = spinAttrTable;
                        sprites[i].layer = 5;
                        break;
                    case state_score_float:
                        sprites[i].frameTable = spinFrameTable2;
                        sprites[i].attrTable = spinAttrTable2;
                        sprites[i].layer = 5;
                        break;
                    case state_text_fade_in:
                        sprites[i].frameTable = idleFrameTable2;
                        sprites[i].attrTable = idleAttrTable2;
                        sprites[i].layer = 5;
                        break;
                    case state_panel_slide_in:
                        sprites[i].frameTable = waveFrameTable;
                        sprites[i].attrTable = waveAttrTable;
                        sprites[i].layer = 5;
                        break;
                    case state_stage_slide:
                        sprites[i].frameTable = waveFrameTable2;
                        sprites[i].attrTable = waveAttrTable2;
                        sprites[i].layer = 5;
                        break;
                    case state_result_countdown:
                        sprites[i].frameTable = pulseFrameTable;
                        sprites[i].attrTable = pulseAttrTable;
                        sprites[i].layer = 5;
                        break;
                    case state_transition_out:
                        sprites[i].frameTable = comboFrameTable;
                        sprites[i].attrTable = comboAttrTable;
                        sprites[i].layer = 5;
                        break;
                    case state_bubble_rise:
                        sprites[i].frameTable = colorFrameTable;
                        sprites[i].attrTable = colorAttrTable;
                        sprites[i].layer = 5;
                        // For bubble_rise, the frame argument selects the colour row and must be
                        // 0..3.
                        sprites[i].setAnimation(animators[i].frame, 0);
                        break;
                    case state_score_rise:
                        sprites[i].frameTable = goalFrameTable;
                        sprites[i].attrTable = goalAttrTable;
                        sprites[i].layer = 5;
                        sprites[i].setAnimation(0, 0);
                        break;
                    case state_powerup_rise:
                        sprites[i].frameTable = goalFrameTable;
                        sprites[i].attrTable = goalAttrTable;
                        sprites[i].layer = 5;
                        sprites[i].setAnimation(1, 0);
                        break;
                    case state_level_announce:
                        sprites[i].frameTable = goalFrameTable;
                        sprites[i].attrTable = goalAttrTable;
                        sprites[i].layer = 5;
                        sprites[i].setAnimation(2, 0);
                        break;
                    case state_gem_fly:
                        sprites[i].frameTable = allFrameTable;
                        sprites[i].attrTable = allAttrTable;
                        sprites[i].layer = 5;
                        // For gem_fly, the frame argument (1..8) selects both the animation row
                        // and the GemBoard.scoreTable entry. That entry replaces the counter
                        // argument as the points added on arrival.
                        sprites[i].setAnimation(animators[i].frame - 1, 0);
                        animators[i].counter = GemBoard.scoreTable[(animators[i].frame - 1)];
                        break;
                }
                // Stops after the first free slot, so each call starts at most one animation.
                break;
            }
        }
    }

    /** Deactivates this animator and releases the bound sprite state. */
    public final void deactivate() {
        // Only this animator is cleared. start() chooses slots by sprites[i].inUse, so the slot
        // becomes available again through whatever sprite.release() does to that flag.
        this.active = false;
        sprite.release();
    }

}
