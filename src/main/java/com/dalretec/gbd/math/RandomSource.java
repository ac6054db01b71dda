package com.dalretec.gbd.math;

import java.util.Random;

/** The one random generator of the game. */
public final class RandomSource {
    /**
     * Unseeded, so each run differs. java.util.Random is thread-safe.
     */
    public static final Random random = new Random();
}
