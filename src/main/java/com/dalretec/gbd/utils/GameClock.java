package com.dalretec.gbd.utils;

/**
 * Game time: the frame time of FrameClock, scaled, and stopped while paused.
 */
public final class GameClock {
    private static boolean paused;
    /**
     * Multiplies the frame time. For example, 0.5 at 60 frames a second gives about 0.0083 seconds
     * per frame.
     */
    private static float scale = 1.0f;

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    /** A scale of 0 stops game time, 1 runs it at the host's speed. */
    public static void setScale(float timeScale) {
        scale = timeScale;
    }

    public static float deltaSeconds() {
        // Pausing wins over scale, and the scale is kept while paused.
        return paused ? 0.0f : FrameClock.getDeltaTime() * scale;
    }
}
