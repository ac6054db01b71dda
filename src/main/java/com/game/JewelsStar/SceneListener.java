package com.game.JewelsStar;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A scene of the game: updated once a frame, and given the keys and touches of the player.
 */
public interface SceneListener {
    void update(float frameTime);

    /**
     * True when the scene took the key, as Android's own key callbacks return.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onTouch(MotionEvent event);
}
