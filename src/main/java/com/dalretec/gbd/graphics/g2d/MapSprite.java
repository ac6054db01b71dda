/*
 * Keeps one sprite's placement on a tile map, its look and its source rectangle as open fields;
 * tint, alpha and scale start at 1, so a new one is untinted, opaque and unscaled.
 */
package com.dalretec.gbd.graphics.g2d;

/** A sprite placed on a tile map. */
public final class MapSprite {
    public int frameIndex;
    public int x;
    public int y;
    public int depth;
    public int drawMode;
    public boolean highlighted;
    public boolean flipX;
    public boolean flipY;
    public float red = 1.0f;
    public float green = 1.0f;
    public float blue = 1.0f;
    public float alpha = 1.0f;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float rotation;
    public int srcX;
    public int srcY;
    public int srcWidth;
    public int srcHeight;
}
