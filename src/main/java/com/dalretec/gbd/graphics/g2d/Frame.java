package com.dalretec.gbd.graphics.g2d;

import com.dalretec.gbd.graphics.texture.Texture;

/**
 * One picture of a sprite sheet: its rectangle in the sheet and its pivot, the point that is
 * placed at the position the frame is drawn at.
 */
public final class Frame {
    /**
     * Stays null until SpriteRenderer.finishLoading hands out the sheet textures. Frames without a
     * texture are not drawn.
     */
    public Texture texture;
    /**
     * Index into the sprite file's sheet list. It is package-visible for SpriteRenderer.
     */
    final int sheet;
    private final int srcX;
    private final int srcY;
    private final int width;
    private final int height;
    /**
     * Offset from the frame's top left, in sheet pixels. For example, pivot (8, 8) on a 16x16
     * frame centres it on the draw position.
     */
    private final int pivotX;
    private final int pivotY;

    public Frame(int sheet, int srcX, int srcY, int width, int height, int pivotX, int pivotY) {
        this.sheet = sheet;
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = width;
        this.height = height;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    public int getSrcX() {
        return srcX;
    }

    public int getSrcY() {
        return srcY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPivotX() {
        return pivotX;
    }

    public int getPivotY() {
        return pivotY;
    }
}
