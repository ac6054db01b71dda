package com.dalretec.gbd.graphics.tilemap;

/** The indices of the sprites a grid draws in one pass, count of them in use. */
public final class SpriteList {
    /**
     * Only indices[0..count-1] are in use. The array may be longer.
     */
    public int count;
    public int[] indices;
}
