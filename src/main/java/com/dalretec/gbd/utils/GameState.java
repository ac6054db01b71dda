package com.dalretec.gbd.utils;

/**
 * Whether the host holds the game's updates, as it does while a screen transition runs.
 */
public final class GameState {
    /**
     * One static flag for the whole process, read by MainActivity.step each frame.
     */
    private static boolean paused;

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    public static boolean isPaused() {
        return paused;
    }
}
