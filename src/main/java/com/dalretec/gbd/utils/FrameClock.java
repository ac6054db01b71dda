package com.dalretec.gbd.utils;

/**
 * The time the last frame took, in seconds, as the host measured it.
 */
public final class FrameClock {
    /**
     * Holds one 60th of a second until the host sets the first measured frame.
     */
    private static float deltaTime = 1.0f / 60.0f;

    public static float getDeltaTime() {
        return deltaTime;
    }

    public static void setDeltaTime(float seconds) {
        deltaTime = seconds;
    }
}
