package com.game.JewelsStar.effect;

/**
 * One sprite of the effect pool. Position, velocity (pixels a second) and gravity are 16.16
 * fixed point. The frame shown comes from row {@link #animation} of {@link #frameTable}; row
 * {@link #animation} of {@link #attrTable} holds the speed in frames a tick (16.16) at index 6
 * and the number of frames at index 7.
 */
public final class SpriteState {
    /** Flag: drawn flipped left to right. */
    public static final int FLIP_X = 0x1000;
    /** Flag: drawn flipped top to bottom. */
    public static final int FLIP_Y = 0x2000;
    /** Flag: the animator sets spriteId itself, the frame table does not. */
    public static final int FIXED_ID = 0x4000;

    public int spriteId;
    public int x;
    public int y;
    public int layer;
    public float scaleX;
    public float scaleY;
    public float rotation;
    public float alpha;
    public int flags;
    /** Fixed per pool slot, so that effects of one kind vary. */
    public int variant;
    public int animation;
    public int frameTimer;
    public int[][] frameTable;
    public int[][] attrTable;
    public int velocityX;
    public int velocityY;
    public int gravity;
    public boolean inUse;
    public Updatable owner;

    /**
     * Leaves inUse, owner and variant as they are.
     */
    public void reset() {
        spriteId = -1;
        x = 0;
        y = 0;
        layer = 0;
        scaleX = 1.0f;
        scaleY = 1.0f;
        rotation = 0.0f;
        alpha = 1.0f;
        flags = 0;
        animation = 0;
        frameTimer = 0;
        frameTable = null;
        attrTable = null;
        velocityX = 0;
        velocityY = 0;
        gravity = 0;
    }

    /** Frees the slot. */
    public void release() {
        // Only these fields change; the rest keep their values until reset.
        inUse = false;
        owner = null;
        spriteId = -1;
    }

    /** Plays row animation from its first frame, with the flip flags given. */
    public void setAnimation(int animation, int flip) {
        this.animation = animation;
        frameTimer = 0;
        // Only the flip bits come from flip; FIXED_ID and other flags stay.
        flags = (flags & ~(FLIP_X | FLIP_Y)) | (flip & (FLIP_X | FLIP_Y));
    }

    public boolean animationFinished() {
        // attrTable must be set. With 8 frames, the animation is finished once frameTimer reaches
        // 8 << 16, 524288.
        return (frameTimer >> 16) >= attrTable[animation][7];
    }
}
