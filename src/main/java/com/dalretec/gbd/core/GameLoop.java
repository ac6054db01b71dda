package com.dalretec.gbd.core;

/**
 * The calls the host makes into a game: onStart once, update every frame, onPause and onFrame
 * when the host pauses and resumes, onShow when the game is closed.
 */
public interface GameLoop {
    /**
     * Runs on the first frame, after onFrame.
     */
    void onStart();

    void update();

    void onPause();

    void onFrame();

    void onShow();
}
