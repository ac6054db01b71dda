package com.game.JewelsStar.effect;

import com.dalretec.core.Services;
import com.game.JewelsStar.screen.GameHelper;

/**
 * The pool of 64 effect sprites and their animators; animators[0].start(...) takes the first free
 * slot. update runs every slot in use once a frame: it steps the animation, moves the sprite,
 * runs its animator and draws it.
 */
public final class EffectRegistry {
    private static final int SIZE = 64;

    public static SpriteState[] sprites;
    public static SpriteAnimator[] animators;

    public static void init() {
        sprites = new SpriteState[SIZE];
        animators = new SpriteAnimator[SIZE];
        for (int i = 0; i < SIZE; i++) {
            sprites[i] = new SpriteState();
            sprites[i].variant = i;
        }
        for (int i = 0; i < SIZE; i++) {
            // Every animator gets the whole pool, so any of them can start an effect in a free
            // slot.
            animators[i] = new SpriteAnimator(sprites, animators, sprites[i]);
        }
    }

    /** Frees every slot. */
    public static void clear() {
        for (SpriteAnimator animator : animators) {
            animator.deactivate();
        }
    }

    public static void update() {
        int ticks = GameHelper.scaleInt(1);
        float seconds = GameHelper.scaled(1.0f) / 60.0f;
        for (SpriteState s : sprites) {
            if (!s.inUse) {
                continue;
            }
            int[] attr = s.attrTable[s.animation];
            // The timer is 16.16: a speed of 0x8000 moves half a frame a tick.
            s.frameTimer += attr[6] * ticks;
            if ((s.flags & SpriteState.FIXED_ID) == 0) {
                int[] row = s.frameTable[s.animation];
                // Clamped to the last frame of the shorter of attr[7] and the row, so a finished
                // animation holds there.
                s.spriteId = row[Math.min(s.frameTimer >> 16, Math.min(attr[7], row.length) - 1)];
            }
            // Velocity takes gravity before position moves. At scale 1, seconds is 1/60.
            s.velocityY += (int) (s.gravity * seconds);
            s.x += (int) (s.velocityX * seconds);
            s.y += (int) (s.velocityY * seconds);
            s.owner.update();
            // The animator may have freed the slot in update, and a freed slot is not drawn.
            if (s.inUse) {
                Services.sprites.drawScaled(s.spriteId, s.x >> 16, s.y >> 16, s.layer, 1.0f, 1.0f, 1.0f, s.alpha,
                        s.scaleX, s.scaleY, s.rotation,
                        (s.flags & SpriteState.FLIP_X) != 0, (s.flags & SpriteState.FLIP_Y) != 0);
            }
        }
    }
}
