package com.dalretec.core;

import com.dalretec.gbd.graphics.g2d.SpriteRenderer;
import com.game.JewelsStar.MainActivity;

/** The services the host fills in before the game starts. */
public final class Services {
    /**
     * These are set in MainActivity.onCreate before the view and game exist.
     */
    public static Renderer renderer;
    public static SpriteRenderer sprites;
    public static Audio sound;
    /** The Activity the game runs in. */
    public static MainActivity cache;
}
