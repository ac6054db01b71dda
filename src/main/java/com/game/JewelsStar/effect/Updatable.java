package com.game.JewelsStar.effect;

/** Something that runs once a frame. */
public interface Updatable {
    /**
     * Effect owners run after their sprite has moved and before it is drawn.
     */
    void update();
}
