package com.dalretec.gbd.graphics.tilemap;

/** One cell of a tile grid: its screen position and the texture it shows (negative: none). */
public final class Tile {
    public int x;
    public int y;
    /**
     * Starts at -1, so a new tile shows no texture.
     */
    public int textureIndex = -1;
}
