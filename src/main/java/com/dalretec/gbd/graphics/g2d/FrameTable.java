package com.dalretec.gbd.graphics.g2d;

/** Every frame of the game by id, as the sprite file lists them; a missing id is null. */
public final class FrameTable {
    /**
     * Replaced whole by SpriteRenderer.loadAnimation. Its length is the highest frame id plus one.
     */
    public static Frame[] frames = new Frame[0];
}
